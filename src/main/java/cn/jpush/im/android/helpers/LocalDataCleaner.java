package cn.jpush.im.android.helpers;

import cn.jpush.im.android.conversation.ConversationFiles;
import cn.jpush.im.android.conversation.ConversationManager;
import cn.jpush.im.android.conversation.DbHelper;
import cn.jpush.im.android.e.AvatarUtils;

import java.io.File;

/** Wipes what the SDK keeps of the account: the cached conversations, the database and the avatars. */
public final class LocalDataCleaner {

    public static void clearAll() {
        ConversationManager.getInstance().clearConversations();
        // The next database access creates a new, empty database.
        DbHelper.deleteDatabase();
        // null without an app Context; then the avatar files are left in place.
        File avatars = AvatarUtils.getAvatarDir();
        if (avatars != null) {
            ConversationFiles.deleteFile(avatars.getPath());
        }
    }
}
