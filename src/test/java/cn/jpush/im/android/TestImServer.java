package cn.jpush.im.android;

import java.io.IOException;

import stubserver.ImServer;

/** Starts the IM server stand-in for a test and points the IM SDK at it. */
public class TestImServer {

    public static ImServer start() throws IOException {
        ImServer server = new ImServer();
        server.start();
        // This must come after start(), which gives the server the address the IM SDK reads.
        System.setProperty("jmessage.server", server.getAddress());
        return server;
    }
}
