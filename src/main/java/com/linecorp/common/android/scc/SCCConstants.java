/*
 * Shared constants for the SCC library: version parts, time spans in milliseconds, error codes,
 * request header names, preference names and keys, and launch parameter keys, plus a method that
 * joins the version parts into one string.
 */
package com.linecorp.common.android.scc;

public class SCCConstants {
	public static final int BUILD_VERSION = 17;
	public static final int MAJOR_VERSION = 1;
	public static final int MINOR_VERSION = 2;
	public static final int PATCH_VERSION = 7;
	

	/**
	 * Computed in int arithmetic and then widened to long; the values are small enough not to
	 * overflow.
	 */
	public static final long OneMinuteMillis = (1000 * 60);
	public static final long OneSecMillis = (1000);
	/**
	 * 60000 * 60 = 3600000 ms, computed in long because OneMinuteMillis is long.
	 */
	public static final long OneHourMillis = OneMinuteMillis * 60;
 
	 
	 
	// Error
	public static final int ERROR_NETWORK_UNREACHABLE = 6000;
	public static final int ERROR_CLIENT_INTERNAL = 6001;
	
	// Header field names
	public static final String HEADER_USER_AGENT = "User-Agent";
	
	/**
	 * Each custom header name shares the X-LGSCC- prefix.
	 */
	public static final String HEADER_FIELD_ID 	 	   	   = "X-LGSCC-TerminalId";
	public static final String HEADER_FIELD_DEVICE_NAME    = "X-LGSCC-Device";
	public static final String HEADER_FIELD_CHANNEL_ID 	   = "X-LGSCC-ChannelId";
	
 

	public static final String PREF_NAME 		= "SCC_PrefName";
	public static final String PREF_NAME_PLAY   = "SCC_Play";
	public static final String PREF_NAME_NEW_ACCOUNT   = "SCC_New_Account";
	public static final String PREF_KEY_SAVED_ACCOUNT 	= "SCC_Account";
	public static final String PREF_KEY_PLAYTIME 	= "SCC_PlayTime";
	public static final String PREF_KEY_FINISH_TIME 	= "SCC_FinishTime";
	public static final String UnknownSimCountryIso = "__";
    
    public static final String OS_TYPE = "2";		// android 2
	public static final String HASH_KEY = "LG";
	public static final String LAUNCH_TRACK_ID_KEY = "trid";
	public static final String LAUNCH_TRACK_TYPE_KEY = "trtype";
	
	public static final String PREF_KEY_LAUNCH_URI = "LaunchURI";	
	public static final String PREF_KEY_INSTALL_REFERRER = "InstallReferrer";	


	public static final int HTTP_OK = 200; // HTTP 200 (OK)
	
 
    
    public static final String getVersion() {
    	return SCCConstants.MAJOR_VERSION + "." + SCCConstants.MINOR_VERSION	+ "." + SCCConstants.PATCH_VERSION + "."+ SCCConstants.BUILD_VERSION;
    }
    
}
