package cn.jpush.im.android.conversation.sql;

/** The message table each single or group conversation keeps, named by its conversation key. */
public final class ConversationSql {
    public static final String ROW_ID = "_id";
    public static final String SERVER_ID = "server_msg_id";
    public static final String CREATE_TIME = "create_time";
    public static final String DIRECT = "direct";
    public static final String HAVE_READ = "have_read";
    public static final String JSON = "msg_json";


    /** The key as a quoted SQL name. */
    public static String table(String conversationKey) {
        // Doubles embedded quotes, so any key stays one SQL identifier: a"b becomes "a""b".
        return '"' + conversationKey.replace("\"", "\"\"") + '"';
    }

    public static String createTableSql(String conversationKey) {
        // IF NOT EXISTS lets this run every time; an existing table keeps its rows. have_read
        // starts at 0.
        return "CREATE TABLE IF NOT EXISTS " + table(conversationKey) + " (" + ROW_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SERVER_ID + " INTEGER, " + CREATE_TIME + " INTEGER, "
                + DIRECT + " TEXT, " + HAVE_READ + " INTEGER DEFAULT 0, " + JSON + " TEXT)";
    }
}
