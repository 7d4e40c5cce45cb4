package cn.jpush.im.android.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ConversationCache;
import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.android.conversation.ConversationManager;
import cn.jpush.im.android.conversation.DbHelper;
import cn.jpush.im.android.conversation.GroupDao;
import cn.jpush.im.android.conversation.UserInfoCache;
import cn.jpush.im.android.conversation.sql.ConversationSql;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.protocol.receipt.ReceiptProtos.MessageReceipt;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.tasks.ServerRequest;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A single or group conversation. Its messages are kept in its own table (named by the
 * conversation key); the cached state is the target, unread count, latest message and the
 * server ids already received.
 */
public class LocalConversation extends Conversation {
    private static final String TAG = "LocalConversation";

    protected ConversationType type;
    protected String targetId;
    protected String targetAppKey;
    protected String title;
    protected long lastMsgDate;
    protected Object targetInfo;
    private String conversationId;
    private String dbName;
    private String conversationKey;
    private String extra;
    private String avatarPath;
    private int unReadMsgCnt;
    private long lastReadServerMsgId;
    private Message latestMessage;
    private ContentType latestType;
    private String latestText;
    private final Map<Long, Long> receivedMsgIds = new ConcurrentHashMap<>();

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    public ConversationType getType() {
        return type;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    public long getLastMsgDate() {
        return lastMsgDate;
    }

    public String getId() {
        return conversationId;
    }

    public String getDbName() {
        return dbName;
    }

    public String getExtra() {
        return extra;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public long getLastReadServerMsgId() {
        return lastReadServerMsgId;
    }

    public File getAvatarFile() {
        return avatarPath == null ? null : new File(avatarPath);
    }

    public void setType(ConversationType value) {
        type = value;
    }

    public void setTargetId(String value) {
        targetId = value;
    }

    public void setTargetAppKey(String value) {
        targetAppKey = value;
    }

    public void setConversationId(String value) {
        conversationId = value;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setConversationName(String value) {
        title = value;
    }

    public void setLastMsgDate(long value) {
        lastMsgDate = value;
    }

    public void setUnReadMsgCnt(int value) {
        unReadMsgCnt = value;
    }

    public void setLastReadServerMsgId(long value) {
        lastReadServerMsgId = value;
    }

    public void setLatestMessage(Message value) {
        latestMessage = value;
    }

    public void setLatestType(ContentType value) {
        latestType = value;
    }

    public void setLatestText(String value) {
        latestText = value;
    }

    public void setExtra(String value) {
        extra = value;
    }

    public void setAvatarPath(String value) {
        avatarPath = value;
    }

    public void setDbName(String value) {
        dbName = value;
    }

    public void setConversationKey(String value) {
        conversationKey = value;
    }

    /** The user (single) or group this conversation is with. */
    public Object getTargetInfo() {
        if (targetInfo == null) {
            if (type == ConversationType.single) {
                targetInfo = UserInfoCache.getUserByName(targetId, targetAppKey);
            } else if (type == ConversationType.group) {
                targetInfo = GroupDao.getGroupInfo(Long.parseLong(targetId));
            }
        }
        return targetInfo;
    }

    protected String resolveTargetName() {
        Object info = getTargetInfo();
        if (info instanceof UserEntry) {
            return ((UserEntry) info).getDisplayName(true);
        }
        if (info instanceof GroupInfo && !TextUtils.isEmpty(((GroupInfo) info).getGroupName())) {
            return ((GroupInfo) info).getGroupName();
        }
        return title;
    }

    public boolean isNoDisturb() {
        Object info = type == ConversationType.chatroom ? null : getTargetInfo();
        if (info instanceof UserInfo) {
            return ((UserInfo) info).getNoDisturb() == 1;
        }
        return info instanceof GroupInfo && ((GroupInfo) info).getNoDisturb() == 1;
    }

    // ---- unread count

    public int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }

    /** Stores the unread count and moves the total by the difference. */
    public synchronized boolean setUnReadMessageCnt(int count) {
        int old = unReadMsgCnt;
        boolean stored = ConversationManager.getInstance().updateUnreadCount(type, targetId, targetAppKey, count, true);
        unReadMsgCnt = count;
        if (!isNoDisturb()) {
            ConversationCache.addUnreadCount(count - old);
        }
        return stored;
    }

    public synchronized boolean resetUnreadCount() {
        return setUnReadMessageCnt(0);
    }

    protected boolean addUnreadCount(int count) {
        return setUnReadMessageCnt(unReadMsgCnt + count);
    }

    /** Recounts the received messages after the last read server id. */
    public synchronized int refreshUnreadCount() {
        int count = 0;
        if (conversationKey != null) {
            Cursor c = DbHelper.query("SELECT COUNT(*) FROM " + ConversationSql.table(conversationKey) + " WHERE "
                    + ConversationSql.DIRECT + " = ? AND " + ConversationSql.SERVER_ID + " > ?",
                    new String[]{MessageDirect.receive.name(), String.valueOf(lastReadServerMsgId)});
            if (c != null) {
                try {
                    count = c.moveToFirst() ? c.getInt(0) : 0;
                } finally {
                    c.close();
                }
            }
        }
        int old = unReadMsgCnt;
        unReadMsgCnt = count;
        if (!isNoDisturb()) {
            ConversationCache.addUnreadCount(count - old);
        }
        return count;
    }

    // ---- messages

    public Message getLatestMessage() {
        if (latestMessage == null) {
            latestMessage = queryMessage(" ORDER BY " + ConversationSql.CREATE_TIME + " DESC LIMIT 1", null);
        }
        return latestMessage;
    }

    public Message getMessage(long serverMsgId) {
        Message latest = latestMessage;
        if (latest != null && latest.getServerMessageId() != null && latest.getServerMessageId() == serverMsgId) {
            return latest;
        }
        return queryMessage(" WHERE " + ConversationSql.SERVER_ID + " = ?", new String[]{String.valueOf(serverMsgId)});
    }

    @Override
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        return queryMessages(" ORDER BY " + ConversationSql.CREATE_TIME + " DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(limit), String.valueOf(offset)});
    }

    @Override
    public List<Message> getAllMessage() {
        return queryMessages(" ORDER BY " + ConversationSql.CREATE_TIME, null);
    }

    private List<Message> queryMessages(String clause, String[] args) {
        List<Message> messages = new ArrayList<>();
        Cursor c = conversationKey == null ? null : DbHelper.query("SELECT " + ConversationSql.ROW_ID + ", "
                + ConversationSql.JSON + " FROM " + ConversationSql.table(conversationKey) + clause, args);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    messages.add(ChatMessage.fromStoredJson(c.getString(1), c.getLong(0)));
                }
            } finally {
                c.close();
            }
        }
        return messages;
    }

    private ChatMessage queryMessage(String clause, String[] args) {
        if (conversationKey == null) {
            return null;
        }
        Cursor c = DbHelper.query("SELECT " + ConversationSql.ROW_ID + ", " + ConversationSql.JSON + " FROM "
                + ConversationSql.table(conversationKey) + clause, args);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? ChatMessage.fromStoredJson(c.getString(1), c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }

    private static ContentValues toRow(ChatMessage msg) {
        ContentValues row = new ContentValues();
        row.put(ConversationSql.SERVER_ID, msg.getServerMessageId());
        row.put(ConversationSql.CREATE_TIME, msg.getCreateTime());
        row.put(ConversationSql.DIRECT, msg.getDirect() == null ? null : msg.getDirect().name());
        row.put(ConversationSql.HAVE_READ, msg.getHaveRead());
        row.put(ConversationSql.JSON, msg.toStoredJson());
        return row;
    }

    /** Writes a changed message back to the table; false when it is not stored there. */
    private boolean persist(ChatMessage msg) {
        if (conversationKey == null || msg.getRowId() <= 0) {
            return false;
        }
        return DbHelper.update(ConversationSql.table(conversationKey), toRow(msg),
                ConversationSql.ROW_ID + " = ?", new String[]{String.valueOf(msg.getRowId())});
    }

    /** Stores the message and makes it the latest one when it is newer. */
    protected Message saveMessage(ChatMessage message) {
        if (conversationKey != null) {
            message.setRowId(DbHelper.insert(ConversationSql.table(conversationKey), toRow(message)));
        }
        if (message.getCreateTime() >= lastMsgDate) {
            ConversationManager.getInstance().setLastMessage(type, targetId, targetAppKey, message);
        }
        return message;
    }

    public ChatMessage addMessage(ChatMessage message, boolean countAsUnread) {
        saveMessage(message);
        if (countAsUnread) {
            addUnreadCount(1);
        }
        return message;
    }

    /** A message received in this conversation from a sender given by id, name and appKey; extras as a JSON object. */
    public Message createReceivedMessage(MessageContent content, String fromId, String fromName, String fromAppKey,
                                         long createTime, long serverMsgId, String extrasJson) {
        if (!TextUtils.isEmpty(extrasJson)) {
            Map<String, String> extras = JsonUtil.fromJson(extrasJson, new TypeToken<Map<String, String>>() {
            });
            if (extras != null) {
                content.setExtras(extras);
            }
        }
        ChatMessage msg = new ChatMessage();
        msg.setVersion(1);
        msg.setTargetType(type);
        msg.setTargetID(targetId);
        msg.setTargetAppKey(targetAppKey);
        msg.setTargetName(resolveTargetName());
        msg.setFrom(fromId, fromAppKey, fromName);
        msg.setContent(content);
        msg.setContentType(content.getContentType());
        msg.setRawContentType(content.getContentType().name());
        msg.setDirect(MessageDirect.receive);
        msg.setStatus(MessageStatus.receive_success);
        msg.setCreateTime(createTime);
        msg.setServerMessageId(serverMsgId);
        msg.setMessageSendingOptions(new MessageSendingOptions());
        return addMessage(msg, createTime > lastMsgDate);
    }

    /** A message from the signed-in user to this conversation's target, stored here until it is sent. */
    public Message createSendMessage(MessageContent content) {
        ChatMessage msg = new ChatMessage();
        msg.setVersion(1);
        msg.setTargetType(type);
        msg.setTargetID(targetId);
        msg.setTargetAppKey(targetAppKey);
        msg.setTargetName(resolveTargetName());
        msg.setFrom(SessionManager.getMyUsername(), JCoreInterface.getAppKey(), SessionManager.getMyUsername());
        msg.setContent(content);
        msg.setContentType(content.getContentType());
        msg.setRawContentType(content.getContentType().name());
        msg.setDirect(MessageDirect.send);
        msg.setCreateTime(FeatureSwitch.currentTime());
        msg.setMessageSendingOptions(new MessageSendingOptions());
        return addMessage(msg, false);
    }

    /** Sends a message made by createSendMessage; the server's message id and send_success are stored with it. */
    public void sendMessage(final Message message, BasicCallback callback) {
        final String json = ((ChatMessage) message).toStoredJson();
        new ServerRequest("messages/send", callback, false) {
            @Override
            protected Map<String, Object> params() {
                Map<String, Object> params = new HashMap<>();
                params.put("message", json);
                return params;
            }

            @Override
            protected Object onReply(String data) {
                updateMessageServerId(message, Long.valueOf(data));
                updateMessageStatus(message, MessageStatus.send_success);
                return message;
            }
        }.execute();
    }

    /** Makes the stored message with this server id the latest one when it is not older than the latest. */
    public void updateLatestMessage(long serverMsgId, long createTime) {
        if (createTime >= lastMsgDate) {
            Message msg = getMessage(serverMsgId);
            if (msg != null) {
                ConversationManager.getInstance().setLastMessage(type, targetId, targetAppKey, (ChatMessage) msg);
            }
        }
    }

    /**
     * Stores the roaming messages whose ids are to be inserted and that are not here yet; those
     * not among the unread ids are marked read. Returns the stored ones.
     */
    public List<ChatMessage> syncRoamingMessages(long cursor, List<ChatMessage> messages, Collection<Long> unreadIds,
                                                 Collection<Long> insertIds, ChatMessage newest, int unreadCount) {
        List<ChatMessage> stored = new ArrayList<>();
        for (ChatMessage msg : messages) {
            Long id = msg.getServerMessageId();
            if (!insertIds.contains(id) || receivedMsgIds.containsKey(id) || getMessage(id) != null) {
                continue;
            }
            if (msg.getDirect() == MessageDirect.receive && !unreadIds.contains(id)) {
                msg.setHaveRead(1);
            }
            saveMessage(msg);
            stored.add(msg);
        }
        if (unreadCount > 0) {
            addUnreadCount(unreadCount);
        }
        if (newest != null) {
            updateLatestMessage(newest.getServerMessageId(), newest.getCreateTime());
        }
        Logger.debug(TAG, "synced " + stored.size() + " of " + messages.size() + " messages up to cursor " + cursor);
        return stored;
    }

    /** Notes a server message id as received here, so a later sync does not store it again. */
    public Task<Long> addReceivedMsgId(long serverMsgId, long createTime) {
        receivedMsgIds.put(serverMsgId, createTime);
        return Task.forResult(serverMsgId);
    }

    public boolean markMessagesRead(Collection<Long> serverMsgIds) {
        for (Long id : serverMsgIds) {
            ChatMessage msg = (ChatMessage) getMessage(id);
            if (msg != null) {
                msg.setHaveRead(1);
                persist(msg);
            }
        }
        return true;
    }

    public Task<Void> updateReceipts(final Collection<MessageReceipt> receipts) {
        return Task.submit(() -> {
            for (MessageReceipt receipt : receipts) {
                Message msg = getMessage(receipt.getMsgId());
                if (msg != null) {
                    updateMessageReceipt(msg, receipt.getUnreceiptCount(), receipt.getMtime());
                }
            }
            return null;
        });
    }

    /** Takes a receipt newer than the one the message has. */
    public boolean updateMessageReceipt(Message message, int unReceiptCnt, long unReceiptMtime) {
        ChatMessage msg = (ChatMessage) message;
        if (unReceiptMtime <= msg.getUnreceiptMtime()) {
            return false;
        }
        msg.setUnreceiptCnt(unReceiptCnt);
        msg.setUnreceiptMtime(unReceiptMtime);
        persist(msg);
        return true;
    }

    public boolean updateMessageCreateTime(Message message, long createTime) {
        ((ChatMessage) message).setCreateTime(createTime);
        return persist((ChatMessage) message);
    }

    public boolean updateMessageContent(Message message, MessageContent content) {
        if (message == null || content == null) {
            return false;
        }
        ChatMessage msg = (ChatMessage) message;
        msg.setContentType(content.getContentType());
        msg.setContentTypeName(content.getContentType().toString());
        msg.setContent(content);
        return persist(msg);
    }

    public boolean updateMessageStatus(Message message, MessageStatus status) {
        if (message == null || status == null) {
            return false;
        }
        ((ChatMessage) message).setStatus(status);
        return persist((ChatMessage) message);
    }

    public boolean updateMessageServerId(Message message, Long serverMsgId) {
        if (message == null || serverMsgId == null || serverMsgId <= 0L) {
            return false;
        }
        ((ChatMessage) message).setServerMessageId(serverMsgId);
        return persist((ChatMessage) message);
    }

    public boolean updateMessageExtra(Message message, String key, Number value) {
        if (message == null || message.getContent() == null || key == null || value == null) {
            return false;
        }
        message.getContent().setNumberExtra(key, value);
        return persist((ChatMessage) message);
    }

    public boolean updateMessageExtra(Message message, String key, String value) {
        if (message == null || message.getContent() == null || key == null || value == null) {
            return false;
        }
        message.getContent().setStringExtra(key, value);
        return persist((ChatMessage) message);
    }

    public boolean updateMessageExtra(Message message, String key, Boolean value) {
        if (message == null || message.getContent() == null || key == null || value == null) {
            return false;
        }
        message.getContent().setBooleanExtra(key, value);
        return persist((ChatMessage) message);
    }

    public boolean updateMessageExtras(Message message, Map<String, String> extras) {
        if (message == null || message.getContent() == null || extras == null) {
            return false;
        }
        message.getContent().setExtras(extras);
        return persist((ChatMessage) message);
    }

    /** Asks the server to retract a message; the server's retract event then replaces its content. */
    public void retractMessage(final Message message, BasicCallback callback) {
        new ServerRequest("messages/retract", callback, false) {
            @Override
            protected Map<String, Object> params() {
                Map<String, Object> params = new HashMap<>();
                params.put("msg_id", message.getServerMessageId());
                params.put("target_type", type.name());
                params.put("target_id", targetId);
                params.put("target_appkey", targetAppKey);
                return params;
            }

            @Override
            protected Object onReply(String data) {
                return message;
            }
        }.execute();
    }
}
