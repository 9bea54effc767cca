/*
 * Starts JDERestServer.main on a background thread with a free port and polls that port until a
 * connection succeeds, failing if the server thread dies first.
 */
package com.dalrilio.jde.jdeconnectorserver.mainserver;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class JDERestServerTest {

    @Test(timeout = 20000)
    public void serverStartListensOnTheGivenPort() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port that was free a moment ago.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Thread server = new Thread(() -> {
            try {
                JDERestServer.main(new String[] {String.valueOf(port)});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Daemon, so a server that never returns does not keep the JVM alive.
        server.setDaemon(true);
        server.start();
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                assertTrue(socket.isConnected());
                break;
            } catch (java.net.ConnectException e) {
                // A dead thread means main failed, so polling stops instead of running into the 20
                // s timeout.
                assertTrue("server thread ended", server.isAlive());
                Thread.sleep(100);
            }
        }
        assertTrue(server.isAlive());
    }
}
