/*
 * One process-wide instance owns a single-thread executor, so delete tasks submitted through its
 * Executor run one at a time in submission order. getInstance also stores the application Context
 * for the database code when none has been set yet.
 */
package cn.jpush.im.android.conversation.db;

import android.content.Context;

import cn.jpush.im.android.SdkContext;
import cn.jpush.im.android.conversation.DbHelper;
import cn.jpush.im.android.task.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs database work in order on one background thread. */
public final class DbTaskRunner {
    private static DbTaskRunner instance;
    private final ExecutorService serial = Executors.newSingleThreadExecutor();
    private final Executor executor = new Executor();

    private DbTaskRunner() {
    }

    public static synchronized DbTaskRunner getInstance(Context context) {
        // Only the first non-null Context is stored. Later calls leave an existing one in place.
        if (SdkContext.appContext == null && context != null) {
            SdkContext.appContext = context.getApplicationContext();
        }
        if (instance == null) {
            instance = new DbTaskRunner();
        }
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }

    public final class Executor {
        /** Deletes the rows once the previous task has completed; true when rows were deleted. */
        public Task<Boolean> delete(Task<?> after, final String table, final String where, final String[] args) {
            // Chaining on after keeps each delete behind earlier work. The task's result is
            // DbHelper.delete's, so a rejected statement gives false.
            return after.continueWithTask(previous -> Task.call(() -> DbHelper.delete(table, where, args), serial));
        }
    }
}
