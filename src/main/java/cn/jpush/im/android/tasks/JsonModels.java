package cn.jpush.im.android.tasks;

public final class JsonModels {

    /** A contact's note name and note text. */
    public static class ContactInfoEntity {
        /**
         * Plain public fields; both stay null when the reply leaves them out.
         */
        public String memo_name;
        public String memo_others;
    }
}
