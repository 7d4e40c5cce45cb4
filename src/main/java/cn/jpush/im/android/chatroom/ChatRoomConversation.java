/*
 * Keeps a chat-room conversation's message state in memory only. Unread counting, received-id
 * tracking, retraction and the database name and key setters only write a debug log and return a
 * fixed value. Every update method first asks FeatureSwitch.checkAvailable with its own string
 * from the table and stops if the check refuses; otherwise it changes the ChatMessage directly.
 * getTargetInfo returns a ChatRoomDetail placeholder at once and starts GetChatRoomInfoTask to
 * fill it in. On success it updates the title and posts a ConversationRefreshEvent. Read and
 * receipt updates only ever reach the latest message.
 */
package cn.jpush.im.android.chatroom;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.conversation.ConversationManager;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.protocol.receipt.ReceiptProtos.MessageReceipt;
import cn.jpush.im.android.tasks.GetChatRoomInfoTask;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.api.BasicCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChatRoomConversation extends LocalConversation {
    /**
     * Table of 29 feature keys and log fragments, built once in the static block and read by fixed
     * index. Some slots are shared: index 3 by the status and server-id error logs, and 17–20 by
     * all three updateMessageExtra overloads.
     */
    private static final String[] strings;

    /**
     * Log tag for every Logger call in this class, including the one in getTargetInfo's anonymous
     * callback.
     */
    static final String TAG;

    // Decodes a string constant scrambled with a repeating five-byte XOR key.
    private static String unScrambles(String encryptStr) {
        int i;
        String str = encryptStr;
        char[] carr = str.toCharArray();
        char[] chars = carr;
        int count = str.length();
        for (i = 0; i < count; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 67);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 25);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 113);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 49);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 120);
                    break;
            }
        }
        // Interning returns the pooled instance, so identical decoded texts share one String
        // object.
        return new String(chars).intern();
    }

    static {
        // Slot order matters: every strings[n] access below depends on this exact numbering, so
        // inserting or removing a slot changes which key each method checks and which text it
        // logs.
        String[] strs = new String[29];
        strs[0] = unScrambles("");
        strs[1] = unScrambles("");
        strs[2] = unScrambles("");
        strs[3] = unScrambles("");
        strs[4] = unScrambles("");
        strs[5] = unScrambles("");
        strs[6] = unScrambles("");
        strs[7] = unScrambles("");
        strs[8] = unScrambles("");
        strs[9] = unScrambles("");
        strs[10] = unScrambles("");
        strs[11] = unScrambles("");
        strs[12] = unScrambles("");
        strs[13] = unScrambles("");
        strs[14] = unScrambles("");
        strs[15] = unScrambles("");
        strs[16] = unScrambles("");
        strs[17] = unScrambles("");
        strs[18] = unScrambles("");
        strs[19] = unScrambles("");
        strs[20] = unScrambles("");
        strs[21] = unScrambles("");
        strs[22] = unScrambles("");
        strs[23] = unScrambles("");
        strs[24] = unScrambles("");
        strs[25] = unScrambles("");
        strs[26] = unScrambles("");
        strs[27] = unScrambles("");
        strs[28] = unScrambles("");
        strings = strs;
        TAG = ChatRoomConversation.class.getSimpleName();
    }

    @Override
    public final boolean markMessagesRead(Collection<Long> collection) {
        // Returns false without marking anything when the feature check refuses.
        if (!FeatureSwitch.checkAvailable(strings[28], null)) {
            return false;
        }
        // Each id is compared only with the current latest message, so ids of older messages are
        // silently skipped and the method still returns true. Example: latest server id 42 and ids
        // {41, 42} gives one match, haveRead set to 1, result true. A null collection or null
        // element throws NullPointerException.
        for (Long serversdId : collection) {
            ChatMessage message = (ChatMessage) getLatestMessage();
            if (message != null
                    && serversdId.equals(message.getServerMessageId())) {
                message.setHaveRead(1);
            }
        }
        return true;
    }

    @Override
    public Object getTargetInfo() {
        // Returns null, not a placeholder, when the feature check refuses.
        if (!FeatureSwitch.checkAvailable(strings[4], null)) {
            return null;
        }
        // Only the first call, or a call after a failed fetch cleared the cache, builds the
        // placeholder and starts the task. Later calls get the cached object, even while the fetch
        // is still running.
        if (this.targetInfo == null) {
            ChatRoomDetail chatRoomDetail = new ChatRoomDetail(Long
                    .parseLong(this.targetId));
            // A title equal to the target id means no real name is known yet, so the placeholder's
            // name stays unset.
            if (!this.targetId.equals(this.title)) {
                chatRoomDetail.setName(this.title);
            }
            // Cached before execute(), so the callback can cast targetInfo back and fill the very
            // object already returned to callers.
            this.targetInfo = chatRoomDetail;
            new GetChatRoomInfoTask(Collections.singleton(Long
                    .parseLong(this.targetId)), new RequestCallback() {
                // This callback's only warning text, built once in its own static initializer.
                private static final String strings;

                private static String unScrambles(String encryptStr) {
                    int i;
                    String str = encryptStr;
                    char[] carr = str.toCharArray();
                    char[] chars = carr;
                    int count = str.length();
                    for (i = 0; i < count; i++) {
                        switch (i % 5) {
                            case 0:
                                chars[i] = (char) (chars[i] ^ 53);
                                break;
                            case 1:
                                chars[i] = (char) (chars[i] ^ 51);
                                break;
                            case 2:
                                chars[i] = (char) (chars[i] ^ 62);
                                break;
                            case 3:
                                chars[i] = (char) (chars[i] ^ 115);
                                break;
                            default:
                                chars[i] = (char) (chars[i] ^ 102);
                                break;
                        }
                    }
                    return new String(chars).intern();
                }

                static {
                    String string = "";
                    strings = unScrambles(string);
                }

                @Override
                public void gotResult(int resultCode, String resultDesc,
                        Object data) {
                    List<ChatRoomInfo> result = (List) data;
                    // Success needs result code 0 and a non-empty list. Any other outcome clears
                    // the cache further down, so the next getTargetInfo call retries the fetch.
                    if (resultCode == 0 && result.size() > 0) {
                        ChatRoomDetail chatRoomDetail = (ChatRoomDetail) ChatRoomConversation.this.targetInfo;
                        // The first result is copied into the existing placeholder rather than
                        // replacing it, so references handed out earlier see the server data.
                        chatRoomDetail.copyFrom((ChatRoomDetail) result.get(0));
                        // The title falls back to the target id when the server gives no name.
                        // Example: room 1001 with a null name gets the title "1001".
                        ChatRoomConversation.this.title = chatRoomDetail
                                .getName() == null ? ChatRoomConversation.this.targetId
                                : chatRoomDetail.getName();
                        EventBus.getDefault().post(
                                new ConversationRefreshEvent(
                                        ChatRoomConversation.this,
                                        ConversationRefreshEvent.Reason.CONVERSATION_INFO_UPDATED));
                        return;
                    }
                    // Dropping the placeholder makes the next getTargetInfo call build a new one
                    // and fetch again.
                    ChatRoomConversation.this.targetInfo = null;
                    Logger.warn(ChatRoomConversation.TAG, strings);
                }
            }, false).execute();
        }
        // Before the fetch finishes, this may be a placeholder that holds only the room id and
        // possibly a name.
        return this.targetInfo;
    }

    @Override
    protected final String resolveTargetName() {
        // Comes from the title, which getTargetInfo's callback can overwrite with the server name.
        return this.title;
    }

    @Override
    public final void setDbName(String dbName) {
        // The given name is ignored; only a debug line is written.
        Logger.debug(TAG, strings[27]);
    }

    @Override
    protected final boolean addUnreadCount(int cnt) {
        // Unread counts are not kept for chat rooms, so nothing is added and the result is false.
        Logger.debug(TAG, strings[0]);
        return false;
    }

    @Override
    public int getUnReadMsgCnt() {
        // Always 0, because no unread count is ever stored.
        Logger.debug(TAG, strings[8]);
        return 0;
    }

    @Override
    public synchronized boolean resetUnreadCount() {
        // Nothing to reset, so the result is false.
        Logger.debug(TAG, strings[22]);
        return false;
    }

    @Override
    public void retractMessage(Message message, BasicCallback callback) {
        // No retraction happens, and the callback is never called, so callers waiting on it get no
        // answer.
        Logger.debug(TAG, strings[16]);
    }

    @Override
    public synchronized boolean setUnReadMessageCnt(int cnt) {
        // The count is ignored and the result is false.
        Logger.debug(TAG, strings[12]);
        return false;
    }

    @Override
    public final synchronized int refreshUnreadCount() {
        // Always 0, because there is no stored count to recount.
        Logger.debug(TAG, strings[21]);
        return 0;
    }

    @Override
    public final void setConversationKey(String key) {
        // The key is ignored; only a debug line is written.
        Logger.debug(TAG, strings[25]);
    }

    @Override
    public final Task<Long> addReceivedMsgId(long msgId, long createTime) {
        Logger.debug(TAG, strings[9]);
        // No id is recorded; returns a task that is already complete with result 0.
        return Task.forResult(Long.valueOf(0));
    }

    @Override
    public final Task<Void> updateReceipts(
            Collection<MessageReceipt> messageReceipts) {
        // Returns null rather than a Task when the check refuses, so callers must check for null.
        if (!FeatureSwitch.checkAvailable(strings[23], null)) {
            return null;
        }
        // Each receipt is matched only against the latest message. Example: a receipt with msgId
        // 42 and a latest server id of 42 copies the unreceipt count and mtime; every other
        // receipt is ignored.
        for (MessageReceipt receipt : messageReceipts) {
            ChatMessage message = (ChatMessage) getLatestMessage();
            if (message != null
                    && receipt.getMsgId() == message.getServerMessageId()
                            .longValue()) {
                message.setUnreceiptCnt(receipt.getUnreceiptCount());
                message.setUnreceiptMtime(receipt.getMtime());
            }
        }
        return Task.forResult(null);
    }

    @Override
    public final boolean updateMessageReceipt(Message message, int unReceiptCnt,
            long unReceiptMtime) {
        if (!FeatureSwitch.checkAvailable(strings[24], null)) {
            return false;
        }
        ChatMessage chatMsg = (ChatMessage) message;
        // Only a strictly newer mtime is applied, so receipt data cannot move backward when
        // updates arrive out of order. Example: stored 100, incoming 100 returns false; incoming
        // 150 updates both fields and returns true.
        if (unReceiptMtime <= chatMsg.getUnreceiptMtime()) {
            return false;
        }
        chatMsg.setUnreceiptCnt(unReceiptCnt);
        chatMsg.setUnreceiptMtime(unReceiptMtime);
        return true;
    }

    @Override
    protected final Message saveMessage(ChatMessage message) {
        // Nothing is persisted. The message becomes the conversation's last message only if it is
        // not older than lastMsgDate; a late, older message leaves it unchanged, and an equal
        // timestamp replaces it. The same instance is returned.
        if (message.getCreateTime() >= this.lastMsgDate) {
            ConversationManager.getInstance().setLastMessage(this.type,
                    this.targetId, this.targetAppKey, message);
        }
        return message;
    }

    @Override
    public final boolean updateMessageCreateTime(Message message,
            long createTime) {
        if (!FeatureSwitch.checkAvailable(strings[26], null)) {
            return false;
        }
        ChatMessage chatMsg = (ChatMessage) message;
        // Any value is accepted with no ordering check, and the change is in memory only.
        chatMsg.setCreateTime(createTime);
        return true;
    }

    @Override
    public final boolean updateMessageContent(Message msg, MessageContent content) {
        if (!FeatureSwitch.checkAvailable(strings[7], null)) {
            return false;
        }
        // Null input logs both values and returns false.
        if (msg == null || content == null) {
            Logger.error(TAG, new StringBuilder(strings[5]).append(msg)
                    .append(strings[6]).append(content).toString());
            return false;
        }
        ChatMessage msgImpl = (ChatMessage) msg;
        // The content type and its string name are set from the new content, so all three fields
        // stay in step.
        msgImpl.setContentType(content.getContentType());
        msgImpl.setContentTypeName(content.getContentType().toString());
        msgImpl.setContent(content);
        return true;
    }

    @Override
    public final boolean updateMessageStatus(Message msg,
            MessageStatus newStatus) {
        if (!FeatureSwitch.checkAvailable(strings[11], null)) {
            return false;
        }
        // Null input logs both values and returns false.
        if (msg == null || newStatus == null) {
            Logger.error(TAG, new StringBuilder(strings[3]).append(msg)
                    .append(strings[10]).append(newStatus).toString());
            return false;
        }
        ((ChatMessage) msg).setStatus(newStatus);
        return true;
    }

    @Override
    public final boolean updateMessageServerId(Message msg, Long serverMsgId) {
        if (!FeatureSwitch.checkAvailable(strings[1], null)) {
            return false;
        }
        // Server ids must be positive; 0 or a negative id is logged and rejected.
        if (msg == null || 0L >= serverMsgId.longValue()) {
            Logger.error(TAG, new StringBuilder(strings[3]).append(msg)
                    .append(strings[2]).append(serverMsgId).toString());
            return false;
        }
        ((ChatMessage) msg).setServerMessageId(serverMsgId);
        return true;
    }

    @Override
    public boolean updateMessageExtra(Message msg, String extraKey,
            Number extraValue) {
        if (!FeatureSwitch.checkAvailable(strings[19], null)) {
            return false;
        }
        // An extra needs a message that has content, plus a non-null key and value; otherwise all
        // parts are logged and the result is false.
        if (msg == null || msg.getContent() == null || extraKey == null
                || extraValue == null) {
            Logger.error(TAG, new StringBuilder(strings[20]).append(msg)
                    .append(strings[17]).append(extraKey).append(strings[18])
                    .append(extraValue).toString());
            return false;
        }
        ChatMessage msgImpl = (ChatMessage) msg;
        // Stored on the message's content object in memory only.
        msgImpl.getContent().setNumberExtra(extraKey, extraValue);
        return true;
    }

    @Override
    public boolean updateMessageExtra(Message msg, String extraKey,
            String extraValue) {
        if (!FeatureSwitch.checkAvailable(strings[19], null)) {
            return false;
        }
        // Same rules and log text as the Number overload; only the setter differs.
        if (msg == null || msg.getContent() == null || extraKey == null
                || extraValue == null) {
            Logger.error(TAG, new StringBuilder(strings[20]).append(msg)
                    .append(strings[17]).append(extraKey).append(strings[18])
                    .append(extraValue).toString());
            return false;
        }
        ChatMessage msgImpl = (ChatMessage) msg;
        msgImpl.getContent().setStringExtra(extraKey, extraValue);
        return true;
    }

    @Override
    public boolean updateMessageExtra(Message msg, String extraKey,
            Boolean extraValue) {
        if (!FeatureSwitch.checkAvailable(strings[19], null)) {
            return false;
        }
        // Same rules and log text as the Number overload; only the setter differs.
        if (msg == null || msg.getContent() == null || extraKey == null
                || extraValue == null) {
            Logger.error(TAG, new StringBuilder(strings[20]).append(msg)
                    .append(strings[17]).append(extraKey).append(strings[18])
                    .append(extraValue).toString());
            return false;
        }
        ChatMessage msgImpl = (ChatMessage) msg;
        msgImpl.getContent().setBooleanExtra(extraKey, extraValue);
        return true;
    }

    @Override
    public boolean updateMessageExtras(Message msg,
            Map<String, String> extraMaps) {
        if (!FeatureSwitch.checkAvailable(strings[15], null)) {
            return false;
        }
        // Needs a message that has content and a non-null map; otherwise the parts are logged and
        // the result is false.
        if (msg == null || msg.getContent() == null || extraMaps == null) {
            Logger.error(TAG, new StringBuilder(strings[13]).append(msg)
                    .append(strings[14]).append(extraMaps).toString());
            return false;
        }
        ChatMessage msgImpl = (ChatMessage) msg;
        // The whole map is passed to the content's setExtras.
        msgImpl.getContent().setExtras(extraMaps);
        return true;
    }
}
