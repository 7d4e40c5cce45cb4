/*
 * Every statement method opens the shared database lazily through db() and runs one statement. A
 * RuntimeException is turned into a log entry and a sentinel result. Query cursors pass through
 * filled(), so a cursor that is returned has already executed. The async variants hand the same
 * synchronous calls to Task.submit. runInTransaction wraps caller work between begin and end.
 * deleteDatabase drops the helper, so the next db() call builds a new one and recreates the
 * event_record table.
 */
package cn.jpush.im.android.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.im.android.SdkContext;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.task.Task;

/**
 * The SDK's SQLite database: synchronous, background and transactional access. A statement the
 * database rejects is logged and gives null, false or -1.
 */
public final class DbHelper {
    private static final String TAG = "DbHelper";
    private static final String DB_NAME = "jmessage.db";
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    public interface Transaction {
        Object execInTransaction();
    }


    private static synchronized SQLiteDatabase db() {
        Context context = SdkContext.appContext;
        // Rebuilds the helper when none exists or the app Context has been replaced. The old
        // helper is closed first so its connection is not left open.
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helperContext = context;
            // Version 1. onCreate creates only the event_record table.
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(SyncRecordStore.CREATE_TABLE);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // The table statement uses IF NOT EXISTS, so rerunning it on upgrade keeps the
                    // existing rows.
                    onCreate(db);
                }
            };
        }
        // Runs under the class lock, so two threads cannot both build a helper at the same time.
        return helper.getWritableDatabase();
    }

    private static void failed(String sql, RuntimeException e) {
        Logger.error(TAG, "statement failed: " + sql, e);
    }

    /** Runs the query now, so that a statement the database rejects fails here and not at the caller. */
    private static Cursor filled(Cursor cursor) {
        try {
            // getCount makes SQLite step through the query. On failure the cursor is closed before
            // the exception reaches the caller's catch, so no open cursor is left behind.
            cursor.getCount();
            return cursor;
        } catch (RuntimeException e) {
            cursor.close();
            throw e;
        }
    }

    public static Cursor query(String sql, String[] args) {
        return rawQuery(sql, args);
    }

    public static Cursor rawQuery(String sql, String[] args) {
        try {
            // Gives null on failure, so callers must check for null before using the result. On
            // success the caller owns the cursor and must close it.
            return filled(db().rawQuery(sql, args));
        } catch (RuntimeException e) {
            failed(sql, e);
            return null;
        }
    }

    public static Cursor query(String table, String[] columns, String selection, String[] args, String orderBy,
                               String limit) {
        try {
            return filled(db().query(table, columns, selection, args, null, null, orderBy, limit));
        } catch (RuntimeException e) {
            failed("query " + table + " where " + selection, e);
            return null;
        }
    }

    public static boolean update(String table, ContentValues values, String where, String[] args) {
        try {
            // True only when at least one row matched. A valid update that matched nothing also
            // gives false.
            return db().update(table, values, where, args) > 0;
        } catch (RuntimeException e) {
            failed("update " + table + " where " + where, e);
            return false;
        }
    }

    public static boolean updateSync(String table, ContentValues values, String where, String[] args) {
        return update(table, values, where, args);
    }

    public static long insert(String table, ContentValues values) {
        try {
            // insertOrThrow raises on a constraint violation, such as a duplicate primary key, and
            // that becomes -1 here. Otherwise it gives the new row id.
            return db().insertOrThrow(table, null, values);
        } catch (RuntimeException e) {
            failed("insert into " + table, e);
            return -1L;
        }
    }

    public static long insertSync(String table, ContentValues values) {
        return insert(table, values);
    }

    public static boolean delete(String table, String where, String[] args) {
        try {
            return db().delete(table, where, args) > 0;
        } catch (RuntimeException e) {
            failed("delete from " + table + " where " + where, e);
            return false;
        }
    }

    public static void execSQL(String sql) {
        try {
            db().execSQL(sql);
        } catch (RuntimeException e) {
            failed(sql, e);
        }
    }

    /** Runs the work in one transaction; its result, or null when it failed (nothing is kept then). */
    public static Object runInTransaction(Transaction transaction) {
        SQLiteDatabase db;
        try {
            // Opening can fail before any transaction starts. Returning early here keeps
            // endTransaction from being called without a matching begin.
            db = db();
        } catch (RuntimeException e) {
            failed("begin transaction", e);
            return null;
        }
        db.beginTransaction();
        try {
            Object result = transaction.execInTransaction();
            // Reached only if the work returns normally. An exception skips this line, so
            // endTransaction rolls the work back.
            db.setTransactionSuccessful();
            return result;
        } catch (RuntimeException e) {
            failed("transaction", e);
            return null;
        } finally {
            // Commits if setTransactionSuccessful was reached and rolls back otherwise.
            db.endTransaction();
        }
    }

    public static Task<Boolean> updateAsync(String table, ContentValues values, String where, String[] args) {
        // The lambda calls the synchronous update, so a rejected statement still gives the task a
        // false result rather than an exception.
        return Task.submit(() -> update(table, values, where, args));
    }

    public static Task<Boolean> updateInBackground(String table, ContentValues values, String where, String[] args) {
        return updateAsync(table, values, where, args);
    }

    public static Task<Long> insertAsync(String table, ContentValues values) {
        return Task.submit(() -> insert(table, values));
    }

    public static Task<Cursor> queryAsync(String sql, String[] args) {
        return Task.submit(() -> rawQuery(sql, args));
    }

    public static Task<Cursor> rawQueryAsync(String sql, String[] args) {
        return queryAsync(sql, args);
    }

    public static Task<Cursor> rawQueryInBackground(String sql, String[] args) {
        return queryAsync(sql, args);
    }

    /** Closes and deletes the database. */
    public static synchronized void deleteDatabase() {
        // Clearing the field makes the next db() call build a fresh helper and recreate
        // event_record.
        if (helper != null) {
            helper.close();
            helper = null;
        }
        // Without a Context the database file cannot be located, so in that case only the helper
        // is closed.
        if (SdkContext.appContext != null) {
            SdkContext.appContext.deleteDatabase(DB_NAME);
        }
    }
}
