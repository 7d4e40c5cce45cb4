/*
 * Writes a list of users one at a time through UserDao.saveUserSync as the body of a
 * DbHelper.Transaction. Every call gets the same notify flag and column-inclusion flags, which are
 * fixed when the object is built. execInTransaction logs before and after the loop and always
 * returns null.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.chatroom.UserEntry;
import cn.jpush.im.android.e.Logger;

import java.util.List;

/**
 * Transaction that saves each user of a list synchronously via
 * {@link UserDao#saveUserSync}.
 */
final class UserBatchTransaction implements DbHelper.Transaction {
    /**
     * Log tag and messages, built once when the class loads; execInTransaction reads entries 1, 2
     * and 0 of this table.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    final List<UserEntry> users;
    final boolean notify;
    final boolean includeBlacklist;
    final boolean includeNoDisturb;
    final boolean includeValidation;

    UserBatchTransaction(List<UserEntry> users, boolean notify, boolean includeBlacklist, boolean includeNoDisturb, boolean includeValidation) {
        this.users = users;
        this.notify = notify;
        this.includeBlacklist = includeBlacklist;
        this.includeNoDisturb = includeNoDisturb;
        this.includeValidation = includeValidation;
    }

    /**
     * Reverses the XOR masking applied to the string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles through five values by position modulo 5, so characters 0 and 5
            // share a mask, and XOR-ing with the same mask again gives back the input.
            switch (i % 5) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 90;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
        }
        // Interning lets equal decoded entries share one String instance.
        return new String(chars).intern();
    }

    @Override
    public Object execInTransaction() {
        Logger.debug(strings[1], strings[2]);
        // users must be non-null. The boolean from each saveUserSync call is dropped, so one
        // failed save does not stop the rest or change the returned value.
        for (UserEntry info : users) {
            UserDao.saveUserSync(info, notify, includeBlacklist, includeNoDisturb, includeValidation);
        }
        Logger.debug(strings[1], strings[0]);
        return null;
    }
}
