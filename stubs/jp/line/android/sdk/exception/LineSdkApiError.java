/*
 * Stand-in for the LINE SDK (not product code): what kind of API failure happened.
 */
package jp.line.android.sdk.exception;

public enum LineSdkApiError {
    ILLEGAL_RESPONSE, SERVER_ERROR, NOT_FOUND_ACCESS_TOKEN, UNKNOWN
}
