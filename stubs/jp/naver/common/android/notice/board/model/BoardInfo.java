/*
 * Stand-in for the LINE notice SDK (not product code): how a board is shown.
 */
package jp.naver.common.android.notice.board.model;

public class BoardInfo {
    public String category;
    public String headerTitle;
    public int listSize;
    public int newMarkTerm;
    public boolean includeBody;
    public boolean pcView;
}
