/*
 * Chooses a group sync strategy per batch and forwards both phases to it. applyUpdates reads a
 * scene code from the signature, or else from the first event. It creates a full delegate for 200
 * or an incremental one for 201 and has it apply the events. executeSync hands the callback to
 * that same stored delegate, so the two must be called in that order.
 */
package cn.jpush.im.android.helpers.group;

import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.helpers.group.delegates.GroupSyncDelegate;
import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

public class GroupSyncDispatcher extends BaseGroupHandler {

    // 类加载时解码的字符串
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
            decoded[index] = decode(encoded[index]);
        STRINGS = decoded;
    }

    private static final String TAG = GroupSyncDispatcher.class.getSimpleName();
    /**
     * Holds the delegate from the latest recognized scene; an unrecognized scene does not reset
     * it.
     */
    private GroupSyncDelegate delegate = null;

    // 按位置循环使用固定的异或值还原字符
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    /**
     * Accepts only scene codes 200 and 201, the two that applyUpdates maps to a delegate.
     */
    static boolean isSupportedType(int sceneId) {
        return sceneId >= 200 && sceneId <= 201;
    }

    @Override
    protected final void applyUpdates(String fullSyncSig, List<ContactProtocolEvent> protocols, int pageSize, boolean local) {
        // scene stays 0 when there is neither a signature nor an event, or when the signature
        // number does not parse; 0 falls to the warning branch.
        int scene = 0;
        try {
            if (fullSyncSig != null)
                scene = Integer.parseInt(fullSyncSig.split("")[1]);
            else if (protocols != null && !protocols.isEmpty())
                scene = (int)protocols.get(0).getSceneId();
        } catch (NumberFormatException ne) {
            Logger.error(TAG, STRINGS[0]);
        }

        switch (scene) {
            case 200:
                delegate = new cn.jpush.im.android.helpers.group.delegates.FullGroupSyncDelegate(protocols);
                break;
            case 201:
                delegate = new cn.jpush.im.android.helpers.group.delegates.IncrementalGroupSyncDelegate(protocols);
                break;
            default:
                Logger.warn(TAG, STRINGS[1] + scene);
                break;
        }

        if (delegate != null)
            delegate.applyUpdates();
    }

    @Override
    protected final void executeSync(List<ContactProtocolEvent> protocols, boolean local, BasicCallback callback) {
        // If no delegate has been created yet, the callback is not invoked here.
        if (delegate != null)
            delegate.executeSync(callback);
    }

}
