/*
 * Stand-in for the beauty SDK's licence server, which cannot be had here. It listens on 127.0.0.1
 * and refuses every licence it is asked about: it answers code 10002 and never an encrypt key.
 * Point the SDK at it with -Dlanratra.auth.url=<url()>.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {

    public static final int REFUSED = 10002;

    private final HttpServer server;

    public LicenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/auth/getEncryptKey", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] reply = ("{\"code\":" + REFUSED + ",\"msg\":\"licence refused\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }

    public LicenceServer start() {
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/auth/getEncryptKey";
    }

    public void stop() {
        server.stop(0);
    }
}
