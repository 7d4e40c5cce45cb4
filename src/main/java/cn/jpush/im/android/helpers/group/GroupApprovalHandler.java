/*
 * Turns group join-approval protocol events into public events on the EventBus. processEvents
 * gathers every sender and target user ID of a batch into userIds. fetchUserInfoAndDispatch then
 * fetches info for that whole set and, once the fetch answers, passes each event to
 * handleApprovalEvent and reports status 0 to the caller. handleApprovalEvent builds a
 * GroupApprovalEvent for type 56 or a GroupApprovalRefuseEvent for type 57, adds the sender's
 * username, posts it and saves a sync record so the same event ID is skipped later. A feature
 * switch checked at the start of handleApprovalEvent gates the whole dispatch.
 */
package cn.jpush.im.android.helpers.group;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.event.GroupApprovalRefuseEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.SyncRecordStore;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.e.UserChangeNotifier;
import cn.jpush.im.api.BasicCallback;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GroupApprovalHandler extends BaseGroupHandler {
   private static final String[] STRINGS;
   private static final String CALLBACK_DESC;
   private static final String TAG = GroupApprovalHandler.class.getSimpleName();
   /**
    * IDs of every sender and target seen by processEvents; the LinkedHashSet drops repeats and
    * keeps first-seen order, and fetchUserInfoAndDispatch reads the set whole.
    */
   private final Set<Long> userIds = new LinkedHashSet<>();

   // decodes the obfuscated string table
   static {
      // Five slots are filled, one per pass of the outer loop; each pass turns the current source
      // string into characters, transforms them in place and then stores the result in the next
      // slot.
      String[] decoded = new String[5];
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
                  // The key for each character depends only on its index modulo 5, so the five
                  // keys repeat every five characters; XOR with the same key undoes itself.
                  switch (keyPos % 5) {
                     case 0:
                        key = 1;
                        break;
                     case 1:
                        key = 29;
                        break;
                     case 2:
                        key = 9;
                        break;
                     case 3:
                        key = 9;
                        break;
                     default:
                        key = 27;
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
               // step names the slot for the finished string: the default branch fills slot 0 and
               // sets step 0, each later case fills the next slot, and case 3 fills slot 4,
               // publishes the array to STRINGS and ends the loop.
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

   // decodes the description passed to the dispatch callback
   static {
      // Same position-modulo-5 XOR transform as the table above, with its own five keys, applied
      // once to yield the single description handed to the caller's callback.
      char[] chars = "".toCharArray();
      int length = chars.length;
      int pos = 0;
      if (length <= 1 || length > pos) {
         do {
            int keyPos = pos;
            char[] buffer = chars;
            while (true) {
               char ch = buffer[pos];
               int key;
               switch (keyPos % 5) {
                  case 0:
                     key = 32;
                     break;
                  case 1:
                     key = 119;
                     break;
                  case 2:
                     key = 22;
                     break;
                  case 3:
                     key = 30;
                     break;
                  default:
                     key = 63;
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
         } while (length > pos);
      }
      CALLBACK_DESC = new String(chars).intern();
   }

   /**
    * True only for the two types handleApprovalEvent turns into public events: 56 (join request)
    * and 57 (join request refused).
    */
   static boolean isApprovalEvent(int eventType) {
      return eventType == 56 || eventType == 57;
   }

   static void handleApprovalEvent(GroupApprovalHandler handler, final ContactProtocolEvent event) {
      // When the feature is off, an error is logged and the event is neither dispatched nor
      // recorded.
      if (!FeatureSwitch.isEnabled(STRINGS[2])) {
         Logger.error(TAG, STRINGS[4]);
         return;
      }
      Logger.verbose(TAG, STRINGS[0] + event.getEventId());
      // An event ID already in the sync store was delivered before, so it is dropped to avoid
      // posting it twice.
      if (SyncRecordStore.getInstance().isRecorded(event.getEventId())) {
         Logger.debug(TAG, STRINGS[1] + event.getEventId());
         return;
      }
      switch (event.getEventType()) {
         case 56: // join request
            final GroupApprovalEvent.Builder apEvt = new GroupApprovalEvent.Builder();
            // Copies every protocol field into the builder, decoding the description bytes as
            // UTF-8; the sender's username is not known yet and is added in the callback below.
            apEvt.setcTime(event.getCtime())
               .setDesc(event.getDescription().toStringUtf8())
               .setEventId(event.getEventId())
               .setEventType(event.getEventType())
               .setExtra(event.getExtra())
               .setGid(event.getGid())
               .setFromUid(event.getFromUid())
               .setToUidList(event.getToUidList())
               .setFromGid(event.getFromGid())
               .setReturnCode(event.getReturnCode())
               ;
            // The public event needs the sender's username, so it is built and posted only from
            // this callback and only when the lookup returns status 0. On any other status nothing
            // is posted or recorded, so a later delivery of the same event ID is not skipped by
            // the check above.
            UserChangeNotifier.fetchUserInfo(event.getFromUid(), new UserChangeNotifier.GetUsernameCallback() {
               @Override
               public void gotResult(int status, String desc, String username) {
                  if (status == 0) {
                     GroupApprovalEvent ev = apEvt.setFromUserName(username).genEvent();
                     JMessageClient.getSingleUserConversation(ev.getFromUserName(), ev.getFromUserAppKey());
                     EventBus.getDefault().post(ev);
                     SyncRecordStore.getInstance().saveRecord(0, event.getEventId(), event.getCtime());
                  }
               }
            });
            break;
         case 57: // join request refused
            final GroupApprovalRefuseEvent.Builder apReEvt = new GroupApprovalRefuseEvent.Builder();
            apReEvt.setcTime(event.getCtime())
               .setDesc(event.getDescription().toStringUtf8())
               .setEventId(event.getEventId())
               .setEventType(event.getEventType())
               .setExtra(event.getExtra())
               .setGid(event.getGid())
               .setFromUid(event.getFromUid())
               .setToUidList(event.getToUidList())
               .setFromGid(event.getFromGid())
               .setReturnCode(event.getReturnCode())
               ;
            // Mirrors the type 56 branch, producing a GroupApprovalRefuseEvent instead.
            UserChangeNotifier.fetchUserInfo(event.getFromUid(), new UserChangeNotifier.GetUsernameCallback() {
               @Override
               public void gotResult(int status, String desc, String username) {
                  if (status == 0) {
                     GroupApprovalRefuseEvent ev = apReEvt.setFromUserName(username).genEvent();
                     JMessageClient.getSingleUserConversation(ev.getFromUserName(), ev.getFromUserAppKey());
                     EventBus.getDefault().post(ev);
                     SyncRecordStore.getInstance().saveRecord(0, event.getEventId(), event.getCtime());
                  }
               }
            });
            break;
         default:
            // Unknown types are logged and recorded at once, so the sync-record check drops them
            // on later deliveries.
            Logger.error(TAG, STRINGS[3] + event.getEventType());
            SyncRecordStore.getInstance().saveRecord(0, event.getEventId(), event.getCtime());
            break;
      }
   }

   @Override
   protected final void processEvents(String key, List<ContactProtocolEvent> events, int groupType,
                                 boolean allOfflineEventsReceived) {
      for (ContactProtocolEvent event : events) {
         // The sender and all targets are gathered so that one batch fetch in
         // fetchUserInfoAndDispatch covers every user these events mention.
         userIds.add(event.getFromUid()); // collect fromId
         userIds.addAll(event.getToUidList()); // collect toIdList
      }
   }

   @Override
   protected final void fetchUserInfoAndDispatch(final List<ContactProtocolEvent> events, boolean allOfflineEventsReceived,
                                           final BasicCallback callback) {
      // The fetch status and user list are not inspected: every event is handed to
      // handleApprovalEvent and the callback gets status 0 once the fetch answers.
      UserChangeNotifier.fetchUserInfos(userIds, new GetUserInfoListCallback(false) {
         @Override
         public void gotResult(int status, String desc, List<UserInfo> userInfos) {
            for (ContactProtocolEvent event : events) {
               handleApprovalEvent(GroupApprovalHandler.this, event);
            }
            FeatureSwitch.invokeCallback(callback, 0, CALLBACK_DESC);
         }
      });
   }
}
