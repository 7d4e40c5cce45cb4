/*
 * Each handled event id is stored once as a row in event_record, together with its group id and
 * creation time. isRecorded looks the id up, and record inserts a row only when that lookup finds
 * nothing. The batch methods walk a list of events and record each one in list order.
 */
package cn.jpush.im.android.conversation;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.protocol.packets.events.ContactProtocolEvent;

import java.util.List;

/** The ids of the events already handled, kept in the database so each event is handled once. */
public final class SyncRecordStore {
    static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS event_record (event_id INTEGER PRIMARY KEY, gid INTEGER, ctime INTEGER)";
    private static final SyncRecordStore INSTANCE = new SyncRecordStore();

    private SyncRecordStore() {
    }

    public static SyncRecordStore getInstance() {
        return INSTANCE;
    }

    public boolean isRecorded(long eventId) {
        Cursor c = DbHelper.query("SELECT gid FROM event_record WHERE event_id = ?", new String[]{String.valueOf(eventId)});
        // A failed query reads as not recorded. A duplicate insert that follows is then rejected
        // by the primary key and logged.
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Synchronized so that two threads cannot both pass the check and insert the same id.
     */
    public synchronized void record(long gid, long eventId, long ctime) {
        if (!isRecorded(eventId)) {
            ContentValues values = new ContentValues();
            values.put("event_id", eventId);
            values.put("gid", gid);
            values.put("ctime", ctime);
            DbHelper.insert("event_record", values);
        }
    }

    public void saveRecord(long gid, long eventId, long ctime) {
        record(gid, eventId, ctime);
    }

    public void recordEvents(long gid, List<ContactProtocolEvent> events) {
        for (ContactProtocolEvent event : events) {
            record(gid, event.getEventId(), event.getCtime());
        }
    }

    public void markSynced(long gid, List<ContactProtocolEvent> events) {
        recordEvents(gid, events);
    }
}
