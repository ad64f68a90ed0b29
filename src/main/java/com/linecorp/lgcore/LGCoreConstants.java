package com.linecorp.lgcore;

/**
 * Values LGCore sets at createInstance and its parts read.
 */
public final class LGCoreConstants {
    private LGCoreConstants() {
    }

    private static final String SDK_VERSION = "1.0.0";

    /** The kind of push the device registers for. */
    public static final String PUSH_TYPE = "GCM";

    /**
     * Empty until set, like the codes below.
     */
    public static String GCM_PROJECT_NUMBER = "";
    /** ms; createInstance keeps this default for an argument below 10000 */
    public static int LGCORE_CONNECTION_TIMEOUT = 10000;
    /** ms; from the cache.hit.time setting */
    public static int LGCORE_ASYNC_WAIT_TIMEOUT = 1000;
    /**
     * Empty strings until set, so readers get "" rather than null.
     */
    public static String countryCode = "";
    public static String languageCode = "";

    public static String getVersion() {
        return SDK_VERSION;
    }
}
