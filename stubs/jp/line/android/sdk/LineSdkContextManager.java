/*
 * Stand-in for the LINE SDK (not product code): holds the SDK context the app sets up once.
 */
package jp.line.android.sdk;

import android.content.Context;

public final class LineSdkContextManager {
    private static LineSdkContext sdkContext;

    private LineSdkContextManager() {
    }

    public static synchronized void initialize(Context context) {
        sdkContext = new LineSdkContext(context.getApplicationContext());
    }

    public static synchronized LineSdkContext getSdkContext() {
        if (sdkContext == null) {
            throw new IllegalStateException("LineSdkContextManager.initialize has not been called");
        }
        return sdkContext;
    }
}
