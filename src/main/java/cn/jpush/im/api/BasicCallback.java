package cn.jpush.im.api;

/** Root of the result callbacks: a status code (0 = success) and its description. */
public abstract class BasicCallback {
    private final boolean runInUIThread;

    /**
     * A callback made without an argument asks to run on the UI thread.
     */
    public BasicCallback() {
        this(true);
    }

    public BasicCallback(boolean runInUIThread) {
        this.runInUIThread = runInUIThread;
    }

    public boolean isRunInUIThread() {
        return runInUIThread;
    }

    public abstract void gotResult(int responseCode, String responseMessage);

    /** Delivers a result with its data; typed callbacks hand the data on to their own gotResult. */
    public void onResult(int responseCode, String responseMessage, Object data) {
        // The base class drops the data; typed callbacks override this to receive it.
        gotResult(responseCode, responseMessage);
    }
}
