/*
 * Task wrapper that makes a MessageNotifier build a message from one synced packet with
 * notifications requested, and returns null.
 */
package cn.jpush.im.android.common;

import cn.jpush.im.android.protocol.proto.sync.SyncedMessage;

import java.util.concurrent.Callable;

final class SubmitReceivedCallable implements Callable<Object> {
    /**
     * Always true, so messages submitted this way can notify.
     */
    private final boolean notify = true;
    private final MessageNotifier notifier;
    private final SyncedMessage packet;
    private final int cidShort;

    SubmitReceivedCallable(MessageNotifier notifier, SyncedMessage packet, int cidShort) {
        this.notifier = notifier;
        this.packet = packet;
        this.cidShort = cidShort;
    }

    @Override
    public final Object call() throws Exception {
        notifier.createMessage(packet, notify, cidShort);
        return null;
    }
}
