/*
 * Sends requests through SocketClient.sendAsync to a local Server thread that decodes each frame
 * and answers with a scripted one-byte code, then checks the bytes on the wire, the callback
 * outcome and how many connections were opened. serve must run first in each test: it starts the
 * server and registers its loopback address as the AppConfig of app id "app". closeBoth then
 * closes both the server socket and the client's socket, so no connection carries over into the
 * next test.
 */
package com.anythink.core.socket.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.anythink.core.common.base.SdkManager;
import com.anythink.core.config.AppConfig;
import com.anythink.core.config.AppConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {
    private Server server;

    /** Reads framed requests on 127.0.0.1 and answers each with the next code; -1 drops the connection. */
    private static class Server extends Thread {
        /**
         * Port 0 lets the system pick a free port, which serve reads back through getLocalPort.
         */
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        final int[] replies;
        volatile int connections;

        Server(int... replies) throws IOException {
            this.replies = replies;
            start();
        }

        @Override
        public void run() {
            try {
                // next keeps counting across connections, so serve(-1, 1) drops the first frame's
                // connection and answers the resent frame, on the new connection, with 1.
                for (int next = 0; ; ) {
                    Socket connection = socket.accept();
                    connections++;
                    DataInputStream in = new DataInputStream(connection.getInputStream());
                    while (!connection.isClosed()) {
                        byte[] frame = new byte[7];
                        in.readFully(frame);
                        // Bytes 3 to 6 hold the big-endian body length: header {0,3,5,0,0,1,44}
                        // gives 300, so the frame grows to 307 bytes.
                        frame = Arrays.copyOf(frame, 7 + ByteBuffer.wrap(frame, 3, 4).getInt());
                        in.readFully(frame, 7, frame.length - 7);
                        frames.add(frame);
                        int reply = replies[next++];
                        // A negative reply closes the connection without writing, which the client
                        // sees as a dropped connection.
                        if (reply < 0) connection.close();
                        else connection.getOutputStream().write(reply);
                    }
                }
            } catch (IOException e) {
                // the test has ended
            }
        }
    }

    private final BlockingQueue<Boolean> outcomes = new LinkedBlockingQueue<>();
    private final SocketRequest.Callback callback = new SocketRequest.Callback() {
        @Override
        public void onSuccess(SocketRequest request) {
            outcomes.add(true);
        }

        @Override
        public void onFailure() {
            outcomes.add(false);
        }
    };

    /**
     * poll gives null after 10 seconds without a callback, and unboxing that null throws, so a
     * lost callback fails the test rather than hanging it.
     */
    private boolean send(int type, byte[] body) throws Exception {
        SocketClient.sendAsync(new SocketRequest() {
            @Override
            public byte[] getData() {
                return body;
            }

            @Override
            public int getType() {
                return type;
            }
        }, callback);
        return outcomes.poll(10, TimeUnit.SECONDS);
    }

    private void serve(int... replies) throws IOException {
        server = new Server(replies);
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), "app");
        AppConfigManager.getInstance(SdkManager.getInstance().getContext())
                .setConfig("app", new AppConfig("127.0.0.1", server.socket.getLocalPort()));
    }

    @After
    public void closeBoth() throws IOException {
        server.socket.close();
        SocketClient client = SocketClient.getInstance();
        // The client is a singleton, so without this its open socket would carry into the next
        // test and skew that test's connection count.
        if (client.socket != null) client.socket.close();
        client.socket = null;
    }

    @Test
    public void sendsFramedRequestsAndReportsSuccess() throws Exception {
        serve(1, 1);
        byte[] body = new byte[300];
        body[299] = 42;
        // Type 0x105 goes out as its low byte 5 in header byte 2, and length 300 as bytes 0,0,1,44
        // (256 + 44).
        assertTrue(send(0x105, body));
        assertTrue(send(2, new byte[]{7, 8}));

        byte[] first = server.frames.take();
        assertArrayEquals(new byte[]{0, 3, 5, 0, 0, 1, 44}, Arrays.copyOf(first, 7));
        assertEquals(307, first.length);
        assertEquals(42, first[306]);
        assertArrayEquals(new byte[]{0, 3, 2, 0, 0, 0, 2, 7, 8}, server.frames.take());
        // Both sends used one connection, so the client keeps its socket open between requests.
        assertEquals(1, server.connections);
    }

    @Test
    public void anErrorCodeIsReportedWithoutRetry() throws Exception {
        serve(7);
        assertFalse(send(1, new byte[]{1}));
        assertEquals(1, server.frames.size());
        // reportError writes the message just before host=, so the message passed to it must end
        // in Response Error Code:7 for this to match.
        String report = ShadowLog.getLogsForTag("SocketRequest").get(0).msg;
        assertTrue(report, report.contains("Response Error Code:7 host=127.0.0.1 port=" + server.socket.getLocalPort()));
    }

    @Test
    public void aDroppedConnectionIsRetriedOnceOnAFreshSocket() throws Exception {
        serve(-1, 1);
        assertTrue(send(1, new byte[]{1}));
        assertEquals(2, server.connections);
        assertEquals(2, server.frames.size());
    }
}
