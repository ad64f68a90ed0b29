/*
 * Stand-in for the LINE SDK (not product code): runs the SDK's requests against the stand-in
 * server's store, in process.
 */
package jp.line.android.sdk.api;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

public final class Requests {
    private Requests() {
    }

    public static Store store() throws Exception {
        return StandInServer.start().store;
    }

    public static <T> ApiRequestFuture<T> run(Callable<T> request, ApiRequestFutureListener<T> listener) {
        return ApiRequestFuture.run(request, listener);
    }
}
