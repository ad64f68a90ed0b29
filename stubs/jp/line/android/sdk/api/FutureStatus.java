/*
 * Stand-in for the LINE SDK (not product code): the state of a request.
 */
package jp.line.android.sdk.api;

public enum FutureStatus {
    PROCESSING, SUCCESS, FAILED, CANCELED
}
