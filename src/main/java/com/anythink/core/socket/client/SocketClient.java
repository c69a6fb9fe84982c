/*
 * Sends length-prefixed binary requests over one shared TCP socket and reads a one-byte status
 * reply for each. sendAsync passes each request to a SendTask run by the task manager. The task
 * calls send, which connects on demand to the host and port from the app config and writes a
 * 7-byte header plus the body; readResponseCode then reads the reply. The socket and buffers
 * belong to the singleton and are changed under its lock, and dropping a broken socket to null
 * makes the next send build a fresh one. After a SocketException the exchange is retried once, and
 * any remaining error is reported through the request and the callback.
 */
package com.anythink.core.socket.client;

import com.anythink.core.common.base.SdkManager;
import com.anythink.core.common.task.pool.Task;
import com.anythink.core.common.task.pool.TaskManager;
import com.anythink.core.config.AppConfig;
import com.anythink.core.config.AppConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public final class SocketClient {

    private final int reserved = 0;
    /**
     * Header layout is one reserved byte, the constant 3, one type byte and a four-byte body
     * length.
     */
    private final int headerLength = 7;
    /**
     * The only reply byte counted as success; SendTask fails the request on any other value.
     */
    private final int successCode = 1;
    private final String tag = getClass().getSimpleName();

    /**
     * Reused across sends and reallocated only when a request needs more room than it has, so it
     * can be longer than the current message.
     */
    byte[] sendBuffer = null;
    byte[] readBuffer = new byte[1];
    /**
     * Updated on each connect so that reportError can name the endpoint the failed request used.
     */
    String host;
    int port;

    private static SocketClient instance;

    Socket socket;

    private SocketClient() {

    }

    /**
     * The lazy singleton is created under the class lock, so concurrent first calls share one
     * instance.
     */
    protected static synchronized SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }

        return instance;
    }

    private void connect() throws IOException {
        synchronized (this) {
            if (socket == null) {
                socket = new Socket();
                socket.setSoTimeout(60000);
            }
            // With no config the socket is left unconnected and host and port keep their earlier
            // values.
            AppConfig config = AppConfigManager.getInstance(SdkManager.getInstance().getContext()).getConfig(SdkManager.getInstance().getAppId());
            if (config != null) {
                host = config.getHost();
                port = config.getPort();
                socket.connect(new InetSocketAddress(config.getHost(), config.getPort()), 30000);
            }
        }
    }

    /**
     * Close errors are swallowed; nulling the field makes the next send create a new Socket,
     * because a closed socket cannot be reconnected.
     */
    private void close() {
        synchronized (this) {
            try {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (Exception e) {

            }
        }
    }

    private boolean isConnected() {
        // Socket.isConnected stays true after close, so isClosed must be checked as well.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * Sends the request on a background thread and reports the outcome to the callback.
     */
    public static void sendAsync(SocketRequest request, SocketRequest.Callback callback) {
        getInstance().executeAsync(request, callback);
    }

    private void executeAsync(SocketRequest request, SocketRequest.Callback reportCallback) {
        TaskManager.getInstance().execute(new SendTask(this, request, reportCallback), 4);
    }

    final void send(SocketRequest request) throws IOException {
        synchronized (this) {
            if (!isConnected()) {
                synchronized (this) {
                    // After close or a broken connection the field is null, so a new socket with a
                    // 60 s read timeout is built before connecting with a 30 s connect timeout.
                    if (socket == null) {
                        socket = new Socket();
                        // Throws SocketTimeoutException when read data timeout
                        socket.setSoTimeout(60000);
                    }
                    AppConfig config = AppConfigManager.getInstance(SdkManager.getInstance().getContext()).getConfig(SdkManager.getInstance().getAppId());
                    if (config != null) {
                        host = config.getHost();
                        port = config.getPort();
                        socket.connect(new InetSocketAddress(config.getHost(), config.getPort()), 30000);
                    }
                }
            }

            byte[] postData = request.getData();
            // A null or empty body returns without writing anything.
            if (postData == null) {
                return;
            }
            int bodyLength = postData.length;
            if (bodyLength == 0) {
                return;
            }
            // Example: a 300-byte body gives 307 bytes in total, with length bytes 0, 0, 1, 44.
            int totalLength = headerLength + bodyLength;
            if (sendBuffer == null || sendBuffer.length < totalLength) {
                sendBuffer = new byte[totalLength];
            }
            // 7-byte header: 0, 3, request type, body length (big-endian)
            sendBuffer[0] = reserved;
            sendBuffer[1] = 3;
            // The cast keeps only the low 8 bits of the type.
            sendBuffer[2] = (byte) request.getType();
            sendBuffer[3] = (byte) ((bodyLength >>> 24) & 0xFF);
            sendBuffer[4] = (byte) ((bodyLength >>> 16) & 0xFF);
            sendBuffer[5] = (byte) ((bodyLength >>> 8) & 0xFF);
            sendBuffer[6] = (byte) ((bodyLength >>> 0) & 0xFF);

            System.arraycopy(postData, 0, sendBuffer, headerLength, postData.length);


            OutputStream outputStream = socket.getOutputStream();


            // Only totalLength bytes are written, because the reused buffer may still hold a
            // longer earlier message past that point.
            outputStream.write(sendBuffer, 0, totalLength);
            outputStream.flush();

        }
    }

    /**
     * Reads one response byte as a signed value (-128 to 127), then clears the buffer. End of
     * stream raises SocketException, which the task treats as a broken connection. A read timeout
     * closes the socket, so a late reply is not read as the next request's.
     */
    final synchronized int readResponseCode() throws IOException {
        int code;

        InputStream inputStream = socket.getInputStream();
        int length;
        try {
            // Blocks for at most the 60 s read timeout set when the socket was created.
            length = inputStream.read(readBuffer, 0, 1);
        } catch (SocketTimeoutException e) {
            close();
            throw e;
        }
        if (length == -1) {
            throw new SocketException("Socket.InputStream read length = -1!");
        }
        code = readBuffer[0];
        readBuffer[0] = 0;

        return code;
    }

    /**
     * Runs one send-and-read exchange on a pool thread and turns its outcome into exactly one
     * onSuccess or onFailure call.
     */
    static final class SendTask extends Task {
        final SocketClient client;
        final SocketRequest request;
        final SocketRequest.Callback callback;

        SendTask(SocketClient client, SocketRequest request, SocketRequest.Callback callback) {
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
                // A wrong code throws a plain Exception, which the Throwable branch records as an
                // error, so it is not retried.
                if (responseCode != client.successCode) {
                    throw new Exception("Response Error Code:" + responseCode);
                }
                if (callback != null) {
                    callback.onSuccess(request);
                }

            } catch (SocketException e) {
                // Drops the socket under the client lock so the retry reconnects instead of
                // writing to a dead stream.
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
                error = e;
            }
            // Only one retry is made; even a second SocketException simply becomes the reported
            // error.
            if (needRetry) {
                try {

                    client.send(request);
                    responseCode = client.readResponseCode();
                    if (responseCode != client.successCode) {
                        throw new Exception("Response Error Code:" + responseCode);
                    }
                    if (callback != null) {
                        callback.onSuccess(request);
                    }

                } catch (Throwable e) {
                    error = e;

                }
            }

            if (error != null) {
                // Since error is set only by a failure that is not retried or by the retry itself,
                // a request that succeeds on retry reports nothing.
                request.reportError("", error.getMessage(), client.host, client.port);
                if (callback != null) {
                    callback.onFailure();
                }

            }
        }
    }
}
