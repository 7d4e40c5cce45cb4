package cn.jpush.im.android.conversation;

import android.content.ContentValues;

import cn.jpush.im.android.chatroom.GroupEntity;
import cn.jpush.im.android.task.Continuation;
import cn.jpush.im.android.task.Task;

/** After insertGroupAsync: a stored group updates its conversation, as insertGroup does. Gives the row id. */
final class GroupDao$6 implements Continuation {
	final GroupEntity groupEntity;
	final ContentValues values;

	GroupDao$6(GroupEntity groupEntity, ContentValues values) {
		this.groupEntity = groupEntity;
		this.values = values;
	}

	@Override
	public final Object then(Task task) throws Exception {
		long rowId = (Long) task.getResult();
		if (rowId > 0) {
			GroupDao.notifyConversation(groupEntity.getGroupID(), values);
		}
		return rowId;
	}
}
