package cn.jpush.im.android.chatroom;

import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.android.conversation.UserInfoCache;
import cn.jpush.im.android.e.JsonUtil;

import com.google.gson.jpush.JsonElement;

import java.util.List;

/**
 * A message: the JSON envelope it travels in (snake_case fields: version, target, sender,
 * content type and content JSON) plus what the SDK adds: server id, time, direction, status,
 * read mark and receipts.
 */
public class ChatMessage extends Message {
    private int version;
    private ConversationType target_type;
    private String target_id;
    private String target_appkey;
    private String target_name;
    private String from_id;
    private String from_appkey;
    private String from_name;
    /** 1 when from_name is the name to show for the sender. */
    private Integer from_name_flag = 0;
    /** Time the sender's profile last changed. */
    private long sender_mtime;
    private String msg_type;
    private JsonElement msg_body;
    private List<Long> at_list;
    private boolean at_all;

    /** The received JSON, kept when its content type is unknown. */
    public String originalJson;
    private Long serverMessageId;
    private long createTime;
    private MessageDirect direct;
    private MessageStatus status;
    private int haveRead;
    private int unreceiptCnt;
    private long unreceiptMtime;
    private MessageSendingOptions options;

    private transient long rowId;
    private transient ContentType contentType;
    private transient MessageContent content;
    private transient Object targetInfo;

    /** Restores a message stored as {@link #toStoredJson()}; null when the text does not parse. */
    static ChatMessage fromStoredJson(String json, long rowId) {
        ChatMessage msg = JsonUtil.fromJson(json, ChatMessage.class);
        if (msg != null) {
            msg.rowId = rowId;
            try {
                msg.contentType = ContentType.valueOf(msg.msg_type);
            } catch (RuntimeException e) {
                msg.contentType = ContentType.unknown;
            }
            msg.content = msg.msg_body == null ? null : MessageContent.fromJson(msg.msg_body, msg.contentType);
        }
        return msg;
    }

    /** The message as stored: the envelope with the current content. */
    String toStoredJson() {
        if (content != null) {
            msg_body = JsonUtil.toJsonTree(content);
        }
        return JsonUtil.toJson(this);
    }

    long getRowId() {
        return rowId;
    }

    void setRowId(long id) {
        rowId = id;
    }

    @Override
    public ConversationType getTargetType() {
        return target_type;
    }

    @Override
    public MessageContent getContent() {
        return content;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public Long getServerMessageId() {
        return serverMessageId;
    }

    public String getTargetID() {
        return target_id;
    }

    public String getTargetAppKey() {
        return target_appkey;
    }

    public String getTargetName() {
        return target_name;
    }

    public Object getTargetInfo() {
        return targetInfo;
    }

    public String getFromID() {
        return from_id;
    }

    public String getFromName() {
        return from_name;
    }

    public Integer getFromNameFlag() {
        return from_name_flag;
    }

    public String getFromAppKey() {
        return from_appkey;
    }

    public UserInfo getFromUser() {
        return UserInfoCache.getUserByName(from_id, from_appkey);
    }

    public long getSenderUserInfoMTime() {
        return sender_mtime;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public MessageSendingOptions getMessageSendingOptions() {
        return options;
    }

    public boolean isAtMe() {
        return at_list != null && at_list.contains(SessionManager.getMyUid());
    }

    public boolean isAtAll() {
        return at_all;
    }

    public int getVersion() {
        return version;
    }

    public String getRawContentType() {
        return msg_type;
    }

    public JsonElement getContentJson() {
        return msg_body;
    }

    public int getHaveRead() {
        return haveRead;
    }

    public int getUnreceiptCnt() {
        return unreceiptCnt;
    }

    public long getUnreceiptMtime() {
        return unreceiptMtime;
    }

    void setVersion(int value) {
        version = value;
    }

    void setFrom(String id, String appKey, String name) {
        from_id = id;
        from_appkey = appKey;
        from_name = name;
    }

    public void setHaveRead(int value) {
        haveRead = value;
    }

    public void setUnreceiptCnt(int count) {
        unreceiptCnt = count;
    }

    public void setUnreceiptMtime(long mtime) {
        unreceiptMtime = mtime;
    }

    public void setCreateTime(long time) {
        createTime = time;
    }

    public void setContentType(ContentType type) {
        contentType = type;
    }

    public void setContentTypeName(String name) {
        msg_type = name;
    }

    public void setRawContentType(String name) {
        msg_type = name;
    }

    public void setContent(MessageContent value) {
        content = value;
    }

    public void setStatus(MessageStatus value) {
        status = value;
    }

    public void setServerMessageId(Long id) {
        serverMessageId = id;
    }

    public void setTargetType(ConversationType type) {
        target_type = type;
    }

    public void setTargetAppKey(String appKey) {
        target_appkey = appKey;
    }

    public void setTargetID(String id) {
        target_id = id;
    }

    public void setTargetName(String name) {
        target_name = name;
    }

    public void setTargetInfo(Object info) {
        targetInfo = info;
    }

    public void setFromAppKey(String appKey) {
        from_appkey = appKey;
    }

    public void setDirect(MessageDirect value) {
        direct = value;
    }

    public void setMessageSendingOptions(MessageSendingOptions value) {
        options = value;
    }
}
