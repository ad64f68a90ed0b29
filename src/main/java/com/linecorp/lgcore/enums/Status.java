package com.linecorp.lgcore.enums;

/**
 * The status code of a server reply; SUCCESS is 0.
 */
public enum Status implements CodeEnum.WithCode<Long> {
    SUCCESS(0L),
    FAILURE(1L);

    /**
     * The code is a boxed Long, so compare codes with equals rather than ==.
     */
    private final Long code;

    Status(Long code) {
        this.code = code;
    }

    @Override
    public Long getCode() {
        return code;
    }
}
