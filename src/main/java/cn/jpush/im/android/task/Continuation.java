package cn.jpush.im.android.task;

/** A step run when a {@link Task} has completed. */
public interface Continuation<TIn, TOut> {
    /**
     * Gets the finished task, faulted or not. A throw fails the next task.
     */
    TOut then(Task<TIn> task) throws Exception;
}
