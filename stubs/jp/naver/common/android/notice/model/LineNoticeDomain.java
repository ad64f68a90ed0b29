/*
 * Stand-in for the LINE notice SDK (not product code): the notice service domain.
 */
package jp.naver.common.android.notice.model;

public enum LineNoticeDomain {
    LINE3RD
}
