/*
 * Holds the SDK's init result code, starting at NOT_INITIALIZED; only SUCCESS (0) counts as
 * success.
 */
package cn.lanratra.sdk.bean;

public class InitStatus {

    public static final int NOT_INITIALIZED = -100;
    public static final int SUCCESS = 0;

    private int status = NOT_INITIALIZED;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }
}
