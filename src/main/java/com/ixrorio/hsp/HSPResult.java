/*
 * An immutable result value that callbacks receive, built only through the static getResult and
 * getSuccessResult factories. Success means exactly a code of 0, whatever the domain, detail code
 * or detail. The int constants are the codes that callers compare with getCode.
 */
package com.ixrorio.hsp;

/**
 * The result of a platform call: its domain (HSPSERVICE, MASHUP, ...), code (0 is success),
 * detail code and detail.
 */
public class HSPResult {
    public static final int NO_IMAGE = 1;
    public static final int NETWORK_ERROR = 0x1002;
    public static final int INVALID_PARAMETER = 0x1003;
    public static final int NOT_INITIALIZED = 0x1005;
    public static final int JSON_PARSING = 0x1007;
    public static final int UNSECURE_LAUNCHING = 0x100B;
    public static final int UNSECURE_LAUNCHING_DETAIL = 0x6001;
    public static final int NOT_LOGGED_IN = 0x100D;
    public static final int IDP_LOGIN_FAILED = 0x4001;
    public static final int IDP_LOGIN_CANCELED = 0x4005;
    public static final int SERVER_URL_MISSING = 0xF006;
    /**
     * Constants with the high bit set, such as 0x81000005, are negative as Java ints. Compare them
     * with ==, not by sign.
     */
    public static final int CANNOT_FOUND_ACCOUNT = 0x81000005;
    public static final int ID_WAS_BANNED = 0x81000006;
    public static final int NOT_EXIST_AUTH_DATA = 0x8100A000;
    public static final int INVALID_USING_API = 0x8100B000;
    public static final int INVALID_ARGUMENT = 0x8100C000;
    public static final int TIME_OUT = 0x8100C001;
    public static final int ALREADY_MAPPED = 0x14006D;

    private final String domain;
    private final int code;
    private final int detailCode;
    private final String detail;

    private HSPResult(String domain, int code, int detailCode, String detail) {
        this.domain = domain;
        this.code = code;
        this.detailCode = detailCode;
        this.detail = detail;
    }

    /**
     * The shorter factories leave detailCode at 0 and detail null.
     */
    public static HSPResult getResult(String domain, int code) {
        return new HSPResult(domain, code, 0, null);
    }

    public static HSPResult getResult(String domain, int code, String detail) {
        return new HSPResult(domain, code, 0, detail);
    }

    public static HSPResult getResult(String domain, int code, int detailCode, String detail) {
        return new HSPResult(domain, code, detailCode, detail);
    }

    public static HSPResult getSuccessResult(String domain) {
        // Code 0 is what makes isSuccess return true.
        return new HSPResult(domain, 0, 0, null);
    }

    public boolean isSuccess() {
        // Only the code is checked, so a nonzero detailCode on a code-0 result still counts as
        // success.
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getDetail() {
        return detail;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        // Prints the code in hex so it can be matched against the constants: NETWORK_ERROR shows
        // as code=0x1002. Negative codes print as unsigned hex, so ID_WAS_BANNED shows as
        // 0x81000006, while detailCode stays decimal.
        return "HSPResult{domain=" + domain + ", code=0x" + Integer.toHexString(code) + ", detailCode=" + detailCode
                + ", detail=" + detail + "}";
    }
}
