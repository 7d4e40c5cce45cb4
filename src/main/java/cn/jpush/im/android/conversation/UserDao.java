/*
 * Reads and writes rows of the user table through DbHelper, converting between cursor rows,
 * ContentValues and UserEntry objects. Most operations first check a FeatureSwitch key and return
 * a neutral value (0, null, an empty string, false or a Task resolved to false) when it is off.
 * Saves are upserts keyed by (userName, appKey): an existence query chooses between update and
 * insert, in both a Task-based form and a synchronous one. After a successful write,
 * notifyUserChanged pushes the title, avatar and written values to the matching single
 * conversation, refreshes the no-disturb cache when that column was written, and then fires
 * UserChangeNotifier. The helpers that take a whole cursor close it on every path; cursorToUser
 * reads only the current row and leaves closing to its caller.
 */
package cn.jpush.im.android.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ConversationCache;
import cn.jpush.im.android.task.Continuation;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.chatroom.UserEntry;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.e.SqlUtils;
import cn.jpush.im.android.e.UserChangeNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserDao {
    /**
     * Shared table of table and column names, SQL fragments, switch keys and log text, indexed by
     * position throughout the class. Reordering the array would change which column or switch
     * every call uses.
     */
    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * Reverses the XOR masking applied to the string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Same position-modulo-5 mask scheme as the batch transaction, with a different set of
            // five masks; XOR-ing twice restores the input.
            switch (i % 5) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 101;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
        }
        // Interned so equal entries share one String instance.
        return new String(chars).intern();
    }

    /**
     * Query a single integer column from a WHERE-filtered USER row.
     */
    private static int queryIntWhere(String whereColumn, String[] selectionArgs, String columnName) {
        // The where text is whereColumn followed by strings[9], and selectionArgs supplies its
        // values. A missing row reads as 0, so callers cannot tell a stored 0 from an absent user.
        Cursor cursor = DbHelper.query(strings[6], new String[]{columnName},
                whereColumn + strings[9], selectionArgs, null, null);
        return queryInt(cursor, columnName);
    }

    /**
     * Read an integer column from the first row of a cursor. Closes the
     * cursor; returns 0 when there is no row.
     */
    private static int queryInt(Cursor cursor, String columnName) {
        int result = 0;

        // A null or empty cursor gives 0, and only the first row is read even if several match.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                if (cursor.moveToNext()) {
                    result = cursor.getInt(cursor.getColumnIndex(columnName));
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * The blacklist, no-disturb and friend getters all use queryIntWhere keyed on the id column
     * strings[10]; an unknown id reads as 0.
     */
    static int getBlacklist(long userId) {
        return queryIntWhere(strings[10], new String[]{String.valueOf(userId)}, strings[19]);
    }

    static List<UserInfo> getAllUsers() {
        // Returns null rather than an empty list when the switch is off; with the switch on and no
        // rows, the list is empty.
        return FeatureSwitch.isEnabled(strings[39])
                ? cursorToUserList(DbHelper.query(strings[6], null,
                strings[40], null, null, null))
                : null;
    }

    static int getNoDisturb(long userId) {
        return queryIntWhere(strings[10], new String[]{String.valueOf(userId)}, strings[13]);
    }

    static int getFriendFlag(long userId) {
        return queryIntWhere(strings[10], new String[]{String.valueOf(userId)}, strings[24]);
    }

    /**
     * Reads the count column strings[18] from the existence query. isValid is overwritten on each
     * row, so the last row decides; a null or empty cursor gives false.
     */
    private static boolean hasRecords(Cursor cursor) {
        boolean isValid = false;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    int count = cursor.getInt(cursor
                            .getColumnIndex(strings[18]));
                    isValid = count > 0;
                }

            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isValid;
    }

    /**
     * The note name and note text getters go through queryStringWhere on the id column, so an
     * unknown user gives "".
     */
    static String getNotename(long userId) {
        return queryStringWhere(strings[10], new String[]{String.valueOf(userId)}, strings[12]);
    }

    static String getNoteText(long userId) {
        return queryStringWhere(strings[10], new String[]{String.valueOf(userId)}, strings[23]);
    }

    private static String queryStringWhere(String whereColumn, String[] selectionArgs, String columnName) {
        Cursor cursor = DbHelper.query(strings[6], new String[]{columnName},
                whereColumn + strings[9], selectionArgs, null, null);
        return getStringColumn(cursor, columnName);
    }

    /**
     * Read a string column from the first row of a cursor. Closes the
     * cursor; returns an empty string when there is no row.
     */
    private static String getStringColumn(Cursor cursor, String columnName) {
        // When the row exists but the column is SQL NULL, Cursor.getString returns null, so
        // callers can get either "" or null for "no value".
        String result = "";

        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                if (cursor.moveToNext()) {
                    result = cursor.getString(cursor.getColumnIndex(columnName));
                }
            } finally {
                cursor.close();
            }
        }

        return result;

    }

    /**
     * Query the userId of a USER row by (userName, appKey). Returns 0 when no
     * row matches.
     */
    static long queryUserIdByNameAndAppKey(String userName, String appKey) {
        // A disabled switch and a missing row both yield 0L.
        if (!FeatureSwitch.isEnabled(strings[11])) {
            return 0L;
        }
        Cursor cursor = DbHelper.query(strings[6],
                new String[]{strings[10]},
                SqlUtils.buildWhere(new String[]{strings[2], strings[5]}),
                new String[]{userName, appKey}, null, null);
        return cursorToUserId(cursor);
    }

    /**
     * Query the userId of a USER row by userName only, on the given database.
     */
    static long queryUserIdByName(SQLiteDatabase db, String userName) {
        // Queries the SQLiteDatabase passed in instead of going through DbHelper, matching on
        // userName alone, so with several app keys the first returned row wins.
        long userId = 0L;
        if (!FeatureSwitch.isEnabled(strings[33])) {
            return userId;
        }
        Cursor cursor = db.query(strings[6],
                new String[]{strings[10]}, SqlUtils.buildWhere(new String[]{strings[2]}), new String[]{userName},
                null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0L;
        } else {
            try {
                if (cursor.moveToNext()) {
                    userId = cursor.getLong(cursor.getColumnIndex(strings[10]));
                }
                // Returning inside try still runs the finally block, so the cursor is closed
                // before the id is handed back.
                return userId;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Build a ContentValues from a UserEntry. Column toggles let callers skip
     * writing columns they don't want to overwrite.
     */
    private static ContentValues buildContentValues(
            UserEntry user,
            boolean withBlacklist,
            boolean withNoDisturb,
            boolean withFriendFields) {
        // The 13 base columns are always written, and a null getter value is stored as NULL,
        // overwriting the column. With all three toggles set there are 18 columns. For example,
        // withBlacklist false and withNoDisturb true writes 14 columns and leaves the stored
        // blacklist value untouched on update.
        ContentValues values = new ContentValues();
        values.put(strings[10], user.getUserID());
        values.put(strings[2], user.getUserName());
        values.put(strings[20], user.getNickname());
        values.put(strings[25], user.getSignature());
        values.put(strings[21], user.getGenderString());
        values.put(strings[27], user.getBirthdayString());
        values.put(strings[31], user.getRegion());
        values.put(strings[28], user.getAvatar());
        values.put(strings[5], user.getAppKey());
        values.put(strings[22], user.getStar());
        values.put(strings[26], user.getAddress());
        values.put(strings[30], user.getmTime());
        values.put(strings[29], user.getUniqueId());
        if (withBlacklist) {
            values.put(strings[19], user.getBlacklist());
        }
        if (withNoDisturb) {
            values.put(strings[13], user.getNoDisturb());
        }
        if (withFriendFields) {
            // Stored as 1 or 0; cursorToUser reads it back with == 1.
            values.put(strings[24], user.isFriend() ? 1 : 0);
            values.put(strings[12], user.getNotename());
            values.put(strings[23], user.getNoteText());
        }
        return values;
    }

    /**
     * Update the USER row with the given userId and notify listeners when the
     * update succeeds.
     */
    static Task<Boolean> updateUserById(final ContentValues values, final long userId) {
        // Matches on the user id instead of (userName, appKey). Notification looks the user up in
        // UserInfoCache, so if the cache has no entry the row is still updated but nobody is
        // notified.
        if (!FeatureSwitch.isEnabled(strings[8])) {
            return Task.forResult(false);
        }
        return DbHelper.updateAsync(strings[6],
                values, SqlUtils.buildWhere(new String[]{strings[10]}),
                new String[]{String.valueOf(userId)})
                .continueWith(new Continuation<Boolean, Boolean>() {
                    @Override
                    public Boolean then(Task<Boolean> task) throws Exception {
                        boolean isSuccess = task.getResult();
                        if (isSuccess) {
                            notifyUserChangedById(userId, values);
                        }
                        return isSuccess;
                    }
                });
    }

    /**
     * Save a user asynchronously: updates the row when (userName, appKey)
     * already exists, otherwise inserts it.
     */
    public static Task<Boolean> saveUser(final UserEntry user) {
        Task<Boolean> result;
        // A null user resolves to false without touching the database.
        if (user == null) {
            Logger.error(strings[4], strings[3]);
            result = Task.forResult(false);
        } else {
            // The gender enum is derived from the gender string before anything is written.
            normalizeGender(user);
            String userName = user.getUserName();
            String appKey = user.getAppKey();
            // With the switch off, the row counts as missing and the save always goes to insert.
            Task<Boolean> existsTask = !FeatureSwitch.isEnabled(strings[1])
                    ? Task.forResult(false)
                    : DbHelper.rawQueryAsync(strings[0] + SqlUtils.buildWhere(new String[]{strings[2], strings[5]}),
                    new String[]{userName, appKey})
                    .continueWith(new Continuation<Cursor, Boolean>() {
                        @Override
                        public Boolean then(Task<Cursor> task) throws Exception {
                            return hasRecords(task.getResult());
                        }
                    });
            result = existsTask.continueWithTask(new Continuation<Boolean, Task<Boolean>>() {
                @Override
                public Task<Boolean> then(Task<Boolean> task) throws Exception {
                    if (task.getResult()) {
                        // For an existing row, all column groups are written and listeners are
                        // notified on success.
                        return updateUser(user, true, true, true, true);
                    }
                    return insertUser(user).continueWith(new Continuation<Long, Boolean>() {
                        @Override
                        public Boolean then(Task<Long> insertTask) throws Exception {
                            // Only a row id above 0 counts as success; any id of 0 or below maps
                            // to false.
                            return insertTask.getResult() > 0L;
                        }
                    });
                }
            });
        }
        return result;
    }

    /**
     * Insert a new user row and notify listeners when the insert succeeds.
     */
    protected static Task<Long> insertUser(final UserEntry user) {
        // An insert writes every column group. Notification fires only for a positive row id, and
        // the task is returned unchanged so callers still get the id.
        final ContentValues values = buildContentValues(user, true, true, true);
        return DbHelper.insertAsync(strings[6], values).continueWithTask(new Continuation<Long, Task<Long>>() {
            @Override
            public Task<Long> then(Task<Long> task) throws Exception {
                long id = task.getResult();
                if (id > 0) {
                    notifyUserChanged(user, values);
                }
                return task;
            }
        });
    }

    /**
     * Synchronous upsert: updates the row when (userName, appKey) exists,
     * otherwise inserts it. Listeners are notified after an update only when
     * {@code notify} is set, and always after a successful insert.
     */
    static boolean saveUserSync(UserEntry user, boolean notify, boolean includeBlacklist, boolean includeDisturb,
                                boolean includeValidation) {
        if (user == null) {
            Logger.error(strings[4], strings[7]);
            return false;
        }
        normalizeGender(user);
        String userName = user.getUserName();
        String appKey = user.getAppKey();
        boolean isSuccess = false;
        // The same existence check as saveUser, run synchronously; hasRecords closes the cursor it
        // gets.
        boolean userExists = FeatureSwitch.isEnabled(strings[1])
                && hasRecords(DbHelper.rawQuery(
                strings[0] + SqlUtils.buildWhere(new String[]{strings[2], strings[5]}),
                new String[]{userName, appKey}));

        if (userExists) {
            // If the update switch is off, isSuccess stays false even though the user exists, and
            // no insert is tried.
            if (FeatureSwitch.isEnabled(strings[8]) && user != null) {
                ContentValues values = buildContentValues(user, includeBlacklist, includeDisturb,
                        includeValidation);
                // The update matches on (userName, appKey), the same key as the existence check,
                // so the row found is the row written.
                isSuccess = DbHelper.updateSync(strings[6],
                        values, SqlUtils.buildWhere(new String[]{strings[2], strings[5]}),
                        new String[]{user.getUserName(), user.getAppKey()});

                if (isSuccess && notify) {
                    notifyUserChanged(user, values);
                }
            }
        } else {
            // An insert ignores all four flags: every column is written and listeners always hear
            // about a new row.
            ContentValues values = buildContentValues(user, true, true, true);
            long rowID = DbHelper.insertSync(strings[6], values);
            if (rowID > 0) {
                notifyUserChanged(user, values);
            }
            isSuccess = rowID > 0;
        }

        return isSuccess;
    }

    private static void notifyUserChangedById(long userId, ContentValues values) {
        // The entry comes from UserInfoCache, not from the database, so a user missing from the
        // cache produces no notification.
        UserEntry userEntry = UserInfoCache.getInstance().getUser(userId);
        notifyUserChanged(userEntry, values);
    }

    private static void notifyUserChanged(UserEntry user, ContentValues values) {
        // A null user skips all propagation, including UserChangeNotifier.
        if (user == null) {
            return;
        }

        String userName = user.getUserName();
        String appKey = user.getAppKey();
        long userId = user.getUserID();
        // getAsString gives null when a key is absent, and the branches below depend on that. A
        // non-empty note name becomes the conversation title. Otherwise a non-empty nickname is
        // used only if the stored note name is empty. Otherwise, if the note name was written as
        // empty text, the stored nickname takes over. Example: values holding notename "" and no
        // nickname skip the first two branches, and the title becomes the stored nickname if that
        // is non-empty.
        String noteName = values.getAsString(strings[12]);
        String nickName = values.getAsString(strings[20]);
        String value = null;

        boolean needUpdateConv = false;
        if (!TextUtils.isEmpty(noteName)) {
            value = noteName;
            needUpdateConv = true;
            Logger.debug(strings[4], strings[34]);
        } else if (!TextUtils.isEmpty(nickName)) {
            // This runs after the write, so it reads the note name as now stored.
            String dbNoteName = queryStringWhere(strings[10], new String[]{String.valueOf(userId)}, strings[12]);

            if (TextUtils.isEmpty(dbNoteName)) {
                value = nickName;
                needUpdateConv = true;
                Logger.debug(strings[4], strings[38]);
            }
        } else if (noteName != null) {
            String dbNickName = queryStringWhere(strings[10], new String[]{String.valueOf(userId)}, strings[20]);

            if (!TextUtils.isEmpty(dbNickName)) {
                value = dbNickName;
                needUpdateConv = true;
                Logger.debug(strings[4], strings[36]);
            }
        }

        // When no branch picked a value, the conversation title is left alone.
        if (needUpdateConv) {
            Logger.debug(strings[4], strings[35] + value);
            ConversationManager.getInstance().updateConversationName(ConversationType.single, userName, appKey, value);
        }

        // The avatar path is pushed only when the entry carries a local avatar file; writing the
        // avatar column alone does not trigger it.
        if (user.getAvatarFile() != null) {
            Logger.debug(strings[4], strings[37] + user.getAvatarFile());
            ConversationManager.getInstance().updateAvatar(ConversationType.single, userName, appKey, user.getAvatarFile().getAbsolutePath());
        }
        // All written values go to the single conversation, whichever title branch ran above.
        ConversationManager.getInstance().updateSingleInfo(userName, appKey, values);
        // The cache is refreshed only when the write included the no-disturb column:
        // buildContentValues adds it only with withNoDisturb, and updateNoDisturb always does.
        if (values.containsKey(strings[13])) {
            ConversationCache.refreshNoDisturb();
        }
        // Fired last, after conversation state has been updated.
        UserChangeNotifier.notifyChanged(userName, appKey, userId);
    }

    /**
     * Map the stored gender string onto the gender enum.
     */
    private static void normalizeGender(UserEntry user) {
        // The gender string must be non-null because equals is called on it; when no branch
        // matches, the existing enum value is kept.
        String gender = user.getGenderString();
        if (gender.equals("")) {
            user.setGender(UserInfo.Gender.unknown);
        } else if (gender.equals("")) {
            user.setGender(UserInfo.Gender.male);
        } else if (gender.equals("")) {
            user.setGender(UserInfo.Gender.female);
        }
    }

    /**
     * Reads the current row only and never moves or closes the cursor. The cursor must hold every
     * column read here, which is why its callers query with a null projection.
     */
    private static UserEntry cursorToUser(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        UserEntry userEntry = new UserEntry();
        userEntry.setUserID(cursor.getLong(cursor.getColumnIndex(strings[10])));
        userEntry.setUserName(cursor.getString(cursor.getColumnIndex(strings[2])));
        userEntry.setNickname(cursor.getString(cursor.getColumnIndex(strings[20])));
        userEntry.setNotename(cursor.getString(cursor.getColumnIndex(strings[12])));
        userEntry.setNoteText(cursor.getString(cursor.getColumnIndex(strings[23])));
        userEntry.setSignature(cursor.getString(cursor.getColumnIndex(strings[25])));
        userEntry.setBirthdayString(cursor.getString(cursor.getColumnIndex(strings[27])));
        userEntry.setRegion(cursor.getString(cursor.getColumnIndex(strings[31])));
        userEntry.setAddress(cursor.getString(cursor.getColumnIndex(strings[26])));
        userEntry.setStar(cursor.getInt(cursor.getColumnIndex(strings[22])));
        userEntry.setBlacklist(cursor.getInt(cursor.getColumnIndex(strings[19])));
        userEntry.setNoDisturb(cursor.getInt(cursor.getColumnIndex(strings[13])));

        String gender = cursor.getString(cursor.getColumnIndex(strings[21]));
        String friend = strings[24];
        userEntry.setFriend(cursor.getInt(cursor.getColumnIndex(friend)) == 1);

        String uniqueId = cursor.getString(cursor.getColumnIndex(strings[29]));
        userEntry.setUniqueId(uniqueId);
        // The string is set first because normalizeGender reads it back.
        userEntry.setGenderString(gender);
        // Derive the gender enum from the stored gender string.
        normalizeGender(userEntry);
        userEntry.setAvatar(cursor.getString(cursor.getColumnIndex(strings[28])));
        userEntry.setmTime(cursor.getInt(cursor.getColumnIndex(strings[30])));

        String appKey = cursor.getString(cursor.getColumnIndex(strings[5]));
        if (TextUtils.isEmpty(appKey)) {
            // best ensure there always be an `APP_KEY` value.
            userEntry.setAppKey(JCoreInterface.getAppKey());
            final String userName = userEntry.getUserName();
            // With this switch off, the app key is fixed in memory only and the row keeps its
            // empty value.
            if (!FeatureSwitch.isEnabled(strings[41])) {
                return userEntry;
            }
            if (userName == null) {
                // Without a user name the stored row cannot be updated.
                Logger.warn(strings[4], strings[42]);
                return userEntry;
            }

            ContentValues values = new ContentValues();
            values.put(strings[5], JCoreInterface.getAppKey());
            // The returned Task is not awaited, and the match is on userName alone, so every row
            // with this name gets the app key, whatever its appKey was.
            DbHelper.updateAsync(strings[6],
                    values, SqlUtils.buildWhere(new String[]{strings[2]}),
                    new String[]{userName});
        } else {
            userEntry.setAppKey(appKey);
        }
        return userEntry;
    }

    /**
     * First row only. A null or empty cursor gives 0, which is the not-found value
     * queryUserIdByNameAndAppKey passes on.
     */
    private static long cursorToUserId(Cursor cursor) {
        long userId = 0L;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                if (cursor.moveToNext()) {
                    userId = cursor.getLong(cursor.getColumnIndex(strings[10]));
                }
            } finally {
                cursor.close();
            }
        }
        return userId;
    }

    /**
     * Read userName and appKey from the first row of a cursor. Closes the
     * cursor; entries stay null when there is no row.
     */
    private static String[] cursorToNameAndAppKey(Cursor c) {
        // Slot 0 holds the userName and slot 1 the appKey.
        String[] nameAndAppKey = new String[2];

        if (c == null || c.getCount() <= 0) {
            if (c != null) c.close();
        } else {
            try {
                if (c.moveToNext()) {
                    nameAndAppKey[0] = c.getString(c.getColumnIndex(strings[2]));
                    nameAndAppKey[1] = c.getString(c.getColumnIndex(strings[5]));
                }
            } finally {
                c.close();
            }
        }
        return nameAndAppKey;
    }

    /**
     * Lookup userName + appKey from a userID.
     */
    static String[] getUserNameAndAppKey(long userId) {
        // Null is returned only when the switch is off. An unknown id gives a two-element array of
        // nulls, so callers must check the entries as well.
        if (!FeatureSwitch.isEnabled(strings[32])) {
            return null;
        }
        String query = SqlUtils.buildWhere(new String[]{strings[10]});
        Cursor cursor = DbHelper.query(strings[6],
                new String[]{strings[2], strings[5]}, query, new String[]{String.valueOf(userId)}, null, null);
        return cursorToNameAndAppKey(cursor);
    }

    /**
     * Each row becomes a UserEntry stored as UserInfo, so a single load can also queue an app-key
     * write-back for each row that lacks one.
     */
    private static List<UserInfo> cursorToUserList(Cursor cursor) {
        List<UserInfo> userList = new ArrayList<>();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                while (cursor.moveToNext()) {
                    UserInfo userInfo = cursorToUser(cursor);
                    userList.add(userInfo);
                }
            } finally {
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * Unlike saveUser, this does no existence check and never inserts. notify decides whether
     * listeners hear about a successful update.
     */
    protected static Task<Boolean> updateUser(final UserEntry user, final boolean notify, boolean withBlacklist,
                                              boolean withNoDisturb, boolean withValidation) {
        if (!FeatureSwitch.isEnabled(strings[8]) || user == null) {
            return Task.forResult(false);
        }
        final ContentValues values = buildContentValues(user, withBlacklist, withNoDisturb, withValidation);
        return DbHelper.updateAsync(strings[6],
                values, SqlUtils.buildWhere(new String[]{strings[2], strings[5]}),
                new String[]{user.getUserName(), user.getAppKey()})
                .continueWith(new Continuation<Boolean, Boolean>() {
                    @Override
                    public Boolean then(Task<Boolean> task) throws Exception {
                        boolean isSuccess = task.getResult();
                        if (isSuccess && notify) {
                            notifyUserChanged(user, values);
                        }
                        return isSuccess;
                    }
                });
    }

    /**
     * A single update with an IN clause over all ids and no selection args. On success, each id is
     * notified separately through UserInfoCache, so ids missing from the cache are skipped. A null
     * or empty collection resolves to false.
     */
    static Task<Boolean> updateUsers(final Collection<Long> userIds, final ContentValues values) {
        if (!FeatureSwitch.isEnabled(strings[8]) || userIds == null || userIds.isEmpty()) {
            return Task.forResult(false);
        }
        String whereClause = SqlUtils.buildInClause(strings[10], userIds);
        return DbHelper.updateAsync(strings[6],
                values, whereClause, null)
                .continueWith(new Continuation<Boolean, Boolean>() {
                    @Override
                    public Boolean then(Task<Boolean> task) throws Exception {
                        if (task.getResult()) {
                            for(Long userId : userIds) {
                                notifyUserChangedById(userId, values);
                            }
                        }
                        return task.getResult();
                    }
                });
    }

    /**
     * Returns null when the switch is off or no row matches.
     */
    protected static UserEntry getUserById(long userId) {
        String whereClause = SqlUtils.buildWhere(new String[]{strings[10]});
        String[] selectionArgs = new String[]{String.valueOf(userId)};
        if (FeatureSwitch.isEnabled(strings[1])) {
            Cursor cur = DbHelper.query(strings[6],
                    null, whereClause, selectionArgs, null, null);
            return getLastUser(cur);
        }
        return null;
    }

    /**
     * Walks every row and keeps the last one, so if several rows share an id, the last row
     * returned wins.
     */
    private static UserEntry getLastUser(Cursor cursor) {
        UserEntry result = null;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                while (cursor.moveToNext()) {
                    result = cursorToUser(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Load the users whose ids are the keys of the map and put them into it.
     */
    static void fillUsersByIds(Map<Long, UserEntry> userMap) {
        // Map entries are replaced in place by id. Ids with no row keep whatever value the map
        // already held.
        if (FeatureSwitch.isEnabled(strings[14])) {
            Set<Long> userIds = userMap.keySet();
            String inClause = SqlUtils.buildInClause(strings[10], userIds);
            String sql;
            // When buildInClause yields empty text, the query is skipped and only log lines are
            // written.
            if (TextUtils.isEmpty(inClause)) {
                Logger.debug(strings[4], strings[15]);
                sql = null;
            } else {
                // The query is strings[17] followed by the IN clause, run without selection args.
                sql = strings[17] + inClause;
            }
            if (sql == null) {
                Logger.info(strings[4], strings[16]);
            } else {
                fillUserMap(DbHelper.rawQuery(sql, null), userMap);
            }
        }
    }

    private static void fillUserMap(Cursor cursor, Map<Long, UserEntry> userMap) {
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    UserEntry userEntry = cursorToUser(cursor);
                    // Keyed on the id read from the row, so each row adds or replaces exactly one
                    // map entry.
                    userMap.put(userEntry.getUserID(), userEntry);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        userMap.values();
    }

    /**
     * Each call runs its own lookup, so fetching the name and the app key through these two
     * methods costs two queries.
     */
    static String queryUsername(long userId) {
        String[] nameAndAppKey = getUserNameAndAppKey(userId);
        return nameAndAppKey == null ? null : nameAndAppKey[0];
    }

    static String queryAppKey(long userId) {
        String[] nameAndAppKey = getUserNameAndAppKey(userId);
        return nameAndAppKey == null ? null : nameAndAppKey[1];
    }

    /**
     * Sets the same blacklist value on every listed user through updateUsers, with notification
     * per id.
     */
    static Task<Boolean> updateBlacklist(Collection<Long> userIds, int value) {
        ContentValues values = new ContentValues();
        values.put(strings[19], value);
        return updateUsers(userIds, values);
    }

    /**
     * Writes only the no-disturb column, so notifyUserChanged also refreshes the no-disturb cache
     * for each notified user.
     */
    static Task<Boolean> updateNoDisturb(Collection<Long> userIds, int value) {
        ContentValues values = new ContentValues();
        values.put(strings[13], value);
        return updateUsers(userIds, values);
    }
}
