package com.linecorp.lgcore.enums;

/**
 * The request codes of the activities the SDK starts.
 */
public enum LGCoreActivityResult implements CodeEnum.WithCode<Integer> {
    /**
     * All below 65536, the limit FragmentActivity puts on request codes.
     */
    WELCOME_VIEW_RET(19457),
    LEAD_LINE_LOGIN_VIEW_RET(19458),
    BILLING_REQUEST_CODE_FOR_PURCHASE(19459);

    private final Integer code;

    LGCoreActivityResult(Integer code) {
        this.code = code;
    }

    @Override
    public Integer getCode() {
        return code;
    }
}
