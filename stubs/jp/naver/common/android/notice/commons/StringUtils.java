/*
 * Stand-in for the LINE notice SDK (not product code): null-safe string checks.
 */
package jp.naver.common.android.notice.commons;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
