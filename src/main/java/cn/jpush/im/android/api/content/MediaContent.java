package cn.jpush.im.android.api.content;

/** Body of an image, voice, video or file message: the media id on the server and, once fetched, the local file. */
public class MediaContent extends MessageContent {
    private String media_id;
    private String local_path;

    public String getMediaID() {
        return media_id;
    }

    public void setLocalPath(String path) {
        local_path = path;
    }
}
