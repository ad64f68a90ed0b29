/*
 * Stand-in for the LINE notice SDK (not product code): which notice types a request is about, by code (0 maintenance, 1 force update, 2 notice).
 */
package jp.naver.common.android.notice.model;

import java.util.HashSet;
import java.util.Set;

public class NoticeOption {
    private static final String[] TYPES = { "maintenance", "forceupdate", "notice" };
    public final Set<String> types = new HashSet<String>();

    /** @param codes comma-separated codes, such as "0,1" */
    public NoticeOption(String codes) {
        for (String c : codes.split(",")) {
            types.add(TYPES[Integer.parseInt(c.trim())]);
        }
    }
}
