/*
 * Stand-in for the LINE notice SDK (not product code): the SDK's own texts.
 */
package jp.naver.common.android.notice.res;

import java.util.HashMap;
import java.util.Map;

public final class NoticeLanguage {
    private static final Map<String, String> texts = new HashMap<String, String>();

    static {
        texts.put("board_title_notice", "Notice");
        texts.put("board_title_terms_service", "Terms of Service");
        texts.put("board_title_help", "Help");
    }

    private NoticeLanguage() {
    }

    public static String getString(String key) {
        String text = texts.get(key);
        return text != null ? text : key;
    }
}
