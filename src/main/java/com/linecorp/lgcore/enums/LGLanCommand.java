/*
 * Codes 0 to 4 name the notice calls: show and get, each with and without options, and the board
 * last.
 */
package com.linecorp.lgcore.enums;

/**
 * The notice call a LAN result answers.
 */
public enum LGLanCommand implements CodeEnum.WithCode<Integer> {
    LGShowNotice(0),
    LGGetNotice(1),
    LGShowNoticeWithOption(2),
    LGGetNoticeWithOption(3),
    LGShowBoard(4);

    private final Integer code;

    LGLanCommand(Integer code) {
        this.code = code;
    }

    @Override
    public Integer getCode() {
        return code;
    }
}
