// Stands in for the app's back end (what HttpUtil calls), which cannot be had: listens on
// 127.0.0.1 at a free port, loads users, videos, categories and live rooms from a JSON data file
// (setting "phonelive.backend.data", default stubs/stubserver/backend.json) and answers
// GET /<service>?<params> with {code, msg, info:[...]} from that data, keeping what calls change.
// A new call is one line in the constructor, routes.put("Service.name", this::handler), and
// its handler working on data.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public class BackendServer {

    /**
     * Videos per page in getHomeVideo; page 2 covers indices 6 to 11 of the user's own videos.
     */
    static final int PAGE_SIZE = 6;

    private final Map<String, Function<Map<String, String>, JSONObject>> routes = new HashMap<>();
    private final JSONObject data;
    // "uid:videoid" likes and steps, "uid:touid" follows
    private final Set<String> liked = new HashSet<>();
    private final Set<String> stepped = new HashSet<>();
    private final Set<String> followed = new HashSet<>();
    private HttpServer server;

    public BackendServer() throws IOException {
        String path = System.getProperty("phonelive.backend.data", "stubs/stubserver/backend.json");
        // The whole file is parsed once into memory; later changes stay in this object and are
        // never written back to the file.
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        routes.put("Live.getLivecate", p -> reply(0, "", data.getJSONArray("livecate")));
        routes.put("Video.getHomeVideo", this::getHomeVideo);
        routes.put("Home.getHot", this::getHot);
        routes.put("Home.getNearby", this::getNearby);
        routes.put("Live.getClassLive", this::getClassLive);
        routes.put("Live.getAllLive", p -> reply(0, "", rooms(r -> true)));
        routes.put("Live.createRoom", this::createRoom);
        routes.put("Live.changeLive", this::changeLive);
        routes.put("Live.checkLive", this::checkLive);
        routes.put("Live.getLinkMicStream", this::getLinkMicStream);
        routes.put("Live.mergeVideoStream", this::mergeVideoStream);
        routes.put("Video.getVideoInfo", this::getVideoInfo);
        routes.put("Video.addLike", this::addLike);
        routes.put("Video.addStep", this::addStep);
        routes.put("User.setAttent", p -> setAttent(p.get("uid"), p.get("touid")));
        routes.put("Video.setAttent", this::setVideoAttent);
        routes.put("Video.getComments", this::getComments);
        routes.put("Video.setComment", this::setComment);
        routes.put("Video.addShare", this::addShare);
    }

    public void start() throws IOException {
        // Port 0 lets the system pick a free port, so getUrl only works after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The data as the calls have changed it. */
    public synchronized JSONObject getData() {
        return data;
    }

    /**
     * Synchronized so that handlers and getData never touch data or the sets at the same time.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        // The path minus its leading slash is the service name: /Video.addLike selects addLike,
        // and any other path gets an empty 404.
        Function<Map<String, String>, JSONObject> route = routes.get(exchange.getRequestURI().getPath().substring(1));
        byte[] body = route == null ? new byte[0]
                : route.apply(params(exchange.getRequestURI().getRawQuery())).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(route == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without '=' or with an empty key are skipped; a repeated key keeps its
                // last value.
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    static JSONObject reply(int code, String msg, List<?> info) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("info", info);
        return reply;
    }

    JSONObject user(String id) {
        for (Object o : data.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            if (user.getString("id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** A user's videos in data order, PAGE_SIZE a page (p from 1), each with its owner's userinfo. */
    private JSONObject getHomeVideo(Map<String, String> p) {
        String touid = p.get("touid");
        int page;
        try {
            page = Integer.parseInt(p.get("p"));
        } catch (NumberFormatException e) {
            return reply(1001, "bad page", new ArrayList<>());
        }
        if (touid == null || user(touid) == null) {
            return reply(1002, "no such user", new ArrayList<>());
        }
        List<JSONObject> own = new ArrayList<>();
        for (Object o : data.getJSONArray("videos")) {
            JSONObject video = (JSONObject) o;
            if (touid.equals(video.getString("uid"))) {
                own.add(video);
            }
        }
        List<JSONObject> info = new ArrayList<>();
        // With 8 own videos, p=2 gives i from 6 to 7. With p=0 or less the upper bound is at most
        // 0, so the range is empty.
        for (int i = Math.max(page - 1, 0) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, own.size()); i++) {
            info.add(view(own.get(i), p.get("uid")));
        }
        return reply(0, "", info);
    }

    /** The live rooms the filter keeps, in data order, each with its anchor's name and avatar. */
    private List<JSONObject> rooms(Predicate<JSONObject> filter) {
        List<JSONObject> rooms = new ArrayList<>();
        for (Object o : data.getJSONArray("lives")) {
            JSONObject room = (JSONObject) o;
            if (filter.test(room)) {
                // Cloned so that the anchor fields added below stay out of data.
                room = (JSONObject) room.clone();
                JSONObject anchor = user(room.getString("uid"));
                room.put("user_nicename", anchor.getString("user_nicename"));
                room.put("avatar", anchor.getString("avatar"));
                room.put("avatar_thumb", anchor.getString("avatar"));
                rooms.add(room);
            }
        }
        return rooms;
    }

    /** The hot page: sub-categories, the hot and show rooms named in "hot", the kinds, and all rooms. */
    private JSONObject getHot(Map<String, String> p) {
        List<Object> slide = new ArrayList<>();
        for (Object o : data.getJSONArray("livecate")) {
            if (!"0".equals(((JSONObject) o).getString("parentid"))) {
                slide.add(o);
            }
        }
        JSONObject hot = data.getJSONObject("hot");
        JSONObject page = new JSONObject();
        page.put("slide", slide);
        page.put("lives", rooms(r -> hot.getJSONArray("lives").contains(r.getString("uid"))));
        page.put("shows", rooms(r -> hot.getJSONArray("shows").contains(r.getString("uid"))));
        page.put("kinds", data.getJSONArray("kinds"));
        page.put("list", rooms(r -> true));
        return reply(0, "", Collections.singletonList(page));
    }

    /** A category's rooms: those whose cname is the category's name or one of its sub-categories'. */
    private JSONObject getClassLive(Map<String, String> p) {
        String id = p.get("liveclassid");
        Set<String> names = new HashSet<>();
        for (Object o : data.getJSONArray("livecate")) {
            JSONObject cate = (JSONObject) o;
            if (cate.getString("id").equals(id) || cate.getString("parentid").equals(id)) {
                names.add(cate.getString("name"));
            }
        }
        if (names.isEmpty()) {
            return reply(1001, "no such category", new ArrayList<>());
        }
        return reply(0, "", rooms(r -> names.contains(r.getString("cname"))));
    }

    /** Other users' live rooms and videos, nearest first, each with its distance from the asking user. */
    private JSONObject getNearby(Map<String, String> p) {
        JSONObject me = p.get("uid") == null ? null : user(p.get("uid"));
        if (me == null) {
            return reply(1002, "no such user", new ArrayList<>());
        }
        List<JSONObject> lives = rooms(r -> "1".equals(r.getString("islive")) && !me.getString("id").equals(r.getString("uid")));
        List<JSONObject> videos = new ArrayList<>();
        for (Object o : data.getJSONArray("videos")) {
            JSONObject video = (JSONObject) ((JSONObject) o).clone();
            JSONObject owner = user(video.getString("uid"));
            if (!owner.getString("id").equals(me.getString("id"))) {
                JSONObject userinfo = new JSONObject();
                userinfo.put("avatar", owner.getString("avatar"));
                userinfo.put("user_nicename", owner.getString("user_nicename"));
                video.put("userinfo", userinfo);
                videos.add(video);
            }
        }
        for (List<JSONObject> list : Arrays.asList(lives, videos)) {
            for (JSONObject item : list) {
                // The distance uses the owner's coordinates and is formatted like 3.4km, with a
                // dot in any locale.
                item.put("distance", String.format(Locale.ROOT, "%.1fkm", km(me, item.getString("uid"))));
            }
            list.sort(Comparator.comparingDouble(item -> km(me, item.getString("uid"))));
        }
        JSONObject page = new JSONObject();
        page.put("lives", lives);
        page.put("videos", videos);
        return reply(0, "", Collections.singletonList(page));
    }

    private double km(JSONObject from, String uid) {
        JSONObject to = user(uid);
        // Flat approximation with 111.2 km per degree and longitude scaled by the cosine of the
        // asker's latitude; 0.1 degree of latitude apart gives about 11.1 km.
        return 111.2 * Math.hypot(to.getDoubleValue("lat") - from.getDoubleValue("lat"),
                (to.getDoubleValue("lng") - from.getDoubleValue("lng")) * Math.cos(Math.toRadians(from.getDoubleValue("lat"))));
    }

    JSONObject room(String uid) {
        for (Object o : data.getJSONArray("lives")) {
            JSONObject room = (JSONObject) o;
            if (room.getString("uid").equals(uid)) {
                return room;
            }
        }
        return null;
    }

    JSONObject video(String id) {
        for (Object o : data.getJSONArray("videos")) {
            JSONObject video = (JSONObject) o;
            if (video.getString("id").equals(id)) {
                return video;
            }
        }
        return null;
    }

    /** Opens (or reopens) the user's room in a second-level category; not live until changeLive. */
    private JSONObject createRoom(Map<String, String> p) {
        JSONObject user = p.get("uid") == null ? null : user(p.get("uid"));
        if (user == null) {
            return reply(1002, "no such user", new ArrayList<>());
        }
        JSONObject kind = null;
        for (Object o : data.getJSONArray("livecate")) {
            JSONObject k = (JSONObject) o;
            // Only a sub-category qualifies (parentid not "0"); if ids repeat, the last match
            // wins.
            if (k.getString("id").equals(p.get("liveclassid")) && !"0".equals(k.getString("parentid"))) {
                kind = k;
            }
        }
        if (kind == null) {
            return reply(1006, "Choose a category first", new ArrayList<>());
        }
        JSONObject room = room(user.getString("id"));
        if (room == null) {
            room = new JSONObject();
            room.put("uid", user.getString("id"));
            room.put("title", user.getString("user_nicename") + "'s live");
            room.put("thumb", "");
            data.getJSONArray("lives").add(room);
        }
        String stream = user.getString("id") + "_live";
        room.put("user_nicename", user.getString("user_nicename"));
        room.put("avatar", user.getString("avatar"));
        room.put("cname", kind.getString("name"));
        // Every create resets the room to not live; checkLive answers 0 only after changeLive is
        // called with status 1 and the same stream.
        room.put("islive", "0");
        room.put("stream", stream);
        room.put("pull", "http://127.0.0.1/live/" + stream + ".flv");
        JSONObject info = (JSONObject) room.clone();
        // The push URL goes only into this reply's copy, never into data, so other services don't
        // return it.
        info.put("push", "rtmp://127.0.0.1/live/" + stream);
        return reply(0, "", List.of(info));
    }

    private JSONObject changeLive(Map<String, String> p) {
        JSONObject room = p.get("uid") == null ? null : room(p.get("uid"));
        if (room == null || !room.getString("stream").equals(p.get("stream"))) {
            return reply(1003, "no such room", new ArrayList<>());
        }
        room.put("islive", "1".equals(p.get("status")) ? "1" : "0");
        return reply(0, "", new ArrayList<>());
    }

    private JSONObject checkLive(Map<String, String> p) {
        JSONObject room = p.get("liveuid") == null ? null : room(p.get("liveuid"));
        if (room == null) {
            return reply(1003, "no such room", new ArrayList<>());
        }
        if (!"1".equals(room.getString("islive")) || !room.getString("stream").equals(p.get("stream"))) {
            return reply(1005, "The anchor is not live", new ArrayList<>());
        }
        return reply(0, "", List.of(room));
    }

    /** A co-host's own stream in a live room: pushed by the co-host, played by the others. */
    private JSONObject getLinkMicStream(Map<String, String> p) {
        JSONObject user = p.get("uid") == null ? null : user(p.get("uid"));
        JSONObject room = p.get("liveuid") == null ? null : room(p.get("liveuid"));
        if (user == null) {
            return reply(1002, "no such user", new ArrayList<>());
        }
        if (room == null || !"1".equals(room.getString("islive"))) {
            return reply(1005, "The anchor is not live", new ArrayList<>());
        }
        String url = "rtmp://127.0.0.1/live/" + user.getString("id") + "_link";
        JSONObject info = new JSONObject();
        info.put("userid", user.getString("id"));
        info.put("uname", user.getString("user_nicename"));
        info.put("pushurl", url);
        info.put("playurl", url);
        return reply(0, "", List.of(info));
    }

    /** Keeps the latest mix of each output stream: data.mixes[output_stream_id] = its input stream ids. */
    private JSONObject mergeVideoStream(Map<String, String> p) {
        try {
            JSONObject para = JSON.parseObject(p.get("mergeparams")).getJSONObject("interface").getJSONObject("para");
            List<String> inputs = new ArrayList<>();
            for (Object o : para.getJSONArray("input_stream_list")) {
                inputs.add(((JSONObject) o).getString("input_stream_id"));
            }
            if (!data.containsKey("mixes")) {
                data.put("mixes", new JSONObject());
            }
            // A later mix for the same output id replaces the earlier list.
            data.getJSONObject("mixes").put(para.getString("output_stream_id"), inputs);
            return reply(0, "", new ArrayList<>());
        } catch (RuntimeException e) {
            return reply(1004, "bad mix params", new ArrayList<>());
        }
    }

    /** A copy of the video with its owner's userinfo and the viewer's like, follow and step state. */
    private JSONObject view(JSONObject video, String uid) {
        JSONObject copy = (JSONObject) video.clone();
        JSONObject owner = user(video.getString("uid"));
        JSONObject userinfo = new JSONObject();
        userinfo.put("avatar", owner.getString("avatar"));
        userinfo.put("user_nicename", owner.getString("user_nicename"));
        copy.put("userinfo", userinfo);
        copy.put("islike", liked.contains(uid + ":" + video.getString("id")) ? "1" : "0");
        copy.put("isattent", followed.contains(uid + ":" + video.getString("uid")) ? "1" : "0");
        copy.put("isstep", stepped.contains(uid + ":" + video.getString("id")) ? 1 : 0);
        return copy;
    }

    private static JSONObject one(String key, Object value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }

    /** Adds delta to the video's count field (kept as a string) and returns the new value. */
    private static String count(JSONObject video, String field, int delta) {
        // Assumes the stored count is a decimal string; "5" with delta 1 becomes "6".
        String value = String.valueOf(Integer.parseInt(video.getString(field)) + delta);
        video.put(field, value);
        return value;
    }

    private JSONObject noVideo() {
        return reply(1003, "no such video", new ArrayList<>());
    }

    private JSONObject getVideoInfo(Map<String, String> p) {
        JSONObject video = video(p.get("videoid"));
        return video == null ? noVideo() : reply(0, "", List.of(view(video, p.get("uid"))));
    }

    /** Likes the video, or takes the like back when the user has liked it already. */
    private JSONObject addLike(Map<String, String> p) {
        JSONObject video = video(p.get("videoid"));
        if (video == null) {
            return noVideo();
        }
        // Set.add answers false when the pair is already there, so this call removes it and likes
        // drops by 1.
        boolean like = liked.add(p.get("uid") + ":" + video.getString("id"));
        if (!like) {
            liked.remove(p.get("uid") + ":" + video.getString("id"));
        }
        JSONObject info = one("islike", like ? "1" : "0");
        info.put("likes", count(video, "likes", like ? 1 : -1));
        return reply(0, like ? "Liked" : "Like taken back", List.of(info));
    }

    /** A step stays: stepping again changes nothing. */
    private JSONObject addStep(Map<String, String> p) {
        JSONObject video = video(p.get("videoid"));
        if (video == null) {
            return noVideo();
        }
        boolean added = stepped.add(p.get("uid") + ":" + video.getString("id"));
        return reply(0, added ? "Stepped on" : "Already stepped on", List.of(one("isstep", 1)));
    }

    /** Follows touid, or unfollows when already following. */
    private JSONObject setAttent(String uid, String touid) {
        if (touid == null || user(touid) == null) {
            return reply(1002, "no such user", new ArrayList<>());
        }
        boolean follow = followed.add(uid + ":" + touid);
        if (!follow) {
            followed.remove(uid + ":" + touid);
        }
        return reply(0, "", List.of(one("isattent", follow ? 1 : 0)));
    }

    private JSONObject setVideoAttent(Map<String, String> p) {
        JSONObject video = video(p.get("videoid"));
        return video == null ? noVideo() : setAttent(p.get("uid"), video.getString("uid"));
    }

    /** The video's comments, newest first, each with its writer's name. */
    private JSONObject getComments(Map<String, String> p) {
        List<JSONObject> info = new ArrayList<>();
        for (Object o : data.getJSONArray("comments")) {
            JSONObject comment = (JSONObject) o;
            if (comment.getString("videoid").equals(p.get("videoid"))) {
                JSONObject copy = (JSONObject) comment.clone();
                copy.put("user_nicename", user(comment.getString("uid")).getString("user_nicename"));
                // Inserting at 0 reverses data order, so the last comment in data comes first.
                info.add(0, copy);
            }
        }
        return reply(0, "", info);
    }

    private JSONObject setComment(Map<String, String> p) {
        JSONObject video = video(p.get("videoid"));
        if (video == null) {
            return noVideo();
        }
        String content = p.get("content");
        if (user(p.get("uid")) == null) {
            return reply(1002, "no such user", new ArrayList<>());
        }
        if (content == null || content.trim().isEmpty()) {
            return reply(1004, "empty comment", new ArrayList<>());
        }
        JSONObject comment = one("videoid", video.getString("id"));
        comment.put("uid", p.get("uid"));
        comment.put("content", content);
        data.getJSONArray("comments").add(comment);
        return reply(0, "Commented", List.of(one("comments", count(video, "comments", 1))));
    }

    private JSONObject addShare(Map<String, String> p) {
        JSONObject video = video(p.get("videoid"));
        return video == null ? noVideo() : reply(0, "", List.of(one("shares", count(video, "shares", 1))));
    }
}
