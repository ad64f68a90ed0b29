/*
 * Wraps the Java-WebSocket client behind the smaller Handler interface. An inner subclass forwards
 * open, text, binary, close and error events to the handler given to the constructor. Events
 * arrive on the library's own thread, so handler code must pass UI work elsewhere. connect starts
 * the connection, and send works only once the socket is open, as isConnected reports.
 */
package com.ixrorio.hsp.mashup.lighthouse.koush;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;

import org.java_websocket.handshake.ServerHandshake;

/**
 * A WebSocket client with callbacks on its own thread, over Java-WebSocket.
 */
public class WebSocketClient {
    private final Client client;
    private final Handler handler;

    public interface Handler {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final class Client extends org.java_websocket.client.WebSocketClient {
        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            handler.onConnect();
        }

        @Override
        public void onMessage(String message) {
            handler.onMessage(message);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // Only the bytes remaining from the buffer's position onward are copied into a fresh
            // array, so the handler gets the frame's payload and does not hold the library's
            // buffer.
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            handler.onMessage(data);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // The remote flag is dropped, so the handler cannot tell which side closed.
            handler.onDisconnect(code, reason);
        }

        @Override
        public void onError(Exception ex) {
            handler.onError(ex);
        }
    }

    /** @param extraHeaders headers for the handshake, or null */
    public WebSocketClient(URI uri, Handler handler, List<?> extraHeaders) {
        this.handler = handler;
        this.client = new Client(uri);
    }

    /** Starts connecting on the client's thread; onConnect follows the handshake. */
    public void connect() {
        client.connect();
    }

    public void send(byte[] data) {
        client.send(data);
    }

    public void send(String text) {
        client.send(text);
    }

    public void disconnect() {
        // close starts the closing handshake, and onDisconnect then reaches the handler through
        // onClose.
        client.close();
    }

    public boolean isConnected() {
        return client.isOpen();
    }
}
