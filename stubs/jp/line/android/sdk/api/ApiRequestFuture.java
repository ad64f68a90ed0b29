/*
 * Stand-in for the LINE SDK (not product code): a request running in the background.
 */
package jp.line.android.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiRequestFuture<T> {
    private static final ExecutorService ex = Executors.newCachedThreadPool();

    private volatile FutureStatus status = FutureStatus.PROCESSING;
    private volatile T response;
    private volatile Throwable cause;

    ApiRequestFuture() {
    }

    /** Runs the request on a worker; the listener, if any, hears the end on the main thread. */
    static <T> ApiRequestFuture<T> run(final Callable<T> request, final ApiRequestFutureListener<T> listener) {
        final ApiRequestFuture<T> future = new ApiRequestFuture<T>();
        ex.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    future.response = request.call();
                    future.status = FutureStatus.SUCCESS;
                } catch (CancellationException t) {
                    future.cause = t;
                    future.status = FutureStatus.CANCELED;
                } catch (Throwable t) {
                    future.cause = t;
                    future.status = FutureStatus.FAILED;
                }
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.requestComplete(future);
                        }
                    });
                }
            }
        });
        return future;
    }

    public boolean isDone() {
        return status != FutureStatus.PROCESSING;
    }

    public FutureStatus getStatus() {
        return status;
    }

    public T getResponseObject() {
        return response;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "ApiRequestFuture{status=" + status + ", response=" + response + ", cause=" + cause + "}";
    }
}
