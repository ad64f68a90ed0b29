/*
 * Stand-in for the LINE notice SDK (not product code): how the member left a notice.
 */
package jp.naver.common.android.notice.model;

public enum NotificationReadResult {
    OK, CLOSE
}
