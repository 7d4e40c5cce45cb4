package cn.jpush.im.android.conversation;

import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.task.Continuation;
import cn.jpush.im.android.task.Task;

/** After the insert branch of saveGroupInfo: whether the group was stored. */
final class GroupDao$1$1 implements Continuation {
	final GroupDao$1 outer;

	GroupDao$1$1(GroupDao$1 outer) {
		this.outer = outer;
	}

	@Override
	public final Object then(Task task) throws Exception {
		boolean stored = (Long) task.getResult() > 0;
		if (!stored) {
			Logger.warn("GroupDao", "group " + outer.groupEntity.getGroupID() + " was not stored");
		}
		return stored;
	}
}
