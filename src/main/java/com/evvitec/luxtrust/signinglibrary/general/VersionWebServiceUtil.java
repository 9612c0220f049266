/*
 * Asks a web service for a version string and decides from it whether to use the signer-4 path. A
 * result of getVersionFromWebService can be passed straight to useSigner4, which treats its null
 * failure result as false.
 */
package com.evvitec.luxtrust.signinglibrary.general;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class VersionWebServiceUtil {
	
	public static String getVersionFromWebService(String url) {		
		HttpURLConnection urlConnection = null;		
		
		try {
			URL url2 = new URL(url);			
			
			urlConnection = (HttpURLConnection) url2.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			// The read timeout is 1000 ms. No connect timeout is set, so the connection attempt
			// uses the platform default.
			urlConnection.setReadTimeout(1000);
			urlConnection.connect();
			
			// The POST body is exactly four bytes, 0, 0, 0, 1, flushed before the response is
			// read.
			DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
			outputStream.writeByte(0);
			outputStream.writeByte(0);
			outputStream.writeByte(0);
			outputStream.writeByte(1);
			
			outputStream.flush();
			
			// Each line is appended with '\n', so the result always ends with a newline unless the
			// body is empty.
			BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line;
			StringBuilder stringBuilder = new StringBuilder();
			while ((line = rd.readLine()) != null) {
				stringBuilder.append(line + '\n');
			}
			
			return stringBuilder.toString();
		} catch (MalformedURLException e) {			
			e.printStackTrace();
		} catch (ProtocolException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {				
			if (urlConnection!=null)
				urlConnection.disconnect();
		}
		
		return null;
	}

	/**
	 * True only when the first dot-separated part starts with "4". For "4.2.1" the first part is
	 * "4", so the result is true; for "14.0" it is false. "40.1" also gives true.
	 */
	public static boolean useSigner4(String version) {		
		if (version == null)
			return false;
		
		String[] splitVersion = version.split("\\.");
		
		// split drops trailing empty strings, so "..." yields a zero-length array and returns
		// false here.
		if (splitVersion.length < 1)
			return false;
		else if (splitVersion[0].startsWith("4"))
			return true;
		return false;
	}
}
