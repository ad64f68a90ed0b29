/*
 * Stand-in for the LINE SDK (not product code): the sign-in and the API client of the app.
 */
package jp.line.android.sdk;

import android.content.Context;

import jp.line.android.sdk.api.ApiClient;
import jp.line.android.sdk.login.LineAuthManager;

public class LineSdkContext {
    private final LineAuthManager authManager;
    private final ApiClient apiClient;

    LineSdkContext(Context context) {
        this.authManager = new LineAuthManager(context);
        this.apiClient = new ApiClient(authManager);
    }

    public LineAuthManager getAuthManager() {
        return authManager;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }
}
