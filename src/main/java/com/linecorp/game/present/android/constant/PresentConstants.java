/*
 * Holds the present SDK's version parts, request paths and error codes as static constants; the
 * private constructor keeps the class from being instantiated.
 */
package com.linecorp.game.present.android.constant;

public final class PresentConstants {
    private PresentConstants() {
    }

    private static final int SDK_MAJOR_VERSION = 0;
    private static final int SDK_MINOR_VERSION = 1;
    private static final int SDK_PATCH_VERSION = 0;
    private static final int SDK_BUILD_VERSION = 1;

    public static String getVersion() {
        return "" + SDK_MAJOR_VERSION + '.' + SDK_MINOR_VERSION + '.' + SDK_PATCH_VERSION + '.' + SDK_BUILD_VERSION;
    }

    public static final String PATH_SEND = "/Present/1.0/send";
    public static final String PATH_ACCEPT = "/Present/1.0/accept";
    public static final String PATH_PENDING_COUNT = "/Present/1.0/pending/count";
    public static final String PATH_PENDING_LIST = "/Present/1.0/pending/list";
    /**
     * Ends in a slash because Server appends the present id to it.
     */
    public static final String PATH_METADATA = "/Present/1.0/metadata/";

    public static final Long HTTP_CODE_EMPTY_DEFAULT = 19999L;
    public static final Long ERROR_INVALID_PARAMETER = 131088L;
    public static final Long ERROR_RECEIVED_EMPTY_DATA = 131089L;
}
