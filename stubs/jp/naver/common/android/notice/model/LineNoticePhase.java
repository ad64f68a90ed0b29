/*
 * Stand-in for the LINE notice SDK (not product code): the notice server phase.
 */
package jp.naver.common.android.notice.model;

public enum LineNoticePhase {
    ALPHA, BETA, REAL, SANDBOX
}
