/*
 * Applies a batch of group membership and silence events to the local group store and reports them
 * to the app as notification messages. processEvents replays the events in creation-time order
 * into pending sets of added, removed, silenced and unsilenced members, and also keeps the latest
 * owner and whether group info changed. fetchUserInfoAndDispatch looks up every affected member,
 * then updateGroup either reloads the group from the server, when all offline events have arrived,
 * or merges the pending sets into the stored member and silence lists. Both paths then record the
 * events and call postOfflineEvents, the server path only on success. postOfflineEvents turns each
 * event into a received message and posts them together as one OfflineMessageEvent.
 */
package cn.jpush.im.android.helpers.group;

import android.content.ContentValues;

import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.chatroom.EventNotification;
import cn.jpush.im.android.chatroom.LocalConversation;
import cn.jpush.im.android.conversation.ConversationManager;
import cn.jpush.im.android.conversation.GroupDao;
import cn.jpush.im.android.conversation.SyncRecordStore;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.utils.StringUtils;
import cn.jpush.im.android.e.UserChangeNotifier;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GroupEventHandler extends BaseGroupHandler {
   private static final String[] STRINGS;
   private static final String TAG = GroupEventHandler.class.getSimpleName();

   /**
    * Pending member deltas filled by processEvents and read by updateGroup; a user is in at most
    * one of removedMemberIds and addedMemberIds, with the later event winning.
    */
   private final Set<Long> removedMemberIds = new LinkedHashSet<>();
   private final Set<Long> addedMemberIds = new LinkedHashSet<>();
   private final Set<Long> silencedMemberIds = new LinkedHashSet<>();
   private final Set<Long> unsilencedMemberIds = new LinkedHashSet<>();
   /**
    * Owner ID parsed from the latest exit or removal event; 0 means none was seen, and then the
    * stored owner column is not written.
    */
   private long owner = 0;
   /**
    * Set by any group-info-updated event (type 12); in the local path of updateGroup it starts a
    * background reload of group info.
    */
   private boolean infoUpdated = false;

   // decodes the obfuscated string table
   static {
      // Fourteen slots are filled one per outer pass, each string XORed character by character
      // with five keys chosen by index modulo 5.
      String[] decoded = new String[14];
      int index = 0;
      String encoded = "";
      int step = -1;
      nextString:
      while (true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos = 0;
         int ready;
         if (length <= 1) {
            ready = 0;
         } else {
            ready = 1;
         }
         while (true) {
            if (ready == 0) {
               int keyPos = pos;
               char[] buffer = chars;
               while (true) {
                  char ch = buffer[pos];
                  int key;
                  switch (keyPos % 5) {
                     case 0:
                        key = 112;
                        break;
                     case 1:
                        key = 36;
                        break;
                     case 2:
                        key = 10;
                        break;
                     case 3:
                        key = 94;
                        break;
                     default:
                        key = 36;
                        break;
                  }
                  buffer[pos] = (char) (key ^ ch);
                  pos = keyPos + 1;
                  if (length != 0) {
                     break;
                  }
                  buffer = chars;
                  keyPos = pos;
                  pos = length;
               }
               ready = 1;
               continue;
            }
            if (length <= pos) {
               String value = new String(chars).intern();
               // step selects the slot: the default branch fills slot 0, each numbered case fills
               // the next, and case 12 fills slot 13 and publishes the array to STRINGS.
               switch (step) {
                  case 0:
                     decoded[index] = value;
                     index = 2;
                     encoded = "";
                     step = 1;
                     continue nextString;
                  case 1:
                     decoded[index] = value;
                     index = 3;
                     encoded = "";
                     step = 2;
                     continue nextString;
                  case 2:
                     decoded[index] = value;
                     index = 4;
                     encoded = "";
                     step = 3;
                     continue nextString;
                  case 3:
                     decoded[index] = value;
                     index = 5;
                     encoded = "";
                     step = 4;
                     continue nextString;
                  case 4:
                     decoded[index] = value;
                     index = 6;
                     encoded = "";
                     step = 5;
                     continue nextString;
                  case 5:
                     decoded[index] = value;
                     index = 7;
                     encoded = "";
                     step = 6;
                     continue nextString;
                  case 6:
                     decoded[index] = value;
                     index = 8;
                     encoded = "";
                     step = 7;
                     continue nextString;
                  case 7:
                     decoded[index] = value;
                     index = 9;
                     encoded = "";
                     step = 8;
                     continue nextString;
                  case 8:
                     decoded[index] = value;
                     index = 10;
                     encoded = "";
                     step = 9;
                     continue nextString;
                  case 9:
                     decoded[index] = value;
                     index = 11;
                     encoded = "";
                     step = 10;
                     continue nextString;
                  case 10:
                     decoded[index] = value;
                     index = 12;
                     encoded = "";
                     step = 11;
                     continue nextString;
                  case 11:
                     decoded[index] = value;
                     index = 13;
                     encoded = "";
                     step = 12;
                     continue nextString;
                  case 12:
                     decoded[index] = value;
                     STRINGS = decoded;
                     break nextString;
                  default:
                     decoded[index] = value;
                     index = 1;
                     encoded = "";
                     step = 0;
                     continue nextString;
               }
            }
            ready = 0;
         }
      }
   }

   private void updateGroup(final long groupId, final List<ContactProtocolEvent> events,
                            boolean allOfflineEventsReceived, BasicCallback callback) {
      // Local copy of the owner found by processEvents.
      final long owner = this.owner;

      // With every offline event received, the group is reloaded from the server instead of
      // applying deltas; events are recorded and posted only if that fetch succeeds, and its
      // status goes straight to the caller.
      if (allOfflineEventsReceived) {
         new GetGroupInfoTask(groupId, new GetGroupInfoCallback(false) {
            @Override
            public void gotResult(int status, String desc, GroupInfo info) {
               if (status == 0) {
                  SyncRecordStore.getInstance().recordEvents(groupId, events);
                  postOfflineEvents(groupId, events);
               }
               FeatureSwitch.invokeCallback(callback, status, desc);
            }
         }, true, false, false).execute();
      } else {
         if (infoUpdated) {
            // A refresh is started without a callback; the local merge below does not wait for it.
            new GetGroupInfoTask(groupId, null, false, false).execute();
         }

         Set<Long> members = new LinkedHashSet<>();
         Set<Long> silencedMembers = new LinkedHashSet<>();

         List<Long> memberList = GroupDao.getGroupMemberIds(groupId);
         List<Long> silencedMemberList = GroupDao.getGroupIdsByUser(groupId);

         // Deltas are applied only when a stored member list exists and is non-empty; otherwise
         // the store is left as is, but the events are still recorded and posted below.
         if (memberList != null && !memberList.isEmpty()) {

            // The new list is the stored members plus added minus removed, keeping stored order
            // and appending newcomers: stored [1,2,3], added {4}, removed {2} gives [1,3,4]. The
            // DAO's list is then refilled in place, so that same object goes to
            // ConversationManager.
            members.addAll(memberList);
            members.addAll(addedMemberIds);
            members.removeAll(removedMemberIds);
            memberList.clear();
            memberList.addAll(members);

            ContentValues cv = new ContentValues();
            if (0 != owner) {
               cv.put(STRINGS[2], owner);
            }
            cv.put(STRINGS[1], JsonUtil.toJson(memberList));

            // The silence list is merged the same way, but only when the DAO returned one; because
            // unsilenced IDs are removed last, a user both silenced and unsilenced in this batch
            // ends up not silenced.
            if (silencedMemberList != null) {
               silencedMembers.addAll(silencedMemberList);
               silencedMembers.addAll(silencedMemberIds);
               silencedMembers.removeAll(unsilencedMemberIds);
               silencedMemberList.clear();
               silencedMemberList.addAll(silencedMembers);
               cv.put(STRINGS[3], JsonUtil.toJson(silencedMemberList));
            }

            // In-memory lists are refreshed only if the database row was updated, so the cache
            // never runs ahead of the store.
            if (GroupDao.updateGroupById(groupId, cv)) {
               ConversationManager.getInstance().setGroupMemberList(groupId, memberList);
               if (silencedMemberList  != null) {
                  ConversationManager.getInstance().setGroupSilenceMembers(groupId, silencedMemberList);
               }
            }
         }

         // This path always records the events, posts them and reports status 0, even when no
         // merge happened.
         SyncRecordStore.getInstance().recordEvents(groupId, events);
         postOfflineEvents(groupId, events);
         FeatureSwitch.invokeCallback(callback, 0, STRINGS[0]);
      }
   }

   private static void postOfflineEvents(long groupId, List<ContactProtocolEvent> events) {
      LocalConversation conversation = ConversationManager.getInstance()
            .findGroupConversation(groupId);

      boolean noSyncRecord = true;
      // Messages are built only when this stored column for the group reads 0; any other value
      // skips the whole step.
      int columnValue = GroupDao.queryIntColumn(groupId, STRINGS[5]);

      // A missing conversation is created here; clearing noSyncRecord marks that this call created
      // it, so it is deleted again below if no message results.
      if (conversation == null && columnValue == 0) {
         conversation = ConversationManager.getInstance().createConversationWithDate(
               ConversationType.group, String.valueOf(groupId), "", null, 0);
         noSyncRecord = false;
      }
      if (conversation != null && columnValue == 0) {

         List<Message> messages = new ArrayList<>();
         // Member IDs are read from the store at this point, after updateGroup's merge on the
         // local path.
         List<Long> memberIds = GroupDao.getGroupMemberIds(groupId);

         for (ContactProtocolEvent event : events) {

            EventNotification notification = null;
            // Works on a copy of the targets: IDs with no cached username are dropped, known
            // nonzero IDs add their name to users, and 0 stays without a name. Targets [5,0,7]
            // with only 5 known give tmpIds [5,0] and users holding only the name of 5.
            List<Long> tmpIds = new ArrayList<>(event.getToUidList());
            List<String> users = new ArrayList<>();
            Iterator<Long> idIterator = tmpIds.iterator();
            while (idIterator.hasNext()) {
               long id = idIterator.next();
               if (0 != id) {
                  if (UserChangeNotifier.getUsername(id) == null) {
                     idIterator.remove();
                  } else {
                     users.add(UserChangeNotifier.getUsername(id));
                  }
               }
            }
            // Events other than type 12 need at least one remaining target; with none they are
            // logged and produce no message.
            if (12 != event.getEventType() && tmpIds.isEmpty()) {
               Logger.info(TAG, STRINGS[6] + event.getEventType());
               continue;
            }

            switch (event.getEventType()) {
               case 9: // member exit
                  notification = EventNotification.create(groupId, event.getFromUid(),
                        EventNotificationContent.EventNotificationType.group_member_exit,
                        tmpIds, users, memberIds);
                  break;
               case 10: // member added
                  notification = EventNotification.create(groupId, event.getFromUid(),
                        EventNotificationContent.EventNotificationType.group_member_added,
                        tmpIds, users, memberIds);
                  break;
               case 11: // member removed
                  notification = EventNotification.create(groupId, event.getFromUid(),
                        EventNotificationContent.EventNotificationType.group_member_removed,
                        tmpIds, users, memberIds);
                  break;
               case 12: // group info updated
                  // Info updates carry no target or member lists.
                  notification = new EventNotification(groupId, event.getFromUid(),
                           EventNotificationContent.EventNotificationType.group_info_updated,
                           null, null, false, null);
                  break;
               case 65: // member silence changed
                  // Extra 1 maps to silence and extra 2 to cancel; any other value leaves the type
                  // null as passed to create, and no member list is supplied.
                  EventNotificationContent.EventNotificationType type = null;
                  if (event.getExtra() == 1){
                     type = EventNotificationContent.EventNotificationType.group_member_keep_silence;
                  } else if (event.getExtra() == 2){
                     type = EventNotificationContent.EventNotificationType.group_member_keep_silence_cancel;
                  }
                  notification = EventNotification.create(groupId, event.getFromUid(), type,
                        tmpIds, users, null);
                  break;
               default:
                  break;
            }

            // Types not listed above, and any case where no notification was built, add no
            // message.
            if (notification != null) {
               // The message takes the event's millisecond creation time and its event ID.
               Message message = conversation.createReceivedMessage(notification, "",
                  STRINGS[4], "", event.getCtimeMs(),
                  event.getEventId(), "");
               messages.add(message);
            }
         }
         // All messages of the batch go out in a single OfflineMessageEvent.
         if (!messages.isEmpty()) {
            OfflineMessageEvent event = new OfflineMessageEvent(conversation, messages);
            EventBus.getDefault().post(event);
         } else {
            // 群组事件同步完成且当前conversation无历史消息发送记录时删除该会话
            if (!noSyncRecord) {
               JMessageClient.deleteGroupConversation(groupId);
            }
         }
      }
   }

   @Override
   protected final void processEvents(String key, List<ContactProtocolEvent> events,
                                int groupType, boolean allOfflineEventsReceived) {
      long myUid = SessionManager.getMyUid();

      // Events are copied and sorted by millisecond creation time so that later events override
      // earlier ones in the pending sets: adding user 8 and then removing 8 leaves 8 only in
      // removedMemberIds.
      List<ContactProtocolEvent> sortedEvents = new ArrayList<>(events);
      sortedEvents.sort(Comparator.comparingLong(ContactProtocolEvent::getCtimeMs));

      for (ContactProtocolEvent event : sortedEvents) {
         Logger.info(TAG, STRINGS[9] + event.getEventId() + STRINGS[12] + event.getCtime()
               + STRINGS[11] + event.getEventType() + STRINGS[13] + event.getToUidList());

         List<Long> targetUserIds = event.getToUidList();
         switch (event.getEventType()) {
            case 9: // member exit
               removedMemberIds.addAll(targetUserIds);
               addedMemberIds.removeAll(targetUserIds);
               // Exit and removal events carry the owner ID in their description text; the last
               // such event in time order decides owner.
               owner = StringUtils.parseLong(event.getDescription().toStringUtf8());
               break;
            case 12: // group info updated
               infoUpdated = true;
               break;
            case 10: // member added
               removedMemberIds.removeAll(targetUserIds);
               addedMemberIds.addAll(targetUserIds);
               break;
            case 11: // member removed
               removedMemberIds.addAll(targetUserIds);
               addedMemberIds.removeAll(targetUserIds);
               owner = StringUtils.parseLong(event.getDescription().toStringUtf8());
               break;
            case 65: // member silence changed
               // Extra 1 silences the targets and extra 2 unsilences them; other values change
               // nothing.
               if (event.getExtra() == 1){
                  silencedMemberIds.addAll(targetUserIds);
               } else if(event.getExtra() == 2){
                  unsilencedMemberIds.addAll(targetUserIds);
               }
               break;
            default:
               break;
         }
      }

      // updateGroupDb is computed for this log line only and does not steer the update.
      boolean updateGroupDb = allOfflineEventsReceived || addedMemberIds.contains(myUid);
      Logger.info(TAG, STRINGS[7] + addedMemberIds + STRINGS[10] +
            removedMemberIds + STRINGS[8] + updateGroupDb);
   }

   @Override
   protected final void fetchUserInfoAndDispatch(final List<ContactProtocolEvent> events,
                                  final boolean fromCache,
                                  final BasicCallback callback) {
      // Every member in any pending set is looked up before the group is updated; an ID found in
      // more than one set appears more than once in this list.
      List<Long> userIds = new ArrayList<>(addedMemberIds);
      userIds.addAll(removedMemberIds);
      userIds.addAll(silencedMemberIds);
      userIds.addAll(unsilencedMemberIds);

      // The group ID comes from the first event, so events must be non-empty and are taken to
      // belong to one group.
      final long groupId = events.get(0).getGid();

      // With no affected members, as in a batch of only info updates, the lookup is skipped.
      if (!userIds.isEmpty()) {
         UserChangeNotifier.fetchUserInfos(userIds, new UserChangeNotifier.GetUsernameListCallback() {
            @Override
            public void gotResult(int status, String desc, List<String> usernames) {
               // A failed lookup passes its status to the caller and leaves the group, the sync
               // records and the messages untouched.
               if (status != 0) {
                  FeatureSwitch.invokeCallback(callback, status, desc);
               } else {
                  // fromCache is passed as updateGroup's allOfflineEventsReceived flag, so true
                  // selects the server-reload path.
                  updateGroup(groupId, events, fromCache, callback);
               }
            }
         });
      } else {
         updateGroup(groupId, events, fromCache, callback);
      }
   }
}
