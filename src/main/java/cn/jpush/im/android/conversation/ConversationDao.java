/*
 * Keeps a conversation table in step with in-memory LocalConversation objects: it finds or creates
 * conversations, turns rows back into objects, and updates, counts and deletes rows. Rows are
 * matched by the key from buildKeySelection and buildKeyArgs (type and target id, plus app key for
 * any type but group and chatroom), so those two methods must change together. Most operations
 * first pass a FeatureSwitch check and return false, 0 or null when it refuses. Some writes go
 * through Task chains in the background and others run synchronously through DbHelper, while the
 * find-or-create path in obtainConversation runs under a shared lock.
 */
package cn.jpush.im.android.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.SdkContext;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.chatroom.ChatMessage;
import cn.jpush.im.android.chatroom.ChatRoomConversation;
import cn.jpush.im.android.chatroom.LocalConversation;
import cn.jpush.im.android.conversation.db.DbTaskRunner;
import cn.jpush.im.android.conversation.sql.ConversationSql;
import cn.jpush.im.android.task.Continuation;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.e.AvatarUtils;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.e.SqlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; every member is static, so callers use the class only as a set of table
 * helpers.
 */
public final class ConversationDao {

    /**
     * Decoded once when the class loads; every method picks table, column, SQL and log text by
     * index into this array, so moving an entry changes what each call reads or writes.
     */
    private static final String[] STRINGS = decode(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", ""
    });

    /**
     * Shared monitor that makes obtainConversation's cache lookup and creation one step for all
     * threads calling it.
     */
    private static final Object lock = new Object();

    // strings are stored XOR-masked with a repeating five-value key
    private static String[] decode(String[] encoded) {
        // Output has the same length as the input; each string is transformed on its own,
        // character by character.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // The mask depends only on the character's position modulo 5, e.g. the character
                // at index 7 uses the case 2 value and the one at index 10 the case 0 value.
                switch (j % 5) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                // XOR with the same mask is its own inverse, so applying it once to a masked
                // character gives the plain one, and the string length never changes.
                chars[j] = (char) (mask ^ chars[j]);
            }
            // intern returns the canonical String instance, so equal decoded constants share one
            // object.
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Writes the avatar path into the column at STRINGS[58] of the matching row and returns the
     * background Task from updateValues.
     */
    protected static Task<Boolean> updateAvatar(ConversationType type, String targetId, String targetAppKey,
                                                String avatarPath) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[58], avatarPath);
        return updateValues(type, targetId, targetAppKey, values);
    }

    /**
     * Synchronous counterpart of the other setters: goes through updateRecord and returns the
     * update result directly instead of a Task.
     */
    protected static boolean updateExtra(ConversationType type, String targetId, String targetAppKey,
                                         String value) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[25], value);
        return updateRecord(type, targetId, targetAppKey, values);
    }

    protected static Task<Boolean> updateTitle(ConversationType type, String targetId, String targetAppKey,
                                               String title) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[50], title);
        return updateValues(type, targetId, targetAppKey, values);
    }

    /**
     * Sets the unread counter column of the matching row to 0; the in-memory object is not touched
     * here.
     */
    protected static Task<Boolean> clearUnread(ConversationType type, String targetId, String targetAppKey) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[12], 0);
        return updateValues(type, targetId, targetAppKey, values);
    }

    /**
     * Copies the latest message's type, preview text and creation time into the matching row in
     * the background.
     */
    protected static Task<Boolean> updateFromMessage(ConversationType type, String targetId, String targetAppKey,
                                                     final Message message) {
        ContentValues values = new ContentValues();
        if (message != null) {
            values.put(STRINGS[55], message.getContentType().toString());
            String latestText = "";
            // Only text and prompt messages yield preview text; any other content type stores an
            // empty string.
            if (ContentType.text == message.getContentType()) {
                latestText = ((TextContent) message.getContent()).getText();
            } else if (ContentType.prompt == message.getContentType()) {
                latestText = ((PromptContent) message.getContent()).getPromptText();
            }
            values.put(STRINGS[48], latestText);
            values.put(STRINGS[49], message.getCreateTime());
        } else {
            values.put(STRINGS[55], ContentType.text.toString());
            values.put(STRINGS[48], "");
        }
        return updateValues(type, targetId, targetAppKey, values);
    }

    /**
     * Deletes the matching row in the background and, when that reports success, also removes the
     * avatar file and its cached entry.
     */
    static Task<Boolean> deleteConversation(final ConversationType type, final String targetId,
                                            final String targetAppKey, final String avatarPath) {
        // A null type or target id ends here with a completed false Task and no database work; a
        // null app key is allowed through.
        if (type == null || targetId == null) {
            Logger.warn(STRINGS[0], STRINGS[14] + type + STRINGS[10] +
                    targetId + STRINGS[15] + targetAppKey);
            return Task.forResult(false);
        }

        String table = STRINGS[4];
        String where = buildKeySelection(type);
        final String[] whereArgs = buildKeyArgs(type, targetId, targetAppKey);

        Task<Boolean> task;
        // The switch key is STRINGS[13] joined with the table name; a refusal yields a false Task,
        // which also skips the file cleanup below.
        if (!FeatureSwitch.check(STRINGS[13] + table)) {
            task = Task.forResult(false);
        } else {
            task = DbTaskRunner.getInstance(SdkContext.appContext).getExecutor()
                    .delete(Task.forResult(null), table, where, whereArgs);
        }

        // Runs after the delete; the avatar is removed only when the delete result is true and a
        // path was given, so a failed delete leaves the file in place.
        return task.continueWith(new Continuation<Boolean, Boolean>() {
            @Override
            public Boolean then(Task<Boolean> task) throws Exception {
                if (task.getResult()) {
                    if (avatarPath != null) {
                        ConversationFiles.deleteFile(avatarPath);
                        AvatarUtils.removeAvatar(type, targetId, targetAppKey);
                    }
                }
                return task.getResult();
            }
        });
    }

    /**
     * Reads the count column from every row but keeps only the last value; a null or empty cursor
     * gives 0, and any non-null cursor is closed in all branches.
     */
    static int readCount(Cursor cursor) {
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(STRINGS[2]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        Logger.debug(STRINGS[0], STRINGS[1] + count);
        return count;
    }

    /**
     * Builds the count query by appending STRINGS[23] and the selection to the base SQL; an empty
     * or null selection leaves the base query unfiltered, e.g. counting every row.
     */
    public static int countWhere(String where, String[] selArgs) {
        String sql = STRINGS[24];
        if (!TextUtils.isEmpty(where)) {
            sql = sql + STRINGS[23] + where;
        }
        Cursor cursor = DbHelper.rawQuery(sql, selArgs);
        return readCount(cursor);
    }

    /**
     * Flattens a conversation into column values for insert or update; the id, type, target,
     * counters, names and extra are always written.
     */
    private static ContentValues toContentValues(LocalConversation conv) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[52], conv.getId());
        values.put(STRINGS[7], conv.getType().toString());
        values.put(STRINGS[6], conv.getTargetId());
        values.put(STRINGS[12], conv.getUnReadMsgCnt());
        values.put(STRINGS[3], conv.getDbName());
        values.put(STRINGS[50], conv.getTitle());
        values.put(STRINGS[5], conv.getTargetAppKey());
        values.put(STRINGS[51], conv.getLastReadServerMsgId());
        values.put(STRINGS[25], conv.getExtra());

        File avatarFile = conv.getAvatarFile();
        // The avatar column is left out unless the file exists, so an update in that case keeps
        // whatever path the row already has.
        if (avatarFile != null && avatarFile.exists()) {
            values.put(STRINGS[58], avatarFile.getAbsolutePath());
        }

        // The cast requires the latest message to be a ChatMessage.
        ChatMessage message = (ChatMessage) conv.getLatestMessage();
        if (message != null) {
            values.put(STRINGS[55], message.getContentType().toString());

            // Only text content contributes preview text here; every other type, prompts included,
            // stores an empty string.
            if (message.getContentType().compareTo(ContentType.text) == 0) {
                TextContent mc = (TextContent) message.getContent();
                values.put(STRINGS[48], mc.getText());
            } else {
                values.put(STRINGS[48], "");
            }
            values.put(STRINGS[49], message.getCreateTime());
        } else {
            values.put(STRINGS[55], ContentType.text.toString());
            values.put(STRINGS[48], "");
            values.put(STRINGS[49], conv.getLastMsgDate());
        }
        return values;
    }

    /**
     * Shorthand for obtainConversation with no title, the current time as last message date, and
     * autoCreate on.
     */
    protected static LocalConversation getOrCreateConversation(ConversationType type, String targetId,
                                                               String targetAppKey) {
        return obtainConversation(type, targetId, targetAppKey, null,
                FeatureSwitch.currentTime(), true);
    }

    /**
     * Returns the cached conversation or builds, titles and stores a new one; returns null when
     * the switch refuses, the type is null, the target id is empty, or a group or chatroom id is
     * not numeric.
     */
    protected static LocalConversation obtainConversation(ConversationType type, String targetId,
                                                          String targetAppKey, String title, long lastPostMsgTime, boolean autoCreate) {

        if (!FeatureSwitch.check(STRINGS[37], null)) {
            return null;
        }

        if (null == type || TextUtils.isEmpty(targetId)) {
            Logger.info(STRINGS[0], STRINGS[27] + type + STRINGS[20] + targetId);
            return null;
        }

        // check targetId
        if (type == ConversationType.group || type == ConversationType.chatroom) {
            // For example "10086" passes and "abc" returns null; this also keeps resolveTitle's
            // Long.parseLong for groups from throwing.
            try {
                Long.parseLong(targetId);
            } catch (NumberFormatException e) {
                Logger.error(STRINGS[0], STRINGS[26], e);
                return null;
            }
        }

        // Filling in the app's own key makes the cache lookup and the stored key match rows
        // written with it.
        if (ConversationType.single == type && TextUtils.isEmpty(targetAppKey)) {
            targetAppKey = JCoreInterface.getAppKey();
        }

        LocalConversation conv = null;

        // Lookup and creation happen under one lock so two threads asking for the same
        // conversation cannot both build it.
        synchronized (lock) {
            // A cache hit returns at once without touching the database.
            conv = ConversationManager.getInstance().findConversation(type, targetId, targetAppKey);
            if (conv != null) {
                return conv;
            }

            if (ConversationType.single == type || ConversationType.group == type) {
                conv = new LocalConversation();
                conv.setType(type);
                conv.setTargetId(targetId);
                conv.setLastMsgDate(lastPostMsgTime);
                conv.setTargetAppKey(targetAppKey);

                // set ConversationId
                String conversationId = makeConversationId(conv.getTargetId(), conv.getTargetAppKey());
                String conversationKey = makeConversationId(conv.getTargetId(), conv.getTargetAppKey());
                conv.setDbName(STRINGS[35] + conversationId);
                conv.setConversationKey(STRINGS[31] + conversationKey);
                Logger.debug(STRINGS[0], STRINGS[38] + conv.getConversationKey());

                // run the conversation's table statements
                String dbName = conv.getDbName();
                // The db name is wrapped in two SQL fragments and run, then the per-conversation
                // table named by the key is created.
                DbHelper.execSQL(STRINGS[34] + dbName + STRINGS[30]);
                DbHelper.execSQL(ConversationSql.createTableSql(conv.getConversationKey()));

            } else if (type == ConversationType.chatroom) {
                // Chatroom conversations get no app key, db name or table here.
                conv = new ChatRoomConversation();
                conv.setType(type);
                conv.setTargetId(targetId);
                conv.setLastMsgDate(lastPostMsgTime);
            }

            resolveTitle(conv, title);

            // In this branch the existence check and the write run in the background, so the
            // method returns before the row is stored.
            if (autoCreate) {

                final ContentValues values = toContentValues(conv);
                final LocalConversation createdConv = conv;
                ConversationType finalType = conv.getType();
                String finalId = conv.getTargetId();
                String finalAppKey = conv.getTargetAppKey();
                Task<Boolean> task;
                if (!FeatureSwitch.check(STRINGS[33])) {
                    task = Task.forResult(false);
                } else if (finalType != null && finalId != null) {
                    String sel = buildKeySelection(finalType);
                    String[] selArgs = buildKeyArgs(finalType, finalId, finalAppKey);
                    String sql = STRINGS[24];
                    // Same SQL assembly as countWhere, but the query runs through
                    // rawQueryInBackground and its count is read in a continuation.
                    task = DbHelper.rawQueryInBackground(!TextUtils.isEmpty(sel) ? sql + STRINGS[23] + sel : sql, selArgs)
                            .continueWith(new Continuation<Cursor, Integer>() {
                                @Override
                                public Integer then(Task<Cursor> cursorTask) {
                                    return readCount(cursorTask.getResult());
                                }
                            })
                            .continueWith(new Continuation<Integer, Boolean>() {
                                @Override
                                public Boolean then(Task<Integer> countTask) {
                                    // An existing row is assumed when at least one row matches the
                                    // key.
                                    return countTask.getResult() > 0;
                                }
                            });
                } else {
                    Logger.warn(STRINGS[0], STRINGS[36] + finalType + STRINGS[20] + finalId + STRINGS[19] + finalAppKey);
                    task = Task.forResult(false);
                }

                // Updates the row selected by conversation id when one was found, otherwise
                // inserts; the values were captured earlier, so later changes to the object are
                // not written by this step.
                task.onSuccess(new Continuation<Boolean, Void>() {
                    @Override
                    public Void then(Task<Boolean> task) {
                        if (task.getResult()) {
                            DbHelper.update(STRINGS[4], values, STRINGS[29], new String[]{createdConv.getId()});
                        } else {
                            DbHelper.insert(STRINGS[4], values);
                        }
                        return null;
                    }
                });
            } else {
                // Synchronous variant: if the switch refuses or the key has a null part, isExist
                // stays false and a new row is inserted.
                ContentValues values = toContentValues(conv);
                ConversationType finalType = conv.getType();
                String finalId = conv.getTargetId();
                String finalAppKey = conv.getTargetAppKey();
                // update database
                boolean isExist = false;
                // check validation
                if (FeatureSwitch.check(STRINGS[32])) {
                    if (finalType == null || finalId == null) {
                        Logger.warn(STRINGS[0], STRINGS[28] + finalType + STRINGS[20] + finalId + STRINGS[19] + finalAppKey);
                    } else {
                        String sel = buildKeySelection(finalType);
                        String[] selArgs = buildKeyArgs(finalType, finalId, finalAppKey);
                        isExist = countWhere(sel, selArgs) > 0;
                    }
                }

                if (isExist) {
                    String where = STRINGS[29];
                    String[] selArgs = new String[]{conv.getId()};
                    DbHelper.update(STRINGS[4], values, where, selArgs);
                } else {
                    DbHelper.insert(STRINGS[4], values);
                }

            }
        }
        return conv;
    }

    /**
     * Hashes the joined strings, e.g. "a" and "b" give "ab".hashCode() = 3105, so "3105"; a null
     * app key joins as the text "null". The same inputs give the same id, which lets
     * readConversation rebuild the key used when the table was created.
     */
    public static String makeConversationId(final String targetName, final String appKey) {
        Logger.debug(STRINGS[0], STRINGS[59] + targetName + STRINGS[60] + appKey);
        Logger.debug(STRINGS[0], STRINGS[61] + String.valueOf(Math.abs((targetName + appKey).hashCode())));
        return String.valueOf(Math.abs((targetName + appKey).hashCode()));
    }

    /**
     * Uses only the first row of the cursor; returns null for a null or empty cursor and closes
     * any non-null cursor.
     */
    private static LocalConversation readFirstConversation(Cursor cursor) {

        LocalConversation conv = null;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    conv = readConversation(cursor);
                }
            } finally {
                cursor.close();
            }

        } else if (cursor != null) {
            cursor.close();
        }

        return conv;
    }

    /**
     * Reads from the database, not the manager cache, so each call builds a fresh object; returns
     * null for a null type or id, a refused switch, or no matching row.
     */
    protected static LocalConversation findConversation(ConversationType type, String targetId, String targetAppKey) {
        LocalConversation retval = null;
        // check the validity of the params
        if (type == null || targetId == null) {
            Logger.warn(STRINGS[0], STRINGS[22] + type + STRINGS[20] + targetId + STRINGS[19] + targetAppKey);
        } else {
            String where = buildKeySelection(type);
            String[] whereArgs = buildKeyArgs(type, targetId, targetAppKey);

            if (FeatureSwitch.check(STRINGS[21])) {
                Cursor cursor = DbHelper.query(STRINGS[4], null, where, whereArgs, STRINGS[8], null);
                retval = readFirstConversation(cursor);
            }
        }

        return retval;
    }

    /**
     * Appends every row, ordered by STRINGS[8], to the given list and returns that same list, so
     * the list must be non-null when rows exist.
     */
    protected static <T extends Conversation> List<T> loadAllConversations(List<T> convs) {
        Cursor cursor = DbHelper.query(STRINGS[4], null, null, null, STRINGS[8], null);
        convs = fillConversations(cursor, convs);
        return convs;
    }

    /**
     * Projects only the db-name column, giving one entry per row.
     */
    public static List<String> listAllDbNames() {
        Cursor cursor = DbHelper.query(STRINGS[4], new String[]{STRINGS[3]}, null, null, null, null);
        return readDbNames(cursor);
    }

    /**
     * Returns the unread column of the matching row, or 0 when no row matches.
     */
    protected static int countUnread(ConversationType type, String targetId, String targetAppKey) {
        Cursor cursor = DbHelper.query(STRINGS[4], new String[]{STRINGS[12]},
                buildKeySelection(type), buildKeyArgs(type, targetId, targetAppKey), null, null);
        return readUnreadCount(cursor);
    }

    /**
     * Returns a completed false Task without any database work when the switch refuses or targetId
     * is null; otherwise the update runs in the background.
     */
    protected static Task<Boolean> updateValues(ConversationType type, String targetId, String targetAppKey,
                                                ContentValues values) {
        Task<Boolean> retval;

        if (!FeatureSwitch.check(STRINGS[9])) {
            retval = Task.forResult(false);
            return retval;
        }

        if (targetId == null) {
            Logger.warn(STRINGS[0], STRINGS[11] + type + STRINGS[10] + targetId);
            retval = Task.forResult(false);
            return retval;
        }

        String where = buildKeySelection(type);
        String[] selArgs = buildKeyArgs(type, targetId, targetAppKey);
        retval = DbHelper.updateInBackground(STRINGS[4], values, where, selArgs);
        return retval;
    }

    /**
     * Synchronous update that returns DbHelper.update's result; false when the switch refuses or
     * targetId is null.
     */
    protected static boolean updateRecord(ConversationType type, String targetId, String targetAppKey,
                                          ContentValues values) {
        boolean retval = false;
        if (FeatureSwitch.check(STRINGS[16])) {
            if (targetId == null) {
                Logger.warn(STRINGS[0], STRINGS[18] + type + STRINGS[10] + targetId);
                return retval;
            }

            Logger.debug(STRINGS[0], STRINGS[17] + values);
            String where = buildKeySelection(type);
            String[] selArgs = buildKeyArgs(type, targetId, targetAppKey);
            retval = DbHelper.update(STRINGS[4], values, where, selArgs);
        }

        return retval;
    }

    /**
     * The cast to T is unchecked, so the list's element type must accept LocalConversation and
     * ChatRoomConversation objects.
     */
    private static <T extends Conversation> List<T> fillConversations(Cursor cursor, List<T> convs) {
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    LocalConversation conv = readConversation(cursor);
                    convs.add((T) conv);
                }
            } finally {
                cursor.close();
            }

        } else if (cursor != null) {
            cursor.close();
        }

        return convs;
    }

    /**
     * Picks the conversation title and avatar from the explicit title and the user or group
     * caches; the avatar path is set only when a file was found and exists.
     */
    private static void resolveTitle(LocalConversation conv, String title) {
        UserInfo user = null;
        File avatarPath = null;
        ConversationType type = conv.getType();
        String targetId = conv.getTargetId();
        String targetAppKey = conv.getTargetAppKey();
        // Single chats with a cached user: explicit title, then note name, then nickname, then the
        // target id; the avatar comes from the user.
        if (ConversationType.single == type) {
            user = UserInfoCache.getInstance().getUserByName(targetId, targetAppKey);
            if (user != null) {
                avatarPath = user.getAvatarFile();
                if (!TextUtils.isEmpty(title)) {
                    Logger.debug(STRINGS[0], STRINGS[43] + title);
                    conv.setTitle(title);
                } else if (!TextUtils.isEmpty(user.getNotename())) {
                    Logger.debug(STRINGS[0], STRINGS[41] + user.getNotename());
                    conv.setTitle(user.getNotename());
                } else if (!TextUtils.isEmpty(user.getNickname())) {
                    Logger.debug(STRINGS[0], STRINGS[40] + user.getNickname());
                    conv.setTitle(user.getNickname());
                } else {
                    Logger.debug(STRINGS[0], STRINGS[47]);
                    conv.setTitle(targetId);
                }
            } else {
                if (!TextUtils.isEmpty(title)) {
                    Logger.debug(STRINGS[0], STRINGS[43] + title);
                    conv.setTitle(title);
                } else {
                    Logger.debug(STRINGS[0], STRINGS[44]);
                    conv.setTitle(targetId);
                }
            }

        } else if (ConversationType.group == type) {
            // Throws NumberFormatException for a non-numeric group id; obtainConversation checks
            // this before calling, while readConversation passes stored ids.
            long gid = Long.parseLong(conv.getTargetId());
            GroupInfo group = GroupDao.getGroupInfo(gid);
            if (group != null) {
                avatarPath = group.getAvatarFile();
            }

            if (!TextUtils.isEmpty(title)) {
                Logger.debug(STRINGS[0], STRINGS[43] + title);
                conv.setTitle(title);
            } else if (group != null && !TextUtils.isEmpty(group.getGroupName())) {
                Logger.debug(STRINGS[0], STRINGS[46] + group.getGroupName());
                conv.setTitle(String.valueOf(group.getGroupName()));
            } else if (group != null) {
                Logger.debug(STRINGS[0], STRINGS[45]);
                conv.setTitle(GroupDao.buildGroupName(gid, title));
            } else {
                Logger.debug(STRINGS[0], STRINGS[42]);
                conv.setTitle(targetId);
            }
        } else if (ConversationType.chatroom == type) {
            if (!TextUtils.isEmpty(title)) {
                Logger.debug(STRINGS[0], STRINGS[43] + title);
                conv.setTitle(title);
            } else {
                conv.setTitle(targetId);
            }
        }

        if (avatarPath != null && avatarPath.exists()) {
            Logger.debug(STRINGS[0], STRINGS[39] + avatarPath.getAbsolutePath());
            conv.setAvatarPath(avatarPath.getAbsolutePath());
        }
    }

    /**
     * Collects the db-name column from each row in cursor order; a null or empty cursor gives an
     * empty list.
     */
    private static List<String> readDbNames(Cursor cursor) {
        List<String> dbNames = new ArrayList<String>();
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    dbNames.add(cursor.getString(cursor.getColumnIndex(STRINGS[3])));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return dbNames;
    }

    /**
     * Rebuilds a conversation from the current cursor row; it does not move the cursor, and it
     * returns null for a null cursor.
     */
    private static LocalConversation readConversation(Cursor cursor) {
        LocalConversation conv = null;
        if (cursor != null) {

            String targetId = cursor.getString(cursor.getColumnIndex(STRINGS[6]));
            // ConversationType.valueOf throws IllegalArgumentException when the stored text names
            // no constant.
            ConversationType type = ConversationType.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[7])));
            String orgTitle = null;
            // Only chatrooms keep their stored title; single and group titles are rebuilt by
            // resolveTitle from the caches with no explicit title.
            if (type == ConversationType.single || type == ConversationType.group) {
                conv = new LocalConversation();
            } else if (type == ConversationType.chatroom) {
                conv = new ChatRoomConversation();
                orgTitle = cursor.getString(cursor.getColumnIndex(STRINGS[50]));
            }
            conv.setConversationId(cursor.getString(cursor.getColumnIndex(STRINGS[52])));
            conv.setTargetId(targetId);
            conv.setType(type);

            // ContentType.valueOf throws IllegalArgumentException on unknown stored text.
            conv.setLatestType(ContentType.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[55]))));
            conv.setLatestText(cursor.getString(cursor.getColumnIndex(STRINGS[48])));
            conv.setLastMsgDate(cursor.getLong(cursor.getColumnIndex(STRINGS[49])));

            conv.setUnReadMsgCnt(cursor.getInt(cursor.getColumnIndex(STRINGS[12])));
            conv.setDbName(cursor.getString(cursor.getColumnIndex(STRINGS[3])));
            conv.setExtra(cursor.getString(cursor.getColumnIndex(STRINGS[25])));


            String appKey = cursor.getString(cursor.getColumnIndex(STRINGS[5]));
            // a single conversation stored without appKey gets the current one, also in the database
            if (TextUtils.isEmpty(appKey) && type == ConversationType.single) {
                JCoreInterface.getAppKey();
                conv.setTargetAppKey(JCoreInterface.getAppKey());

                // The repair update selects by type single and target id only, so every single row
                // for that target gets the current app key, in the background.
                if (!FeatureSwitch.check(STRINGS[56])) {
                    Task.forResult(false);
                } else {
                    if (targetId == null) {
                        Logger.warn(STRINGS[0], STRINGS[57]);
                        Task.forResult(false);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put(STRINGS[5], JCoreInterface.getAppKey());
                        String where = SqlUtils.buildSelection(new String[]{STRINGS[7], STRINGS[6]});
                        String[] whereArgs = new String[]{ConversationType.single.toString(), targetId};
                        DbHelper.updateInBackground(STRINGS[4], values, where, whereArgs);

                    }
                }
            } else {
                conv.setTargetAppKey(appKey);
            }

            resolveTitle(conv, orgTitle);

            // The key is recomputed with the same formula and prefix as in obtainConversation so
            // it names the table created there; the db name is taken from the row instead.
            String conversationId = makeConversationId(conv.getTargetId(), conv.getTargetAppKey());
            conv.setConversationKey(STRINGS[31] + conversationId);

            conv.setLastReadServerMsgId(cursor.getLong(cursor.getColumnIndex(STRINGS[51])));

            Logger.debug(STRINGS[0], STRINGS[54] + conv.getConversationKey());
            Logger.debug(STRINGS[0], STRINGS[53] + conv);
        }
        return conv;
    }

    /**
     * Argument order matches buildKeySelection's fields, e.g. group "100" gives {type, "100"} and
     * a single chat adds the app key as a third value.
     */
    private static String[] buildKeyArgs(ConversationType type, String targetId, String appKey) {
        String[] args;
        if (ConversationType.group == type || ConversationType.chatroom == type) {
            args = new String[]{type.toString(), targetId};
        } else {
            args = new String[]{type.toString(), targetId, appKey};
        }
        return args;
    }

    /**
     * Groups and chatrooms match on type and target id; every other type also matches the app key
     * column.
     */
    private static String buildKeySelection(ConversationType type) {
        String[] fields;
        if (ConversationType.group == type || ConversationType.chatroom == type) {
            fields = new String[]{STRINGS[7], STRINGS[6]};
        } else {
            fields = new String[]{STRINGS[7], STRINGS[6], STRINGS[5]};
        }
        return SqlUtils.buildSelection(fields);
    }

    /**
     * Same pattern as readCount: keeps the unread value of the last row, 0 for a null or empty
     * cursor, and closes any non-null cursor.
     */
    private static int readUnreadCount(Cursor cursor) {
        int cnt = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    cnt = cursor.getInt(cursor.getColumnIndex(STRINGS[12]));
                }
            } finally {
                cursor.close();
            }

        } else if (cursor != null) {
            cursor.close();
        }

        return cnt;
    }

}
