/*
 * Chooses between two signer back ends at construction and forwards every call to the one chosen.
 * The constructor reads a selector resource from the classpath, asks a version web service which
 * generation is running, loads the matching settings resource, and only then creates the delegate
 * through instantiateInterface, which subclasses override. If any step fails or throws, the
 * delegate stays null and each call returns ERROR_LIBRARY_NOT_INITIALISED instead of reaching a
 * back end.
 */
package com.evvitec.luxtrust.signinglibrary;

import com.evvitec.luxtrust.signinglibrary.common.Result;
import com.evvitec.luxtrust.signinglibrary.common.ResultCodes;
import com.evvitec.luxtrust.signinglibrary.common.SignatureResult;
import com.evvitec.luxtrust.signinglibrary.general.Settings;
import com.evvitec.luxtrust.signinglibrary.general.VersionWebServiceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CSSignatureHandler implements CSSignatureHandlerInterface
{
	protected static final byte[] OID_MD5 =  new byte[] { 0x30, 0x20, 0x30, 0xc, 6, 0x8, 0x2a, (byte)0x86, 0x48, 
											   (byte)0x86, (byte)0xf7, 0xd, 0x2, 0x5, 0x5, 0x0, 
							 				   4, 0x10 };

	protected static final byte[] OID_SHA1 = new byte[] { 0x30, 0x21, 0x30, 0x9, 6, 0x5, 0x2b, 0xe, 0x3, 0x2, 0x1A, 0x5, 0x0, 4, 0x14 };

	protected static final byte[] OID_SHA256 = new byte[] { 0x30, 0x31, 0x30, 0xd, 6, 0x9, 0x60, (byte)0x86, 0x48, 1, 0x65, 3, 4, 2, 1, 5, 0, 4, 0x20 };
	
	/**
	 * Set at most once, by instantiateInterface during construction; null means startup did not
	 * finish, and every method below tests it before delegating.
	 */
	protected CSSignatureHandlerInterface signatureI = null;
	
	protected Boolean useSigner4 = false;
	
	protected Settings settings = null;
	
	protected static final String SIGNER3_SETTINGS_FILENAME = "/settings.properties";
	protected static final String SIGNER4_SETTINGS_FILENAME = "/settings.signer4.properties";
	
	protected static final String SIGNER_VERSION_SELECTOR_FILENAME = "/settings.signer.selector.properties";
	
	public CSSignatureHandler()
	{
		try
		{
			// Exceptions from resource loading or the version lookup are discarded, so a failed
			// startup shows up only later, as ERROR_LIBRARY_NOT_INITIALISED results or "N/A" from
			// getVersion.
			if (determineSignerVersion() == true)
				instantiateInterface();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Returns true only when the selector resource exists, the service reports a non-empty version
	 * and the chosen settings resource exists; in that case settings is filled in before
	 * returning.
	 */
	protected boolean determineSignerVersion() throws IOException
	{
		InputStream is = null;
		
		Properties prop = null;
	
		is = this.getClass().getResourceAsStream(SIGNER_VERSION_SELECTOR_FILENAME); 
		
		if (is == null)
		{
			return false;
		}
		else
		{
			prop = new Properties();
			try
			{
				prop.load(is);
			}
			finally
			{
				is.close();
			}
			
			// The default applies only when the key is absent; a key set to an empty value skips
			// the lookup and ends in false.
			String vUrl = prop.getProperty("signer.versionUrl", "http://localhost/SignerVersionWebService/");
			
			if (vUrl != null && !"".equals(vUrl))
			{
				String version = VersionWebServiceUtil.getVersionFromWebService(vUrl);
			
				if (version != null && !"".equals(version))
				{
					useSigner4 = VersionWebServiceUtil.useSigner4(version);
					
					// A version for which VersionWebServiceUtil.useSigner4 returns true loads the
					// signer4 settings resource; any other version loads the signer3 one.
					if (!useSigner4)
						is = this.getClass().getResourceAsStream(SIGNER3_SETTINGS_FILENAME);
					else
						is = this.getClass().getResourceAsStream(SIGNER4_SETTINGS_FILENAME);
					
					if (is == null)
					{
						return false;
					}
					
					prop = new Properties();
					
					try
					{
						prop.load(is);
					}
					finally
					{
						is.close();
					}
					
					settings = new Settings(prop, useSigner4);

					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Called from the constructor before any subclass constructor body runs, so overrides must
	 * depend only on useSigner4 and settings.
	 */
	protected void instantiateInterface()
	{
		if (useSigner4)
			signatureI = new CSSignatureHandler4(settings);
		else
			signatureI = new CSSignatureHandler3(settings);
	}

	@Override
	public String getVersion() 
	{
		// Like every method below, reports the missing delegate instead of throwing; getVersion
		// alone answers with the text "N/A" rather than an error result.
		if (signatureI == null)
			return "N/A";

		return signatureI.getVersion();
	}

	@Override
	public Result logIn(AuthenticationType authentication, String userName, String userPassword) 
	{
		if (signatureI == null)
			return new SignatureResult(ResultCodes.ERROR_LIBRARY_NOT_INITIALISED, 
					"Library is not successfully initialised.");

		return signatureI.logIn(authentication, userName, userPassword);
	}

	@Override
	public Result logOut() 
	{
		if (signatureI == null)
			return new SignatureResult(ResultCodes.ERROR_LIBRARY_NOT_INITIALISED, 
					"Library is not successfully initialised.");

		return signatureI.logOut();
	}

	@Override
	public Result initialiseSigning()
	{
		if (signatureI == null)
			return new SignatureResult(ResultCodes.ERROR_LIBRARY_NOT_INITIALISED, 
					"Library is not successfully initialised.");

		return signatureI.initialiseSigning();
	}

	@Override
	public SignatureResult createAuthenticationSignature(String otp, byte[] data, boolean attachContent)
	{
		if (signatureI == null)
			return new SignatureResult(ResultCodes.ERROR_LIBRARY_NOT_INITIALISED, 
					"Library is not successfully initialised.");

		return signatureI.createAuthenticationSignature(otp, data, attachContent);
	}

	@Override
	public SignatureResult createSignature(String otp, byte[] data, boolean attachContent)
	{
		if (signatureI == null)
			return new SignatureResult(ResultCodes.ERROR_LIBRARY_NOT_INITIALISED, 
					"Library is not successfully initialised.");

		return signatureI.createSignature(otp, data, attachContent);
	}

	@Override
	public Result initialise() 
	{
		if (signatureI == null)
			return new SignatureResult(ResultCodes.ERROR_LIBRARY_NOT_INITIALISED, 
					"Library is not successfully initialised.");

		return signatureI.initialise();
	}

	@Override
	public Result terminate() 
	{
		if (signatureI == null)
			return new SignatureResult(ResultCodes.ERROR_LIBRARY_NOT_INITIALISED, 
					"Library is not successfully initialised.");

		return signatureI.terminate();
		
	}

}
