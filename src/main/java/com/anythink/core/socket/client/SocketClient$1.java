package com.anythink.core.socket.client;

import com.anythink.core.common.task.pool.Task;

import java.net.SocketException;

/**
 * Sends one request and reads a one-byte reply; only code 1 counts as success.
 */
final class SocketClient$1 extends Task {
    final SocketClient client;
    final SocketRequest request;
    final SocketRequest.Callback callback;

    SocketClient$1(SocketClient client, SocketRequest request, SocketRequest.Callback callback) {
        super();
        this.client = client;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void runTask() {
        int responseCode;
        Throwable error = null;
        boolean needRetry = false;
        try {

            client.send(request);
            responseCode = client.readResponseCode();
            if (responseCode != 1) {
                throw new Exception("Response Error Code:" + responseCode);
            }
            if (callback != null) {
                callback.onSuccess(request);
            }

        } catch (SocketException e) {
            // A SocketException, including end of stream, drops the socket so the retry opens a
            // fresh connection. There is exactly one retry.
            synchronized (client) {
                try {
                    if (client.socket != null) {
                        client.socket.close();
                        client.socket = null;
                    }
                } catch (Exception ee) {

                }
            }
            // Connection broken: close the socket and retry once.
            needRetry = true;

        } catch (Throwable e) {
            // Any other error, including a reply code other than 1, fails without retrying.
            error = e;
        }
        if (needRetry) {
            try {

                client.send(request);
                responseCode = client.readResponseCode();
                if (responseCode != 1) {
                    throw new Exception("Response Error Code:" + responseCode);
                }
                if (callback != null) {
                    callback.onSuccess(request);
                }

            } catch (Throwable e) {
                error = e;

            }
        }

        // Failure is reported once, with the last error. Host and port are whatever the last
        // connect attempt stored, and stay unset if no config was ever found.
        if (error != null) {
            request.reportError("", error.getMessage(), client.host, client.port);
            if (callback != null) {
                callback.onFailure();
            }

        }
    }
}
