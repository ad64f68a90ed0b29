/*
 * Stand-in for the LINE notice SDK (not product code): notices, boards, new counts, app info and
 * read marks from the stand-in store. showNotices and showBoard show them in a dialog on the
 * current activity. Callbacks come on a worker thread.
 */
package jp.naver.common.android.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import jp.naver.common.android.notice.appinfo.dto.AppInfoData;
import jp.naver.common.android.notice.board.model.BoardNewCount;
import jp.naver.common.android.notice.board.model.DocumentContent;
import jp.naver.common.android.notice.board.model.DocumentList;
import jp.naver.common.android.notice.model.NoticeOption;
import jp.naver.common.android.notice.model.NotificationReadResult;
import jp.naver.common.android.notice.notification.model.UnifiedNotices;
import jp.naver.common.android.notice.util.NoticePreference;
import standin.StandInServer;
import standin.Store;

public final class LineNotice {
    private static volatile Activity current;
    private static AbstractLineNoticeListener listener;

    private LineNotice() {
    }

    /** Follows the resumed activity of the app, starting with the given one. */
    public static void init(Context context) {
        NoticePreference.init(context);
        if (context instanceof Activity) {
            current = (Activity) context;
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                current = a;
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    public static void setNoticeListener(AbstractLineNoticeListener noticeListener) {
        listener = noticeListener;
    }

    private static Store store() throws Exception {
        return StandInServer.start().store;
    }

    private interface Answer<T> {
        T get(Store store) throws Exception;
    }

    private static <T> void answer(final LineNoticeCallback<T> cb, final Answer<T> answer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = answer.get(store());
                } catch (Exception e) {
                    if (cb != null) {
                        cb.onResult(false, null);
                    }
                    return;
                }
                if (cb != null) {
                    cb.onResult(true, result);
                }
            }
        }, "line-notice").start();
    }

    /** The unread notices of the types asked for. */
    private static UnifiedNotices unread(Store store, NoticeOption option) {
        UnifiedNotices out = new UnifiedNotices();
        for (JsonElement e : store.notices) {
            JsonObject n = e.getAsJsonObject();
            if (!store.readNotices.contains(n.get("id").getAsLong())
                    && (option == null || option.types.contains(n.get("type").getAsString()))) {
                UnifiedNotices.Notice notice = new UnifiedNotices.Notice();
                notice.id = n.get("id").getAsLong();
                notice.type = n.get("type").getAsString();
                notice.title = n.get("title").getAsString();
                notice.body = n.get("body").getAsString();
                out.notices.add(notice);
            }
        }
        return out;
    }

    public static void getNotices(boolean requestToServer, LineNoticeCallback<UnifiedNotices> cb) {
        getNotices(requestToServer, null, cb);
    }

    public static void getNotices(boolean requestToServer, final NoticeOption option, LineNoticeCallback<UnifiedNotices> cb) {
        answer(cb, new Answer<UnifiedNotices>() {
            public UnifiedNotices get(Store store) {
                return unread(store, option);
            }
        });
    }

    public static void showNotices(boolean requestToServer, LineNoticeCallback<UnifiedNotices> cb) {
        showNotices(requestToServer, null, cb);
    }

    public static void showNotices(boolean requestToServer, final NoticeOption option, LineNoticeCallback<UnifiedNotices> cb) {
        answer(cb, new Answer<UnifiedNotices>() {
            public UnifiedNotices get(Store store) {
                UnifiedNotices notices = unread(store, option);
                for (UnifiedNotices.Notice n : notices.notices) {
                    show(n.title, n.body);
                }
                return notices;
            }
        });
    }

    private static List<JsonElement> documents(Store store, String category) {
        return store.boards.get(category).getAsJsonArray().asList();
    }

    private static DocumentContent document(JsonElement e) {
        DocumentContent d = new DocumentContent();
        d.id = e.getAsJsonObject().get("id").getAsLong();
        d.title = e.getAsJsonObject().get("title").getAsString();
        d.body = e.getAsJsonObject().get("body").getAsString();
        return d;
    }

    /** Shows the titles of a board's documents. */
    public static void showBoard(String category) {
        try {
            StringBuilder titles = new StringBuilder();
            for (JsonElement e : documents(store(), category)) {
                titles.append(e.getAsJsonObject().get("title").getAsString()).append('\n');
            }
            show(LineNoticeConfig.boardInfo != null ? LineNoticeConfig.boardInfo.headerTitle : category, titles.toString());
        } catch (Exception e) {
            throw new IllegalStateException("no board: " + category, e);
        }
    }

    /** Shows one document of a board and marks it opened. */
    public static void showBoardContent(String category, String id) {
        try {
            Store store = store();
            for (JsonElement e : documents(store, category)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    store.openedDocuments.add(category + "/" + id);
                    show(e.getAsJsonObject().get("title").getAsString(), e.getAsJsonObject().get("body").getAsString());
                    return;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("no board: " + category, e);
        }
        throw new IllegalArgumentException("no document " + id + " in " + category);
    }

    public static void getBoardNewCount(final String category, LineNoticeCallback<BoardNewCount> cb) {
        answer(cb, new Answer<BoardNewCount>() {
            public BoardNewCount get(Store store) {
                BoardNewCount count = new BoardNewCount();
                count.category = category;
                for (JsonElement e : documents(store, category)) {
                    if (!store.openedDocuments.contains(category + "/" + e.getAsJsonObject().get("id").getAsString())) {
                        count.count++;
                    }
                }
                return count;
            }
        });
    }

    public static void getBoardList(final String category, final long lastSequence, LineNoticeCallback<DocumentList> cb) {
        answer(cb, new Answer<DocumentList>() {
            public DocumentList get(Store store) {
                DocumentList list = new DocumentList();
                list.category = category;
                for (JsonElement e : documents(store, category)) {
                    if (e.getAsJsonObject().get("id").getAsLong() > lastSequence) {
                        list.documents.add(document(e));
                    }
                }
                return list;
            }
        });
    }

    public static void getBoardContent(final String category, final String documentSequence, LineNoticeCallback<DocumentContent> cb) {
        answer(cb, new Answer<DocumentContent>() {
            public DocumentContent get(Store store) {
                for (JsonElement e : documents(store, category)) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(documentSequence)) {
                        store.openedDocuments.add(category + "/" + documentSequence);
                        return document(e);
                    }
                }
                throw new IllegalArgumentException("no document " + documentSequence);
            }
        });
    }

    public static void getAppInfo(LineNoticeCallback<AppInfoData> cb) {
        answer(cb, new Answer<AppInfoData>() {
            public AppInfoData get(Store store) {
                AppInfoData info = new AppInfoData();
                info.latestVersion = store.appInfo.get("latestVersion").getAsString();
                info.marketUrl = store.appInfo.get("marketUrl").getAsString();
                return info;
            }
        });
    }

    public static void onReadNotification(long id) {
        onReadNotification(id, NotificationReadResult.OK);
    }

    /** Marks a notice read, so that it is not given again. */
    public static void onReadNotification(long id, NotificationReadResult result) {
        try {
            store().readNotices.add(id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isWhitelistUser() {
        try {
            return LineNoticeConfig.userId != null && store().noticeWhitelist.contains(LineNoticeConfig.userId);
        } catch (Exception e) {
            return false;
        }
    }

    private static void show(final String title, final String body) {
        final Activity activity = current;
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(body)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
