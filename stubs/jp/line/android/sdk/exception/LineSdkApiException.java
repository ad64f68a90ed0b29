/*
 * Stand-in for the LINE SDK (not product code): a failed LINE API call.
 */
package jp.line.android.sdk.exception;

public class LineSdkApiException extends Exception {
    public final int httpStatusCode;
    public final LineSdkApiError apiError;
    public final LineSdkApiServerError serverError;

    public LineSdkApiException(int httpStatusCode, LineSdkApiError apiError, LineSdkApiServerError serverError) {
        super(apiError + (serverError != null ? ": " + serverError.statusMessage : ""));
        this.httpStatusCode = httpStatusCode;
        this.apiError = apiError;
        this.serverError = serverError;
    }

    /** The access token was refused as expired (HTTP 401). */
    public boolean isAccessTokenExpired() {
        return httpStatusCode == 401;
    }
}
