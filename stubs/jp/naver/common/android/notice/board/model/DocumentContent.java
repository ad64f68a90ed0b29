/*
 * Stand-in for the LINE notice SDK (not product code): one board document.
 */
package jp.naver.common.android.notice.board.model;

public class DocumentContent {
    public long id;
    public String title;
    public String body;
}
