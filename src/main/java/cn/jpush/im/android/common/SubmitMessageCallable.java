/*
 * Wraps one received packet so that an executor can later run MessageNotifier.receiveMessage on it
 * with fixed arguments (true, true, 0). The value receiveMessage returns becomes the result of
 * call.
 */
package cn.jpush.im.android.common;

import cn.jpush.im.android.protocol.proto.message.ReceivedMessage;

import java.util.concurrent.Callable;

/** Receives a pushed message in the background, with notification. */
final class SubmitMessageCallable implements Callable<Object> {
    private final MessageNotifier notifier;
    private final ReceivedMessage packet;

    SubmitMessageCallable(MessageNotifier notifier, ReceivedMessage packet) {
        this.notifier = notifier;
        this.packet = packet;
    }

    @Override
    public final Object call() throws Exception {
        return notifier.receiveMessage(packet, true, true, 0);
    }
}
