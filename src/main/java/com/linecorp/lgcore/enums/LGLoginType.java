/*
 * Login type codes, read through getCode: UNKNOWN is 0, LINE is 1 and GUEST is 2.
 */
package com.linecorp.lgcore.enums;

/**
 * How the member logged in.
 */
public enum LGLoginType implements CodeEnum.WithCode<Integer> {
    UNKNOWN(0),
    LINE(1),
    GUEST(2);

    private final Integer code;

    LGLoginType(Integer code) {
        this.code = code;
    }

    @Override
    public Integer getCode() {
        return code;
    }
}
