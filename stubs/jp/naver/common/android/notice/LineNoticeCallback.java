/*
 * Stand-in for the LINE notice SDK (not product code): receives the answer of a notice or board request.
 */
package jp.naver.common.android.notice;

public interface LineNoticeCallback<T> {
    void onResult(boolean isSuccess, T result);
}
