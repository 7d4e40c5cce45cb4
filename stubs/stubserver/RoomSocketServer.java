// Stands in for the live room's socket server (what SocketUtil talks to), which cannot be had:
// listens on 127.0.0.1 at a free port (point the app at it with -Dphonelive.socket=<getAddress()>).
// Each connection first sends one line {"method":"join","room":...}; every later line it sends is
// relayed as it is to the other members of that room.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RoomSocketServer {

    private final Map<String, Map<Socket, Writer>> rooms = new HashMap<>();
    private ServerSocket server;

    public RoomSocketServer start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept);
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public String getAddress() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** How many connections are in the room now. */
    public synchronized int members(String room) {
        return rooms.containsKey(room) ? rooms.get(room).size() : 0;
    }

    public synchronized void stop() throws IOException {
        server.close();
        for (Map<Socket, Writer> members : rooms.values()) {
            for (Socket socket : members.keySet()) {
                socket.close();
            }
        }
        rooms.clear();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                Thread member = new Thread(() -> serve(socket));
                member.setDaemon(true);
                member.start();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void serve(Socket socket) {
        String room = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            JSONObject join = JSON.parseObject(in.readLine());
            if (join == null || !"join".equals(join.getString("method")) || join.getString("room") == null) {
                return;
            }
            room = join.getString("room");
            synchronized (this) {
                rooms.computeIfAbsent(room, r -> new LinkedHashMap<>())
                        .put(s, new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            }
            String line;
            while ((line = in.readLine()) != null) {
                relay(room, s, line);
            }
        } catch (IOException | RuntimeException e) {
            // the member went away or sent something that is not a join
        } finally {
            synchronized (this) {
                if (room != null && rooms.containsKey(room)) {
                    rooms.get(room).remove(socket);
                }
            }
        }
    }

    private synchronized void relay(String room, Socket from, String line) {
        for (Map.Entry<Socket, Writer> member : rooms.get(room).entrySet()) {
            if (member.getKey() != from) {
                try {
                    member.getValue().write(line + "\n");
                    member.getValue().flush();
                } catch (IOException e) {
                    // that member is leaving; its own thread removes it
                }
            }
        }
    }
}
