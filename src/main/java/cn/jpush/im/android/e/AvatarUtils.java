package cn.jpush.im.android.e;

import cn.jpush.im.android.SdkContext;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.conversation.ConversationManager;

import java.io.File;

/** Where avatars are kept: one file per media id under the app's files. */
public final class AvatarUtils {

    public static File getAvatarDir() {
        // null until the SDK has an app Context; callers must check for it.
        return SdkContext.appContext == null ? null : new File(SdkContext.appContext.getFilesDir(), "avatar");
    }

    public static String getAvatarPath(String mediaId) {
        File dir = getAvatarDir();
        if (SqlUtils.isEmpty(mediaId) || dir == null) {
            return null;
        }
        // Slashes become underscores so a media id is one file name inside the directory: a/b.png
        // gives avatar/a_b.png.
        return new File(dir, mediaId.replace('/', '_')).getPath();
    }

    /** Drops a conversation's reference to its avatar file. */
    public static void removeAvatar(ConversationType type, String targetId, String appKey) {
        // Only the conversation's reference is cleared; the file on disk is left.
        ConversationManager.getInstance().updateAvatar(type, targetId, appKey, null);
    }
}
