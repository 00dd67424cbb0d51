package com.LorreLio.potobase;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the server stand-in (stubs/server) on the port of the app's default server_url, once per
 * JVM, unless one already answers there.
 */
public final class ServerStandIn {

    public static final int PORT = 8090;

    private ServerStandIn() {
    }

    public static synchronized void ensureRunning() throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return;
        } catch (IOException notRunning) {
            server.MaterialServer.main(new String[]{String.valueOf(PORT), "stubs/server/material"});
        }
    }
}
