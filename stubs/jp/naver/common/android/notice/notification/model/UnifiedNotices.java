/*
 * Stand-in for the LINE notice SDK (not product code): the notices the member has not read yet.
 */
package jp.naver.common.android.notice.notification.model;

import java.util.ArrayList;
import java.util.List;

public class UnifiedNotices {
    public final List<Notice> notices = new ArrayList<Notice>();

    public static class Notice {
        public long id;
        /** "maintenance", "forceupdate" or "notice" */
        public String type;
        public String title;
        public String body;
    }
}
