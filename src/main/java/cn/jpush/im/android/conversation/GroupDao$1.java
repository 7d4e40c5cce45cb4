package cn.jpush.im.android.conversation;

import cn.jpush.im.android.chatroom.GroupEntity;
import cn.jpush.im.android.task.Continuation;
import cn.jpush.im.android.task.Task;

final class GroupDao$1 implements Continuation {
	final GroupEntity groupEntity;
	final boolean withNoDisturb;
	final boolean withBlocked;

	GroupDao$1(GroupEntity groupEntity, boolean withNoDisturb, boolean withBlocked) {
		this.groupEntity = groupEntity;
		this.withNoDisturb = withNoDisturb;
		this.withBlocked = withBlocked;
	}

	@Override
	public final Object then(Task task) throws Exception {
		return ((Boolean) task.getResult()).booleanValue()
				? GroupDao.updateGroupInfoAsync(groupEntity, withNoDisturb, withBlocked)
				: GroupDao.insertGroupAsync(groupEntity).continueWith(new GroupDao$1$1(this));
	}
}
