/*
 * Adapts the JMessage SDK to the app's IM interface, for one-to-one chats whose target id is a
 * user's uid. Most methods forward directly to JMessageClient or to a Conversation or Message.
 * getUids joins every conversation's target with commas, and getContent and getLastMsg reduce
 * messages to plain text.
 */
package com.welrara.phonelive.im;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

/**
 * 极光IM: 会话是和某个用户(用户名即 uid)的单聊
 */
public class JIM implements IM<Conversation, Message> {

    @Override
    public String getUids() {
        StringBuilder sb = new StringBuilder();
        // A comma goes before every id but the first, so targets 101 and 205 give "101,205".
        for (Conversation conversation : getAllConversations()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(conversation.getTargetId());
        }
        return sb.toString();
    }

    @Override
    public List<Conversation> getAllConversations() {
        return JMessageClient.getConversationList();
    }

    @Override
    public int getAllUnReadCount() {
        return JMessageClient.getAllUnReadMsgCount();
    }

    @Override
    public int getUnReadCount(Conversation conversation) {
        return conversation.getUnReadMsgCnt();
    }

    @Override
    public Conversation getConversation(String uid) {
        return JMessageClient.getSingleUserConversation(uid, null);
    }

    @Override
    public Message getLatestMessage(Conversation conversation) {
        return conversation.getLatestMessage();
    }

    @Override
    public List<Message> loadHistoryMessage(Conversation conversation, int loadCount) {
        // Offset 0 with loadCount gives up to loadCount messages counted back from the newest.
        return conversation.getMessagesFromNewest(0, loadCount);
    }

    @Override
    public String getFrom(Message message) {
        return message.getFromID();
    }

    @Override
    public String getContent(Message message) {
        // Any non-text content, such as an image, yields an empty string instead of a description.
        return message.getContent() instanceof TextContent ? ((TextContent) message.getContent()).getText() : "";
    }

    @Override
    public void markAllMessagesAsRead(Conversation conversation) {
        // Clears only the unread counter; the messages stay stored.
        conversation.resetUnreadCount();
    }

    @Override
    public Message sendMessage(String uid, String content) {
        Message message = JMessageClient.createSingleTextMessage(uid, content);
        // Sending is asynchronous in the SDK, so the returned message may still be in flight.
        JMessageClient.sendMessage(message);
        return message;
    }

    @Override
    public void deleteConversation(String uid) {
        JMessageClient.deleteSingleConversation(uid);
    }

    @Override
    public List<Message> getAllMessages(Conversation conversation) {
        return conversation.getAllMessage();
    }

    @Override
    public long getMessageTime(Message message) {
        return message.getCreateTime();
    }

    @Override
    public String getLastMsg(Conversation conversation) {
        Message message = conversation.getLatestMessage();
        // A conversation with no messages gives an empty string rather than null.
        return message == null ? "" : getContent(message);
    }
}
