package cn.jpush.im.android.api.options;

/** Per-message notification options. */
public class MessageSendingOptions {
    private boolean showNotification = true;
    private boolean customNotificationEnabled;
    private String notificationTitle;
    private String notificationText;
    private String notificationAtPrefix;

    public void setShowNotification(boolean show) {
        showNotification = show;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setCustomNotificationEnabled(boolean enabled) {
        customNotificationEnabled = enabled;
    }

    public boolean isCustomNotficationEnabled() {
        return customNotificationEnabled;
    }

    public void setNotificationTitle(String title) {
        notificationTitle = title;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationText(String text) {
        notificationText = text;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationAtPrefix(String prefix) {
        notificationAtPrefix = prefix;
    }

    public String getNotificationAtPrefix() {
        return notificationAtPrefix;
    }
}
