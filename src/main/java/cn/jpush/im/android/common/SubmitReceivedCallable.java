package cn.jpush.im.android.common;

import cn.jpush.im.android.protocol.proto.sync.SyncedMessage;

import java.util.concurrent.Callable;

final class SubmitReceivedCallable implements Callable<Object> {
    private final boolean notify = true;
    private final MessageNotifier notifier;
    private final SyncedMessage packet;
    private final int source;

    SubmitReceivedCallable(MessageNotifier n, SyncedMessage p, int s) {
        notifier = n;
        packet = p;
        source = s;
    }

    @Override
    public final Object call() throws Exception {
        notifier.createMessage(packet, notify, source);
        return null;
    }
}
