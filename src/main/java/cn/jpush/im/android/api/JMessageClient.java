package cn.jpush.im.android.api;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ConversationCache;
import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.chatroom.ChatMessage;
import cn.jpush.im.android.chatroom.LocalConversation;
import cn.jpush.im.android.conversation.ConversationManager;
import cn.jpush.im.android.conversation.UserInfoCache;
import cn.jpush.im.android.tasks.GetBlackListTask;
import cn.jpush.im.android.tasks.GetBlockedGroupsTask;
import cn.jpush.im.android.tasks.GetNoDisturbListTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.List;

/** The SDK's entry point for the app. */
public final class JMessageClient {

    /** The conversation with the user, when there is one. */
    public static Conversation getSingleUserConversation(String username, String appKey) {
        return ConversationManager.getInstance().findSingleConversation(username, appKey);
    }

    public static boolean deleteGroupConversation(long groupId) {
        return ConversationManager.getInstance().deleteConversation(ConversationType.group, String.valueOf(groupId), "");
    }

    public static void getNoDisturblist(BasicCallback callback) {
        new GetNoDisturbListTask(callback, false).execute();
    }

    public static void getBlacklist(BasicCallback callback) {
        new GetBlackListTask(callback, false).execute();
    }

    public static void getBlockedGroupsList(BasicCallback callback) {
        new GetBlockedGroupsTask(callback, false).execute();
    }

    /** Fetches a user of this app from the server. */
    public static void getUserInfo(String username, GetUserInfoCallback callback) {
        new GetUserInfoTask(username, JCoreInterface.getAppKey(), callback, true, false, false).execute();
    }

    /** The conversations, latest first. */
    public static List<Conversation> getConversationList() {
        return new ArrayList<Conversation>(ConversationManager.getInstance().getConversations(true, null));
    }

    public static int getAllUnReadMsgCount() {
        ConversationCache.refresh();
        return ConversationCache.getUnreadCount();
    }

    public static boolean deleteSingleConversation(String username) {
        return ConversationManager.getInstance().deleteSingleConversation(username, JCoreInterface.getAppKey());
    }

    /** A text message to the user, stored in the conversation with them (made when there is none). */
    public static Message createSingleTextMessage(String username, String text) {
        LocalConversation conversation = ConversationManager.getInstance().createSingleConversation(username, JCoreInterface.getAppKey());
        return conversation == null ? null : conversation.createSendMessage(new TextContent(text));
    }

    public static void sendMessage(Message message) {
        ConversationManager.getInstance().findConversation(message.getTargetType(),
                ((ChatMessage) message).getTargetID(), ((ChatMessage) message).getTargetAppKey()).sendMessage(message, null);
    }

    public static UserInfo getMyInfo() {
        return UserInfoCache.getUser(SessionManager.getMyUid());
    }

    /** Ends the session and drops the cached conversations. */
    public static void logout() {
        SessionManager.logout();
        ConversationManager.getInstance().clearConversations();
    }
}
