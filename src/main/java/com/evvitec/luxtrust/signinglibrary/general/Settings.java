/*
 * Reads UI, signer-endpoint and encryption settings from a Properties object once, in the
 * constructor. Missing or unparseable values fall back to defaults, and the getters only return
 * the stored results. The default signer URL depends on the isSigner4 flag. Only when that flag is
 * true are the two SRP values read.
 */
package com.evvitec.luxtrust.signinglibrary.general;

import java.util.Properties;

public class Settings {
	
	private int min_window_width;
	private int min_window_height;
	private String signer_url;
	private boolean encrypt_result;
	private String srp_g;
	private String srp_N;
	private boolean isSigner4;
	
	public Settings(Properties prop, boolean isSigner4) {
		
		// Both minimums default to 150 when the key is missing or not an integer, so "abc" gives
		// 150.
		min_window_width = getIntSetting(prop, "window.width.min", 150);
		min_window_height = getIntSetting(prop, "window.height.min", 150);
		this.isSigner4 = isSigner4;
		// With isSigner4 true the https forwarder default replaces this one. A "signer.url"
		// property overrides either default.
		String defaultUrl = "http://signerforwarder:8080/Signer/forwarder";
		if( isSigner4 )
			defaultUrl = "https://signer4forward/signer-forwarder/";
		signer_url = getStringSetting(prop, "signer.url", defaultUrl);
		encrypt_result = getBoolSetting(prop, "signer.encryptresult", false);
		
		// When isSigner4 is false both SRP fields stay null, so getSRP_g and getSRP_N return null.
		if( isSigner4 ) {
			srp_g = getStringSetting(prop, "signer.SRP_g", "");
			srp_N = getStringSetting(prop, "signer.SRP_N", "");
		}
	}

	private int getIntSetting(Properties prop, String key, int defaultNum) {
		String setting = prop.getProperty(key);
		if (setting == null)
			return defaultNum;
		try {
			return Integer.parseInt(setting);
		}
		catch (NumberFormatException e) {
			return defaultNum;
		}
	}
	/**
	 * An empty property value is returned as-is; only a missing key gives the default.
	 */
	private String getStringSetting(Properties prop, String key, String defaultStr) {
		String setting = prop.getProperty(key);
		if (setting == null)
			return defaultStr;
		return setting;
	}
	private boolean getBoolSetting(Properties prop, String key, boolean defaultBool) {
		String setting = prop.getProperty(key);
		if (setting == null)
			return defaultBool;
		// After trimming, "true"/"yes" and "false"/"no" match in any case. Anything else, such as
		// "1", gives the default.
		setting = setting.trim();
		if (setting.compareToIgnoreCase("true") == 0 || setting.compareToIgnoreCase("yes") == 0)
			return true;
		if (setting.compareToIgnoreCase("false") == 0 || setting.compareToIgnoreCase("no") == 0)
			return false;
		return defaultBool;
	}
	
	public int getMinWindowHeight() {
		return min_window_height;
	}
	
	public int getMinWindowWidth() {
		return min_window_width;
	}
	
	public String getSignerURL() {
		return signer_url;
	}
	
	public boolean encryptResult() {
		return encrypt_result;
	}
	public String getSRP_g() {
		return srp_g;
	}
	public String getSRP_N() {
		return srp_N;
	}
	/**
	 * The primitive field is autoboxed to a Boolean on return.
	 */
	public Boolean getUseSigner4(){
		return isSigner4;
	}


}
