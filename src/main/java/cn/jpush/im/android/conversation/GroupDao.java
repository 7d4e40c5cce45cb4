/*
 * Reads and writes group rows in a local database table through DbHelper, with each operation
 * gated by a FeatureSwitch key, and keeps in-memory conversations in step with every successful
 * write. Readers run a query and hand the Cursor to a private helper that reads one or all rows,
 * turns JSON member columns into id sets, and closes the cursor on each path. Writers build
 * ContentValues with toContentValues and update or insert, either directly or as chained Tasks. On
 * success they pass the same values to notifyConversation, which pushes name, avatar and
 * no-disturb changes to ConversationManager and ConversationCache. saveGroupInfo chains an
 * existence query, then an update or an insert, through the nested Continuation classes.
 */
package cn.jpush.im.android.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.jpush.im.android.ConversationCache;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.chatroom.GroupEntity;
import cn.jpush.im.android.chatroom.UserEntry;
import cn.jpush.im.android.task.Continuation;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.e.AvatarUtils;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.e.SqlUtils;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members, and every piece of SQL text, column name, switch key and log text
 * comes from the shared strings table by index, so any index used here must match that table's
 * order.
 */
public final class GroupDao {

    /**
     * Returns the ids parsed from the JSON id-set column of the first row that the user query
     * matches for uid. Gives null when the switch is off, when no row matches, or when that column
     * does not parse into a set.
     */
    static public List<Long> getGroupIdsByUser(long uid) {
        if (!FeatureSwitch.isEnabled(strings[3])) {
            return null;
        }

        Cursor cs = DbHelper.query(strings[2], new String[]{String.valueOf(uid)});
        return readMemberIds(cs);
    }

    /**
     * Lists the group id column of every row the query returns, in cursor order. Gives null, not
     * an empty list, when the switch is off or the query yields no rows.
     */
    static public List<Long> getAllGroupIds() {
        if (!FeatureSwitch.isEnabled(strings[38])) {
            return null;
        }

        Cursor cs = DbHelper.query(strings[39], null);

        return readGroupIds(cs);
    }

    /**
     * Returns the member ids stored as JSON in the first matching row for gid. Unlike
     * getGroupIdsByUser, a found row always yields a list, which is empty when the member column
     * is missing or unparsable; null comes only from an off switch or no matching row.
     */
    static public List<Long> getGroupMemberIds(long gid) {
        if (!FeatureSwitch.isEnabled(strings[3])) {
            return null;
        }

        Cursor cs = DbHelper.query(strings[35], new String[]{String.valueOf(gid)});

        return readMemberIdList(cs);
    }

    /**
     * Loads one group row into a GroupEntity, or gives null when the switch is off or gid has no
     * row. notifyConversation relies on this to check the stored name and member count.
     */
    static public GroupEntity getGroupInfo(long gid) {
        if (!FeatureSwitch.isEnabled(strings[44])) {
            return null;
        }
        Cursor c = DbHelper.query(strings[45], new String[]{String.valueOf(gid)});

        return readGroupInfo(c);
    }

    /**
     * Runs one UPDATE over all groups whose id column is in gids, then replays the same values
     * into each group's conversation, but only if the update succeeded. A null or empty collection
     * is logged and gives false without touching the database, and an off switch also gives false.
     */
    static public boolean updateGroups(Collection<Long> gids, ContentValues cv) {
        if (gids != null && !gids.isEmpty()) {
            if (FeatureSwitch.isEnabled(strings[8])) {
                boolean ret = DbHelper.update(strings[7], cv, SqlUtils.buildInClause(strings[0], gids), null);
                if (ret) {
                    for (Long gid : gids) {
                        notifyConversation(gid, cv);
                    }
                }
                return ret;
            }
            return false;
        }

        Logger.info(strings[10], strings[9]);
        return false;
    }

    /**
     * True when the count that hasRecords reads back is above zero; false when the switch is off
     * or the query yields no rows.
     */
    static public boolean existsGroup(long gid) {
        if (!FeatureSwitch.isEnabled(strings[41])) {
            return false;
        }
        Cursor c = DbHelper.query(strings[13], new String[]{String.valueOf(gid)});

        return hasRecords(c);
    }

    /**
     * The column name is spliced between two fixed SQL pieces, so it must be a real column of the
     * group table. readIntColumn then reads that same column from the first row and gives 0 when
     * no row matches.
     */
    static public int queryIntColumn(long gid, String columnName) {
        if (!FeatureSwitch.isEnabled(strings[6])) {
            return 0;
        }
        String sql = new StringBuilder(strings[4]).append(columnName)
                .append(strings[5]).toString();
        Cursor c = DbHelper.query(sql, new String[]{String.valueOf(gid)});

        return readIntColumn(c, columnName);
    }

    /**
     * Reads from the first row for gid the long column that readGroupInfo stores as the owner id.
     * Gives 0 when the switch is off or no row matches, so a 0 cannot be told apart from a missing
     * group.
     */
    static public long getGroupLongValue(long gid) {
        if (!FeatureSwitch.isEnabled(strings[6])) {
            return 0;
        }
        Cursor c = DbHelper.query(strings[40], new String[]{String.valueOf(gid)});

        return readLongColumn(c);
    }

    /**
     * Sets the no-disturb column to 0 on every row matched by the fixed WHERE text,
     * asynchronously. ConversationManager's group flags are reset only after a successful update,
     * so memory follows the table. An off switch yields an already finished false task.
     */
    public static Task<Boolean> clearNoDisturb() {
        if (!FeatureSwitch.isEnabled(strings[16])) return Task.forResult(false);
        ContentValues cv = new ContentValues();
        cv.put(strings[15], 0);
        return DbHelper.updateAsync(strings[7], cv, strings[14], null)
                .continueWith(new Continuation() {
                    @Override
                    public final Object then(Task task) throws Exception {
                        boolean success = (Boolean) task.getResult();
                        if (success) {
                            ConversationManager.getInstance().resetGroupFlags();
                        }
                        return success;
                    }
                });
    }

    /**
     * Same pattern as clearNoDisturb, applied to the blocked column: zero it in the table, then
     * reset the group counts held by ConversationManager, but only on success.
     */
    public static Task<Boolean> clearBlockedState() {
        if (!FeatureSwitch.isEnabled(strings[42])) return Task.forResult(false);
        ContentValues cv = new ContentValues();
        cv.put(strings[20], 0);
        return DbHelper.updateAsync(strings[7], cv, strings[43], null).continueWith(new Continuation() {
            @Override
            public final Object then(Task task) throws Exception {
                boolean success = (Boolean) task.getResult();
                if (success) {
                    ConversationManager.getInstance().resetGroupCounts();
                }
                return success;
            }
        });
    }

    /**
     * Asynchronous counterpart of updateGroupById. A null cv gives false without running a query,
     * and the continuation logs the outcome and notifies the conversation only when the update of
     * the gid row succeeded.
     */
    public static Task<Boolean> updateGroupAsync(final long gid, final ContentValues cv) {
        if (!FeatureSwitch.isEnabled(strings[8])) return Task.forResult(false);
        if (cv == null) {
            Logger.warn(strings[10], strings[34]);
            return Task.forResult(false);
        }
        return DbHelper.updateAsync(strings[7], cv, strings[33], new String[]{
                String.valueOf(gid)}).continueWith(new Continuation() {
            private static final String[] strings;

            // Strings are stored XOR-encoded with a five-value key.
            static {
                String[] encoded = {"", "", ""};
                char[] key = {41, 12, 37, 109, 28};
                String[] decoded = new String[encoded.length];
                for (int index = 0; index < encoded.length; index++) {
                    char[] chars = encoded[index].toCharArray();
                    int pos = 0;
                    do {
                        chars[pos] = (char) (key[pos % 5] ^ chars[pos]);
                        pos++;
                    } while (pos < chars.length);
                    decoded[index] = new String(chars).intern();
                }
                strings = decoded;
            }

            @Override
            public final Object then(Task task) throws Exception {
                // The continuation captures gid and cv from the enclosing call, so the
                // conversation is notified with exactly the values that were written.
                boolean ret = (Boolean) task.getResult();
                Logger.debug(strings[0], new StringBuilder(strings[2]).append(ret).append(strings[1]).append(cv).toString());
                if (ret) {
                    notifyConversation(gid, cv);
                }
                return ret;
            }
        });
    }

    /**
     * Saves a group without knowing whether its row exists: the existence query feeds IsStored,
     * and UpdateOrInsert turns that boolean into an update or an insert. When the switch is off,
     * the first step is a false result, so the chain goes straight to the insert branch. A null
     * group gives false at once.
     */
    public static Task<Boolean> saveGroupInfo(
            GroupEntity gInfo, final boolean withNoDisturb, final boolean withBlocked) {
        if (gInfo == null) {
            Logger.warn(strings[10], strings[12]);
            return Task.forResult(false);
        }
        final long gid = gInfo.getGroupID();
        Task result;
        if (!FeatureSwitch.isEnabled(strings[11])) {
            result = Task.forResult(false);
        } else {
            result = DbHelper.queryAsync(strings[13], new String[]{
                    String.valueOf(gid)}).continueWith(new IsStored());
        }
        // continueWithTask makes the returned task finish with the result of the inner update or
        // insert task, rather than with that task itself.
        return result.continueWithTask(new UpdateOrInsert(gInfo, withNoDisturb, withBlocked));
    }

    /**
     * Synchronous save. An existing row is updated without the no-disturb and blocked columns, so
     * those stored settings survive, while a new row gets every column through insertGroup. Gives
     * true on a successful update or on a positive row id.
     */
    public static boolean insertOrUpdateGroup(GroupEntity gInfo) {
        boolean result = false;
        if (gInfo == null) {
            Logger.warn(strings[10], strings[12]);
        } else if (existsGroup(gInfo.getGroupID())) {
            if (gInfo == null) {
                Logger.warn(strings[10], strings[28]);
            } else {
                result = updateGroupById(gInfo.getGroupID(), toContentValues(gInfo, false, false));
            }
        } else if (insertGroup(gInfo) > 0L) {
            result = true;
        }
        return result;
    }

    /**
     * Inserts every column, including no-disturb and blocked, and notifies the conversation only
     * for a positive row id. The row id is returned as is, so callers test it with > 0.
     */
    public static long insertGroup(GroupEntity gInfo) {
        ContentValues cv = toContentValues(gInfo, true, true);
        long rowId = DbHelper.insert(strings[7], cv);
        if (rowId > 0) {
            notifyConversation(gInfo.getGroupID(), cv);
        }
        return rowId;
    }

    /**
     * Wraps updateGroupAsync with values built from gInfo; the two flags decide whether the
     * no-disturb and blocked columns are overwritten.
     */
    static Task updateGroupInfoAsync(GroupEntity gInfo, boolean withNoDisturb, boolean withBlocked) {
        if (gInfo == null) {
            Logger.warn(strings[10], strings[28]);
            return Task.forResult(false);
        }
        return updateGroupAsync(gInfo.getGroupID(), toContentValues(gInfo, withNoDisturb, withBlocked));
    }

    /**
     * Inserts every column asynchronously. NotifyInserted receives the same cv, so the
     * conversation sees exactly what was written.
     */
    static Task insertGroupAsync(GroupEntity gInfo) {
        ContentValues cv = toContentValues(gInfo, true, true);
        return DbHelper.insertAsync(strings[7], cv).continueWith(new NotifyInserted(gInfo, cv));
    }

    /**
     * Updates the single row whose id matches gid and passes cv to notifyConversation only on
     * success. A null cv is logged and gives false, as does an off switch.
     */
    public static boolean updateGroupById(long gid, ContentValues cv) {
        if (FeatureSwitch.isEnabled(strings[8])) {
            if (cv == null) {
                Logger.warn(strings[10], strings[34]);
                return false;
            }
            boolean ret = DbHelper.update(strings[7], cv, strings[33], new String[]{String.valueOf(gid)});
            if (ret) {
                notifyConversation(gid, cv);
            }
            return ret;
        }
        return false;
    }

    /**
     * Maps a GroupEntity onto column values. Id, name, description, level, flag, max member count
     * and avatar are always put, so an update built from these values overwrites those columns
     * even with null. The two flags add the no-disturb and blocked columns only on request:
     * insertGroup passes true, true, while the update in insertOrUpdateGroup passes false, false.
     */
    static ContentValues toContentValues(GroupEntity gInfo, boolean includeNotDisturb, boolean includeBlocked) {
        ContentValues cv = new ContentValues();
        cv.put(strings[0], gInfo.getGroupID());
        cv.put(strings[22], gInfo.getGroupName());
        cv.put(strings[19], gInfo.getGroupDescription());
        cv.put(strings[18], gInfo.getGroupLevel());
        cv.put(strings[17], gInfo.getGroupFlag());
        cv.put(strings[23], gInfo.getMaxMemberCount());
        cv.put(strings[21], gInfo.getAvatar());
        if (includeNotDisturb) {
            cv.put(strings[15], gInfo.getNoDisturb());
        }
        if (includeBlocked)
          cv.put(strings[20], gInfo.isGroupBlocked());
        return cv;
    }

    /**
     * Builds a display name from at most the first five member ids, so a group of eight members
     * has only five looked up. If the cache returns every user, their display names are joined. If
     * the user list is null, empty or holds a null, the current name is used instead, and failing
     * that the group id, so gid 1001 with no users and an empty name gives "1001".
     */
    public static String buildGroupName(long gId, String currentName) {
        StringBuilder name = new StringBuilder();
        List<Long> memberIds = getGroupMemberIds(gId);
        List<Long> members = memberIds != null && memberIds.size() > 5 ? memberIds.subList(0, 5) : memberIds;
        UserInfoCache.getInstance();
        List<UserEntry> users = UserInfoCache.getUsers(members);
        if (users != null && !users.isEmpty() && !users.contains(null)) {
            for (Iterator<UserEntry> i = users.iterator(); i.hasNext(); ) {
                name.append(i.next().getDisplayName(true));
                if (i.hasNext()) {
                    name.append("");
                }

            }
        } else if (!TextUtils.isEmpty(currentName)) {
            Logger.debug(strings[10], strings[36]);
            name.append(currentName);
        } else {
            Logger.debug(strings[10], strings[37]);
            name.append(gId);
        }
        return name.toString();
    }

    /**
     * Pushes a written set of values into memory, and each branch fires only when its key is in
     * cv, so a partial update touches only what it changed. A non-empty name renames the
     * conversation, an avatar changes the avatar path, and a no-disturb value refreshes
     * ConversationCache. ConversationManager.updateGroupInfo always runs last with the full
     * values. cv must not be null.
     */
    static void notifyConversation(long gid, ContentValues cv) {
        if (cv.containsKey(strings[22]) && !TextUtils.isEmpty(cv.getAsString(strings[22]))) {
            Logger.debug(strings[10], strings[31]);
            ConversationManager.getInstance().updateConversationName(ConversationType.group, String.valueOf(gid), "", cv.getAsString(strings[22]));
        }
        // When members change, the stored row is reloaded. The title is rebuilt only if the group
        // has no stored name, a conversation exists, and its title is empty, equals the target id,
        // or the group has at most five members. A non-empty title that differs from the target id
        // is therefore kept for a group of six or more.
        if (cv.containsKey(strings[1])) {
            GroupInfo gi = getGroupInfo(gid);
            Conversation c = ConversationManager.getInstance().findGroupConversation(gid);
            if (gi != null && TextUtils.isEmpty(gi.getGroupName()) && c != null && (TextUtils.isEmpty(c.getTitle())
                    || c.getTitle().equalsIgnoreCase(c.getTargetId()) || gi.getGroupMembers().size() <= 5)) {
                Logger.debug(strings[10], strings[32]);
                ConversationManager.getInstance().updateConversationName(ConversationType.group, String.valueOf(gid), "", buildGroupName(gid, c.getTitle()));
            }

        }
        if (cv.containsKey(strings[21])) {
            ConversationManager.getInstance().updateAvatar(ConversationType.group, String.valueOf(gid), "", AvatarUtils.getAvatarPath(cv.getAsString(strings[21])));
        }
        if (cv.containsKey(strings[15])) {
            ConversationCache.refresh();
        }
        ConversationManager.getInstance().updateGroupInfo(gid, cv);
    }

    /**
     * Reads the given column from the first row only and closes the cursor on every path,
     * including the branch for an empty cursor. Gives 0 when there is no row.
     */
    private static int readIntColumn(Cursor cs, String column) {
        int result = 0;
        if (cs != null && cs.getCount() > 0) {
            try {
                if (cs.moveToNext()) {
                    result = cs.getInt(cs.getColumnIndex(column));
                }
            } finally {
                cs.close();
            }
        } else {
            if (cs != null) {
                cs.close();
            }
        }
        return result;
    }

    /**
     * Same as readIntColumn, but for the fixed long column that getGroupLongValue queries.
     */
    private static long readLongColumn(Cursor cs) {
        long result = 0;
        if (cs != null && cs.getCount() > 0) {
            try {
                if (cs.moveToNext()) {
                    result = cs.getLong(cs.getColumnIndex(strings[24]));
                }
            } finally {
                cs.close();
            }
        } else {
            if (cs != null) {
                cs.close();
            }
        }
        return result;
    }

    /**
     * Parses the member column of the current row as a JSON set of ids. A missing or unparsable
     * value becomes an empty LinkedHashSet, so callers holding a row never get null; only a null
     * cursor gives null.
     */
    static private Set<Long> readMemberSet(Cursor cs) {
        if (cs == null) {
            return null;
        }
        Set<Long> result = JsonUtil.fromJson(cs.getString(cs.getColumnIndex(strings[1])),
                new TypeToken<Set<Long>>() {
                });
        if (result == null) {
            result = new LinkedHashSet<Long>();
        }
        return result;
    }

    /**
     * Unlike readMemberSet, this gives null when the JSON column does not parse, so every caller
     * must check for it.
     */
    static private Set<Long> readIdSet(Cursor cs) {
        if (cs == null) {
            return null;
        }
        return JsonUtil.fromJson(cs.getString(cs.getColumnIndex(strings[27])),
                new TypeToken<Set<Long>>() {
                });
    }

    /**
     * Reads only the first row, because the loop breaks after one pass. The result stays null when
     * that row's id set is null.
     */
    static private List<Long> readMemberIds(Cursor cs) {
        List<Long> result = null;
        if (cs != null && cs.getCount() > 0) {
            try {
                while (cs.moveToNext()) {
                    Set<Long> idSet = readIdSet(cs);
                    if (idSet != null) {
                        result = new ArrayList<Long>();
                        result.addAll(idSet);
                    }
                    break;
                }
            } finally {
                cs.close();
            }
        } else {
            if (cs != null) {
                cs.close();
            }
        }
        return result;
    }

    /**
     * Also reads the first row only, but the list is created before reading, so a found row gives
     * an empty list and never null.
     */
    static private List<Long> readMemberIdList(Cursor cs) {
        List<Long> ids = null;
        if (cs != null && cs.getCount() > 0) {
            try {
                ids = new ArrayList<Long>();
                while (cs.moveToNext()) {
                    Set<Long> groupMemberIds = readMemberSet(cs);
                    if (groupMemberIds != null) {
                        ids.addAll(groupMemberIds);
                    }
                    break;
                }
            } finally {
                cs.close();
            }
        } else {
            if (cs != null) {
                cs.close();
            }
        }
        return ids;
    }

    /**
     * Reads the count column of every row and keeps the last value, then logs it and returns
     * whether it is above zero. A single-row result of 3 gives true, while a null or empty cursor
     * leaves the count at 0 and gives false.
     */
    static boolean hasRecords(Cursor cs) {
        int count = 0;
        if (cs != null && cs.getCount() > 0) {
            try {
                while (cs.moveToNext()) {
                    count = cs.getInt(cs.getColumnIndex(strings[30]));
                }
            } finally {
                cs.close();
            }
        } else {
            if (cs != null) {
                cs.close();
            }
        }
        Logger.info(strings[10], new StringBuilder(strings[29]).append(count).toString());
        return count > 0;
    }

    /**
     * Unlike the member readers, this collects the id column from all rows, not just the first.
     */
    static private List<Long> readGroupIds(Cursor cs) {
        List<Long> ids = null;
        if (cs != null && cs.getCount() > 0) {
            try {
                ids = new ArrayList<Long>();
                while (cs.moveToNext()) {
                    long gid = cs.getLong(cs.getColumnIndex(strings[0]));
                    ids.add(gid);
                }
            } finally {
                cs.close();
            }
        } else {
            if (cs != null) {
                cs.close();
            }
        }
        return ids;
    }

    /**
     * Builds the entity from the first row and returns from inside the try, and the finally still
     * closes the cursor. The member and id sets come from the JSON columns through readMemberSet
     * and readIdSet.
     */
    static private GroupEntity readGroupInfo(Cursor cs) {
        GroupEntity group = null;
        if (cs != null && cs.getCount() > 0) {
            try {
                while (cs.moveToNext()) {
                    if (cs != null) {
                        group = new GroupEntity();
                        group.setId(cs.getInt(cs.getColumnIndex(strings[25])));
                        group.setGroupID(cs.getLong(cs.getColumnIndex(strings[0])));
                        group.setGroupOwner(cs.getString(cs.getColumnIndex(strings[26])));
                        group.setGroupName(cs.getString(cs.getColumnIndex(strings[22])));
                        group.setGroupDescription(cs.getString(cs.getColumnIndex(strings[19])));
                        group.setGroupLevel(cs.getInt(cs.getColumnIndex(strings[18])));
                        group.setGroupFlag(cs.getInt(cs.getColumnIndex(strings[17])));
                        group.setOwnerId(cs.getLong(cs.getColumnIndex(strings[24])));
                        group.setNoDisturb(cs.getInt(cs.getColumnIndex(strings[15])));
                        group.setMaxMemberCount(cs.getInt(cs.getColumnIndex(strings[23])));
                        group.setBlocked(cs.getInt(cs.getColumnIndex(strings[20])));
                        group.setGroupMemberIds(readMemberSet(cs));
                        group.setIdSet(readIdSet(cs));
                        group.setAvatar(cs.getString(cs.getColumnIndex(strings[21])));
                    }
                    return group;
                }
            } finally {
                cs.close();
            }
        } else {
            if (cs != null) {
                cs.close();
            }
        }
        return group;
    }

    /**
     * Carries the arguments of saveGroupInfo into the step that follows the existence check.
     */
    static final class UpdateOrInsert implements Continuation {
        final GroupEntity groupEntity;
        final boolean withNoDisturb;
        final boolean withBlocked;

        UpdateOrInsert(GroupEntity groupEntity, boolean withNoDisturb, boolean withBlocked) {
            this.groupEntity = groupEntity;
            this.withNoDisturb = withNoDisturb;
            this.withBlocked = withBlocked;
        }

        /**
         * True means the row exists, so the update task is returned. Otherwise InsertStored maps
         * the insert task's row id to a boolean, so both branches finish with a Boolean.
         */
        @Override
        public final Object then(Task task) throws Exception {
            return ((Boolean) task.getResult()).booleanValue()
                    ? GroupDao.updateGroupInfoAsync(groupEntity, withNoDisturb, withBlocked)
                    : GroupDao.insertGroupAsync(groupEntity).continueWith(new InsertStored(this));
        }
    }

    /** After the insert branch of saveGroupInfo: whether the group was stored. */
    static final class InsertStored implements Continuation {
        final UpdateOrInsert outer;

        InsertStored(UpdateOrInsert outer) {
            this.outer = outer;
        }

        @Override
        public final Object then(Task task) throws Exception {
            // A row id above zero means the row was stored; the cast needs the insert task to
            // yield a Long.
            boolean stored = (Long) task.getResult() > 0;
            if (!stored) {
                Logger.warn("GroupDao", "group " + outer.groupEntity.getGroupID() + " was not stored");
            }
            return stored;
        }
    }

    /** After the existence query of saveGroupInfo: whether the group is stored already. */
    static final class IsStored implements Continuation {
        @Override
        public final Object then(Task task) throws Exception {
            // The query result is a Cursor, and hasRecords closes it after reading.
            return GroupDao.hasRecords((Cursor) task.getResult());
        }
    }

    /** After insertGroupAsync: a stored group updates its conversation, as insertGroup does. Gives the row id. */
    static final class NotifyInserted implements Continuation {
        final GroupEntity groupEntity;
        final ContentValues values;

        NotifyInserted(GroupEntity groupEntity, ContentValues values) {
            this.groupEntity = groupEntity;
            this.values = values;
        }

        @Override
        public final Object then(Task task) throws Exception {
            long rowId = (Long) task.getResult();
            if (rowId > 0) {
                GroupDao.notifyConversation(groupEntity.getGroupID(), values);
            }
            return rowId;
        }
    }


    /**
     * Shared table of SQL text, column names, switch keys and log text, read by index throughout
     * the class. The class initializer fills it before any static method runs.
     */
    static final String[] strings;

    // Strings are stored XOR-encoded with a five-value key.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", ""
        };
        char[] key = {119, 18, 15, 95, 61};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char) (key[pos % 5] ^ chars[pos]);
                pos++;
            } while (pos < chars.length);
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
