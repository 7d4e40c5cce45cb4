/*
 * Turns incoming chat packets into ChatMessage objects, waits for image and voice downloads where
 * needed, then refreshes cached user or group data, posts bus events and shows Android
 * notifications. The single-packet entry points (receiveMessage, and createMessage reached through
 * submitReceived) convert a packet with MessageConverter. Image and voice messages go to
 * MediaDownloader, whose DownloadCallback later calls dispatch; other messages call dispatch
 * directly. dispatch parks messages in a PendingQueue while the running flag is false and calls
 * prepareMessage directly once startDispatcher has set it, and startDispatcher also starts a
 * thread that drains the backlog. clearNotifications clears the flag and the queue, so messages
 * queue again until the next startDispatcher. Notification ids and PendingIntent request codes are
 * both the hash of target id plus app key, which is also what cancelNotification uses.
 */
package cn.jpush.im.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.im.android.ConversationCache;
import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.MessageBaseEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.chatroom.ChatMessage;
import cn.jpush.im.android.chatroom.GroupEntity;
import cn.jpush.im.android.chatroom.LocalConversation;
import cn.jpush.im.android.chatroom.UserEntry;
import cn.jpush.im.android.conversation.ConversationManager;
import cn.jpush.im.android.conversation.GroupDao;
import cn.jpush.im.android.conversation.UserInfoCache;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.protocol.proto.message.ReceivedMessage;
import cn.jpush.im.android.protocol.proto.sync.SyncedMessage;
import cn.jpush.im.android.protocol.receipt.ReceiptProtos;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.GetGroupMembersTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.e.MessageConverter;
import cn.jpush.im.android.util.download.MediaDownloader;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton; all instance state below is shared by the network-facing entry points,
 * the download callbacks and the dispatcher thread.
 */
public final class MessageNotifier {
    /**
     * Table of log tags, log messages, notification text fragments and intent keys, read by fixed
     * index; the static block at the end of the class fills it, and slot 0 is the tag used by
     * every log call in the outer class.
     */
    private static final String[] strings;
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static MessageNotifier instance;
    /**
     * False until startDispatcher runs and again after clearNotifications; dispatch reads it to
     * choose between queueing a message and processing it immediately.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Backlog of PendingNotification entries collected while running is false; only the thread
     * started by startDispatcher takes entries out.
     */
    private PendingQueue queue;
    private ApplicationInfo appInfo;
    /**
     * System notification service looked up by the name held in strings[28]; used both to post and
     * to cancel.
     */
    private NotificationManager notificationManager;
    /**
     * Time in milliseconds of the last notification allowed to sound, vibrate or flash; starting
     * at 0 lets the first notification through the five second check.
     */
    private long lastNotifyTime;

    /**
     * ConversationCache.appContext must already be set when getInstance first runs, because both
     * the service lookup and the application info come from it.
     */
    private MessageNotifier() {
        lastNotifyTime = 0;
        queue = new PendingQueue();
        notificationManager = (NotificationManager) ConversationCache.appContext.getSystemService(strings[28]);
        appInfo = ConversationCache.appContext.getApplicationInfo();
    }

    /**
     * Synchronized on the class so two threads calling this for the first time cannot build two
     * instances.
     */
    public static synchronized MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    /**
     * Chatroom messages are wrapped in a ChatRoomMessageEvent holding a one-element list; every
     * other message, including a null one, goes into a plain MessageEvent. Both kinds are posted
     * on the default EventBus with the given code and description.
     */
    public static void postEvent(int code, String desc, Message msg) {
        MessageBaseEvent event;
        if (msg != null && msg.getTargetType() == ConversationType.chatroom) {
            event = new ChatRoomMessageEvent(code, desc, Collections.singletonList(msg));
        } else {
            event = new MessageEvent(code, desc, msg);
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Returns true only for image and voice content, after handing the message to a downloader
     * whose callback calls dispatch later; for any other type it returns false and the caller must
     * dispatch itself, otherwise the message is never processed.
     */
    private boolean tryDownloadMedia(ChatMessage msg, boolean notify, boolean fromServer,
                                     boolean isBatch) {
        // A fresh downloader is made for each message; isBatch is passed through unchanged.
        MediaDownloader downloader = new MediaDownloader();
        boolean result = true;
        switch (msg.getContentType()) {
            case image:
                downloader.downloadImage(msg, new DownloadCallback(msg, notify, fromServer), isBatch);
                break;
            case voice:
                downloader.downloadVoice(msg, new DownloadCallback(msg, notify, fromServer), isBatch);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Synchronized with startDispatcher so a message cannot be queued in the same instant the flag
     * flips. While running is false the message waits in the queue with its flags; once running is
     * true it is processed on the calling thread while the lock is held.
     */
    private synchronized void dispatch(ChatMessage msg, boolean notify, boolean fromServer) {
        if (!running.get()) {
            Logger.debug(strings[0], strings[43] + queue.size);
            queue.add(new PendingNotification(msg, notify, fromServer));
        } else {
            Logger.debug(strings[0], strings[44]);
            prepareMessage(msg, notify, fromServer);
        }
    }

    /**
     * Shows one notification per conversation, unless a global or per-target mute, the sending
     * options, an open chat screen, the top flag bit or a disabled custom type stops it. The
     * title, text and ticker are chosen from the sender, group and content type.
     */
    private void showNotification(ChatMessage msg) {
        // A value of 1 from the session means all notifications are muted.
        boolean globalNoDisturb = 1 == SessionManager.getNoDisturbGlobal();
        String key;
        boolean targetNoDisturb;
        ConversationType type = msg.getTargetType();
        if (ConversationType.single == type) {
            // One-to-one chats are keyed by target id followed by app key, for example "u1" and
            // "k1" give "u1k1"; other conversation types use the target id alone. The key is only
            // compared with the chat screen currently open.
            key = msg.getTargetID()+msg.getTargetAppKey();
            // The mute flag comes from the target info, read as UserInfo for single chats and as
            // GroupInfo for every other type.
            targetNoDisturb = 1 == ((UserInfo) msg.getTargetInfo()).getNoDisturb();
        } else {
            key = msg.getTargetID();
            targetNoDisturb = 1 == ((GroupInfo) msg.getTargetInfo()).getNoDisturb();
        }
        // A message without sending options is eligible for display by default.
        boolean shownBySendingOptions = true;
        if (msg.getMessageSendingOptions() != null) {
            shownBySendingOptions = msg.getMessageSendingOptions().isShowNotification();
        }
        // Nothing is shown while the user is already viewing this conversation.
        boolean isOnChatting = key.equals(ConversationCache.chattingTargetKey);
        // When the top bit of the session notification flags is set, nothing is shown; the low
        // bits 1, 2 and 4 are read further down for sound, vibration and lights.
        boolean isOnPhone = (SessionManager.getNotificationFlags() & 0x80000000) != 0;
        // Non-custom content always passes; custom content passes only when sending options exist
        // and enable custom notifications, because && binds tighter than ||.
        boolean notCustomOrCustomEnabled = (msg.getContentType() != ContentType.custom
                || msg.getMessageSendingOptions() != null
                && msg.getMessageSendingOptions().isCustomNotficationEnabled());
        boolean showAnything =
                !globalNoDisturb && !targetNoDisturb && shownBySendingOptions && !isOnChatting && !isOnPhone
                        && notCustomOrCustomEnabled;
        if (showAnything) {
            // Example: the last alerting notification at 10000 and now at 12000 differ by 2000, so
            // flags drop to 0 and this one is silent; lastNotifyTime stays at 10000, so the window
            // counts from the last alerting notification, not the last one shown. Math.abs keeps a
            // clock that moved backwards from muting alerts for long.
            long now = System.currentTimeMillis();
            int flags = SessionManager.getNotificationFlags();
            // Sound, vibration and lights only when the last alert is at least five seconds old
            if (Math.abs(now - lastNotifyTime) >= 5000) {
                lastNotifyTime = now;
            } else {
                flags = 0;
            }
            Notification notification = null;
            // Without a local conversation the notification stays null and nothing is posted.
            LocalConversation conversation = ConversationManager.getInstance().findConversation(
                    msg.getTargetType(), msg.getTargetID(), msg.getTargetAppKey());
            if (conversation == null) {
                Logger.warn(strings[0], strings[8]);
            } else {
                // The unread count only decides whether a count suffix is added to the title.
                int count = conversation.getUnReadMsgCnt();
                UserEntry fromInfo = (UserEntry) msg.getFromUser();
                String from = msg.getFromName();
                // The sender name from the message is used as is only when it is non-empty and its
                // flag is 1. Otherwise a note name on the sender wins, then the message's own
                // non-empty name, then the sender's display name, and last the sender id. Example:
                // an empty name with flag 1 and a note name present gives the note name.
                if (TextUtils.isEmpty(from) || msg.getFromNameFlag().intValue() != 1) {
                    if (fromInfo != null && !TextUtils.isEmpty(fromInfo.getNotename())) {
                        from = fromInfo.getNotename();
                    } else if (TextUtils.isEmpty(from)) {
                        if (fromInfo != null) {
                            from = fromInfo.getDisplayName(false);
                        } else {
                            from = msg.getFromID();
                        }
                    }
                }
                String state = "";
                // The count is formatted only when more than one message is unread; the fixed
                // locale keeps the number format the same whatever the device language is.
                if (count > 1) {
                    state = String.format(Locale.CHINA, strings[16], count);
                }
                String title = from + state;
                // Group conversations replace the sender name in the title with the group name,
                // then the conversation title, then the fallback text in strings[15], always
                // keeping the count suffix.
                if (ConversationType.group == conversation.getType()) {
                    GroupEntity groupInfo = (GroupEntity) conversation.getTargetInfo();
                    if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName())) {
                        title = groupInfo.getGroupName() + state;
                    } else if (!TextUtils.isEmpty(conversation.getTitle())) {
                        title = conversation.getTitle() + state;
                    } else {
                        title = strings[15] + state;
                    }
                }

                String notificationTitle = title;
                String notificationText;
                String tickerText;
                // Prompt messages show their prompt text as both text and ticker and keep the
                // computed title.
                if (ContentType.prompt == msg.getContentType()) {
                    notificationText = ((PromptContent) msg.getContent()).getPromptText();
                    tickerText = notificationText;
                } else {
                    // With custom notifications enabled, title and text come from the sending
                    // options, and the options' at prefix is put in front of the text when the
                    // message mentions the user or everyone.
                    if (msg.getMessageSendingOptions() != null
                            && msg.getMessageSendingOptions().isCustomNotficationEnabled()) {
                        notificationTitle = msg.getMessageSendingOptions().getNotificationTitle();
                        String at = "";
                        if (msg.isAtMe() || msg.isAtAll()) {
                            at += msg.getMessageSendingOptions().getNotificationAtPrefix();
                        }
                        Logger.debug(strings[0], strings[19] + msg.isAtMe() + strings[27]
                                + msg.isAtAll() + strings[21] + msg.getMessageSendingOptions()
                                .getNotificationAtPrefix());
                        notificationText = at + msg.getMessageSendingOptions().getNotificationText();
                        tickerText = notificationText;
                        Logger.debug(strings[0], strings[9] + notificationText);
                    } else {
                        // In the default text the everyone marker wins over the personal one when
                        // both apply; the sender name follows. Text content shows the message text
                        // itself, and every other type shows a fixed fragment per type, with a
                        // separate fragment for the ticker.
                        String atSymbol = "";
                        if (msg.isAtMe() || msg.isAtAll()) {
                            atSymbol = atSymbol + (msg.isAtAll() ? strings[11]
                                    : (msg.isAtMe() ? strings[12] : ""));
                        }
                        atSymbol += from;
                        String attachment;
                        switch (msg.getContentType()) {
                            case image:
                                attachment = strings[22];
                                notificationText = atSymbol + attachment;
                                tickerText = atSymbol + strings[3];
                                break;
                            case voice:
                                attachment = strings[5];
                                notificationText = atSymbol + attachment;
                                tickerText = atSymbol + strings[4];
                                break;
                            case text:
                                notificationText = atSymbol + ((TextContent) msg.getContent()).getText();
                                tickerText = notificationText;
                                break;
                            case video:
                                attachment = strings[25];
                                notificationText = atSymbol + attachment;
                                tickerText = atSymbol + strings[17];
                                break;
                            case file:
                                attachment = strings[14];
                                notificationText = atSymbol + attachment;
                                tickerText = atSymbol + strings[2];
                                break;
                            case location:
                                attachment = strings[6];
                                notificationText = atSymbol + attachment;
                                tickerText = atSymbol + strings[20];
                                break;
                            default:
                                attachment = strings[7];
                                notificationText = atSymbol + attachment;
                                tickerText = atSymbol + strings[10];
                                break;
                        }

                    }
                }
                // The tap action is a broadcast whose category is the app's package name, carrying
                // the target id, app key, conversation type and server message id of the message.
                Intent openIntent = new Intent(strings[13]);
                openIntent.addCategory(ConversationCache.appContext.getPackageName());
                openIntent.putExtra(strings[26], msg.getTargetID());
                openIntent.putExtra(strings[18], msg.getTargetAppKey());
                openIntent.putExtra(strings[23], conversation.getType().toString());
                openIntent.putExtra(strings[24], msg.getServerMessageId());
                // The request code uses the same hash as the notification id, so each conversation
                // keeps one PendingIntent; FLAG_UPDATE_CURRENT replaces its extras with those of
                // the newest message.
                PendingIntent contentIntent = PendingIntent.getBroadcast(ConversationCache.appContext,
                        (msg.getTargetID()+msg.getTargetAppKey()).hashCode(), openIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Before Honeycomb the legacy Notification fields are filled in by hand; later
                // versions use Notification.Builder.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    notification = new Notification();
                    notification.setLatestEventInfo(ConversationCache.appContext, notificationTitle,
                            notificationText, contentIntent);
                    notification.icon = appInfo.icon;
                    notification.when = System.currentTimeMillis();
                    notification.tickerText = tickerText;
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                } else {
                    Notification.Builder builder = new Notification.Builder(
                            ConversationCache.appContext);

                    builder.setContentTitle(notificationTitle).setContentText(notificationText)
                            .setTicker(tickerText);

                    // The app icon serves as the small icon and is also decoded as a bitmap for
                    // the large icon.
                    builder.setSmallIcon(appInfo.icon).setLargeIcon(BitmapFactory
                            .decodeResource(ConversationCache.appContext.getResources(), appInfo.icon));

                    builder.setAutoCancel(true);

                    builder.setContentIntent(contentIntent);
                    // Builder.build() only exists from Jelly Bean onward, so older versions call
                    // getNotification().
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        notification = builder.getNotification();
                    } else {
                        notification = builder.build();
                    }
                }
                // Bits 1, 2 and 4 add default sound, vibration and lights; when the five second
                // check set flags to 0, none are added.
                if ((flags & 1) != 0) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                if ((flags & 2) != 0) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                if ((flags & 4) != 0) {
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                    notification.defaults |= Notification.DEFAULT_LIGHTS;
                }
            }
            // Posting with the same id replaces the conversation's earlier notification instead of
            // adding another one; cancelNotification computes the same id.
            if (notification != null) {
                notificationManager
                        .notify((msg.getTargetID()+msg.getTargetAppKey()).hashCode(), notification);
            }
        }
    }

    /**
     * Looks up the local conversation and, if there is none, only logs, so no event or
     * notification follows. For a known conversation it starts fetches for missing group or user
     * data, then does the server-only updates, then the notification; a null message is logged and
     * ignored.
     */
    private void prepareMessage(ChatMessage message, boolean notify, boolean fromServer) {
        if (message == null) {
            Logger.info(strings[0], strings[33]);
        } else {
            LocalConversation conversation = ConversationManager.getInstance()
                    .findConversation(message.getTargetType(), message.getTargetID(),
                            message.getTargetAppKey());
            if (conversation != null) {
                // Group targets must parse as a number; a non-numeric id is logged and the method
                // returns before any event or notification.
                switch (conversation.getType()) {
                    case group:
                        long groupId;
                        try {
                            groupId = Long.parseLong(conversation.getTargetId());
                        } catch (NumberFormatException e) {
                            Logger.fatal(strings[0], strings[30]);
                            return;
                        }
                        // Group info missing from the local store starts a full info fetch; stored
                        // info with no member ids starts a member fetch only.
                        GroupEntity groupInfo = GroupDao.getGroupInfo(groupId);
                        if (groupInfo == null) {
                            new GetGroupInfoTask(groupId, null, false, false, false).execute();
                        } else {
                            Set<Long> groupMembers = groupInfo.getGroupMemberUserIds();
                            if (groupMembers == null || groupMembers.isEmpty()) {
                                new GetGroupMembersTask(groupId, null, false, true).execute();
                            }
                        }
                        break;
                    case single:
                        // Single chats start a user info fetch when the target is not in the user
                        // cache; other conversation types skip both lookups.
                        UserInfoCache userInfoCache = UserInfoCache.getInstance();
                        Object user = userInfoCache
                                .getUserByName(conversation.getTargetId(),
                                        conversation.getTargetAppKey());
                        if (user == null) {
                            new GetUserInfoTask(conversation.getTargetId(),
                                    conversation.getTargetAppKey(), null, false, false, true)
                                    .execute();
                        }
                        break;
                    default:
                        break;
                }
                // Only messages that came from the server move the conversation's latest message
                // marker and raise an event with code 0.
                if (fromServer) {
                    UserInfo sender = message.getFromUser();
                    if (sender != null) {
                        // A sender timestamp on the message newer than the cached sender's
                        // timestamp means the cached profile is stale, so it is fetched again.
                        if (message.getSenderUserInfoMTime() > sender.getmTime()) {
                            Logger.debug(strings[0], strings[32]);
                            new GetUserInfoTask(sender.getUserID(), null, true, false, false)
                                    .execute();
                        }
                    }
                    conversation.updateLatestMessage(message.getServerMessageId().longValue(),
                            message.getCreateTime());
                    postEvent(0, strings[31], message);
                }
                // Notifications are shown only for incoming messages that asked for one; sent
                // messages never notify.
                if (notify && message.getDirect() == MessageDirect.receive) {
                    showNotification(message);
                }
            } else {
                Logger.debug(strings[0], strings[29]);
            }
        }
    }

    /**
     * Reached through SubmitReceivedCallable. When the feature switch in strings[34] is off it
     * logs and returns null without dispatching. Otherwise the packet is logged and converted, and
     * the message is treated as coming from the server, either after its media download or right
     * away.
     */
    ChatMessage createMessage(SyncedMessage packet, boolean notify, int cidShort) {
        ChatMessage m;
        if (!FeatureSwitch.isEnabled(strings[34])) {
            Logger.error(strings[0], strings[38]);
            m = null;
        } else {
            SyncedMessage.Content msgContent = packet.getContent();
            Logger.debug(strings[0], strings[37] + msgContent.getJson().toStringUtf8());
            Logger.debug(strings[0],
                    strings[39] + packet.getMsgid() + strings[36]
                            + packet.getMsgType()
                            + strings[35] + packet.getCtime());
            m = (ChatMessage) MessageConverter.messageFromNotifyPacket(packet, cidShort);
            boolean download = tryDownloadMedia(m, notify, true, false);
            if (!download) {
                dispatch(m, notify, true);
            }
        }
        return m;
    }

    /**
     * Converts a batch of synced packets in one call and returns the list, or null when the
     * feature switch is off or conversion gives null. Messages in the batch are never treated as
     * coming from the server, so no events are posted and no latest-message markers move; at most
     * one notification is requested, at the end of the batch.
     */
    public final Collection<ChatMessage> receiveMessages(long offlineMaxMsgId,
                                                         List<SyncedMessage> packets,
                                                         Map<Long, ReceiptProtos.MessageReceipt> receiptMap,
                                                         Collection<Long> receivedCids,
                                                         Collection<Long> unknownCids) {
        List<ChatMessage> messages;
        if (!FeatureSwitch.isEnabled(strings[45])) {
            Logger.error(strings[0], strings[46]);
            messages = null;
        } else {
            messages = MessageConverter
                    .processMessages(offlineMaxMsgId, packets, receiptMap, receivedCids,
                            unknownCids);
            if (messages == null) {
                messages = null;
            } else {
                Object[] msgs = messages.toArray();
                // A notification for the batch is only requested when at least one cid was
                // reported as received.
                boolean hasCidShortReceived = !receivedCids.isEmpty();
                int total = msgs.length;
                ChatMessage notifyMessage = null;
                for (int i = 0; i < total; i++) {
                    ChatMessage message = (ChatMessage) msgs[i];
                    // Tracks the latest message in the batch that allows a notification, so hidden
                    // messages do not replace an earlier eligible one.
                    if (message.getMessageSendingOptions() == null
                            || message.getMessageSendingOptions().isShowNotification()) {
                        notifyMessage = message;
                    }
                    // Media is downloaded only for the last 20 messages
                    boolean isMedia =
                            !(total > 20 && total - 20 > i)
                                    && message.getContent() instanceof MediaContent;
                    boolean last = total - 1 == i;
                    if (isMedia) {
                        // Only the last message passes a true notify flag to its download
                        // callback, and the callback dispatches that media message itself, not
                        // notifyMessage. Earlier media messages are dispatched after download with
                        // notify off.
                        tryDownloadMedia(message, hasCidShortReceived && last, false, true);
                    } else if (hasCidShortReceived && last) {
                        // A non-media last message dispatches notifyMessage, which may be an
                        // earlier message. If no message in the batch allows notifications it is
                        // null, and prepareMessage just logs it.
                        dispatch(notifyMessage, true, false);
                    }

                }
            }
        }
        return messages;
    }

    /**
     * Single-packet path like createMessage, but the caller picks both notify and fromServer, and
     * the feature switch is the one in strings[40].
     */
    public final ChatMessage receiveMessage(
            ReceivedMessage packet, boolean notify, boolean fromServer,
            int cidShort) {
        ChatMessage m;
        if (!FeatureSwitch.isEnabled(strings[40])) {
            Logger.error(strings[0], strings[42]);
            m = null;
        } else {
            String msg = packet.getContent().toStringUtf8();
            Logger.debug(strings[0], strings[41] + msg);
            m = (ChatMessage) MessageConverter.messageFromPacket(packet, cidShort);
            boolean download = tryDownloadMedia(m, notify, fromServer, false);
            if (!download) {
                dispatch(m, notify, fromServer);
            }
        }
        return m;
    }

    /**
     * Goes straight to showNotification, skipping the queue, the data refreshes and the event; the
     * usual mute and chat-screen checks still apply. Null is ignored.
     */
    public final void notifyMessage(ChatMessage message) {
        if (message != null) {
            showNotification(message);
        }
    }

    public final void submitMessage(final ReceivedMessage message) {
        Task.submit(new SubmitMessageCallable(this, message));
    }

    /**
     * Runs createMessage with notify on through Task.submit; the callable returns null, so the
     * created message is not handed back to the caller.
     */
    public final void submitReceived(SyncedMessage packet, int cidShort) {
        Task.submit(new SubmitReceivedCallable(this, packet, cidShort));
    }

    /**
     * Uses the same target id plus app key hash as showNotification, so it removes exactly that
     * conversation's notification; a null id or app key does nothing.
     */
    public final void cancelNotification(String targetId, String appKey) {
        if (targetId == null || appKey == null) {
            return;
        }
        notificationManager.cancel((targetId+appKey).hashCode());
    }

    /**
     * Besides removing every shown notification, this stops immediate processing and drops queued
     * messages, so later dispatch calls queue until startDispatcher runs again.
     */
    public final void clearNotifications() {
        notificationManager.cancelAll();
        running.set(false);
        queue.clear();
    }

    /**
     * After the flag is set, new dispatch calls process messages right away, and a new thread is
     * started to process the messages queued earlier. Each call starts another thread.
     */
    public final synchronized void startDispatcher() {
        running.set(true);
        if (running.get()) {
            Logger.debug(strings[0], strings[1] + queue.size);
            new Thread(new Runnable() {
                // Separate table for this runnable: slot 0 is the log tag and slot 1 the prefix
                // logged with the queue size.
                private static final String[] strings;

                // Decodes the string table of this runnable
                static {
                    String[] decoded = new String[2];
                    String encoded = "";
                    int state = -1;
                    String[] target = decoded;
                    int index = 0;
                    outer:
                    while (true) {
                        char[] chars = encoded.toCharArray();
                        int length = chars.length;
                        int pos;
                        int phase;
                        if (length <= 1) {
                            pos = 0;
                            phase = 0;
                        } else {
                            pos = 0;
                            phase = 1;
                        }
                        while (true) {
                            if (phase == 0) {
                                int keyIndex = pos;
                                char[] buffer = chars;
                                while (true) {
                                    char current = buffer[pos];
                                    int key;
                                    // Each character is XORed with one of five key values chosen
                                    // by its position modulo 5.
                                    switch (keyIndex % 5) {
                                        case 0:
                                            key = 106;
                                            break;
                                        case 1:
                                            key = 123;
                                            break;
                                        case 2:
                                            key = 37;
                                            break;
                                        case 3:
                                            key = 58;
                                            break;
                                        default:
                                            key = 70;
                                            break;
                                    }
                                    buffer[pos] = (char) (key ^ current);
                                    pos = keyIndex + 1;
                                    if (length != 0) {
                                        break;
                                    }
                                    buffer = chars;
                                    keyIndex = pos;
                                    pos = length;
                                }
                                phase = 1;
                                continue;
                            }
                            if (length <= pos) {
                                String value = new String(chars).intern();
                                // The first pass stores slot 0 and moves to slot 1; the second
                                // pass stores slot 1 and publishes the two-entry table.
                                switch (state) {
                                    case 0:
                                        decoded[index] = value;
                                        strings = target;
                                        break outer;
                                    default:
                                        decoded[index] = value;
                                        encoded = "";
                                        index = 1;
                                        decoded = target;
                                        state = 0;
                                        continue outer;
                                }
                            }
                            phase = 0;
                        }
                    }
                }

                @Override
                public final void run() {
                    // Drains the backlog gathered before running was set; later dispatch calls no
                    // longer queue, so the loop stops once the backlog is empty.
                    while (queue.hasPending()) {
                        Logger.debug(strings[0],
                                strings[1] + queue.size);
                        PendingNotification pending = (PendingNotification) queue.poll();
                        prepareMessage(pending.message, pending.notify, pending.fromServer);
                    }
                }
            }).start();
        }
    }

    // Decodes the string table of this class
    static {
        String[] decoded = new String[47];
        int index = 0;
        String encoded = "";
        int state = -1;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int phase;
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char current = buffer[pos];
                        int key;
                        // Same XOR scheme as in the runnable, with its own five key values cycled
                        // by position.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 45;
                                break;
                            case 1:
                                key = 101;
                                break;
                            case 2:
                                key = 43;
                                break;
                            case 3:
                                key = 124;
                                break;
                            default:
                                key = 99;
                                break;
                        }
                        buffer[pos] = (char) (key ^ current);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    phase = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // Each pass stores one value and moves to the next slot: the default branch
                    // fills slot 0, case n fills slot n + 1, and case 45 fills the last slot, 46,
                    // before publishing all 47 entries to strings.
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            decoded[index] = value;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        case 6:
                            decoded[index] = value;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue outer;
                        case 7:
                            decoded[index] = value;
                            index = 9;
                            encoded = "";
                            state = 8;
                            continue outer;
                        case 8:
                            decoded[index] = value;
                            index = 10;
                            encoded = "";
                            state = 9;
                            continue outer;
                        case 9:
                            decoded[index] = value;
                            index = 11;
                            encoded = "";
                            state = 10;
                            continue outer;
                        case 10:
                            decoded[index] = value;
                            index = 12;
                            encoded = "";
                            state = 11;
                            continue outer;
                        case 11:
                            decoded[index] = value;
                            index = 13;
                            encoded = "";
                            state = 12;
                            continue outer;
                        case 12:
                            decoded[index] = value;
                            index = 14;
                            encoded = "";
                            state = 13;
                            continue outer;
                        case 13:
                            decoded[index] = value;
                            index = 15;
                            encoded = "";
                            state = 14;
                            continue outer;
                        case 14:
                            decoded[index] = value;
                            index = 16;
                            encoded = "";
                            state = 15;
                            continue outer;
                        case 15:
                            decoded[index] = value;
                            index = 17;
                            encoded = "";
                            state = 16;
                            continue outer;
                        case 16:
                            decoded[index] = value;
                            index = 18;
                            encoded = "";
                            state = 17;
                            continue outer;
                        case 17:
                            decoded[index] = value;
                            index = 19;
                            encoded = "";
                            state = 18;
                            continue outer;
                        case 18:
                            decoded[index] = value;
                            index = 20;
                            encoded = "";
                            state = 19;
                            continue outer;
                        case 19:
                            decoded[index] = value;
                            index = 21;
                            encoded = "";
                            state = 20;
                            continue outer;
                        case 20:
                            decoded[index] = value;
                            index = 22;
                            encoded = "";
                            state = 21;
                            continue outer;
                        case 21:
                            decoded[index] = value;
                            index = 23;
                            encoded = "";
                            state = 22;
                            continue outer;
                        case 22:
                            decoded[index] = value;
                            index = 24;
                            encoded = "";
                            state = 23;
                            continue outer;
                        case 23:
                            decoded[index] = value;
                            index = 25;
                            encoded = "";
                            state = 24;
                            continue outer;
                        case 24:
                            decoded[index] = value;
                            index = 26;
                            encoded = "";
                            state = 25;
                            continue outer;
                        case 25:
                            decoded[index] = value;
                            index = 27;
                            encoded = "";
                            state = 26;
                            continue outer;
                        case 26:
                            decoded[index] = value;
                            index = 28;
                            encoded = "";
                            state = 27;
                            continue outer;
                        case 27:
                            decoded[index] = value;
                            index = 29;
                            encoded = "";
                            state = 28;
                            continue outer;
                        case 28:
                            decoded[index] = value;
                            index = 30;
                            encoded = "";
                            state = 29;
                            continue outer;
                        case 29:
                            decoded[index] = value;
                            index = 31;
                            encoded = "";
                            state = 30;
                            continue outer;
                        case 30:
                            decoded[index] = value;
                            index = 32;
                            encoded = "";
                            state = 31;
                            continue outer;
                        case 31:
                            decoded[index] = value;
                            index = 33;
                            encoded = "";
                            state = 32;
                            continue outer;
                        case 32:
                            decoded[index] = value;
                            index = 34;
                            encoded = "";
                            state = 33;
                            continue outer;
                        case 33:
                            decoded[index] = value;
                            index = 35;
                            encoded = "";
                            state = 34;
                            continue outer;
                        case 34:
                            decoded[index] = value;
                            index = 36;
                            encoded = "";
                            state = 35;
                            continue outer;
                        case 35:
                            decoded[index] = value;
                            index = 37;
                            encoded = "";
                            state = 36;
                            continue outer;
                        case 36:
                            decoded[index] = value;
                            index = 38;
                            encoded = "";
                            state = 37;
                            continue outer;
                        case 37:
                            decoded[index] = value;
                            index = 39;
                            encoded = "";
                            state = 38;
                            continue outer;
                        case 38:
                            decoded[index] = value;
                            index = 40;
                            encoded = "";
                            state = 39;
                            continue outer;
                        case 39:
                            decoded[index] = value;
                            index = 41;
                            encoded = "";
                            state = 40;
                            continue outer;
                        case 40:
                            decoded[index] = value;
                            index = 42;
                            encoded = "";
                            state = 41;
                            continue outer;
                        case 41:
                            decoded[index] = value;
                            index = 43;
                            encoded = "";
                            state = 42;
                            continue outer;
                        case 42:
                            decoded[index] = value;
                            index = 44;
                            encoded = "";
                            state = 43;
                            continue outer;
                        case 43:
                            decoded[index] = value;
                            index = 45;
                            encoded = "";
                            state = 44;
                            continue outer;
                        case 44:
                            decoded[index] = value;
                            index = 46;
                            encoded = "";
                            state = 45;
                            continue outer;
                        case 45:
                            decoded[index] = value;
                            strings = decoded;
                            break outer;
                        default:
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Holds the arguments of a dispatch call made while running was false, so the dispatcher
     * thread can replay them through prepareMessage unchanged.
     */
    private final class PendingNotification {
        public ChatMessage message;

        boolean notify;
        boolean fromServer;

        public PendingNotification(ChatMessage msg, boolean ntf, boolean fromSrv) {
            this.message = msg;
            this.notify = ntf;
            this.fromServer = fromSrv;
        }
    }

    /**
     * Resumes processing of an image or voice message once its download finishes, using the notify
     * and fromServer flags captured when the download started.
     */
    private final class DownloadCallback extends DownloadCompletionCallback {
        /**
         * Own two-entry table: slot 0 is the log tag and slot 1 the warning logged when the
         * conversation is gone.
         */
        private static final String[] strings;

        private ChatMessage message;

        /**
         * Both flag defaults are overwritten by the only constructor.
         */
        private boolean notifyUser = true;

        private boolean fromServer = true;

        // Decodes the string table of this callback
        static {
            String[] decoded = new String[2];
            String encoded = "";
            int state = -1;
            String[] target = decoded;
            int index = 0;
            outer:
            while (true) {
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int pos;
                int phase;
                if (length <= 1) {
                    pos = 0;
                    phase = 0;
                } else {
                    pos = 0;
                    phase = 1;
                }
                while (true) {
                    if (phase == 0) {
                        int keyIndex = pos;
                        char[] buffer = chars;
                        while (true) {
                            char current = buffer[pos];
                            int key;
                            // Same XOR step with this callback's own five key values.
                            switch (keyIndex % 5) {
                                case 0:
                                    key = 81;
                                    break;
                                case 1:
                                    key = 49;
                                    break;
                                case 2:
                                    key = 3;
                                    break;
                                case 3:
                                    key = 124;
                                    break;
                                default:
                                    key = 29;
                                    break;
                            }
                            buffer[pos] = (char) (key ^ current);
                            pos = keyIndex + 1;
                            if (length != 0) {
                                break;
                            }
                            buffer = chars;
                            keyIndex = pos;
                            pos = length;
                        }
                        phase = 1;
                        continue;
                    }
                    if (length <= pos) {
                        String value = new String(chars).intern();
                        switch (state) {
                            case 0:
                                decoded[index] = value;
                                strings = target;
                                break outer;
                            default:
                                decoded[index] = value;
                                encoded = "";
                                index = 1;
                                decoded = target;
                                state = 0;
                                continue outer;
                        }
                    }
                    phase = 0;
                }
            }
        }

        public DownloadCallback(ChatMessage msg, boolean ntf, boolean fromSrv) {
            super(false);
            this.message = msg;
            this.notifyUser = ntf;
            this.fromServer = fromSrv;
        }

        @Override
        public final void onComplete(int status, String desc, File file) {
            String targetID = message.getTargetID();
            ConversationType targetType = message.getTargetType();

            LocalConversation conversation = ConversationManager.getInstance()
                    .findConversation(targetType, targetID, message.getTargetAppKey());
            // If the conversation was removed during the download, only a warning is logged and
            // the message is never dispatched, so it raises no event and no notification.
            if (conversation == null) {
                Logger.warn(strings[0], strings[1]);
                return;
            }
            dispatch(message, notifyUser, fromServer);
        }

    }
}
