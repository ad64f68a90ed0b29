/*
 * Stand-in for the LINE SDK (not product code): told when a request ends, on the main thread.
 */
package jp.line.android.sdk.api;

public interface ApiRequestFutureListener<T> {
    void requestComplete(ApiRequestFuture<T> future);
}
