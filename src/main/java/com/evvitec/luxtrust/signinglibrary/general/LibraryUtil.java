package com.evvitec.luxtrust.signinglibrary.general;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LibraryUtil {

	private static final int BUFFER_SIZE = 32768;
	/**
	 * Expected SHA-1 digests in hex of the bundled libraries, compared ignoring case; a changed
	 * library needs its value updated here.
	 */
	private static final String DLL_HASH = "841a358bee9e5f6273d9cabba37f26b81d837e7d";
	private static final String SO_HASH = "61271170eaab45b88c6466bfaff4d1e6a566dbbb";

private static String bytesToHexString(byte[] bytes) {
	String result = "";

	for (int i = 0; i < bytes.length; i++)
		result += Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1);
	return result;
}

/**
 * Unpacks the native library from the jar to a temporary file, checks its
 * hash and loads it.
 * 
 * @return a new JNIInterface bound to the loaded library
 */
public static JNIInterface loadLibrary(Class clazz, String libName, String libExtension) throws IOException {

	String newPath = unpackLibrary(clazz, libName, libExtension);
	// Loading happens only after unpackLibrary has passed the hash check; Runtime.load needs the
	// absolute path it returns.
	Runtime.getRuntime().load(newPath);
	
	return new JNIInterface();
}

/**
 * Copies the library resource to a temporary file and verifies its SHA1 hash.
 * 
 * @param libName - name of the library resource to unpack.
 * @return the absolute path of the temporary file
 */
public static String unpackLibrary(Class clazz, String libName, String libExtension) throws IOException {
	InputStream dllAsStream = clazz.getResourceAsStream(libName);

	//file does not exist in jar
	if (dllAsStream == null) {
		System.err.println("Fatal: Did not find the DLL file: " + libName);
		throw new java.io.IOException("Did not find the DLL file: " + libName);
	}

	// The suffix keeps the extension so the name checks below can choose the expected hash.
	File cleanFile = File.createTempFile("interface", "."+libExtension);
	
	// The temporary file is removed when the JVM exits normally.
	cleanFile.deleteOnExit();

	FileOutputStream cleanFileStream = new FileOutputStream(cleanFile);
	byte[] buffer = new byte[BUFFER_SIZE];
	int readBytes;
	MessageDigest md;
	byte[] sha1Hash;

	try { 
		md = MessageDigest.getInstance("SHA1");

		// Each chunk is written and hashed from the same buffer range, so the digest covers
		// exactly the bytes written to the file.
		while ((readBytes = dllAsStream.read(buffer)) != -1) {
			cleanFileStream.write(buffer, 0, readBytes);
			md.update(buffer, 0, readBytes);
		}

		sha1Hash = md.digest();
	}	catch (IOException e) {
		// Both failures surface as IOException, the only checked exception this method declares.
		throw new java.io.IOException("Failed to copy DLL to temporary file due to error: " + e.getMessage());
	} catch (NoSuchAlgorithmException e) {
		throw new java.io.IOException("Failed to create hash of the DLL file: " + e.getMessage());
	} finally {
		dllAsStream.close();
		cleanFileStream.close();
	}

	String sha1HashString = bytesToHexString(sha1Hash); 
	
	// Only names ending in "so" or "dll" are matched against a hash; any other extension passes
	// neither check.
	if (cleanFile.getName().toLowerCase().endsWith("so"))
		if( ! SO_HASH.equalsIgnoreCase(sha1HashString) )
			throw new IOException("The SO file extracted from the jar file does not match the expected SO file");
	
	if (cleanFile.getName().toLowerCase().endsWith("dll"))
		if( ! DLL_HASH.equalsIgnoreCase(sha1HashString))
			throw new IOException("The DLL file extracted from the jar file does not match the expected DLL file");

	return cleanFile.getAbsolutePath();
}

}
