package cn.jpush.im.android.protocol.receipt;

/**
 * Holder only; the receipt type is nested inside it.
 */
public final class ReceiptProtos {

    /** Read receipt of a sent message: how many have not read it yet, as of mtime. */
    public static final class MessageReceipt {
        private final long msgId;
        private final int unreceiptCount;
        private final long mtime;

        /**
         * All fields are final, so an updated count for the same msgId arrives as a new object.
         */
        public MessageReceipt(long msgId, int unreceiptCount, long mtime) {
            this.msgId = msgId;
            this.unreceiptCount = unreceiptCount;
            this.mtime = mtime;
        }

        public long getMsgId() {
            return msgId;
        }

        public int getUnreceiptCount() {
            return unreceiptCount;
        }

        public long getMtime() {
            return mtime;
        }
    }
}
