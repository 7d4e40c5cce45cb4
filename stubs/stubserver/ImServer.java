// Stands in for the IM server the IM SDK's request tasks ask, which cannot be had: listens on
// 127.0.0.1 at a free port, loads users, groups with their members, chat rooms and each user's
// friend, black, no-disturb and blocked-group lists from a JSON data file (setting
// "jmessage.server.data", default stubs/stubserver/im-data.json) and answers POST /v1/<path>
// with {code, desc, data} worked out from that data for the user named by the X-Uid header.
// An id that is not in the data is answered with code NOT_FOUND. It logs the requests it was asked.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.BiFunction;

public class ImServer {

    public static final int NOT_FOUND = 404;

    private final Map<String, BiFunction<JSONObject, JSONObject, Object>> routes = new HashMap<>();
    private final List<JSONObject> log = new ArrayList<>();
    private final JSONObject data;
    private HttpServer server;

    public ImServer() throws IOException {
        String path = System.getProperty("jmessage.server.data", "stubs/stubserver/im-data.json");
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        routes.put("users/info", this::userInfo);
        routes.put("users/batch", (p, me) -> find("users", "userID", ids(p, "uids")));
        routes.put("groups/info", (p, me) -> groupInfo(p.getLongValue("gid"), p.getBooleanValue("with_members")));
        routes.put("groups/info_batch", (p, me) -> find("groups", "groupID", ids(p, "gids")));
        routes.put("groups/members", (p, me) -> groupInfo(p.getLongValue("gid"), true).get("memberIds"));
        routes.put("chatroom/info", (p, me) -> find("chatrooms", "roomID", ids(p, "room_ids")));
        routes.put("friends/list", (p, me) -> friends(me));
        routes.put("blacklist/list", (p, me) -> me.getOrDefault("blacklist", new JSONArray()));
        routes.put("nodisturb/list", (p, me) -> me.getOrDefault("nodisturb", new JSONObject()));
        routes.put("groups/blocked", (p, me) -> me.getOrDefault("blocked_groups", new JSONArray()));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    /** host:port, the value for the setting jmessage.server. */
    public String getAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters of each request asked on the path, in the order they came. */
    public synchronized List<JSONObject> requests(String path) {
        List<JSONObject> asked = new ArrayList<>();
        for (JSONObject entry : log) {
            if (path.equals(entry.getString("path"))) {
                asked.add(entry.getJSONObject("params"));
            }
        }
        return asked;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/v1/".length());
        JSONObject params = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject();
        synchronized (this) {
            JSONObject entry = new JSONObject();
            entry.put("path", path);
            entry.put("params", params);
            log.add(entry);
            JSONObject me = data.getJSONObject("lists").getJSONObject(exchange.getRequestHeaders().getFirst("X-Uid"));
            try {
                if (!routes.containsKey(path)) {
                    throw new NoSuchElementException("no request " + path);
                }
                reply.put("data", routes.get(path).apply(params == null ? new JSONObject() : params,
                        me == null ? new JSONObject() : me));
                reply.put("code", 0);
                reply.put("desc", "");
            } catch (NoSuchElementException e) {
                reply.put("code", NOT_FOUND);
                reply.put("desc", e.getMessage());
            }
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The entries of the kind whose idKey is one of the ids, in the order of the ids. */
    private List<JSONObject> find(String kind, String idKey, List<Long> ids) {
        List<JSONObject> found = new ArrayList<>();
        for (Long id : ids) {
            found.add(one(kind, idKey, id));
        }
        return found;
    }

    private JSONObject one(String kind, String idKey, long id) {
        for (Object o : data.getJSONArray(kind)) {
            JSONObject entry = (JSONObject) o;
            if (entry.getLongValue(idKey) == id) {
                return (JSONObject) entry.clone();
            }
        }
        throw new NoSuchElementException("no " + kind + " " + id);
    }

    /** By uid, or by username and app key; with_friend adds whether the user is a friend of the asker. */
    private JSONObject userInfo(JSONObject p, JSONObject me) {
        JSONObject user = null;
        if (p.containsKey("uid")) {
            user = one("users", "userID", p.getLongValue("uid"));
        } else {
            for (Object o : data.getJSONArray("users")) {
                JSONObject entry = (JSONObject) o;
                if (entry.getString("userName").equals(p.getString("username"))
                        && entry.getString("appKey").equals(p.getString("appkey"))) {
                    user = (JSONObject) entry.clone();
                }
            }
            if (user == null) {
                throw new NoSuchElementException("no user " + p.getString("username"));
            }
        }
        if (p.getBooleanValue("with_friend")) {
            user.put("friend", ids(me, "friends").contains(user.getLongValue("userID")));
        }
        return user;
    }

    private JSONObject groupInfo(long gid, boolean withMembers) {
        JSONObject group = one("groups", "groupID", gid);
        if (!withMembers) {
            group.remove("memberIds");
        }
        return group;
    }

    private List<JSONObject> friends(JSONObject me) {
        List<JSONObject> friends = find("users", "userID", ids(me, "friends"));
        for (JSONObject friend : friends) {
            friend.put("friend", true);
        }
        return friends;
    }

    private static List<Long> ids(JSONObject o, String key) {
        JSONArray ids = o.getJSONArray(key);
        return ids == null ? new ArrayList<>() : ids.toJavaList(Long.class);
    }
}
