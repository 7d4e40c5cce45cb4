/*
 * Starts the room socket server and publishes its address as phonelive.socket, and lets a test act
 * as another user over a plain socket, one JSON object per line. join waits until the app alone is
 * in the room, connects a Member, sends its join, then waits for the server to count two members,
 * so later messages reach both. A Member reads lines on a background thread into a queue, and next
 * waits for the oldest line and parses it.
 */
package com.welrara.phonelive;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubserver.RoomSocketServer;

/** Starts the room socket stand-in for a test; a Member is another phone in a room. */
public class TestRoom {

    public static RoomSocketServer start() throws IOException {
        RoomSocketServer server = new RoomSocketServer().start();
        System.setProperty("phonelive.socket", server.getAddress());
        return server;
    }

    /** Joins the room once the app is in it, and waits until the server has both. */
    public static Member join(RoomSocketServer server, String room, String uid) throws Exception {
        // The app must already be in the room, or the member would be counted first and the second
        // wait could pass early.
        TestBackend.waitFor(() -> server.members(room) == 1);
        Member member = new Member(server.getAddress(), uid);
        member.send("join", "room", room);
        TestBackend.waitFor(() -> server.members(room) == 2);
        return member;
    }

    public static class Member {

        private final Socket mSocket;
        private final Writer mOut;
        private final String mUid;
        private final BlockingQueue<String> mLines = new LinkedBlockingQueue<>();

        Member(String address, String uid) throws IOException {
            // Only the port after the colon is used; the host is always the local loopback.
            mSocket = new Socket("127.0.0.1", Integer.parseInt(address.substring(address.indexOf(':') + 1)));
            mOut = new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.UTF_8);
            mUid = uid;
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) {
                        mLines.add(line);
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            // Daemon thread, so a reader still blocked on the socket never keeps the JVM from
            // exiting.
            reader.setDaemon(true);
            reader.start();
        }

        public void send(String method, String... keyValues) throws IOException {
            JSONObject msg = new JSONObject();
            msg.put("method", method);
            msg.put("uid", mUid);
            // keyValues must come in key, value pairs; with an odd count the last key has no value
            // and indexing past the end throws.
            for (int i = 0; i < keyValues.length; i += 2) {
                msg.put(keyValues[i], keyValues[i + 1]);
            }
            // One message per line, flushed at once so the server has it before the test starts
            // waiting.
            mOut.write(msg.toJSONString() + "\n");
            mOut.flush();
        }

        public JSONObject next() throws InterruptedException {
            TestBackend.waitFor(() -> !mLines.isEmpty());
            // waitFor has seen a line, so poll returns it rather than null; lines come out in
            // arrival order.
            return JSON.parseObject(mLines.poll());
        }
    }
}
