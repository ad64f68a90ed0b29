package com.ixrorio.hsp.mashup;

import com.ixrorio.hsp.mashup.lighthouse.koush.WebSocketConnectionManager;
import com.ixrorio.hsp.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * The LightHouse mashup service: its connection (a WebSocket to the launching info's LightHouse
 * address) and the hookers that receive what the server pushes, by message id.
 */
public final class HSPMashupService {
    private static final String TAG = "HSPMashupService";
    /**
     * One hooker per message id. Putting another for the same id replaces the first.
     */
    private static final Map<Integer, ResponseHooker> hookers = new ConcurrentHashMap<Integer, ResponseHooker>();
    /**
     * Volatile so readers outside the lock see the newest manager. It is null when none could be
     * made.
     */
    @Nullable
    private static volatile ConnectionManager connectionManager;

    public interface ResponseHooker {
        void onReceiveResponse(int msgId, byte[] message);
    }

    private HSPMashupService() {
    }

    /** Connects to the LightHouse of the loaded launching info, dropping an earlier connection. */
    public static synchronized void initialize() {
        // The old connection is closed first, and a failed creation leaves the field null, so an
        // old manager is never kept.
        disconnect();
        try {
            connectionManager = new WebSocketConnectionManager();
        } catch (Exception e) {
            Log.e(TAG, "no LightHouse connection: " + e);
            connectionManager = null;
        }
    }

    @Nullable
    public static ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public static synchronized void disconnect() {
        if (connectionManager != null) {
            // The manager stays in the field after disconnecting. Only initialize replaces it.
            connectionManager.disconnect();
        }
    }

    public static void putResponseHooker(int msgId, ResponseHooker hooker) {
        hookers.put(msgId, hooker);
    }

    /** Hands a frame to the hooker of its message id, if there is one. */
    public static void handleResponseHooker(int msgId, byte[] message) {
        // Frames with no hooker for their id are dropped.
        ResponseHooker hooker = hookers.get(msgId);
        if (hooker != null) {
            hooker.onReceiveResponse(msgId, message);
        }
    }

    public static long getCurTransactionId() {
        // Read once into a local, since initialize may replace the field between the check and the
        // call. Gives 0 with no manager.
        ConnectionManager m = connectionManager;
        return m != null ? m.getCurTransactionId() : 0L;
    }
}
