/*
 * Applies server-pushed contact and group events to the local IM state and turns them into
 * received notification messages or EventBus events. handleEvents walks a batch of
 * ContactProtocolEvent objects, skips ids already in SyncRecordStore, and dispatches on the
 * numeric event type. Group membership and silence events first resolve member usernames, then
 * call the synchronized handlers. Those handlers rewrite the member and related id lists stored
 * through GroupDao and mirror them into ConversationManager. They post a notification message
 * unless the group's integer column named by strings[0] is non-zero. Retract events rewrite the
 * target message's content into a prompt.
 */
package cn.jpush.im.android.helpers.group;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.event.UserDeletedEvent;
import cn.jpush.im.android.api.event.UserLogoutEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.chatroom.ChatMessage;
import cn.jpush.im.android.chatroom.EventNotification;
import cn.jpush.im.android.chatroom.GroupEntity;
import cn.jpush.im.android.chatroom.LocalConversation;
import cn.jpush.im.android.chatroom.UserEntry;
import cn.jpush.im.android.common.MessageNotifier;
import cn.jpush.im.android.conversation.ConversationManager;
import cn.jpush.im.android.conversation.GroupDao;
import cn.jpush.im.android.conversation.SyncRecordStore;
import cn.jpush.im.android.conversation.UserInfoCache;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.LocalDataCleaner;
import cn.jpush.im.android.helpers.MessageHelper;
import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.e.SqlUtils;
import cn.jpush.im.android.e.UserChangeNotifier;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Group-event handler plugged into BaseGroupHandler; its handleEvents override processes the whole
 * event list and reports success once through the callback after every event has been visited.
 */
public class GroupMemberHandler extends BaseGroupHandler {

    /**
     * Text table used for log messages, column keys and notifier arguments, filled by the first
     * static block.
     */
    static final String[] strings;
    static final String logTag;
    /**
     * Two log texts used only by the friend-change callback in handleEvents.
     */
    private static final String[] contactStrings;
    /**
     * Four log texts used only by the group-member callback in handleEvents.
     */
    private static final String[] memberStrings;

    // 解密字符串常量
    static {
        // Each entry is turned into its runtime text by the XOR loop below, with the result stored
        // at the same index.
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // Sized to match the 32 encoded entries, so index i of strings always corresponds to
        // encoded[i].
        String[] strArr = new String[32];
        for (int strIndex = 0; strIndex < encoded.length; strIndex++) {
            char[] tmpCharArr = encoded[strIndex].toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask repeats every five characters, so character 7 uses the same mask as
                // character 2 (7 % 5 == 2 gives 111).
                switch (pos % 5) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                // XOR is applied in place, one char at a time, and the char cast keeps each result
                // within 16 bits.
                tmpCharArr[pos] = (char) (mask ^ tmpCharArr[pos]);
                pos++;
            } while (pos < tmpCharArr.length);
            // Interning lets identical decoded texts share one instance.
            strArr[strIndex] = new String(tmpCharArr).intern();
        }
        strings = strArr;
        // The log tag is the simple class name, and it is set in the same static block that fills
        // strings.
        logTag = GroupMemberHandler.class.getSimpleName();
    }

    static {
        // Same XOR scheme as above but with its own five-mask cycle (119, 79, 13, 119, 57),
        // producing contactStrings.
        String[] encoded = {"", ""};
        String[] output = new String[2];
        for (int strIndex = 0; strIndex < encoded.length; strIndex++) {
            char[] tmpCharArr = encoded[strIndex].toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                tmpCharArr[pos] = (char) (mask ^ tmpCharArr[pos]);
                pos++;
            } while (pos < tmpCharArr.length);
            output[strIndex] = new String(tmpCharArr).intern();
        }
        contactStrings = output;
    }

    static {
        // Same XOR scheme with the mask cycle 41, 23, 97, 104, 9, producing memberStrings.
        String[] encoded = {"", "", "", ""};
        String[] output = new String[4];
        for (int strIndex = 0; strIndex < encoded.length; strIndex++) {
            char[] tmpCharArr = encoded[strIndex].toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                tmpCharArr[pos] = (char) (mask ^ tmpCharArr[pos]);
                pos++;
            } while (pos < tmpCharArr.length);
            output[strIndex] = new String(tmpCharArr).intern();
        }
        memberStrings = output;
    }


    /**
     * 群成员加群
     */
    final synchronized void addGroupMembers(final long eventOperatorUid, final long gid, final long eventId, final List<Long> memberUidList, final List<String> memberUsernameList, final long ctime) {
        // A uid of 0 is treated as no logged-in user, so meAdded can only be true after login.
        long myUid = SessionManager.getMyUid();
        // When the current user is among the added members, the local member list may be stale or
        // absent, so the full list is fetched from the server instead of patched.
        boolean meAdded = (0 != myUid) && memberUidList.contains(myUid);
        if (meAdded) {
            Logger.info(logTag, strings[28]);
            // This runs asynchronously, so notifyMembersAdded happens later, inside the callback,
            // and not before addGroupMembers returns.
            new GetGroupInfoTask(gid, new GetGroupInfoCallback(false) {
                @Override
                public void gotResult(int code, String msg, GroupInfo groupInfo) {
                    List<Long> allMembers;
                    // On success the server's member ids replace the list entirely (isReplaceAll =
                    // true). For example, a server list of [1,2,3] is stored as is, whatever the
                    // local row held.
                    if (code == 0) {
                        GroupEntity groupEntity = (GroupEntity) groupInfo;
                        allMembers = new ArrayList<Long>(groupEntity.getMemberIds());
                    } else {
                        // If the fetch fails, the code falls back to the locally stored ids plus
                        // the new ones. With no local row it uses an empty list, so
                        // notifyMembersAdded still runs its update branch.
                        allMembers = GroupDao.getGroupMemberIds(gid);
                        if (allMembers != null) {
                            allMembers.addAll(memberUidList);
                        } else {
                            allMembers = new ArrayList<Long>();
                        }

                    }
                    notifyMembersAdded(eventOperatorUid, gid, eventId, ctime, memberUidList, memberUsernameList, allMembers, true);
                }
            }, true, false
            ).execute();
        } else {
            // Others joined: append to the local list. If no local list exists, allMembers stays
            // null and notifyMembersAdded skips the database update but still posts the notice.
            List<Long> allMembers = GroupDao.getGroupMemberIds(gid);
            if (allMembers != null) {
                allMembers.addAll(memberUidList);
            }
            notifyMembersAdded(eventOperatorUid, gid, eventId, ctime, memberUidList, memberUsernameList, allMembers, false);
        }

    }

    /**
     * Persists the merged member list, updates the in-memory conversation data, then posts a
     * group_member_added notification into the group conversation.
     */
    private static void notifyMembersAdded(long eventOperatorUid, long gid, long eventId, long ctime, List<Long> memberUidList, List<String> memberUsernameList, List<Long> allMembers, boolean isReplaceAll) {
        // A null list means there is no local group row to update, so only the notification part
        // below runs.
        if (allMembers != null) {
            ContentValues cv = new ContentValues();
            cv.put(strings[5], JsonUtil.toJson(allMembers));
            // The cache is only touched if the database row update succeeded, which keeps memory
            // and storage in step.
            if (GroupDao.updateGroupById(gid, cv)) {
                // The full-list replace is used after a server fetch. The incremental add is used
                // when only the new uids are known to be missing from the cache.
                if (isReplaceAll) {
                    ConversationManager.getInstance().setGroupMemberList(gid, allMembers);
                } else {
                    ConversationManager.getInstance().addGroupMembers(gid, memberUidList);
                }
            } else {
                Logger.error(logTag, strings[29]);
            }
        }
        // The notice carries both the added uids/usernames and the resulting full member list. A
        // null result suppresses the message below.
        EventNotification notice = EventNotification.create(gid, eventOperatorUid, EventNotificationContent.EventNotificationType.group_member_added, memberUidList, memberUsernameList, allMembers);
        LocalConversation conv = ConversationManager.getInstance().findGroupConversation(gid);
        // The integer column named by strings[0] is the gate: any non-zero value suppresses both
        // conversation creation and the notification message here.
        int block = GroupDao.queryIntColumn(gid, strings[0]);
        // The conversation is created lazily only when a message will actually be inserted, so
        // blocked groups do not gain an empty conversation.
        if (conv == null && block == 0 && notice != null) {
            conv = ConversationManager.getInstance().createGroupConversation(gid);
        }
        if (conv != null && block == 0 && notice != null) {
            // The notice becomes a received message stamped with the event's ctime and eventId,
            // and is then posted to MessageNotifier with status 0.
            Message newMsg = conv.createReceivedMessage(notice, "", strings[6], "", ctime, eventId, "");
            MessageNotifier.getInstance().postEvent(0, strings[2], newMsg);
        }
    }

    /**
     * 群成员禁言/取消禁言处理
     */
    private synchronized void updateSilenceMembers(final long eventOperatorUid, final long gid, final long eventId, final List<Long> memberUids, final List<String> memberUsernameList,
                                                   final long ctime, final int gagAction) {
        // The id list stored under column strings[3] is read and rewritten here. If it is null (no
        // local row), the stored list and cache are left alone, but the notice logic below still
        // runs.
        List<Long> gag = GroupDao.getGroupIdsByUser(gid);
        if (gag != null) {
            ContentValues cv = new ContentValues();
            // gagAction 1 appends the uids and 2 removes them. For example, [4,5] with action 1
            // and [6] gives [4,5,6], and [4,5] with action 2 and [5] gives [4]. Other values store
            // the list unchanged.
            if (gagAction == 1) {
                gag.addAll(memberUids);
            } else if (gagAction == 2) {
                gag.removeAll(memberUids);
            }

            // The JSON-encoded list is written back and pushed to ConversationManager only after a
            // successful row update.
            cv.put(strings[3], JsonUtil.toJson(gag));
            if (GroupDao.updateGroupById(gid, cv)) {
                ConversationManager.getInstance().setGroupSilenceMembers(gid, gag);
            }
        }
        // If the current user is among the affected members, the notice is shown even when the
        // strings[0] column is non-zero.
        boolean meGagged = memberUids.contains(SessionManager.getMyUid());
        LocalConversation conv = ConversationManager.getInstance().findGroupConversation(gid);
        int block = GroupDao.queryIntColumn(gid, strings[0]);
        if (conv == null && (block == 0 || meGagged)) {
            conv = ConversationManager.getInstance().createGroupConversation(gid);
        }

        if (conv != null && (block == 0 || meGagged)) {
            // type stays null for any gagAction other than 1 or 2. It is passed to
            // EventNotification.create, whose null result then skips the message.
            EventNotificationContent.EventNotificationType type = null;
            if (gagAction == 1) {
                type = EventNotificationContent.EventNotificationType.group_member_keep_silence;
            } else if (gagAction == 2) {
                type = EventNotificationContent.EventNotificationType.group_member_keep_silence_cancel;
            }
            EventNotification notice = EventNotification.create(gid, eventOperatorUid, type, memberUids, memberUsernameList, null);
            if (notice != null) {
                Message msg = conv.createReceivedMessage(notice, "", strings[6], "", ctime, eventId, "");
                MessageNotifier.getInstance().postEvent(0, strings[2], msg);
            }
        } else {
            // Reached when there is no conversation, or when the group is gated by strings[0] and
            // the current user was not affected.
            Logger.warn(logTag, strings[30]);
        }
    }

    /**
     * 群成员退出群聊
     *
     * @param eventOperatorUid 操作者用户 id
     * @param gid              群聊 id
     * @param eventId          事件 id
     * @param memberUids       被操作者用户 id
     * @param memberUsername   被操作者的用户名
     * @param ctime            事件触发时间
     */
    private synchronized void handleMemberExit(final long eventOperatorUid, final long gid, final long eventId, final List<Long> memberUids, final List<String> memberUsername, final long ctime, final String testUids) {
        // Removes the exiting uids from the member list (column strings[5]) and from the
        // strings[3] id list. Both go into one ContentValues so they are written in a single
        // update.
        List<Long> allMembers = GroupDao.getGroupMemberIds(gid);
        if (allMembers != null) {
            allMembers.removeAll(memberUids);
            ContentValues cv = new ContentValues();
            cv.put(strings[5], JsonUtil.toJson(allMembers));
            // The strings[3] list is optional. When it is null, only the member list is written
            // and removeGroupAdmins is not called.
            List<Long> admins = GroupDao.getGroupIdsByUser(gid);
            if (admins != null) {
                admins.removeAll(memberUids);
                cv.put(strings[3], JsonUtil.toJson(admins));
            }
            // The event's description text, when it parses to a non-zero long, is stored in column
            // strings[31] in the same update.
            putUidValue(cv, testUids);
            // Cache updates follow only a successful write. On failure the cache keeps its
            // previous member data and an error is logged.
            if (GroupDao.updateGroupById(gid, cv)) {
                ConversationManager.getInstance().setGroupMembers(gid, memberUids);
                if (admins != null) {
                    ConversationManager.getInstance().removeGroupAdmins(gid, memberUids);
                }
            } else {
                Logger.error(logTag, strings[4]);
            }
        }

        // Unlike removal, an exit notice has no override for the current user: a non-zero
        // strings[0] value always suppresses it.
        LocalConversation conv = ConversationManager.getInstance().findGroupConversation(gid);
        int block = GroupDao.queryIntColumn(gid, strings[0]);
        if (conv == null && (block == 0)) {
            conv = ConversationManager.getInstance().createGroupConversation(gid);
        }
        if (conv != null && (block == 0)) {
            EventNotification notice = EventNotification.create(gid, eventOperatorUid, EventNotificationContent.EventNotificationType.group_member_exit, memberUids, memberUsername, null);
            if (notice != null) {
                Message msg = conv.createReceivedMessage(notice, "", strings[6], "", ctime, eventId, "");
                MessageNotifier.getInstance().postEvent(0, strings[2], msg);
            }
        } else {
            Logger.warn(logTag, strings[1]);
        }
    }

    /**
     * Parses uids with SqlUtils.toLong and adds it under strings[31] only when it is non-zero. A
     * text that yields 0 leaves cv unchanged.
     */
    private static void putUidValue(ContentValues cv, String uids) {
        long testUid = SqlUtils.toLong(uids);
        if (0L != testUid) {
            cv.put(strings[31], Long.valueOf(testUid));
        }
    }

    /**
     * Turns a retracted message into a prompt message in place and notifies listeners. A gid of 0
     * means a one-to-one chat, looked up by the target user's name and appkey.
     */
    static void handleMessageRetract(ContactProtocolEvent pEvent, UserEntry eventOperator, UserEntry eventTarget) {
        LocalConversation conv = null;
        long gid = pEvent.getTargetGid();
        long eventTargetMsgId = pEvent.getMsgId();
        // For single chats the conversation partner is eventTarget. In handleEvents that is the
        // operator, or the first member id when the operator is the current user.
        if (gid == 0) {
            conv = ConversationManager.getInstance().findSingleConversation(eventTarget.getUserName(), eventTarget.getAppKey());
        } else {
            conv = ConversationManager.getInstance().findGroupConversation(gid);
        }
        if (conv == null) {
            Logger.error(logTag, strings[24]);
        } else {
            // The message is looked up by the server message id carried in the event. If it is not
            // stored locally, only the received id is recorded.
            ChatMessage targetMsg = (ChatMessage) conv.getMessage(eventTargetMsgId);
            if (targetMsg != null) {
                String fromDescription = null;
                long currentUId = SessionManager.getMyUid();
                long eventOpUid = pEvent.getUid();
                // The prompt text differs by sender. Another user's retract uses their display
                // name followed by strings[27], while the current user's own retract uses
                // strings[23].
                if (currentUId != eventOpUid) {
                    fromDescription = eventOperator.getDisplayName(true) + strings[27];
                } else {
                    fromDescription = strings[23];
                }
                PromptContent promptContent = new PromptContent(fromDescription);
                Logger.info(logTag, strings[25] + promptContent.getPromptText());
                // The original content is replaced, not deleted, so the message keeps its place
                // and ids in the conversation.
                conv.updateMessageContent(targetMsg, promptContent);
                EventBus.getDefault().post(new MessageRetractEvent(conv, targetMsg));
                // If the retracted message is the conversation's newest, the notification and the
                // conversation's last-message summary are refreshed so they stop showing the old
                // content.
                if (eventTargetMsgId == conv.getLatestMessage().getServerMessageId().longValue()) {
                    MessageNotifier.getInstance().notifyMessage(targetMsg);
                    ConversationManager.getInstance().setLastMessage(conv.getType(), conv.getTargetId(), conv.getTargetAppKey(), targetMsg);
                }
            } else {
                Logger.info(logTag, strings[26]);
            }
            // The retracted id is recorded as received whenever the conversation exists, even if
            // the message itself was missing locally.
            conv.addReceivedMsgId(eventTargetMsgId, pEvent.getCTime());
        }
    }

    @Override
    protected final void skipEvents(String currentUsername, List<ContactProtocolEvent> events, int checkStart, boolean fill) {
    }

    @Override
    protected final void handleEvents(final List<ContactProtocolEvent> eventList, boolean skipUserFetching, BasicCallback callback) {
        // Events are processed in list order. Asynchronous branches may finish after later events
        // and after the callback has been answered.
        for (final ContactProtocolEvent contactEvent : eventList) {
            // When the feature switch is off, the event is skipped without being recorded, so it
            // is not marked as handled.
            if (!FeatureSwitch.isEnabled(strings[14])) {
                Logger.error(logTag, strings[22]);
                continue;
            }

            Logger.debug(logTag, strings[16] + contactEvent.getEventId());
            // Already-recorded event ids are skipped, so a redelivered event does not produce a
            // duplicate notification or state change.
            if (SyncRecordStore.getInstance().isRecorded(contactEvent.getEventId())) {
                Logger.warn(logTag, strings[15] + contactEvent.getEventId());
                continue;
            }

            // Stays 0 except for the group-member cases, which set it to the event's group id
            // before the sync record is written.
            long eventGid = 0;
            switch (contactEvent.getEventType()) {
                default:
                    Logger.error(logTag, strings[18] + contactEvent.getEventType());
                    break;

                // Types 37, 40, 7, 38 and 39 only trigger a refetch of the corresponding list or
                // the current user's info. Their results are handled by the called APIs, not here.
                case 37:
                    JMessageClient.getNoDisturblist(null);
                    break;

                case 40:
                    JMessageClient.getUserInfo(SessionManager.getMyUsername(), new UserInfoCallback(this));
                    break;

                case 7:
                    ContactManager.getFriendList(null);
                    break;

                case 38:
                    JMessageClient.getBlacklist(null);
                    break;

                case 39:
                    JMessageClient.getBlockedGroupsList(null);
                    break;

                // Types 5 and 6 resolve the operator's username asynchronously, then adjust cached
                // user fields and post a ContactNotifyEvent.
                case 5:
                case 6:
                    Logger.info(logTag, strings[9] + contactEvent.getUid() + strings[11] + contactEvent.getGroupId() + strings[12] + contactEvent.getMemberIds() + strings[13] + contactEvent.getExtra()
                            + strings[19] + contactEvent.getReturnCode());
                    UserChangeNotifier.fetchUser(contactEvent.getUid(), new UserChangeNotifier.GetUsernameListCallback() {

                        @Override
                        public void gotResult(int status, String desc, List<String> usernames) {
                            // For type 6, the star flag, note text and note name for that uid are
                            // cleared in the cache.
                            if (6 == contactEvent.getEventType()) {
                                Logger.info(logTag, contactStrings[0]);
                                UserInfoCache.getInstance().updateStar(contactEvent.getUid(), false);
                                UserInfoCache.getInstance().updateNoteText(contactEvent.getUid(), "");
                                UserInfoCache.getInstance().updateNotename(contactEvent.getUid(), "");
                            }
                            // extra 2 together with return code 0 sets the star flag. For a type 6
                            // event this runs after the clearing above, so the star ends up true.
                            if (2 == contactEvent.getExtra() && contactEvent.getReturnCode() == 0) {
                                Logger.info(logTag, contactStrings[1]);
                                UserInfoCache.getInstance().updateStar(contactEvent.getUid(), true);
                            }
                            String appkey = UserChangeNotifier.getAppKey(contactEvent.getUid());
                            ContactNotifyEvent.Builder builder = new ContactNotifyEvent.Builder();
                            builder.setcTime(contactEvent.getCTime()).setDesc(contactEvent.getDesc().toStringUtf8()).setEventId(contactEvent.getEventId()).setEventType(contactEvent.getEventType()).setExtra(contactEvent.getExtra()).setGid(contactEvent.getGroupId()).setReturnCode(contactEvent.getReturnCode());
                            // The sender username is set only when the first resolved name is
                            // non-empty. Otherwise the event is built without it.
                            if (usernames != null && !usernames.isEmpty() && !TextUtils.isEmpty(usernames.get(0))) {
                                builder.setFromUsername(usernames.get(0));
                            }
                            // Falls back to the application's own appkey when none is known for
                            // the uid.
                            builder.setfromUserAppKey(TextUtils.isEmpty(appkey) ? JCoreInterface.getAppKey() : appkey);
                            ContactNotifyEvent event = builder.build();
                            EventBus.getDefault().post(event);
                        }
                    });
                    break;

                //群组其他人员事件
                case 8:
                case 10:
                case 11:
                case 12:
                case 65:
                case 9:
                    // The group id is stored here so the sync record written after the switch is
                    // tagged with this group.
                    eventGid = contactEvent.getGroupId();
                    final long eventOperatorUid = contactEvent.getUid();
                    // Member usernames are resolved first because every notice below carries both
                    // uids and usernames. On a non-zero status or null names nothing is applied.
                    UserChangeNotifier.fetchUsers(contactEvent.getMemberIds(), new UserChangeNotifier.GetUsernameListCallback() {
                        @Override
                        public void gotResult(int status, String desc, List<String> usernames) {
                            Logger.info(logTag, memberStrings[2] + contactEvent.getMemberIds() + memberStrings[1] + usernames + memberStrings[3] + contactEvent.getEventType());
                            if (0 == status && usernames != null) {
                                switch (contactEvent.getEventType()) {
                                    case 9:
                                        handleMemberExit(eventOperatorUid, contactEvent.getGroupId(), contactEvent.getEventId(), contactEvent.getMemberIds(), usernames, contactEvent.getMsgCTime(), contactEvent.getDesc()
                                                .toStringUtf8());
                                        break;
                                    // Type 8 is accepted by the outer case but falls to the inner
                                    // default, so it is only logged and recorded.
                                    case 12:
                                        long gid = contactEvent.getGroupId();
                                        // Type 12 refreshes group info from the server in the
                                        // background and inserts a group_info_updated notice
                                        // without waiting for the refresh.
                                        new GetGroupInfoTask(gid, null, false, false).execute();

                                        // This notice is built directly, not through
                                        // EventNotification.create, so it is never null. The
                                        // strings[0] gate is the only thing that suppresses it.
                                        EventNotification notice = new EventNotification(gid, eventOperatorUid, EventNotificationContent.EventNotificationType.group_info_updated, null, null, false, null);
                                        LocalConversation conv = ConversationManager.getInstance().findGroupConversation(gid);
                                        int block = GroupDao.queryIntColumn(gid, strings[0]);

                                        if (conv == null && (block == 0)) {
                                            conv = ConversationManager.getInstance().createGroupConversation(gid);
                                        }
                                        if (conv != null && (block == 0)) {
                                            Message msg = conv.createReceivedMessage(notice, "", strings[6], "", contactEvent.getMsgCTime(), contactEvent.getEventId(), "");
                                            MessageNotifier.getInstance().postEvent(0, strings[2], msg);
                                        }
                                        break;

                                    case 65:
                                        updateSilenceMembers(eventOperatorUid, contactEvent.getGroupId(), contactEvent.getEventId(), contactEvent.getMemberIds(), usernames, contactEvent.getMsgCTime(), contactEvent.getExtra());
                                        break;
                                    case 10:
                                        addGroupMembers(eventOperatorUid, contactEvent.getGroupId(), contactEvent.getEventId(), contactEvent.getMemberIds(), usernames, contactEvent.getMsgCTime());
                                        break;
                                    case 11:
                                        removeGroupMembers(eventOperatorUid, contactEvent.getGroupId(), contactEvent.getEventId(), contactEvent.getMemberIds(), usernames, contactEvent.getMsgCTime(), contactEvent.getDesc()
                                                .toStringUtf8());
                                        break;
                                    default:
                                        break;
                                }

                            } else {
                                Logger.error(logTag, memberStrings[0]);
                            }
                        }
                    });

                    break;

                // Type 1 with a non-zero uid is handled as a forced logout. A uid of 0 is handled
                // as account deletion, which also clears local data and messages.
                case 1:
                    UserInfo me = JMessageClient.getMyInfo();
                    if (0L != contactEvent.getUid()) {
                        Logger.warn(logTag, strings[21]);
                        EventBus.getDefault().post(new UserLogoutEvent(me));
                        EventBus.getDefault().post(new LoginStateChangeEvent(me, LoginStateChangeEvent.Reason.user_logout));
                        JMessageClient.logout();
                    } else {
                        Logger.warn(logTag, strings[10]);
                        EventBus.getDefault().post(new UserDeletedEvent(me));
                        EventBus.getDefault().post(new LoginStateChangeEvent(me, LoginStateChangeEvent.Reason.user_deleted));
                        LocalDataCleaner.clearAll();
                        MessageHelper.clearMessages();
                    }
                    break;

                // Type 2 posts a password-change state event and then logs out. Listeners receive
                // the event before logout runs.
                case 2:
                    UserInfo user = JMessageClient.getMyInfo();
                    Logger.debug(logTag, strings[20]);
                    EventBus.getDefault().post(new LoginStateChangeEvent(user, LoginStateChangeEvent.Reason.user_password_change));
                    JMessageClient.logout();
                    break;

                //消息撤回
                case 55:
                    // When someone else retracts, the conversation partner is the operator. When
                    // the current user retracted (for example on another device), the partner is
                    // the first member id. For example, the current uid 100 with memberIds [200]
                    // gives targetUid 200.
                    final long operateUid = contactEvent.getUid();
                    long targetUid = operateUid;//撤回者为自己时，会话对方取自成员列表
                    if (operateUid == SessionManager.getMyUid()) {
                        List<Long> uids = contactEvent.getMemberIds();
                        if (uids != null && !uids.isEmpty()) {
                            targetUid = uids.get(0);
                        }
                    }

                    final UserEntry operatorEntry = UserInfoCache.getInstance().getUser(operateUid);
                    final UserEntry targetEntry = UserInfoCache.getInstance().getUser(targetUid);
                    // If the partner is not cached, the user is fetched first and
                    // UserFetchCallback continues the retract. The event is still recorded below,
                    // before that fetch completes.
                    if (targetEntry == null) {
                        Logger.warn(logTag, strings[17]);
                        new GetUserInfoTask(targetUid, new UserFetchCallback(contactEvent, operatorEntry), false, false, true).execute();
                        break;
                    }
                    handleMessageRetract(contactEvent, operatorEntry, targetEntry);
                    break;
            }
            // Every event that reached the switch is recorded, including unknown types and ones
            // whose work is still pending asynchronously.
            SyncRecordStore.getInstance().record(eventGid, contactEvent.getEventId(), contactEvent.getCTime());
        }

        // The callback is answered once with status 0 after the loop, regardless of per-event
        // outcomes.
        FeatureSwitch.respond(callback, 0, strings[2]);
    }

    /**
     * 群成员被移出群聊
     *
     * @param operator   操作者用户 id
     * @param gid        群聊 id
     * @param memberUids 被移出的用户 id
     * @param ctime      事件触发时间
     */
    final synchronized void removeGroupMembers(final long operator, final long gid, final long eventId, final List<Long> memberUids, final List<String> usernameList, final long ctime, final String testUids) {
        // Same storage update as an exit. The removed uids are dropped from the member list and
        // the strings[3] list, and the description text may add a strings[31] value.
        List<Long> allMembers = GroupDao.getGroupMemberIds(gid);
        if (allMembers != null) {
            allMembers.removeAll(memberUids);
            ContentValues cv = new ContentValues();
            cv.put(strings[5], JsonUtil.toJson(allMembers));
            List<Long> admins = GroupDao.getGroupIdsByUser(gid);
            if (admins != null) {
                admins.removeAll(memberUids);
                cv.put(strings[3], JsonUtil.toJson(admins));
            }

            putUidValue(cv, testUids);
            if (GroupDao.updateGroupById(gid, cv)) {
                ConversationManager.getInstance().setGroupMembers(gid, memberUids);
                if (admins != null) {
                    ConversationManager.getInstance().removeGroupAdmins(gid, memberUids);
                }
            }
        }

        // The gate is read before the reset below is queued, and meRemoved overrides it anyway, so
        // a removed user always gets the notice.
        boolean meRemoved = memberUids.contains(SessionManager.getMyUid());
        int block = GroupDao.queryIntColumn(gid, strings[0]);
        // When the current user was removed, the strings[0] and strings[8] columns are reset to 0
        // through an asynchronous update.
        if (meRemoved) {
            ContentValues cv = new ContentValues();
            cv.put(strings[0], Integer.valueOf(0));
            cv.put(strings[8], Integer.valueOf(0));
            GroupDao.updateGroupAsync(gid, cv);
        }
        LocalConversation conv = ConversationManager.getInstance().findGroupConversation(gid);

        if (conv == null && (block == 0 || meRemoved)) {
            conv = ConversationManager.getInstance().createGroupConversation(gid);
        }
        // The notice is posted when the group is not gated or the current user was removed.
        // Otherwise a warning is logged and no conversation is created.
        if (conv != null && (block == 0 || meRemoved)) {
            EventNotification notice = EventNotification.create(gid, operator, EventNotificationContent.EventNotificationType.group_member_removed, memberUids, usernameList, null);
            if (notice != null) {
                Message msg = conv.createReceivedMessage(notice, "", strings[6], "", ctime, eventId, "");
                MessageNotifier.getInstance().postEvent(0, strings[2], msg);
            }
        } else {
            Logger.warn(logTag, strings[7]);
        }
    }
}
