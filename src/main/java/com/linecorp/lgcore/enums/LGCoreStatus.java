/*
 * Status codes grouped by range: 0 to 4 for general and login outcomes, 10 to 16 for anti-cheat
 * results, and 20 to 25 for notice outcomes.
 */
package com.linecorp.lgcore.enums;

/**
 * The status of a listener result; STAT_SUCCESS is 0.
 */
public enum LGCoreStatus implements CodeEnum.WithCode<Integer> {
    STAT_SUCCESS(0),
    STAT_FAILURE(1),
    STAT_LOGIN_CANCEL(2),
    STAT_INVALID_LOGIN_STATE(3),
    STAT_UPDATED_LOGIN_INFO(4),
    STAT_LITMUS_INIT_FAIL(10),
    /**
     * This is the only anti-cheat result that lets LGCoreLoginStateManager go on to start a login.
     */
    STAT_NOT_DETECT_CHEATING(11),
    STAT_DETECT_CHEATING(12),
    STAT_DETECT_ROOTING(13),
    STAT_DETECT_APP_MODIFICATION(14),
    STAT_DETECT_BLUESTACKS(15),
    STAT_USER_DISAGREE_GETTING_LOG(16),
    STAT_FORCE_UPDATE(20),
    STAT_MAINTENANCE(21),
    /**
     * This code and 23 make LGCoreLoginStateManager set the restart flag and call onGameRestart.
     */
    STAT_REFRESH_APP_INFO(22),
    STAT_UNSUPPORTED_LAN_APP_ID(23),
    STAT_WHITE_LIST_USER(24),
    STAT_MOVE_TASK_TO_BACK(25);

    private final Integer code;

    LGCoreStatus(Integer code) {
        this.code = code;
    }

    @Override
    public Integer getCode() {
        return code;
    }
}
