/*
 * Stand-in for the LINE notice SDK (not product code): the app's listener for the notice screens.
 */
package jp.naver.common.android.notice;

public abstract class AbstractLineNoticeListener {
}
