/*
 * Results of the anti-cheat check with their codes. LGLitmus itself produces CLEAR,
 * DETECTED_ROOTING, DETECTED_CHEATING, DETECTED_APP_MODIFICATION or DETECTED_BLUESTACKS.
 */
package com.linecorp.lgcore.enums;

/**
 * The result of an anti-cheat check.
 */
public enum LGLitmusStatus implements CodeEnum.WithCode<Integer> {
    /**
     * These codes differ from LGCoreStatus's: a clean check is 0 here, while the not-detected
     * status is 11 there.
     */
    CLEAR(0),
    DETECTED_ROOTING(1),
    DETECTED_CHEATING(2),
    DISAGREE_GETTING_DATA(3),
    AGREE_GETTING_DATA(4),
    LITMUS_INITIALIZATION_FAIL(5),
    DETECTED_APP_MODIFICATION(6),
    DETECTED_BLUESTACKS(7);

    private final Integer code;

    LGLitmusStatus(Integer code) {
        this.code = code;
    }

    @Override
    public Integer getCode() {
        return code;
    }
}
