/*
 * Keeps one process-wide in-memory map of LocalConversation objects that mirrors the conversation
 * rows ConversationDao reads and writes. Callers reach it through getInstance. The create and find
 * methods load rows through the DAO and cache them under a key from buildKey. Most update methods
 * write the database first and then patch the cached object, logging when nothing is cached, while
 * group and single-user details are edited only on the cached target info. getConversations
 * reloads from the database when the stored row count differs from the cache size, and
 * deleteConversation clears a conversation from the database, the global unread total,
 * notifications and the map in one call.
 */
package cn.jpush.im.android.conversation;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ConversationCache;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.chatroom.ChatMessage;
import cn.jpush.im.android.chatroom.GroupEntity;
import cn.jpush.im.android.chatroom.LocalConversation;
import cn.jpush.im.android.chatroom.UserEntry;
import cn.jpush.im.android.common.MessageNotifier;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.Logger;

import com.google.gson.jpush.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ConversationManager {
   /**
    * Fixed strings built once in the static block. Entry 1 is the log tag for every log call here;
    * other entries serve as log messages, feature switch names and ContentValues keys, so changing
    * an index changes which value a method reads or writes.
    */
   private static final String[] stringTable;
   /**
    * Joins target ID and app key in single-conversation keys; it comes from java.io.File, so on
    * Android it is the slash character.
    */
   private static final String separator;
   /**
    * Created on the first getInstance call and kept for the life of the process.
    */
   private static ConversationManager instance;
   /**
    * Cache keyed by buildKey. ConcurrentHashMap lets the reset loops iterate while other threads
    * put or remove entries without ConcurrentModificationException; outside deleteConversation, a
    * lookup followed by a put runs as two separate map operations.
    */
   private Map conversations = new ConcurrentHashMap();

   static {
      // Holds 44 entries, indices 0 to 43; any stringTable index used below must stay under 44, or
      // that access throws ArrayIndexOutOfBoundsException.
      String[] table = new String[44];
      table[0] = decode("");
      table[1] = decode("");
      table[2] = decode("");
      table[3] = decode("");
      table[4] = decode("");
      table[5] = decode("");
      table[6] = decode("");
      table[7] = decode("");
      table[8] = decode("");
      table[9] = decode("");
      table[10] = decode("");
      table[11] = decode("");
      table[12] = decode("");
      table[13] = decode("");
      table[14] = decode("");
      table[15] = decode("");
      table[16] = decode("");
      table[17] = decode("");
      table[18] = decode("");
      table[19] = decode("");
      table[20] = decode("");
      table[21] = decode("");
      table[22] = decode("");
      table[23] = decode("");
      table[24] = decode("");
      table[25] = decode("");
      table[26] = decode("");
      table[27] = decode("");
      table[28] = decode("");
      table[29] = decode("");
      table[30] = decode("");
      table[31] = decode("");
      table[32] = decode("");
      table[33] = decode("");
      table[34] = decode("");
      table[35] = decode("");
      table[36] = decode("");
      table[37] = decode("");
      table[38] = decode("");
      table[39] = decode("");
      table[40] = decode("");
      table[41] = decode("");
      table[42] = decode("");
      table[43] = decode("");
      stringTable = table;
      separator = File.separator;
   }

   /**
    * Private, so the only instance comes from getInstance.
    */
   private ConversationManager() {
   }

   // Reverses the XOR obfuscation of the string table entries.
   private static String decode(String encoded) {
      // Each character is XORed with one of five keys chosen by its position modulo 5: position 7
      // gives 7 % 5 = 2 and key 27, position 10 gives 0 and key 96. XOR is its own inverse, so
      // running the same loop twice returns the input.
      char[] chars = encoded.toCharArray();
      for(int i = 0; i < chars.length; i++) {
         int key;
         switch(i % 5) {
         case 0:
            key = 96;
            break;
         case 1:
            key = 120;
            break;
         case 2:
            key = 27;
            break;
         case 3:
            key = 43;
            break;
         default:
            key = 97;
            break;
         }
         chars[i] = (char)(key ^ chars[i]);
      }

      // Interning returns the JVM's canonical String instance, so equal results share one object.
      return new String(chars).intern();
   }

   /**
    * Synchronized so that two threads calling at once cannot both see null and build separate
    * instances.
    */
   public static synchronized ConversationManager getInstance() {
      if (instance == null) {
         instance = new ConversationManager();
      }

      return instance;
   }

   /**
    * Sums unread counts over every conversation, skipping those in no-disturb mode. It goes
    * through getConversations, so it may reload the cache from the database first. Example: unread
    * counts 2, 5 and 4, with the second muted, give 2 + 4 = 6.
    */
   public static void computeTotalUnreadCount(AtomicInteger total) {
      int count = 0;
      Iterator iterator = getInstance().getConversations(false, null).iterator();

      while(iterator.hasNext()) {
         LocalConversation conversation = (LocalConversation)iterator.next();
         if(!conversation.isNoDisturb()) {
            count += conversation.getUnReadMsgCnt();
         }
      }

      // Written once after the loop, so anyone reading the AtomicInteger sees the finished total
      // rather than a partial sum; any earlier value is overwritten.
      total.set(count);
   }

   /**
    * A null conversation is logged and reported as false. Otherwise any entry already under the
    * same key is replaced, so the newest object from the DAO wins. Callers in this class ignore
    * the returned flag.
    */
   private boolean putConversation(LocalConversation conversation) {
      boolean stored = true;
      if(conversation == null) {
         Logger.warn(stringTable[1], stringTable[28]);
         stored = false;
      } else {
         String key = buildKey(conversation.getType(), conversation.getTargetId(), conversation.getTargetAppKey());
         this.conversations.put(key, conversation);
      }

      return stored;
   }

   /**
    * Reads the count from ConversationDao rather than from any cached LocalConversation.
    */
   public static int getUnreadMsgCount(ConversationType type, String targetId, String appKey) {
      return ConversationDao.countUnread(type, targetId, appKey);
   }

   /**
    * Looks only in the in-memory map and never falls back to the database; an empty targetId logs
    * a warning and yields null, as does a key with no cached entry.
    */
   private LocalConversation getConversation(ConversationType type, String targetId, String appKey) {
      LocalConversation conversation = null;
      if(TextUtils.isEmpty(targetId)) {
         Logger.warn(stringTable[1], stringTable[32]);
      } else {
         String key = buildKey(type, targetId, appKey);
         if(TextUtils.isEmpty(key)) {
            Logger.warn(stringTable[1], stringTable[32]);
         } else {
            conversation = (LocalConversation)this.conversations.get(key);
         }
      }

      return conversation;
   }

   /**
    * Single conversations are keyed by user and app key, so "alice" with app key "k1" becomes
    * "alice/k1". Every other type uses the target ID alone, so group 1001 is "1001" whatever
    * appKey is passed. A single key built with a different appKey string, such as empty versus the
    * default app key, misses the cached entry.
    */
   private static String buildKey(ConversationType type, String targetId, String appKey) {
      String key = targetId;
      if(type == ConversationType.single) {
         key = targetId + separator + appKey;
      }

      return key;
   }

   /**
    * The group ID becomes its decimal string; the empty app key does not matter because group keys
    * ignore it.
    */
   public final LocalConversation createGroupConversation(long groupId) {
      return this.createConversation(ConversationType.group, String.valueOf(groupId), "");
   }

   /**
    * The DAO returns the stored row or a newly made one, and that object replaces any cached
    * entry. If the DAO returns null, nothing is cached and null is returned.
    */
   public final LocalConversation createConversation(ConversationType type, String targetId, String appKey) {
      LocalConversation conversation = ConversationDao.getOrCreateConversation(type, targetId, appKey);
      this.putConversation(conversation);
      return conversation;
   }

   /**
    * Same caching as createConversation, but the row is obtained with an explicit title and date.
    */
   public final LocalConversation createConversationWithDate(ConversationType type, String targetId, String appKey, String title, long date) {
      LocalConversation conversation = ConversationDao.obtainConversation(type, targetId, appKey, title, date, false);
      this.putConversation(conversation);
      return conversation;
   }

   public final LocalConversation createSingleConversation(String userName, String appKey) {
      return this.createConversation(ConversationType.single, userName, appKey);
   }

   /**
    * Returns a new list, so filtering and sorting never change the cache. Callers get every type
    * when type is null and an unsorted list when sortByDate is false.
    */
   public final List<LocalConversation> getConversations(boolean sortByDate, ConversationType type) {
      ArrayList result = new ArrayList();
      Collection cached = this.conversations.values();
      // Row count from the database, compared below with the cache size to decide whether the
      // cache can be trusted.
      int storedCount = ConversationDao.countWhere(null, null);
      Logger.debug(stringTable[1], (new StringBuilder(stringTable[3])).append(storedCount).append(stringTable[2]).append(cached.size()).toString());
      // Example: 5 stored rows but 3 cached entries differ, so all rows are loaded into result and
      // each is put into the cache, replacing entries with the same key. Matching counts use the
      // cached values directly.
      if(storedCount != cached.size()) {
         ConversationDao.loadAllConversations(result);
         Iterator loaded = result.iterator();

         while(loaded.hasNext()) {
            this.putConversation((LocalConversation)loaded.next());
         }
      } else {
         result.addAll(cached);
      }

      Logger.debug(stringTable[1], (new StringBuilder(stringTable[4])).append(result.size()).toString());
      if(type != null) {
         Iterator iterator = result.iterator();

         while(iterator.hasNext()) {
            LocalConversation conversation = (LocalConversation)iterator.next();
            if(conversation.getType() != type) {
               // Removing through the iterator is what lets the list shrink while it is being
               // walked.
               iterator.remove();
            }
         }
      }

      if(sortByDate) {
         // Sorts newest first by last message date; Collections.sort is stable, so conversations
         // with equal dates keep their relative order.
         Collections.sort(result, new ConversationManager.ConversationComparator());
      }

      return result;
   }

   /**
    * Changes only the cached GroupEntity; nothing is written to the database here. Each field is
    * applied only when its key is present in values. The method returns true whenever the group is
    * cached, even if no key matched, and false for null values or an uncached group.
    */
   public final boolean updateGroupInfo(long groupId, ContentValues values) {
      boolean updated = false;
      if(values == null) {
         Logger.warn(stringTable[1], stringTable[40]);
      } else {
         String targetId = String.valueOf(groupId);
         LocalConversation conversation = this.getConversation(ConversationType.group, targetId, null);
         if(conversation != null) {
            GroupEntity group = (GroupEntity)conversation.getTargetInfo();
            if(values.containsKey(stringTable[36])) {
               group.setName(values.getAsString(stringTable[36]));
            }

            if(values.containsKey(stringTable[37])) {
               group.setDescription(values.getAsString(stringTable[37]));
            }

            if(values.containsKey(stringTable[39])) {
               group.setOwnerId(values.getAsLong(stringTable[39]).longValue());
            }

            if(values.containsKey(stringTable[41])) {
               // The anonymous TypeToken subclass keeps the List<Long> element type, so the JSON
               // array parses into Long values. This key replaces the member list, while the next
               // key adds to it.
               List memberIds = JsonUtil.fromJson(values.getAsString(stringTable[41]), new TypeToken<List<Long>>() {
               });
               group.setMemberIds(memberIds);
            }

            if(values.containsKey(stringTable[42])) {
               List addedIds = JsonUtil.fromJson(values.getAsString(stringTable[42]), new TypeToken<List<Long>>() {
               });
               group.addMemberIds(addedIds);
            }

            if(values.containsKey(stringTable[19])) {
               group.setFlag(values.getAsInteger(stringTable[19]).intValue());
            }

            if(values.containsKey(stringTable[38])) {
               group.setCount(values.getAsInteger(stringTable[38]).intValue());
            }

            if(values.containsKey(stringTable[16])) {
               group.setAvatar(values.getAsString(stringTable[16]));
            }

            updated = true;
         } else {
            Logger.debug(stringTable[1], stringTable[0]);
         }
      }

      return updated;
   }

   /**
    * Resolves the IDs to UserInfo through UserInfoCache before touching the group; a null result
    * stops the update and returns false.
    */
   public final boolean addGroupMembers(long groupId, List<Long> memberIds) {
      boolean updated = false;
      if(memberIds == null) {
         Logger.warn(stringTable[1], stringTable[8]);
      } else {
         List users = UserInfoCache.getInstance().getUsers(memberIds);
         if(users == null) {
            Logger.warn(stringTable[1], stringTable[8]);
         } else {
            String targetId = String.valueOf(groupId);
            LocalConversation conversation = this.getConversation(ConversationType.group, targetId, "");
            if(conversation != null) {
               GroupEntity group = (GroupEntity)conversation.getTargetInfo();
               // IDs are appended first, and then each resolved user's details are added to the
               // same cached group.
               group.appendMemberIds(memberIds);
               Iterator iterator = users.iterator();

               while(iterator.hasNext()) {
                  UserInfo user = (UserInfo)iterator.next();
                  group.addMemberInfo(user);
               }

               updated = true;
            } else {
               Logger.debug(stringTable[1], stringTable[0]);
            }
         }
      }

      return updated;
   }

   /**
    * With force set, the value is written without checking the outcome and the call counts as
    * updated. Otherwise updateRecord decides. The cached count changes only when the database step
    * counts as updated; for example, a failed non-forced write of 0 leaves both the cache and the
    * result unchanged.
    */
   public final boolean updateUnreadCount(ConversationType type, String targetId, String appKey, int count, boolean force) {
      ContentValues values = new ContentValues();
      values.put(stringTable[43], Integer.valueOf(count));
      boolean updated;
      if(force) {
         ConversationDao.updateValues(type, targetId, appKey, values);
         updated = true;
      } else {
         updated = ConversationDao.updateRecord(type, targetId, appKey, values);
      }

      if(updated) {
         LocalConversation conversation = this.getConversation(type, targetId, appKey);
         if(conversation != null) {
            conversation.setUnReadMsgCnt(count);
         } else {
            Logger.debug(stringTable[1], stringTable[0]);
         }
      }

      return updated;
   }

   /**
    * Writes the database and then the cache. The ID is set before refreshUnreadCount so that the
    * recount uses the new read position. Returns true even when nothing is cached.
    */
   public final boolean updateLastReadServerMsgId(ConversationType type, String targetId, String appKey, long value) {
      ContentValues values = new ContentValues();
      values.put(stringTable[33], Long.valueOf(value));
      ConversationDao.updateValues(type, targetId, appKey, values);
      LocalConversation conversation = this.getConversation(type, targetId, appKey);
      if(conversation != null) {
         conversation.setLastReadServerMsgId(value);
         conversation.refreshUnreadCount();
      } else {
         Logger.debug(stringTable[1], stringTable[0]);
      }

      return true;
   }

   /**
    * Persists the change through the DAO first, then mirrors it into the cached object.
    */
   public final boolean setLastMessage(ConversationType type, String targetId, String appKey, ChatMessage message) {
      ConversationDao.updateFromMessage(type, targetId, appKey, message);
      LocalConversation conversation = this.getConversation(type, targetId, appKey);
      if(conversation != null) {
         if(message != null) {
            conversation.setLatestMessage(message);
            conversation.setLatestType(message.getContentType());
            conversation.setLastMsgDate(message.getCreateTime());
            // Only text and prompt messages set the preview text; other content types keep the
            // previous latestText while message, type and date change.
            if(ContentType.text == message.getContentType()) {
               conversation.setLatestText(((TextContent)message.getContent()).getText());
            } else if(ContentType.prompt == message.getContentType()) {
               conversation.setLatestText(((PromptContent)message.getContent()).getPromptText());
            }
         } else {
            // A null message clears the preview to an empty text entry but leaves the last message
            // date as it was.
            conversation.setLatestMessage(null);
            conversation.setLatestType(ContentType.text);
            conversation.setLatestText("");
         }
      } else {
         Logger.debug(stringTable[1], stringTable[0]);
      }

      return true;
   }

   /**
    * The draft is stored as the conversation's extra field, and the cache copy changes only when
    * the DAO reports that the row was updated.
    */
   public final boolean updateDraft(ConversationType type, String targetId, String appKey, String extra) {
      boolean updated = ConversationDao.updateExtra(type, targetId, appKey, extra);
      if(updated) {
         LocalConversation conversation = this.getConversation(type, targetId, appKey);
         if(conversation != null) {
            conversation.setExtra(extra);
         } else {
            Logger.debug(stringTable[1], stringTable[0]);
         }
      }

      return updated;
   }

   /**
    * Edits only the cached UserEntry and applies each field whose key is present. It returns false
    * for null values, an uncached conversation or a missing target info, and true otherwise, even
    * if no key matched.
    */
   public final boolean updateSingleInfo(String userName, String appKey, ContentValues values) {
      boolean updated = false;
      if(values == null) {
         Logger.warn(stringTable[1], stringTable[23]);
      } else {
         LocalConversation conversation = this.getConversation(ConversationType.single, userName, appKey);
         if(conversation != null) {
            UserEntry user = (UserEntry)conversation.getTargetInfo();
            if(user == null) {
               Logger.debug(stringTable[1], stringTable[0]);
               return updated;
            }

            Logger.debug(stringTable[1], (new StringBuilder(stringTable[11])).append(values.toString()).toString());
            if(values.containsKey(stringTable[25])) {
               user.setUserName(values.getAsString(stringTable[25]));
            }

            if(values.containsKey(stringTable[16])) {
               user.setAvatar(values.getAsString(stringTable[16]));
            }

            if(values.containsKey(stringTable[17])) {
               user.setAppKey(values.getAsString(stringTable[17]));
            }

            if(values.containsKey(stringTable[24])) {
               user.setGender(values.getAsInteger(stringTable[24]).intValue());
            }

            if(values.containsKey(stringTable[22])) {
               user.setBirthday(values.getAsString(stringTable[22]));
            }

            if(values.containsKey(stringTable[21])) {
               user.setNickname(values.getAsString(stringTable[21]));
            }

            if(values.containsKey(stringTable[20])) {
               user.setSignature(values.getAsString(stringTable[20]));
            }

            if(values.containsKey(stringTable[12])) {
               user.setRegion(values.getAsString(stringTable[12]));
            }

            if(values.containsKey(stringTable[13])) {
               user.setBlacklist(values.getAsInteger(stringTable[13]).intValue());
            }

            if(values.containsKey(stringTable[10])) {
               user.setNotename(values.getAsString(stringTable[10]));
            }

            if(values.containsKey(stringTable[9])) {
               user.setNoteText(values.getAsString(stringTable[9]));
            }

            if(values.containsKey(stringTable[15])) {
               user.setUserId(values.getAsLong(stringTable[15]).longValue());
            }

            if(values.containsKey(stringTable[19])) {
               Logger.debug(stringTable[1], (new StringBuilder(stringTable[26])).append(values.getAsInteger(stringTable[19])).toString());
               user.setFlag(values.getAsInteger(stringTable[19]).intValue());
            }

            if(values.containsKey(stringTable[14])) {
               boolean isFriend = false;
               // Only the integer 1 marks a friend; any other value, such as 0 or 2, sets false.
               if(values.getAsInteger(stringTable[14]).intValue() == 1) {
                  isFriend = true;
               }

               user.setFriend(isFriend);
            }

            if(values.containsKey(stringTable[18])) {
               user.setAddress(values.getAsString(stringTable[18]));
            }

            updated = true;
         }
      }

      return updated;
   }

   public final LocalConversation findGroupConversation(long groupId) {
      return this.findConversation(ConversationType.group, String.valueOf(groupId), "");
   }

   /**
    * Returns null without any lookup while the feature switch is off. Otherwise it tries the
    * cache, then the database, and caches a database hit, so a second call is served from memory.
    */
   public final LocalConversation findConversation(ConversationType type, String targetId, String appKey) {
      LocalConversation conversation = null;
      if(FeatureSwitch.isEnabled(stringTable[30], null)) {
         // An empty app key for a single conversation becomes the application's own key, so
         // findConversation(single, "alice", "") builds the same key as a call passing that key
         // explicitly.
         if(ConversationType.single == type && TextUtils.isEmpty(appKey)) {
            appKey = JCoreInterface.getAppKey();
         }

         conversation = this.getConversation(type, targetId, appKey);
         if(conversation == null) {
            conversation = ConversationDao.findConversation(type, targetId, appKey);
            if(conversation != null) {
               this.putConversation(conversation);
            }
         }
      }

      return conversation;
   }

   public final LocalConversation findSingleConversation(String userName, String appKey) {
      return this.findConversation(ConversationType.single, userName, appKey);
   }

   /**
    * Clears the flag on each cached group only; the database is not written, and groups not in the
    * cache are untouched.
    */
   public final void resetGroupFlags() {
      Iterator iterator = this.conversations.values().iterator();

      while(iterator.hasNext()) {
         LocalConversation conversation = (LocalConversation)iterator.next();
         if(ConversationType.group == conversation.getType()) {
            ((GroupEntity)conversation.getTargetInfo()).setFlag(0);
         }
      }

   }

   /**
    * Sets the member list first, then adds each ID through addMemberId in the order given; a null
    * list is logged and returns false.
    */
   public final boolean setGroupMembers(long groupId, List<Long> memberIds) {
      boolean updated = false;
      if(memberIds == null) {
         Logger.warn(stringTable[1], stringTable[6]);
      } else {
         String targetId = String.valueOf(groupId);
         LocalConversation conversation = this.getConversation(ConversationType.group, targetId, "");
         if(conversation != null) {
            GroupEntity group = (GroupEntity)conversation.getTargetInfo();
            group.setMembers(memberIds);
            Iterator iterator = memberIds.iterator();

            while(iterator.hasNext()) {
               Long memberId = (Long)iterator.next();
               group.addMemberId(memberId);
            }

            updated = true;
         } else {
            Logger.debug(stringTable[1], stringTable[0]);
         }
      }

      return updated;
   }

   /**
    * Writes the title to the database, then sets both the cached title and conversation name to
    * the same value. Returns true even when nothing is cached.
    */
   public final boolean updateConversationName(ConversationType type, String targetId, String appKey, String title) {
      ConversationDao.updateTitle(type, targetId, appKey, title);
      LocalConversation conversation = this.getConversation(type, targetId, appKey);
      if(conversation != null) {
         conversation.setTitle(title);
         conversation.setConversationName(title);
      } else {
         Logger.debug(stringTable[1], stringTable[0]);
      }

      return true;
   }

   /**
    * Zeroes the count on each cached group only; no database write happens.
    */
   public final void resetGroupCounts() {
      Iterator iterator = this.conversations.values().iterator();

      while(iterator.hasNext()) {
         LocalConversation conversation = (LocalConversation)iterator.next();
         if(ConversationType.group == conversation.getType()) {
            ((GroupEntity)conversation.getTargetInfo()).setCount(0);
         }
      }

   }

   /**
    * The result comes from GroupEntity.removeMemberIds; a null list or an uncached group gives
    * false.
    */
   public final boolean removeGroupMembers(long groupId, List<Long> memberIds) {
      boolean removed = false;
      if(memberIds != null) {
         String targetId = String.valueOf(groupId);
         LocalConversation conversation = this.getConversation(ConversationType.group, targetId, "");
         if(conversation != null) {
            GroupEntity group = (GroupEntity)conversation.getTargetInfo();
            removed = group.removeMemberIds(memberIds);
         } else {
            Logger.debug(stringTable[1], stringTable[0]);
         }
      } else {
         Logger.warn(stringTable[1], stringTable[35]);
      }

      return removed;
   }

   /**
    * Stores the path in the database, then in the cache; returns true whether or not a cached
    * object exists.
    */
   public final boolean updateAvatar(ConversationType type, String targetId, String appKey, String avatarPath) {
      ConversationDao.updateAvatar(type, targetId, appKey, avatarPath);
      LocalConversation conversation = this.getConversation(type, targetId, appKey);
      if(conversation != null) {
         conversation.setAvatarPath(avatarPath);
      } else {
         Logger.debug(stringTable[1], stringTable[0]);
      }

      return true;
   }

   public final boolean deleteSingleConversation(String userName, String appKey) {
      // Checks its own feature switch before delegating; deleteConversation then goes through
      // findConversation, which checks a second switch, so both must be on for a row to be found
      // and deleted.
      return !FeatureSwitch.isEnabled(stringTable[34], null)?false:this.deleteConversation(ConversationType.single, userName, appKey);
   }

   /**
    * Empties only the cache. The next getConversations sees a size mismatch (for example, 4 stored
    * rows against 0 cached) and reloads everything.
    */
   public final void clearConversations() {
      this.conversations.clear();
   }

   /**
    * The result comes from GroupEntity.removeAdminIds; a null list is logged and returns false.
    */
   public final boolean removeGroupAdmins(long groupId, List<Long> adminIds) {
      boolean removed = false;
      if(adminIds != null) {
         String targetId = String.valueOf(groupId);
         LocalConversation conversation = this.getConversation(ConversationType.group, targetId, "");
         if(conversation != null) {
            GroupEntity group = (GroupEntity)conversation.getTargetInfo();
            removed = group.removeAdminIds(adminIds);
         } else {
            Logger.debug(stringTable[1], stringTable[0]);
         }
      } else {
         Logger.warn(stringTable[1], stringTable[5]);
      }

      return removed;
   }

   /**
    * Synchronized on the manager so that two deletes of the same conversation run one after the
    * other. It returns true even when no conversation is found and nothing is deleted.
    */
   public final synchronized boolean deleteConversation(ConversationType type, String targetId, String appKey) {
      if(ConversationType.single == type && TextUtils.isEmpty(appKey)) {
         appKey = JCoreInterface.getAppKey();
      }

      // Uses findConversation so that a conversation stored but not cached is still found and
      // deleted.
      LocalConversation conversation = this.findConversation(type, targetId, appKey);
      if(conversation != null) {
         // Passes the conversation's own database name, so the DAO can remove data kept under that
         // name along with the row.
         ConversationDao.deleteConversation(type, targetId, appKey, conversation.getDbName());
         // Mirrors computeTotalUnreadCount, which leaves out no-disturb conversations; a
         // conversation with 3 unread messages lowers the global total by 3.
         if(!conversation.isNoDisturb()) {
            ConversationCache.addUnreadCount(-conversation.getUnReadMsgCnt());
         }

         // Uses the app key resolved above, so a single conversation called with an empty key
         // cancels notifications under the default key.
         MessageNotifier.getInstance().cancelNotification(targetId, appKey);
         if(TextUtils.isEmpty(targetId)) {
            Logger.warn(stringTable[1], stringTable[29]);
         } else {
            // Built from the same resolved app key that findConversation used, so the removed key
            // matches the one under which the conversation was cached.
            String key = buildKey(type, targetId, appKey);
            this.conversations.remove(key);
         }
      }

      return true;
   }

   /**
    * Replaces the member ID list only, without adding member details as setGroupMembers does.
    */
   public final boolean setGroupMemberList(long groupId, List<Long> memberIds) {
      boolean updated = false;
      if(memberIds == null) {
         Logger.warn(stringTable[1], stringTable[27]);
      } else {
         String targetId = String.valueOf(groupId);
         LocalConversation conversation = this.getConversation(ConversationType.group, targetId, "");
         if(conversation != null) {
            GroupEntity group = (GroupEntity)conversation.getTargetInfo();
            group.setMemberIds(memberIds);
            updated = true;
         } else {
            Logger.debug(stringTable[1], stringTable[0]);
         }
      }

      return updated;
   }

   /**
    * Clears the database count and then zeroes the cached one; returns true even when the
    * conversation is not cached.
    */
   public final boolean clearUnreadCount(ConversationType type, String targetId, String appKey) {
      ConversationDao.clearUnread(type, targetId, appKey);
      LocalConversation conversation = this.getConversation(type, targetId, appKey);
      if(conversation != null) {
         conversation.setUnReadMsgCnt(0);
      } else {
         Logger.debug(stringTable[1], stringTable[31]);
      }

      return true;
   }

   public final boolean setGroupSilenceMembers(long groupId, List<Long> memberIds) {
      boolean updated = false;
      if(memberIds == null) {
         Logger.warn(stringTable[1], stringTable[7]);
      } else {
         String targetId = String.valueOf(groupId);
         LocalConversation conversation = this.getConversation(ConversationType.group, targetId, "");
         if(conversation != null) {
            GroupEntity group = (GroupEntity)conversation.getTargetInfo();
            // A LinkedHashSet drops duplicates but keeps first-seen order, so [5, 7, 5] becomes
            // {5, 7}; the group gets a new set, separate from the caller's list.
            group.setIdSet(new LinkedHashSet<Long>(memberIds));
            updated = true;
         } else {
            Logger.debug(stringTable[1], stringTable[0]);
         }
      }

      return updated;
   }

   // Orders conversations by last message date, newest first.
   private final class ConversationComparator implements Comparator {
      private ConversationComparator() {
      }

      @Override
      public final int compare(Object first, Object second) {
         LocalConversation left = (LocalConversation)first;
         LocalConversation right = (LocalConversation)second;
         int order;
         // Compares the long dates directly rather than subtracting them, so large gaps cannot
         // overflow when cast to int. Example: dates 200 and 100 give -1, putting 200 first; equal
         // dates give 0.
         if(left.getLastMsgDate() > right.getLastMsgDate()) {
            order = -1;
         } else if(left.getLastMsgDate() < right.getLastMsgDate()) {
            order = 1;
         } else {
            order = 0;
         }

         return order;
      }
   }
}
