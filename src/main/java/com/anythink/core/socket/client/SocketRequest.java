package com.anythink.core.socket.client;

import android.util.Log;

/**
 * One request for SocketClient: each kind gives its type and body.
 */
public abstract class SocketRequest {
    public abstract byte[] getData();

    public abstract int getType();

    /** Writes a failed send, with the server it went to, to the Android log. */
    public void reportError(String code, String message, String host, int port) {
        Log.e("SocketRequest", "type " + getType() + " failed: code=" + code + " message=" + message
                + " host=" + host + " port=" + port);
    }

    public interface Callback {
        void onSuccess(SocketRequest request);

        void onFailure();
    }
}
