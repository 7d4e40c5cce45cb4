/*
 * A static ConcurrentHashMap from uid to a {username, appKey} pair is the only state;
 * notifyChanged writes it and the lookups read it. The resolve family splits the requested uids
 * into known and unknown. It answers at once when all are known; otherwise, on a Task, it fetches
 * the unknown ones through request, which stores each returned user before names are read back
 * from the map. fetchUserInfos with a GetUserInfoListCallback always asks the server and delivers
 * through FeatureSwitch.invokeCallback.
 */
package cn.jpush.im.android.e;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.chatroom.UserEntry;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.tasks.ServerRequest;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves uid &lt;-&gt; username/appKey. Users learnt from the server or reported as changed are
 * remembered; unknown uids are fetched from the server (users/batch) before the callback runs.
 */
public final class UserChangeNotifier {
    /**
     * Index 0 holds the username and index 1 the appKey, which may be null.
     */
    private static final Map<Long, String[]> known = new ConcurrentHashMap<>();


    public abstract static class GetUsernameListCallback {
        public abstract void gotResult(int status, String desc, List<String> usernames);
    }

    public abstract static class GetUsernameCallback {
        public abstract void gotResult(int status, String desc, String username);
    }

    public static String getUsername(long uid) {
        String[] entry = known.get(uid);
        return entry == null ? null : entry[0];
    }

    public static String getAppKey(long uid) {
        String[] entry = known.get(uid);
        return entry == null ? null : entry[1];
    }

    /** 0 when the user is not known. */
    public static long getUserId(String username, String appKey) {
        // A linear scan. A null appKey matches any entry with that username, and when several
        // entries match, the map's iteration order decides which uid is returned.
        for (Map.Entry<Long, String[]> e : known.entrySet()) {
            if (e.getValue()[0].equals(username) && (appKey == null || appKey.equals(e.getValue()[1]))) {
                return e.getKey();
            }
        }
        return 0L;
    }

    public static void notifyChanged(String username, String appKey, long uid) {
        // Uid 0 and a null username are ignored, which keeps entry[0] non-null for getUserId. A
        // later call for the same uid replaces the pair.
        if (uid != 0 && username != null) {
            known.put(uid, new String[]{username, appKey});
        }
    }

    public static void getUserInfo(long uid, GetUserInfoListCallback callback) {
        fetchUserInfos(Collections.singletonList(uid), callback);
    }

    /** Fetches the users' infos from the server. */
    public static void fetchUserInfos(Collection<Long> uids, final GetUserInfoListCallback callback) {
        // Copied so that later changes to the caller's collection do not reach the background
        // request.
        final List<Long> ids = new ArrayList<>(uids);
        Task.submit(() -> {
            try {
                // Users that are already known are fetched again here, and request refreshes the
                // map as a side effect.
                FeatureSwitch.invokeCallback(callback, 0, "", new ArrayList<UserInfo>(request(ids)));
            } catch (ServerRequest.Failure f) {
                FeatureSwitch.invokeCallback(callback, f.code, f.getMessage());
            }
            return null;
        });
    }

    public static void fetchUserInfos(Collection<Long> uids, GetUsernameListCallback callback) {
        resolve(uids, callback);
    }

    public static void fetchUsers(Collection<Long> uids, GetUsernameListCallback callback) {
        resolve(uids, callback);
    }

    public static void requestUserInfo(Collection<Long> uids, GetUsernameListCallback callback) {
        resolve(uids, callback);
    }

    public static void fetchUser(long uid, GetUsernameListCallback callback) {
        resolve(Collections.singletonList(uid), callback);
    }

    public static void fetchUserInfo(long uid, final GetUsernameCallback callback) {
        resolve(Collections.singletonList(uid), new GetUsernameListCallback() {
            @Override
            public void gotResult(int status, String desc, List<String> usernames) {
                // The list holds one entry for the single uid. The username is null on failure,
                // and also when the server did not return that user.
                callback.gotResult(status, desc, usernames == null ? null : usernames.get(0));
            }
        });
    }

    /** Calls back with the usernames of the uids, in their order, after fetching the unknown ones. */
    private static void resolve(Collection<Long> uids, final GetUsernameListCallback callback) {
        final List<Long> ids = new ArrayList<>(uids);
        final List<Long> unknown = new ArrayList<>();
        for (Long id : ids) {
            if (!known.containsKey(id)) {
                unknown.add(id);
            }
        }
        // When every uid is known, the callback runs synchronously on the caller's thread.
        // Otherwise it runs later on the Task's thread. It is called directly, not through
        // FeatureSwitch, so there is no switch to the main thread.
        if (unknown.isEmpty()) {
            callback.gotResult(0, "", usernames(ids));
            return;
        }
        Task.submit(() -> {
            try {
                request(unknown);
                // Names are read back from the map. For ids [5, 7] with only 5 known, only 7 is
                // requested, and the result is [name of 5, name of 7], with null in 7's place if
                // the reply left it out.
                callback.gotResult(0, "", usernames(ids));
            } catch (ServerRequest.Failure f) {
                callback.gotResult(f.code, f.getMessage(), null);
            }
            return null;
        });
    }

    private static List<String> usernames(List<Long> ids) {
        List<String> names = new ArrayList<>();
        for (Long id : ids) {
            names.add(getUsername(id));
        }
        return names;
    }

    private static List<UserEntry> request(List<Long> uids) throws ServerRequest.Failure {
        ServerRequest.Reply reply = ServerRequest.call("users/batch", Collections.singletonMap("uids", uids));
        // A null reply.data becomes the text "null", which Gson parses to null, so it also ends in
        // the Failure below.
        List<UserEntry> users = JsonUtil.fromJson(String.valueOf(reply.data), new TypeToken<List<UserEntry>>() {
        });
        if (users == null) {
            throw new ServerRequest.Failure(ServerRequest.ERR_NETWORK, "bad users/batch reply");
        }
        for (UserEntry user : users) {
            notifyChanged(user.getUserName(), user.getAppKey(), user.getUserID());
        }
        return users;
    }
}
