/*
 * Runs one signing round trip against a signing server and checks the result. It initialises the
 * handler, logs in with SMS authentication and starts signing. It then polls a log file, whose
 * path is args[0], for the one-time code the server writes there. It signs a fixed UTF-8 byte
 * string with that code, verifies the returned PKCS#7 against the handler's certificate and logs
 * out. Every handler step goes through check, so the run stops at the first step whose result is
 * not OK.
 */
import com.evvitec.CMS.CMS;
import com.evvitec.luxtrust.signinglibrary.AdvancedCSSignatureHandler;
import com.evvitec.luxtrust.signinglibrary.CSSignatureHandlerInterface.AuthenticationType;
import com.evvitec.luxtrust.signinglibrary.common.Result;
import com.evvitec.luxtrust.signinglibrary.common.ResultCodes;
import com.evvitec.luxtrust.signinglibrary.common.SignatureResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Signs a few bytes through the signing library with the server its settings name (the stand-in
 * signer, see README), using the SMS code that the server "sends": the stand-in writes it to its
 * log, whose path is the first argument. Then checks the PKCS#7 with the library's CMS class.
 */
public class SignWithServer {

	public static void main(String[] args) throws Exception {
		byte[] data = "A few bytes to sign".getBytes(StandardCharsets.UTF_8);

		AdvancedCSSignatureHandler handler = new AdvancedCSSignatureHandler();
		System.out.println("Library version: " + handler.getVersion());
		// The three calls run in this order and each one must return OK, or check ends the program
		// with an exception.
		check("initialise", handler.initialise());
		check("logIn alice (SMS)", handler.logIn(AuthenticationType.SMS, "alice", "Correct-Horse-7"));
		check("initialiseSigning", handler.initialiseSigning());

		String code = null;
		// Polls at most 50 times and sleeps 100 ms after each pass, about five seconds in all,
		// rereading the whole file every time. The last matching line wins, and the code is the
		// text after that line's last space. If no line ever matches, code stays null and is
		// handed to createSignature as it is.
		for (int i = 0; i < 50 && code == null; i++, Thread.sleep(100)) {
			List<String> log = Files.readAllLines(Paths.get(args[0]));
			for (String line : log)
				if (line.startsWith("signer stub: SMS to alice"))
					code = line.substring(line.lastIndexOf(' ') + 1);
		}
		System.out.println("SMS code from the server: " + code);

		SignatureResult result = handler.createSignature(code, data, true);
		check("createSignature", result);
		System.out.println("PKCS#7 signature: " + result.getSignature().length + " bytes");

		// Decoding the extracted content back to text shows whether the signed bytes match the
		// original string.
		byte[] content = CMS.verifyAndGetContentFromSignedMessage(result.getSignature(), handler.getCertificate().getEncoded());
		System.out.println("Verified, signed content: \"" + new String(content, StandardCharsets.UTF_8) + "\"");
		check("logOut", handler.logOut());
	}

	/**
	 * Prints the step with its result code and throws IllegalStateException carrying the error
	 * description for any code other than OK. It returns nothing, so callers keep their own
	 * reference to the result.
	 */
	private static void check(String step, Result result) {
		System.out.println(step + ": " + result.getResultCode());
		if (result.getResultCode() != ResultCodes.OK)
			throw new IllegalStateException(step + " failed: " + result.getErrorDescription());
	}
}
