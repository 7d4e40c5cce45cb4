/*
 * Turns contact-change events into local cache and group-table updates for four list kinds,
 * selected by operation codes 100 to 103 (friends, black list, no-disturb, blocked groups, going
 * by the tasks started in executeSync). applyUpdates runs first. For a batch from the server it
 * sorts the events by sequence and folds them into four id sets and a contact-info map held in
 * fields. For a record stored locally it only recovers the operation from the signature.
 * executeSync then reads that shared state: locally it refetches the whole list, otherwise it
 * requests info for the collected ids and, on success, writes the changes and calls back once.
 */
package cn.jpush.im.android.helpers.group;

import android.content.ContentValues;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.conversation.GroupDao;
import cn.jpush.im.android.conversation.SyncRecordStore;
import cn.jpush.im.android.conversation.UserInfoCache;
import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.e.UserChangeNotifier;
import cn.jpush.im.android.tasks.GetBlackListTask;
import cn.jpush.im.android.tasks.GetBlockedGroupsTask;
import cn.jpush.im.android.tasks.GetFriendListTask;
import cn.jpush.im.android.tasks.GetGroupInfoListTask;
import cn.jpush.im.android.tasks.GetGroupInfoListTaskMng;
import cn.jpush.im.android.tasks.GetNoDisturbListTask;
import cn.jpush.im.android.tasks.JsonModels;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FriendSyncHelper extends BaseGroupHandler {

    // 类加载时解码的字符串
    private static final String[] STRINGS;

    static {
        // STRINGS is read by index throughout the class, so every log message and column key below
        // depends on the order of this array.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
            decoded[index] = decode(encoded[index]);
        STRINGS = decoded;
    }

    private static final String TAG = FriendSyncHelper.class.getSimpleName();

    // 最新的一个状态, 变更操作 100-103 好友/黑名单/免打扰/屏蔽群组
    private int operation;

    // 增量更新涉及的用户 uid
    private final Set<Long> enabledUids = new LinkedHashSet<Long>();
    /**
     * A uid is in at most one of enabledUids and disabledUids, because updateUidSets removes ids
     * from one set whenever it adds them to the other; the two group-id sets below follow the same
     * rule.
     */
    private final Set<Long> disabledUids = new LinkedHashSet<Long>();

    // 增量更新涉及的群组 id
    private final Set<Long> flaggedUids = new LinkedHashSet<Long>();
    private final Set<Long> unflaggedUids = new LinkedHashSet<Long>();

    // 增量更新好友操作, 充当 entity cache
    private final Map<Long, JsonModels.ContactInfoEntity> contactInfos = new HashMap<Long, JsonModels.ContactInfoEntity>();

    // 按位置循环使用固定的异或值还原字符
    private static String decode(String encoded) {
        // XOR with the same key undoes itself, so each character is passed back through the key
        // for its position modulo 5; interning lets equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    /**
     * friendList picks the user-id pair of sets, otherwise the group-id pair; addition moves the
     * ids into disabledUids or flaggedUids, removal into enabledUids or unflaggedUids. Example:
     * uid 9 added and then removed leaves enabledUids={9} and disabledUids={}, so only the latest
     * event per id counts.
     */
    private void updateUidSets(boolean friendList, boolean addition, List<Long> uids) {
        if (friendList && addition) {
            enabledUids.removeAll(uids);
            disabledUids.addAll(uids);
        } else if (friendList) {
            enabledUids.addAll(uids);
            disabledUids.removeAll(uids);
        } else if (addition) {
            unflaggedUids.removeAll(uids);
            flaggedUids.addAll(uids);
        } else {
            unflaggedUids.addAll(uids);
            flaggedUids.removeAll(uids);
        }
    }

    /**
     * Accepts exactly the four operation codes this class handles, 100 through 103 inclusive.
     */
    static boolean isValidType(int operation) {
        return operation >= 100 && operation <= 103;
    }

    /**
     * Operation 103 sends type 1 and 2 events to the group-id sets; every other code sends them to
     * the user-id sets.
     */
    private static boolean isNotBlockedGroupType(int operation) {
        return 103 != operation;
    }

    /**
     * Must run before executeSync, which reads the operation and sets filled here. protocols is
     * read only when local is false; in the local case only operation can change.
     */
    @Override
    protected final void applyUpdates(String fullSyncSig, List<ContactProtocolEvent> protocols, int pageSize, boolean local) {
        if (local) { // 处理本地查询到的记录
            Logger.debug(TAG, STRINGS[10]);

            // 从签名中解析上次同步请求的 operation
            if (fullSyncSig != null) {
                try {
                    // If the number does not parse, the error is logged and operation keeps
                    // whatever value it had before.
                    this.operation = Integer.parseInt(fullSyncSig.split("")[1]);
                } catch (NumberFormatException ne) {
                    Logger.error(TAG, STRINGS[4]);
                }
            }

        } else { // 处理服务端下发的 "增量包"

            // 对 `id` 进行排序, 以便依次处理
            Map<Long, ContactProtocolEvent> sortedEvents = new TreeMap<Long, ContactProtocolEvent>();
            // Keys are sequence numbers, so events are applied in ascending sequence; two events
            // with the same sequence collapse into the one put last.
            for (ContactProtocolEvent event : protocols)
                sortedEvents.put(event.getSequence(), event);

            for (ContactProtocolEvent e : sortedEvents.values()) { // ASC order

                // Events sent by the current user are skipped entirely and do not change
                // operation.
                if (JCoreInterface.getUid() == e.getFromUid()) {
                    Logger.info(TAG, STRINGS[1]);
                    continue;
                }
                Logger.debug(TAG, STRINGS[6] + e.getEventId() + STRINGS[14] + e.getRequestId()
                        + STRINGS[3] + e.getOperation() + STRINGS[15] + e.getType()
                        + STRINGS[0] + e.getContent().toStringUtf8() + STRINGS[11] + e.getUids());

                List<Long> uids = e.getUids();
                // operation is overwritten for each event, so after the loop it holds the code of
                // the last applied event, and executeSync acts on that single code for the whole
                // batch.
                operation = e.getOperation();
                // Types not listed here change no set, although operation has already been taken
                // from them.
                switch (e.getType()) {
                    case 1:
                        updateUidSets(isNotBlockedGroupType(operation), true, uids);
                        break;
                    case 2:
                        updateUidSets(isNotBlockedGroupType(operation), false, uids);
                        break;
                    case 5:
                        updateUidSets(true, true, uids);
                        break;
                    case 6:
                        updateUidSets(true, false, uids);
                        // 移除缓存的联系人信息
                        for (Long uid : uids)
                            contactInfos.remove(uid);
                        break;
                    case 7:
                        // Only the first uid is marked as added. Its memo_name and memo_others are
                        // merged into any cached entry, keeping cached values wherever the new
                        // entry has null; without a cached entry the parsed one is stored whole.
                        updateUidSets(true, true, uids);
                        // 只处理第一个联系人
                        long uid = uids.get(0);
                        JsonModels.ContactInfoEntity entity =
                                JsonUtil.fromJson(e.getContent().toStringUtf8(), JsonModels.ContactInfoEntity.class);
                        JsonModels.ContactInfoEntity cached = contactInfos.get(uid);
                        if (cached != null) {
                            if (entity.memo_name != null)
                                cached.memo_name = entity.memo_name;
                            if (entity.memo_others != null)
                                cached.memo_others = entity.memo_others;
                        } else
                            contactInfos.put(uid, entity);
                        break;
                    case 31:
                        updateUidSets(true, true, uids);
                        break;
                    case 32:
                        updateUidSets(true, false, uids);
                        break;
                    case 33:
                        updateUidSets(false, true, uids);
                        break;
                    case 34:
                        updateUidSets(false, false, uids);
                        break;
                    case 35:
                        // Types 35 and 36 only set a session-wide flag and touch none of the sets.
                        SessionManager.setObserverFlag(1);
                        break;
                    case 36:
                        SessionManager.setObserverFlag(0);
                        break;
                }
            }
            Logger.debug(TAG, STRINGS[12] + pageSize + STRINGS[5] + operation + STRINGS[13]
                    + disabledUids + STRINGS[2] + enabledUids + STRINGS[9]
                    + flaggedUids + STRINGS[7] + unflaggedUids + STRINGS[8]);
        }
    }

    /**
     * Runs after applyUpdates. In the local case it starts a full refetch for the recovered
     * operation and reports status 0 at once without waiting for that task; a code outside 100 to
     * 103 starts nothing but still reports 0.
     */
    @Override
    protected final void executeSync(List<ContactProtocolEvent> protocols, boolean local,
            final BasicCallback userCallback) {
        if (local) {
            Logger.debug(TAG, STRINGS[16] + operation);

            // 按 operation 重新获取对应的列表
            switch (operation) {
                case 100:
                    new GetFriendListTask(null, false).execute();
                    break;
                case 103:
                    new GetBlockedGroupsTask(null, false).execute();
                    break;
                case 101:
                    new GetBlackListTask(null, false).execute();
                    break;
                case 102:
                    new GetNoDisturbListTask(false).execute();
                    break;
            }
            FeatureSwitch.invokeCallback(userCallback, 0, STRINGS[17]);

        } else {
            // 汇总需要请求的用户 uid
            final List<Long> uids = new ArrayList<Long>(disabledUids);
            // Ids go out disabled first, then enabled; the group list below is built the same way
            // from flagged then unflagged.
            uids.addAll(enabledUids);

            // 汇总需要请求的群组 id
            final List<Long> notBlockedGroups = new ArrayList<Long>(flaggedUids);
            notBlockedGroups.addAll(unflaggedUids);

            // 快捷返回, 没有数据
            if (uids.isEmpty() && notBlockedGroups.isEmpty()) {
                FeatureSwitch.invokeCallback(userCallback, 0, STRINGS[17]);
                return;
            }

            // 用户与群组请求都结束后才更新并回调一次, 失败则立即回调
            final AtomicInteger pending = new AtomicInteger((uids.isEmpty() ? 0 : 1) + (notBlockedGroups.isEmpty() ? 0 : 1));

            // 请求用户信息
            if (!uids.isEmpty()) {
                UserChangeNotifier.requestUserInfo(uids, new UserChangeNotifier.GetUsernameListCallback() {
                    @Override
                    public final void gotResult(int status, String desc, List<String> usernames) {
                        // A success decrements pending and continues only on reaching 0, the last
                        // outstanding request. A failure swaps pending to 0 and continues only if
                        // it was still positive, so the first failure reports once and any later
                        // result returns. Example with both requests: user ok 2→1 returns, group
                        // ok 1→0 applies and calls back; or user fails 2→0 reports, then group ok
                        // 0→-1 returns.
                        if (status == 0 ? pending.decrementAndGet() != 0 : pending.getAndSet(0) <= 0)
                            return;
                        if (status == 0) {
                            ContentValues cv = new ContentValues();
                            // Writes use the operation field as it stands when this callback runs.
                            // For 102 the user sets set the muted state and the group sets toggle
                            // one group column; for 103 only group rows change. The ContentValues
                            // is reused, so the second put replaces the value before the second
                            // update.
                            switch (operation) {
                                case 100:
                                    UserInfoCache.getInstance().updateContacts(contactInfos);
                                    UserInfoCache.getInstance().clearFriends(enabledUids);
                                    break;
                                case 101:
                                    UserInfoCache.getInstance().setFlagForUsers(disabledUids, true);
                                    UserInfoCache.getInstance().setFlagForUsers(enabledUids, false);
                                    break;
                                case 102:
                                    UserInfoCache.getInstance().setMutedForUsers(disabledUids, true);
                                    UserInfoCache.getInstance().setMutedForUsers(enabledUids, false);
                                    cv.put(STRINGS[19], 1);
                                    GroupDao.updateGroups(flaggedUids, cv);
                                    cv.put(STRINGS[19], 0);
                                    GroupDao.updateGroups(unflaggedUids, cv);
                                    break;
                                case 103:
                                    cv.put(STRINGS[18], 1);
                                    GroupDao.updateGroups(flaggedUids, cv);
                                    cv.put(STRINGS[18], 0);
                                    GroupDao.updateGroups(unflaggedUids, cv);
                                    break;
                            }
                        }
                        FeatureSwitch.invokeCallback(userCallback, status, desc);
                    }
                });
            }

            // 请求群组信息
            if (!notBlockedGroups.isEmpty()) {
                // Each group id is sent with a null second field, in the order flagged then
                // unflagged.
                Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups =
                        new LinkedHashMap<Long, GetGroupInfoListTaskMng.GroupEntity>();
                for (long gid : notBlockedGroups)
                    groups.put(gid, new GetGroupInfoListTaskMng.GroupEntity(gid, null));
                new GetGroupInfoListTask(SessionManager.getCurrentUser(),
                        groups, new GetGroupInfoListTask.GetGroupInfoInBatchCallback() {
                    @Override
                    public final void gotResult(int status, String desc,
                            Map<Long, GetGroupInfoListTaskMng.GroupEntity> infos) {
                        // Same gate as the user callback. Whichever of the two requests finishes
                        // last with success applies the writes, so they run once per sync.
                        if (status == 0 ? pending.decrementAndGet() != 0 : pending.getAndSet(0) <= 0)
                            return;
                        if (status == 0) {
                            ContentValues cv = new ContentValues();
                            // Identical to the switch in the user callback, so the outcome does
                            // not depend on which request completes last.
                            switch (operation) {
                                case 100:
                                    UserInfoCache.getInstance().updateContacts(contactInfos);
                                    UserInfoCache.getInstance().clearFriends(enabledUids);
                                    break;
                                case 101:
                                    UserInfoCache.getInstance().setFlagForUsers(disabledUids, true);
                                    UserInfoCache.getInstance().setFlagForUsers(enabledUids, false);
                                    break;
                                case 102:
                                    UserInfoCache.getInstance().setMutedForUsers(disabledUids, true);
                                    UserInfoCache.getInstance().setMutedForUsers(enabledUids, false);
                                    cv.put(STRINGS[19], 1);
                                    GroupDao.updateGroups(flaggedUids, cv);
                                    cv.put(STRINGS[19], 0);
                                    GroupDao.updateGroups(unflaggedUids, cv);
                                    break;
                                case 103:
                                    cv.put(STRINGS[18], 1);
                                    GroupDao.updateGroups(flaggedUids, cv);
                                    cv.put(STRINGS[18], 0);
                                    GroupDao.updateGroups(unflaggedUids, cv);
                                    break;
                            }
                        }
                        FeatureSwitch.invokeCallback(userCallback, status, desc);
                    }
                }, false).execute();
            }
        }

        // 标记事件已同步（无论是否有错误）
        SyncRecordStore.getInstance().markSynced(0L, protocols);
    }

}
