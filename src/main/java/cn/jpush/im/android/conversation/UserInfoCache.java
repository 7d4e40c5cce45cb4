/*
 * Keeps an in-memory map of UserEntry objects, keyed by user id, in front of the user table that
 * UserDao and DbHelper reach. Reads check the map first, fall back to UserDao, and cache what the
 * database returns. Writes go to the database first and then patch the entry only if it is already
 * cached, so an uncached user is read fresh on its next lookup. Column and key names come from a
 * string table built once in the static initializer and addressed by index. The batch writes wrap
 * per-user DAO calls in a DbHelper transaction, and updateContacts, setFlagForUsers and
 * setMutedForUsers need the object from getInstance.
 */
package cn.jpush.im.android.conversation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.chatroom.UserEntry;
import cn.jpush.im.android.tasks.JsonModels;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.e.UserChangeNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UserInfoCache {

	/**
	 * Filled by the static initializer when the class loads; methods address entries only by
	 * index, so reordering the table changes which column each update writes.
	 */
	private static final String[] columnNames; 
	
	/**
	 * Shared across threads; ConcurrentHashMap rejects null keys and values, which is why the put
	 * helpers filter nulls before inserting.
	 */
	private static Map<Long, UserEntry> userCache = new ConcurrentHashMap<Long, UserEntry>();
	
	// 全局唯一实例
	private static UserInfoCache instance = null;
	
	private UserInfoCache() {
	}
	
	/**
	 * 根据用户id查询用户缓存
	 */
	private static UserEntry getFromCache(long id) {
		// Returns null on a miss, and callers treat that null as the signal to go to the database.
		return userCache.get(id);
	}
	
	/**
	 * 将用户加入缓存
	 */
	private static boolean putToCache(UserEntry userEntry) {
		// A null entry is answered with false instead of being passed to the map, where it would
		// throw.
		if (userEntry != null) {
			userCache.put(userEntry.getUserID(), userEntry);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 将用户列表加入缓存
	 */
	private static boolean putAllToCache(Map<Long, UserEntry> userMap) {
		for (Map.Entry<Long, UserEntry> userEntry : userMap.entrySet()) {
			// Skips slots the DAO left unfilled, so users missing from the database stay uncached
			// and are looked up again on the next call.
			if (userEntry.getKey() != null && userEntry.getValue() != null) {
                userCache.put(userEntry.getKey(), userEntry.getValue());
            }
		}
		// Returns true even when nothing was added.
		return true;
	}
	
	/**
	 * 获取唯一实例
	 */
	public static synchronized UserInfoCache getInstance() {
		// Lazy creation guarded by the synchronized method, so concurrent first calls get the same
		// object.
		if (instance == null) {
			instance = new UserInfoCache();
		}
		return instance;
	}
	
	/**
	 * 清空内存缓存
	 */
	public static void clearCache() {
		// Drops only the memory copies; database rows are untouched and are reloaded on the next
		// read.
		userCache.clear();
	}
	
	/**
	 * 将用户写入数据库并同步缓存
	 */
	public static boolean saveUser(UserEntry entry) {
		if(null!=entry){
			// The database is written first; a cached object is then brought in line with the
			// saved entry rather than replaced, so references other code holds to it see the new
			// values.
			UserDao.saveUser(entry);
			
			UserEntry u = getFromCache(entry.getUserID());
			
			if (u != null) {
				// A user that is not yet cached is not added here; getUser or getUsers will load
				// it. All three flags are passed as false, whereas saveUsers forwards its own.
				u.updateFrom(entry, false, false, false);
			}
			
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * 根据用户名查询用户信息
	 */
	public static UserEntry getUserByName(String username, String appKey) {
		// The name and app key are first turned into an id through UserChangeNotifier; the lookup
		// then follows the same cache-then-database path as getUser.
		long uid =UserChangeNotifier.getUserId(username, appKey);
		
		UserEntry user = getFromCache(uid);
		
		// 查缓存
		if (user == null) {
			// 查DB
			user = UserDao.getUserById(uid);
			// 加入缓存
			if (user != null)
				putToCache(user);
		}
		return user;
	}
	
	/**
	 * 根据用户id查询用户信息
	 */
	public static UserEntry getUser(long id) {
		// Example: the first call for id 42 misses, reads the row through UserDao and caches it,
		// and a second call returns that same object from the map. A user absent from the database
		// gives null, and nothing is cached.
		UserEntry user = getFromCache(id);
		
		// 查缓存
		if (user == null) {
			// 查DB
			user = UserDao.getUserById(id);
			// 加入缓存
			if (user != null) {
				putToCache(user);
			}
		}
		return user;
	}
	
	/**
	 * 根据用户id列表查询用户信息
	 */
	public static List<UserEntry> getUsers(Collection<Long> ids) {
		// A null id collection yields null rather than an empty list.
		List<UserEntry> userList = null;
		if (ids != null) {
			// LinkedHashMap keeps the caller's id order in the result; duplicate ids collapse into
			// one slot.
			Map<Long, UserEntry> userMap = new LinkedHashMap<Long, UserEntry>();
			userList = new ArrayList<UserEntry>();
			// 查缓存
			for (Long id : ids) {
				UserEntry user = getFromCache(id);
				// Misses are stored as null values to mark which ids the DAO must fill.
				userMap.put(id, user);
			}
			// 未命中
			if (userMap.containsValue(null)) {
				// 查DB
				UserDao.fillUsersByIds(userMap);
				// 加入缓存
				putAllToCache(userMap);
			}
			
			// Example: ids [3, 7] with 3 cached and 7 not give {3: entry3, 7: null}. If UserDao
			// finds 7 the list is [entry3, entry7]; otherwise the null is removed and the list is
			// [entry3].
			userList.addAll(userMap.values());
			// 所有null的情况都舍弃
			userList.removeAll(Collections.singleton(null));
		}
		return userList;
	}
	
	/**
	 * 更新用户基本信息
	 */
	public static void updateUserInfo(long uid, Map<String, Object> fieldMap) {
		// The keys of fieldMap are used directly as column names, so they must match the table's
		// columns.
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Object> entry : fieldMap.entrySet()) {
			
			// The extras value is serialized to JSON; every other value goes through
			// String.valueOf, so a null value is stored as the text "null".
			if(UserInfo.Field.extras.toString().equals(entry.getKey())){
				values.put(entry.getKey(), JsonUtil.toJson(entry.getValue()));
			}else{
				values.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		
		UserDao.updateUserById(values, uid);
		
		// The cache branches below cast the values. Address, birthday, region, nickname and
		// signature must be Strings, gender an Integer accepted by Gender.get, and extras a Map,
		// or a ClassCastException is thrown.
		UserEntry u = getFromCache(uid);
		if (u != null) {
			if (fieldMap.containsKey(UserInfo.Field.address.toString()))
				u.setAddress((String) fieldMap.get(UserInfo.Field.address.toString()));
			if (fieldMap.containsKey(UserInfo.Field.birthday.toString()))
				u.setBirthday((String) fieldMap.get(UserInfo.Field.birthday.toString()));
			if (fieldMap.containsKey(UserInfo.Field.gender.toString()))
				u.setGender(UserInfo.Gender.get((Integer) fieldMap.get(UserInfo.Field.gender.toString())));
			if (fieldMap.containsKey(UserInfo.Field.region.toString()))
				u.setRegion((String) fieldMap.get(UserInfo.Field.region.toString()));
			if (fieldMap.containsKey(UserInfo.Field.nickname.toString()))
				u.setNickname((String) fieldMap.get(UserInfo.Field.nickname.toString()));
			if (fieldMap.containsKey(UserInfo.Field.signature.toString()))
				u.setSignature((String) fieldMap.get(UserInfo.Field.signature.toString()));
			if (fieldMap.containsKey(UserInfo.Field.extras.toString()))
				u.setUserExtras((Map<String, String>) fieldMap.get(UserInfo.Field.extras.toString()));
		}
		
	}

	/**
	 * batch sync
	 */
	public static boolean saveUsers(List<UserEntry> userEntries,boolean batchUpdateDbFriend,boolean batchUpdateDbBasicInfo,boolean batchUpdateDbTagInfo,boolean clearTagName) {
		// A null list returns false without touching the database.
		if(null!=userEntries){
			UserBatchTransaction trans=new UserBatchTransaction(userEntries, batchUpdateDbFriend, batchUpdateDbBasicInfo, batchUpdateDbTagInfo,clearTagName);
			// All per-user saves run through one DbHelper.runInTransaction call, and the cache is
			// patched only after it returns.
			DbHelper.runInTransaction(trans);
			for (UserEntry entry : userEntries) {
				UserEntry u = getFromCache(entry.getUserID());
				if (u != null) {
					// The basic-info, tag and clear-tag flags given to the database are passed on
					// to updateFrom, so the cached copy changes the same parts; the friend flag
					// goes only to the database.
					u.updateFrom(entry,batchUpdateDbBasicInfo,batchUpdateDbTagInfo,clearTagName);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Carries the user list and the four flags into DbHelper's transaction callback.
	 */
	private static class UserBatchTransaction implements DbHelper.Transaction{
		private List<UserEntry> userEntries;
		private boolean updateFriend;
		private boolean updateBasicInfo;
		
		private boolean updateTagInfo;
		private boolean clearTagInfo;
		
		private UserBatchTransaction(List<UserEntry> entries,boolean batchUpdateDbFriend,boolean batchUpdateDbBasicInfo,boolean batchUpdateDbTagInfo,boolean clearTagName) {
			this.userEntries=entries;
			this.updateFriend=batchUpdateDbFriend;
			this.updateBasicInfo=batchUpdateDbBasicInfo;
			this.updateTagInfo=batchUpdateDbTagInfo;
			this.clearTagInfo=clearTagName;
		}
		@Override
		public Object execInTransaction() {
			// Each entry is saved in list order with the same four flags; nothing needs to be
			// returned, hence null.
			for(UserEntry entry:userEntries){
				UserDao.saveUserSync(entry,updateFriend,updateBasicInfo,updateTagInfo,clearTagInfo);
			}
			return null;
		}
		
	}
	
	public static String[] queryUsernameAndAppKey(long id) {
		// Reads straight from the database; the cache is not consulted.
		return UserDao.getUserNameAndAppKey(id);
	}
	
	public static long getUserIdFromDb(SQLiteDatabase db,String userName) {
		// Runs the query on the SQLiteDatabase handle the caller passes in, bypassing the cache.
		return UserDao.queryUserIdByName(db,userName);
	}

	public static boolean updateAddress(long id, String address) {
		// This is the write-through pattern shared by the single-field setters: write one column
		// of the row, patch the cached entry if there is one, and return true.
		ContentValues values = new ContentValues();
		values.put(columnNames[0], address);
		UserDao.updateUserById(values, id);

		UserEntry u = getFromCache(id);
		if (u != null) {
			u.setAddress(address);
		}
		return true;
	}
	
	public static boolean updateNotename(long id, String notename) {
		ContentValues values = new ContentValues();
		values.put(columnNames[1], notename);
		UserDao.updateUserById(values, id);

		UserEntry u = getFromCache(id);
		if (u != null) {
			u.setNotename(notename);
		}
		return true;
	}
	
	public static boolean updateFriend(long id, boolean isFriend) {
		// The boolean is stored as 1 or 0, and the cached entry gets the boolean itself.
		int v= (isFriend?1:0);
		ContentValues values = new ContentValues();
		values.put(columnNames[2], v);
		UserDao.updateUserById(values, id);

		UserEntry u = getFromCache(id);
		if (u != null) {
			u.setFriend(isFriend);
		}
		return true;
	}
	

	public static boolean updateBirthday(long id, String birthDate) {
		ContentValues values = new ContentValues();
		values.put(columnNames[3], birthDate);
		UserDao.updateUserById(values, id);

		UserEntry u = getFromCache(id);
		if (u != null) {
			u.setBirthday(birthDate);
		}
		return true;
	}
	
	public static boolean updateGender(long id, UserInfo.Gender gender) {
		// Gender is stored as the text of its ordinal; for example, the constant with ordinal 2
		// becomes "2".
		String v = String.valueOf(gender.ordinal());
		ContentValues values = new ContentValues();
		values.put(columnNames[4], v);
		UserDao.updateUserById(values, id);

		UserEntry u = getFromCache(id);
		if (u != null) {
			u.setGender(gender);
		}
		return true;
	}
	
	public static boolean updateSignature(long id, String signature) {
		ContentValues values = new ContentValues();
		values.put(columnNames[5], signature);
		UserDao.updateUserById(values, id);

		UserEntry u = getFromCache(id);
		if (u != null) {
			u.setSignature(signature);
		}
		return true;
	}
	
	public static boolean updateNoteText(long id, String notetext) {
		ContentValues values = new ContentValues();
		// Note text uses index 7 and the flag uses index 6, so the column table does not follow
		// the order of the methods.
		values.put(columnNames[7], notetext);
		UserDao.updateUserById(values, id);

		UserEntry u = getFromCache(id);
		if (u != null) {
			u.setNoteText(notetext);
		}
		return true;
	}
	
	public static boolean updateFlag(long id, int flag) {
		ContentValues values = new ContentValues();
		values.put(columnNames[6], flag);
		UserDao.updateUserById(values, id);

		UserEntry u = getFromCache(id);
		if (u != null) {
			u.setFlag(flag);
		}
		return true;
	}
	
	public static boolean updateRegion(long id, String region) {
		ContentValues values = new ContentValues();
		values.put(columnNames[14], region);
		UserDao.updateUserById(values, id);

		UserEntry u = getFromCache(id);
		if (u != null) {
			u.setRegion(region);
		}
		return true;
	}
	
	public static boolean updateNickname(long id, String nickname) {
		ContentValues values = new ContentValues();
		values.put(columnNames[10], nickname);
		UserDao.updateUserById(values, id);

		UserEntry u = getFromCache(id);
		if (u != null) {
			u.setNickname(nickname);
		}
		return true;
	}
	
	public static int queryFriendFlag(long uid){
		// Read from the database only, like the other query methods.
		return UserDao.getFriendFlag(uid);
	}
	
	public static boolean clearFriends(Collection<Long> idList){
		// One update for the listed ids clears three columns: index 2 becomes 0 and indexes 1 and
		// 7 become empty text. The setFriend, setNotename and setNoteText calls on cached entries
		// match these values.
		ContentValues values = new ContentValues();
		values.put(columnNames[2], 0);
		values.put(columnNames[1], "");
		values.put(columnNames[7], "");
		UserDao.updateUsers(idList, values);
		for(Long id:idList){
			UserEntry u = getFromCache(id);
			if (u != null) {
				u.setFriend(false);
				u.setNotename("");
				u.setNoteText("");
			}
		}
		return true;
	}
	
	public static String queryUsername(long uid){
		return UserDao.queryUsername(uid);
	}
	
	public static String queryAppKey(long uid){
		return UserDao.queryAppKey(uid);
	}
	
	public static long queryUserId(String userName,String appKey) {
		return UserDao.queryUserIdByNameAndAppKey(userName, appKey);
	}
	
	public static List<UserInfo> getAllUsers() {
		return UserDao.getAllUsers();
	}
	
	public static int queryUserFlags(long uid){
		// Returns UserDao.getBlacklist for the user; the cache is not read.
		return UserDao.getBlacklist(uid);
	}

	public static int queryUserState(long uid) {
		// Returns UserDao.getNoDisturb for the user; the cache is not read.
		return UserDao.getNoDisturb(uid);
	}
	
	public static boolean clearAllFriends(){
		ContentValues values = new ContentValues();
		values.put(columnNames[2], 0);
		values.put(columnNames[1], "");
		values.put(columnNames[7], "");
		// Updates through DbHelper.update with entries 12 and 15 of the table and null arguments,
		// not per id, then resets every entry in the cache.
		DbHelper.update(columnNames[12], values, columnNames[15], null);
		for(UserEntry userEntry: userCache.values()){
			if(userEntry!=null){
				userEntry.setFriend(false);
				userEntry.setNotename("");
				userEntry.setNoteText("");
			}
		}
		return true;
	}
	
	public final boolean updateContacts(final Map<Long, JsonModels.ContactInfoEntity> map) {
		if (map == null) {
			return false;
		} else {
			final ContentValues values = new ContentValues();
			// The base values put 1 in column index 2, and each contact starts from its own copy
			// of them.
			values.put(columnNames[2], 1);
			
			DbHelper.Transaction trans=new DbHelper.Transaction() {
				// Built with decodeTransactionString when the transaction object is created.
				// Entries 0 and 4 are used as column names, and entries 1 to 3 build the log line.
				private final String[] strings = {
						decodeTransactionString(""),
						decodeTransactionString(""),
						decodeTransactionString(""),
						decodeTransactionString(""),
						decodeTransactionString("")
				};

				@Override
				public Object execInTransaction() {
					// Every contact is written inside the single transaction started by
					// runInTransaction below.
					for (Map.Entry<Long, JsonModels.ContactInfoEntity> entry:map.entrySet()) {
						long uid = entry.getKey();
						JsonModels.ContactInfoEntity contactbean=entry.getValue();
						// 每个联系人使用独立的值，避免沿用上一个联系人的备注
						ContentValues entryValues = new ContentValues(values);
						// A null entity or null memo leaves that column out, so only the friend
						// column changes for that contact.
						if(contactbean!=null&&contactbean.memo_name!=null){
							entryValues.put(strings[0], contactbean.memo_name);
						}
						if(contactbean!=null&&contactbean.memo_others!=null){
							entryValues.put(strings[4], contactbean.memo_others);
						}
						UserDao.updateUserById(entryValues, uid);
						
						UserEntry u = getFromCache(uid);
						// The cache changes mirror the database write: friend is set to true, and
						// note name and note text are set only when given.
						if (u != null) {
							u.setFriend(true);
							if(contactbean!=null&&contactbean.memo_name!=null){
								u.setNotename(contactbean.memo_name);
							}
							if(contactbean!=null&&contactbean.memo_others!=null){
								u.setNoteText(contactbean.memo_others);
							}
						}
						// Logs the uid together with the values actually written for it.
						Logger.log(strings[3], strings[1]+uid+strings[2]+entryValues);
					}
					return null;
				}
			};
			// Returns true once runInTransaction returns.
			DbHelper.runInTransaction(trans);
			return true;
		}
	}

	public final boolean setFlagForUsers(Collection<Long> idList, boolean blacklisted) {
		// Each listed id gets 1 or 0 through UserDao.updateBlacklist, and cached entries receive
		// the same number through setBlacklist.
		int v = blacklisted ? 1 : 0;
		UserDao.updateBlacklist(idList, v);
		for (Long id : idList) {
			UserEntry u = getFromCache(id);
			if (u != null) {
				u.setBlacklist(v);
			}
		}
		return true;
	}

	public final boolean setMutedForUsers(Collection<Long> idList, boolean muted) {
		// Follows the pattern of setFlagForUsers, using the no-disturb DAO call and setter.
		int v = muted ? 1 : 0;
		UserDao.updateNoDisturb(idList, v);
		for (Long id : idList) {
			UserEntry u = getFromCache(id);
			if (u != null) {
				u.setNoDisturb(v);
			}
		}
		return true;
	}

	public static boolean clearAllStars() {
		ContentValues values = new ContentValues();
		values.put(columnNames[8], 0);
		// A reset of every row: column index 8 is set to 0 through DbHelper.update with entries 12
		// and 11, then star 0 is set on every cached entry.
		DbHelper.update(columnNames[12], values, columnNames[11], null);
		for(UserEntry userEntry: userCache.values()){
			if(userEntry!=null){
				userEntry.setStar(0);
			}
		}
		return true;
	}
	
	public static boolean updateStar(long uid, boolean star) {
		int v= (star?1:0);
		ContentValues values = new ContentValues();
		values.put(columnNames[8], v);
		UserDao.updateUserById(values, uid);
		
		UserEntry u = getFromCache(uid);
		if (u != null) {
			u.setStar(star?1:0);
		}
		return true;
	} 
	
	public static boolean updateMark(long uid, boolean mark) {
		int v= (mark?1:0);
		ContentValues values = new ContentValues();
		// Mark lives in column index 16, the index that clearAllMarks and updateMarkBatch also
		// use.
		values.put(columnNames[16], v);
		UserDao.updateUserById(values, uid);
		
		UserEntry u = getFromCache(uid);
		if (u != null) {
			u.setMark(mark?1:0);
		}
		return true;
	} 
	
	public static boolean clearAllMarks() {
		ContentValues values = new ContentValues();
		values.put(columnNames[16], 0);
		// Same shape as clearAllStars, using index 16 and entry 17.
		DbHelper.update(columnNames[12], values, columnNames[17], null);
		for(UserEntry userEntry: userCache.values()){
			if(userEntry!=null){
				userEntry.setMark(0);
			}
		}
		return true;
	}
	
	public static boolean updateStarBatch(Collection<Long> idList, boolean star) {
		ContentValues values = new ContentValues();
		values.put(columnNames[8], (star?1:0));
		// One DAO update covers all ids, and the cache pass then sets the same value on the cached
		// entries.
		UserDao.updateUsers(idList, values);
		
		for(Long id:idList){
			UserEntry u = getFromCache(id);
			if (u != null) {
				u.setStar(star?1:0);
			}
		}
		return true;
	}

	public static boolean updateMarkBatch(Collection<Long> idList, boolean mark) {
		ContentValues values = new ContentValues();
		values.put(columnNames[16], (mark?1:0));
		UserDao.updateUsers(idList, values);
		
		for(Long id:idList){
			UserEntry u = getFromCache(id);
			if (u != null) {
				u.setMark(mark?1:0);
			}
		}
		return true;
	}
	
	public static boolean updateDisplayName(long uid,String name){
		ContentValues values = new ContentValues();
		values.put(columnNames[13], name);
		// The display name goes to column index 13, then to the cached entry.
		UserDao.updateUserById(values, uid);
		
		UserEntry u = getFromCache(uid);
		if (u != null) {
			u.setDisplayName(name);
		}
		return true;
	}
	
	public static boolean updateAvatar(long uid,String mediaId){
		ContentValues values = new ContentValues();
		values.put(columnNames[9], mediaId);
		// The media id is stored as given in column index 9, and the cached entry gets the same
		// id.
		UserDao.updateUserById(values, uid);
		
		UserEntry u = getFromCache(uid);
		if (u != null) {
			u.setAvatar(mediaId);
		}
		return true;
	}

	// 按位置轮换的异或密钥解码列名字符串
	private static String decodeColumnName(String s) {
		// Each character is XORed with one of five fixed keys chosen by its position modulo 5, so
		// position 6 uses the same key as position 1. Applying the routine twice returns the
		// input.
		char[] cs = s.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 89;
				break;
			case 1:
				key = 101;
				break;
			case 2:
				key = 56;
				break;
			case 3:
				key = 76;
				break;
			default:
				key = 59;
				break;
			}
			cs[index] = (char) (key ^ cs[index]);
			index++;
		} while (index < cs.length);
		// Interning makes equal results share one String instance.
		return new String(cs).intern();
	}

	// 按位置轮换的异或密钥解码联系人事务中使用的字符串
	private static String decodeTransactionString(String s) {
		// Uses the same scheme as decodeColumnName but with a different set of five keys, so the
		// two routines are not interchangeable.
		char[] cs = s.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 109;
				break;
			case 1:
				key = 91;
				break;
			case 2:
				key = 23;
				break;
			case 3:
				key = 68;
				break;
			default:
				key = 13;
				break;
			}
			cs[index] = (char) (key ^ cs[index]);
			index++;
		} while (index < cs.length);
		return new String(cs).intern();
	}

	static{
		// All 18 entries are built before the array is assigned to the final field. The
		// initializer runs when the class loads, so the table exists before any static method can
		// be called from outside.
		String[] ss= new String[18];
		ss[0] = decodeColumnName("");
		ss[1] = decodeColumnName("");
		ss[2] = decodeColumnName("");
		ss[3] = decodeColumnName("");
		ss[4] = decodeColumnName("");
		ss[5] = decodeColumnName("");
		ss[6] = decodeColumnName("");
		ss[7] = decodeColumnName("");
		ss[8] = decodeColumnName("");
		ss[9] = decodeColumnName("");
		ss[10] = decodeColumnName("");
		ss[11] = decodeColumnName("");
		ss[12] = decodeColumnName("");
		ss[13] = decodeColumnName("");
		ss[14] = decodeColumnName("");
		ss[15] = decodeColumnName("");
		ss[16] = decodeColumnName("");
		ss[17] = decodeColumnName("");
		columnNames = ss;
	}
}
