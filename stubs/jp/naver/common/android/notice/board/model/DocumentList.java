/*
 * Stand-in for the LINE notice SDK (not product code): the documents of a board after a sequence number.
 */
package jp.naver.common.android.notice.board.model;

import java.util.ArrayList;
import java.util.List;

public class DocumentList {
    public String category;
    public final List<DocumentContent> documents = new ArrayList<DocumentContent>();
}
