/*
 * Starts the back-end server and publishes its URL as the phonelive.host property. waitFor polls a
 * condition every 10 ms for up to 10 seconds and runs pending main-looper tasks between checks, so
 * callbacks posted to the main thread can make the condition true.
 */
package com.welrara.phonelive;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** Starts the back-end stand-in for a test and waits for replies on the main thread. */
public class TestBackend {

    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.start();
        System.setProperty("phonelive.host", server.getUrl());
        return server;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails with an AssertionError after 10 seconds, so a reply that never comes ends the
            // test instead of hanging it.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
