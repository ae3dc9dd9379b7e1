/*
 * Checks that SocketClient's timed int read gives up when the server sends part of an int and then
 * goes silent. A loopback listener accepts the client and writes two bytes, and readInt(500) must
 * then throw ServerException well inside ten seconds.
 */
package com.welvono.consultant.network;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import com.welvono.consultant.network.exceptions.ServerException;

/** SocketClient, the socket of ClientWorker's login and study queue, against a one-connection server on 127.0.0.1. */
class SocketClientTest {
    /** An int cut short by a server that then stalls fails instead of waiting for ever. */
    @Test
    void partlyReceivedIntFails() throws Exception {
        // Port 0 takes a free port, and a backlog of 1 is enough for the single client; binding to
        // the loopback address keeps the listener off other interfaces.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketClient client = new SocketClient();
            client.connect("127.0.0.1", listener.getLocalPort(), 1);
            try (Socket server = listener.accept()) {
                server.getOutputStream().write(new byte[]{6, 0});
                // The preemptive limit runs the read on another thread, so a read that never
                // returns fails the test instead of hanging the build.
                assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(ServerException.class, () -> client.readInt(500)));
            } finally {
                // In finally, so the client socket is released even when an assertion fails.
                client.disconnect();
            }
        }
    }
}
