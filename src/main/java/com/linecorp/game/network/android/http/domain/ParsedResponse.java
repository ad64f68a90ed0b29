package com.linecorp.game.network.android.http.domain;

import com.google.auto.value.AutoValue;
import com.google.common.base.Optional;

/**
 * A reply read into its typed data: the HTTP code, the server's status code and message (0 is
 * success), and the exception that ended the exchange, if any.
 */
@AutoValue
public abstract class ParsedResponse<T> {
    /**
     * Shared absent value for replies that ended without an exception.
     */
    public static final Optional<Exception> NO_EXCEPTION = Optional.absent();

    public static <T> ParsedResponse<T> create(Long httpCode, Optional<T> data, Long statusCode,
            String statusMessage, Optional<Exception> e) {
        return new AutoValue_ParsedResponse<T>(httpCode, data, statusCode, statusMessage, e);
    }

    /**
     * klass only picks T, e.g. noData(String.class) gives an absent Optional<String>.
     */
    public static <T> Optional<T> noData(Class<T> klass) {
        return Optional.absent();
    }

    public abstract Long httpCode();

    public abstract Optional<T> data();

    public abstract Long statusCode();

    public abstract String statusMessage();

    public abstract Optional<Exception> e();
}
