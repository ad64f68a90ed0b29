package com.linecorp.lgcore.enums;

/**
 * The codes of the SDK's enums, and their reverse lookup.
 */
public final class CodeEnum {
    private CodeEnum() {
    }

    public interface WithCode<T> {
        T getCode();
    }

    /** Looks constants up by their code. */
    public static final class Lookup<E extends Enum<E> & WithCode<?>> {
        private final Class<E> type;

        Lookup(Class<E> type) {
            this.type = type;
        }

        /** The constant with the given code, or null. */
        public E from(Object code) {
            // A linear scan; the first constant wins if codes repeat.
            for (E e : type.getEnumConstants()) {
                // Compared with equals, so an Integer code never matches a Long or String of the
                // same number.
                if (e.getCode().equals(code)) {
                    return e;
                }
            }
            return null;
        }
    }

    public static final Lookup<com.linecorp.lgcore.enums.LGCoreErrorMsg> LGCoreErrorMsg =
            new Lookup<com.linecorp.lgcore.enums.LGCoreErrorMsg>(com.linecorp.lgcore.enums.LGCoreErrorMsg.class);
}
