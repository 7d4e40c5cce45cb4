package cn.jpush.im.android.conversation;

import android.database.Cursor;

import cn.jpush.im.android.task.Continuation;
import cn.jpush.im.android.task.Task;

/** After the existence query of saveGroupInfo: whether the group is stored already. */
final class GroupDao$2 implements Continuation {
	@Override
	public final Object then(Task task) throws Exception {
		return GroupDao.hasAffectedRows((Cursor) task.getResult());
	}
}
