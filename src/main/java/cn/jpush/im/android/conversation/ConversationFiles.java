package cn.jpush.im.android.conversation;

import java.io.File;

/** Files kept for a conversation. */
public final class ConversationFiles {

    /** Deletes the file, or the directory with all it holds. */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles gives null for a plain file or an unreadable directory; then only the path
        // itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child that cannot be deleted is not reported here; the directory's own delete
                // below then returns false.
                delete(child);
            }
        }
        return file.delete();
    }
}
