/*
 * Stand-in for the LINE notice SDK (not product code): how many documents of a board the member has not opened.
 */
package jp.naver.common.android.notice.board.model;

public class BoardNewCount {
    public String category;
    public int count;
}
