/*
 * Commands with their integer codes, grouped by the hundreds digit: for example, login is 200,
 * with lead-line login at 201 and delete-auth at 202.
 */
package com.linecorp.lgcore.enums;

/**
 * The command a listener result answers.
 */
public enum LGCoreCommand implements CodeEnum.WithCode<Integer> {
    CMD_INIT(100),
    CMD_LOGIN(200),
    /**
     * LGCoreLoginStateManager compares a report's command with this code to choose the lead-line
     * login flow.
     */
    CMD_LEAD_LINE_LOGIN(201),
    CMD_DEL_AUTH_INFO(202),
    CMD_INTERNAL_CHECK(300),
    CMD_BILLING(400),
    CMD_LAN(500),
    CMD_LITMUS(600);

    private final Integer code;

    LGCoreCommand(Integer code) {
        this.code = code;
    }

    @Override
    public Integer getCode() {
        return code;
    }
}
