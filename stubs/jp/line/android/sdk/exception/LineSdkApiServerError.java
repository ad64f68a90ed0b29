/*
 * Stand-in for the LINE SDK (not product code): the error the LINE API server answered.
 */
package jp.line.android.sdk.exception;

public class LineSdkApiServerError {
    public final int statusCode;
    public final String statusMessage;

    public LineSdkApiServerError(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }
}
