/*
 * Turns server message packets, both single pushed messages and synced or roaming batches, into
 * SDK ChatMessage objects and attaches them to local conversations. The single-message entry
 * points work out the direction from the sender uid and read the UTF-8 JSON payload. They pass it
 * to decodeMessage and then to prepareMessage, which uses findConversation to find or create the
 * conversation and stores the message there. processMessages decodes a whole batch, takes its
 * conversation from the first message that yields one, counts new unread messages, sorts the list
 * and hands it to the conversation's roaming sync. decodeMessage checks required fields and
 * version, fills in a missing target type and app keys, and sets a status that depends on
 * direction.
 */
package cn.jpush.im.android.e;

import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.android.chatroom.ChatMessage;
import cn.jpush.im.android.chatroom.LocalConversation;
import cn.jpush.im.android.common.MessageNotifier;
import cn.jpush.im.android.conversation.ConversationManager;
import cn.jpush.im.android.protocol.proto.message.ReceivedMessage;
import cn.jpush.im.android.protocol.receipt.ReceiptProtos.MessageReceipt;
import cn.jpush.im.android.protocol.proto.sync.SyncedMessage;

import com.google.gson.jpush.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Message Converter 能够把proto消息转换成客户端sdk中使用的消息以及相应的会话对象
 */

public final class MessageConverter {

    /**
     * 该函数将收到的消息转换为sdk中使用的消息对象。
     *
     * @param protoMsg 收到的proto消息
     * @return sdk中使用的消息对象
     */
    public static Message messageFromPacket(ReceivedMessage protoMsg, int groupTotalNum) {
        // A null packet ends in the same error log, event and null return as an empty payload.
        if (protoMsg != null) {
            MessageDirect direction;
            // A message whose sender uid equals the logged-in user's id is treated as sent; every
            // other message is treated as received.
            if (protoMsg.getFromUid() == SessionManager.getUserId()) {
                direction = MessageDirect.send;
            } else {
                direction = MessageDirect.receive;
            }

            String msgJson = protoMsg.getContent().toStringUtf8();
            if (!TextUtils.isEmpty(msgJson)) {
                try {
                    Logger.debug(S[5], S[0] + msgJson);
                    // The packet ctime is passed both as the message time and as the receipt
                    // cursor, and no sending options are attached; resultCheck true lets decode
                    // failures post their own events as well.
                    ChatMessage decodedMsg = decodeMessage(msgJson, direction, protoMsg.getCtime(), protoMsg.getMsgid(), groupTotalNum, protoMsg.getCtime(), null, true);
                    Message message = prepareMessage(decodedMsg);
                    Logger.debug(S[5], S[4] + message);
                    return message;
                } catch (Exception e) {
                    // Any exception from decoding or storing is caught here, logged and reported
                    // as event 871315, so callers only ever see a null result.
                    Logger.errorWithThrowable(S[5], S[3] + e.getMessage(), e);
                    MessageNotifier.getInstance().postEvent(871315, S[2], null);
                    return null;
                }
            } else {
                Logger.error(S[5], S[1]);
                MessageNotifier.getInstance().postEvent(871315, S[2], null);
                return null;
            }
        }
        Logger.error(S[5], S[1]);
        MessageNotifier.getInstance().postEvent(871315, S[2], null);
        return null;
    }

    public static Message messageFromNotifyPacket(SyncedMessage protoMsg, int groupTotalNum) {
        if (protoMsg != null) {
            MessageDirect direction;
            if (protoMsg.getFromUid() == SessionManager.getUserId()) {
                direction = MessageDirect.send;
            } else {
                direction = MessageDirect.receive;
            }

            // Unlike messageFromPacket, the JSON sits in the content's json field, and the
            // packet's notification settings are copied into a MessageSendingOptions that travels
            // with the message.
            String msgJson = protoMsg.getContent().getJson().toStringUtf8();
            if (!TextUtils.isEmpty(msgJson)) {
                try {
                    Logger.debug(S[5], S[0] + msgJson);
                    MessageSendingOptions options = new MessageSendingOptions();
                    // The flag is inverted: a packet with noNotification false gives
                    // showNotification true.
                    options.setShowNotification(!protoMsg.getOptions().getNoNotification() ? true : false);
                    options.setCustomNotificationEnabled(protoMsg.getContent().getNotification().getCustomEnabled());
                    options.setNotificationTitle(protoMsg.getContent().getNotification().getTitle().toStringUtf8());
                    options.setNotificationText(protoMsg.getContent().getNotification().getText().toStringUtf8());
                    options.setNotificationAtPrefix(protoMsg.getContent().getNotification().getAtPrefix().toStringUtf8());
                    ChatMessage decodedMsg = decodeMessage(msgJson, direction, protoMsg.getCtime(),
                            protoMsg.getMsgid(), groupTotalNum, protoMsg.getCtime(), options, true);
                    Message message = prepareMessage(decodedMsg);
                    Logger.debug(S[5], S[4] + message);
                    return message;
                } catch (Exception e) {
                    Logger.errorWithThrowable(S[5], S[3] + e.getMessage(), e);
                    MessageNotifier.getInstance().postEvent(871315, S[2], null);
                    return null;
                }
            } else {
                Logger.error(S[5], S[1]);
                MessageNotifier.getInstance().postEvent(871315, S[2], null);
                return null;
            }
        }
        Logger.error(S[5], S[1]);
        MessageNotifier.getInstance().postEvent(871315, S[2], null);
        return null;
    }

    /**
     * Returns null for a null message or when no conversation can be found or created; otherwise
     * it returns the instance that addMessage hands back, not necessarily the one passed in.
     */
    private static Message prepareMessage(ChatMessage msg) {
        if (msg == null) {
            return null;
        }

        LocalConversation conversation = findConversation(msg);
        if (null == conversation) {
            Logger.warn(S[5], S[6]);
            return null;
        }

        // True only for a received, non-custom message newer than the conversation's last message
        // date. For example, a received text at 1500 against lastMsgDate 1000 sets it, while a
        // sent message or a custom one at the same time does not.
        boolean needUpdate = (msg.getDirect() == MessageDirect.receive
                && msg.getContentType() != ContentType.custom)
                && msg.getCreateTime() > conversation.getLastMsgDate();
        ChatMessage resultMsg = conversation.addMessage(msg, needUpdate);
        // The returned message carries the conversation's target info, so callers get it filled
        // in.
        resultMsg.setTargetInfo(conversation.getTargetInfo());
        return resultMsg;
    }

    /**
     * 把消息json解析为sdk中使用的消息对象
     *
     * @param msgJson       收到的消息json
     * @param direction     该消息是通过服务器接收还是本地发送
     * @param dateline      服务器给此消息分配的时间戳
     * @param serverMsgId   服务器给此消息分配的 serverMsgId
     * @param groupTotalNum 未回执数
     * @param cursor        回执更新时间，为0时使用dateline
     * @param options       附加参数
     * @param resultCheck   解析失败时是否发送错误事件
     */
    public static ChatMessage decodeMessage(String msgJson, MessageDirect direction, long dateline, long serverMsgId, int groupTotalNum, long cursor, MessageSendingOptions options, boolean resultCheck) {
        // If parsing gives null, the method only logs and returns null, and it posts no event even
        // when resultCheck is true.
        ChatMessage chatMessage = JsonUtil.fromJson(msgJson, ChatMessage.class);
        if (chatMessage == null) {
            Logger.warn(S[5], S[15]);
            return null;
        }

        int version = chatMessage.getVersion();
        String targetId = chatMessage.getTargetID();
        String fromId = chatMessage.getFromID();
        String contentType = chatMessage.getRawContentType();
        JsonElement contentJson = chatMessage.getContentJson();


        //消息必须要version,targetId,fromId,contentType,contentJson字段，否则直接返回
        if (version <= 0 || SqlUtils.isEmpty(targetId) || SqlUtils.isEmpty(fromId)
                || contentType == null || contentJson == null) {
            // Reached when the version is not positive or any of targetId, fromId, contentType or
            // contentJson is missing; event 871314 is posted only if resultCheck is set.
            String errStr = S[13];
            Logger.error(S[5], S[20] + errStr + S[14] + version
                    + S[22] + targetId + S[16] + fromId + S[17] + contentType + S[11] + contentJson);
            if (resultCheck) {
                MessageNotifier.getInstance().postEvent(871314, errStr, null);
            }
            return null;
        }

        //检查消息版本
        if (1 != chatMessage.getVersion()) {
            // Only version 1 is accepted, so a message with version 2 passes the check above but
            // is rejected here with event 871313.
            String errStr = S[21];
            Logger.error(S[5], new StringBuilder(S[20]).append(errStr).append(S[14])
                    .append(chatMessage.getVersion()).toString());
            if (resultCheck) {
                MessageNotifier.getInstance().postEvent(871313, errStr, null);
            }
            return null;
        }

        // Group and chatroom target ids must parse as a long, so "10023" passes and "abc" returns
        // null; single-chat ids are not checked.
        if ((ConversationType.group == chatMessage.getTargetType()) || (ConversationType.chatroom == chatMessage.getTargetType())) {
            try {
                Long.parseLong(targetId);
            } catch (NumberFormatException nfe) {
                String errStr = S[2];
                Logger.error(S[5], S[12]);

                if (resultCheck) {
                    MessageNotifier.getInstance().postEvent(871315, errStr, null);
                }
                return null;
            }
        }

        //补全缺失的字段
        ConversationType targetType = chatMessage.getTargetType();
        String targetAppKey = chatMessage.getTargetAppKey();
        String fromAppKey = chatMessage.getFromAppKey();
        // A missing target type becomes single on both the message and the local variable, so the
        // app key and direction checks below use that value.
        if (targetType == null) {
            //没有targetType字段时按单聊处理
            Logger.info(S[5], S[19]);
            chatMessage.setTargetType(ConversationType.single);
            targetType = ConversationType.single;
        }
        // A single chat without a target app key gets the app's own key from JCoreInterface.
        if (targetType == ConversationType.single && SqlUtils.isEmpty(targetAppKey)) {
            //单聊且没有targetAppKey字段时使用本应用的appKey
            chatMessage.setTargetAppKey(JCoreInterface.getAppKey());
        }
        // Group messages also take the local app key when fromAppKey is missing.
        if (SqlUtils.isEmpty(fromAppKey)) {
            //fromAppKey字段不存在时使用本应用的appKey
            Logger.info(S[5], S[10]);
            chatMessage.setFromAppKey(JCoreInterface.getAppKey());
        }

        // The create time and server id always come from the caller's arguments and overwrite any
        // values parsed from the JSON.
        chatMessage.setCreateTime(dateline);
        chatMessage.setServerMessageId(Long.valueOf(serverMsgId));
        ContentType type;
        try {
            // valueOf throws for a name not in ContentType. The message then becomes unknown with
            // the whole JSON kept in originalJson, and the raw type string is still stored below.
            type = ContentType.valueOf(contentType);
        } catch (IllegalArgumentException exception) {
            Logger.warn(S[5], S[18]);
            type = ContentType.unknown;
            chatMessage.originalJson = msgJson;
        }

        chatMessage.setContentType(type);
        chatMessage.setRawContentType(contentType);
        //生成实例时需要根据contentType选择实例化的子类
        MessageContent content = MessageContent.fromJson(contentJson, type);
        chatMessage.setContent(content);
        chatMessage.setDirect(direction);
        //消息的附加参数
        chatMessage.setMessageSendingOptions(options);

        // Sent messages are marked send_success and take the receipt data. A cursor of 0 falls
        // back to the dateline, so cursor 0 with dateline 1700 gives 1700, and cursor 1800 gives
        // 1800.
        if (direction == MessageDirect.send) {
            //如果是自发的消息
            chatMessage.setStatus(MessageStatus.send_success);
            chatMessage.setUnreceiptCnt(groupTotalNum);
            chatMessage.setUnreceiptMtime(0 == cursor ? dateline : cursor);
        } else {
            //如果是接收到的消息

            //单聊消息的target设为发送者
            if (targetType == ConversationType.single) {
                // For a received single chat the partner is the sender, so the target fields are
                // overwritten with the sender's; findConversation later keys on these target
                // fields.
                chatMessage.setTargetAppKey(chatMessage.getFromAppKey());
                chatMessage.setTargetID(chatMessage.getFromID());
                chatMessage.setTargetName(chatMessage.getFromName());
            }

            // Received media content starts as receive_fail and any other content as
            // receive_success.
            if (chatMessage.getContent() instanceof MediaContent) {
                //如果是多媒体消息
                chatMessage.setStatus(MessageStatus.receive_fail);
            } else {
                chatMessage.setStatus(MessageStatus.receive_success);
            }
        }

        return chatMessage;
    }

    /**
     * 解析并同步漫游消息，会话由第一条能找到会话的消息确定。
     *
     * @param cursor       返回的漫游消息中最大的游标
     * @param protoMsgs    消息列表
     * @param receiptMsgs  消息回执，以serverMsgId为键
     * @param uidSet       消息的serverMessageId集合
     * @param insertMsgSet 消息的serverMessageId集合
     * @return 同步后的消息列表；没有消息或找不到会话时返回null。
     */
    public static List<ChatMessage> processMessages(long cursor
            , List<SyncedMessage> protoMsgs
            , Map<Long, MessageReceipt> receiptMsgs
            , Collection<Long> uidSet
            , Collection<Long> insertMsgSet) {

        // The conversation comes from the first decoded message for which findConversation
        // succeeds, and later messages reuse it without their own lookup.
        LocalConversation conversation = null;
        ChatMessage newestMsg = null;
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        long myId = SessionManager.getUserId();

        // Counts received, non-custom messages newer than the conversation's last date whose
        // server id is in uidSet. Messages decoded before a conversation is found are listed but
        // get no target info and are never counted.
        int groupTotalNumOfUnread = 0;
        for (SyncedMessage protoMsg : protoMsgs) {

            MessageSendingOptions options = new MessageSendingOptions();
            options.setShowNotification(!protoMsg.getOptions().getNoNotification() ? true : false);
            options.setCustomNotificationEnabled(protoMsg.getContent().getNotification().getCustomEnabled());
            options.setNotificationTitle(protoMsg.getContent().getNotification().getTitle().toStringUtf8());
            options.setNotificationText(protoMsg.getContent().getNotification().getText().toStringUtf8());
            options.setNotificationAtPrefix(protoMsg.getContent().getNotification().getAtPrefix().toStringUtf8());


            ChatMessage message;
            // Sent messages look up their receipt by server id. Without one, both the count and
            // the cursor stay 0, so decodeMessage uses ctime as the receipt time.
            if (protoMsg.getFromUid() == myId) {
                //用消息的serverMsgId查找回执
                MessageReceipt receiptProto = receiptMsgs.get(protoMsg.getMsgid());
                int groupTotalNumOfSent = 0;
                long cursorOfSent = 0;
                if (null != receiptProto) {
                    groupTotalNumOfSent = receiptProto.getUnreceiptCount();
                    cursorOfSent = receiptProto.getMtime();
                    Logger.debug(S[5], S[7] + groupTotalNumOfSent + S[8] + cursorOfSent);
                }
                message = MessageConverter.decodeMessage(protoMsg.getContent().getJson().toStringUtf8()
                        , MessageDirect.send
                        , protoMsg.getCtime()
                        , protoMsg.getMsgid()
                        , groupTotalNumOfSent
                        , cursorOfSent
                        , options
                        , true);
            } else {
                //接收的消息不带回执数据
                message = MessageConverter.decodeMessage(protoMsg.getContent().getJson().toStringUtf8()
                        , MessageDirect.receive
                        , protoMsg.getCtime()
                        , protoMsg.getMsgid()
                        , 0
                        , 0
                        , options
                        , true);

            }

            // Messages that fail to decode are dropped and the rest of the batch continues.
            if (message != null) {
                messages.add(message);
                if (null == conversation) {
                    conversation = findConversation(message);
                }
                if (null != conversation) {
                    if (message.getDirect() == MessageDirect.receive
                            && ContentType.custom != message.getContentType()
                            && message.getCreateTime() > conversation.getLastMsgDate()
                            && uidSet.contains(message.getServerMessageId())) {
                        groupTotalNumOfUnread++;
                    }

                    message.setTargetInfo(conversation.getTargetInfo());
                }

                // Keeps the message with the largest create time; on a tie the one seen first
                // stays.
                if (newestMsg == null) {
                    newestMsg = message;
                } else if (message.getCreateTime() > newestMsg.getCreateTime()) {
                    newestMsg = message;
                }
            }
        }

        // Returns null when nothing decoded or no decoded message produced a conversation, and
        // nothing is synced in either case.
        if (messages.isEmpty()) {
            Logger.warn(S[5], S[9]);
            return null;
        }
        if (null == conversation) {
            Logger.warn(S[5], S[6]);
            return null;
        }

        // The list is sorted with ConversationComparator before being handed to the conversation.
        Collections.sort(messages, new MessageSortUtils.ConversationComparator());

        // The conversation's roaming sync gets the cursor, both id sets, the newest message and
        // the unread count, and its result becomes the method's result.
        return conversation.syncRoamingMessages(cursor
                , messages
                , uidSet
                , insertMsgSet
                , newestMsg
                , groupTotalNumOfUnread);
    }

    /**
     * 为消息查找到合适的会话。
     *
     * @param message sdk中的消息对象
     * @return 对应的会话，没有时返回null。
     */
    private static LocalConversation findConversation(ChatMessage message) {
        String targetId = message.getTargetID();
        String targetName = message.getTargetName();
        String targetAppKey = message.getTargetAppKey();
        ConversationType targetType = message.getTargetType();
        // The conversation is looked up or created with the message's create time, and a null from
        // ConversationManager is passed back to the caller.
        LocalConversation conversation = ConversationManager.getInstance().createConversationWithDate(
                targetType, targetId, targetAppKey, targetName, message.getCreateTime());
        if (null == conversation) {
            return null;
        }
        // Single chats are named after the message's fromName; group and chatroom conversations
        // take targetName.
        if (targetType == ConversationType.single) {
            conversation.setConversationName(message.getFromName());
        } else {
            conversation.setConversationName(targetName);
        }
        return conversation;
    }

    /**
     * Holds the log tags, log texts and event texts used above, read by index; S[5] is the tag for
     * every log call.
     */
    private static final String[] S;

    static {
        // log and error strings, stored XOR-encoded
        String[] encoded = {
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", ""
        };
        // Each character is XORed with the key character at its position modulo 5, so the key
        // repeats along the string.
        char[] key = {24, 44, 74, 54, 74};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            // Every result is interned before it is stored in S, which is assigned once the whole
            // array has been filled.
            decoded[index] = new String(chars).intern();
        }
        S = decoded;
    }
}
