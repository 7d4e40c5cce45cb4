/*
 * Downloads the media attached to a received chat message into a folder named after its kind under
 * the app's files directory, and reports the outcome through the given callback. downloadImage and
 * downloadVoice differ only in the folder name they pass to download. download builds one job that
 * resolves the media id, fetches the file, records the local path and status on the message, and
 * then reports. Batch jobs share one static single-thread executor across all instances.
 */
package cn.jpush.im.android.util.download;

import cn.jpush.im.android.SdkContext;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.chatroom.ChatMessage;
import cn.jpush.im.android.e.FeatureSwitch;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.tasks.ServerRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the media of received messages from the server (media/&lt;id&gt;) into the app's files.
 * A fetched message is marked received; batches are fetched one after another.
 */
public class MediaDownloader {
    /**
     * Static, so every instance queues its batch jobs on the same thread, and one slow download
     * delays the rest of the queue.
     */
    private static final ExecutorService BATCH = Executors.newSingleThreadExecutor();

    public void downloadImage(ChatMessage msg, DownloadCompletionCallback callback, boolean isBatch) {
        download(msg, "image", callback, isBatch);
    }

    public void downloadVoice(ChatMessage msg, DownloadCompletionCallback callback, boolean isBatch) {
        download(msg, "voice", callback, isBatch);
    }

    private void download(final ChatMessage msg, final String kind, final DownloadCompletionCallback callback,
                          boolean isBatch) {
        Runnable job = () -> {
            MediaContent content = (MediaContent) msg.getContent();
            String mediaId = content.getMediaID();
            // Without a media id there is no remote path, and without an application context there
            // is no target folder, so the callback gets ERR_NETWORK and nothing is written.
            if (mediaId == null || SdkContext.appContext == null) {
                FeatureSwitch.invokeCallback(callback, ServerRequest.ERR_NETWORK, "no media to fetch");
                return;
            }
            // Slashes in the id become underscores so the whole id forms a single file name, e.g.
            // id a/b under kind voice becomes files/voice/a_b.
            File target = new File(new File(SdkContext.appContext.getFilesDir(), kind), mediaId.replace('/', '_'));
            try {
                ServerRequest.download("media/" + mediaId, target);
                // The path and status are set only after the download returns without a Failure;
                // on failure the message keeps its old path and status.
                content.setLocalPath(target.getPath());
                msg.setStatus(MessageStatus.receive_success);
                FeatureSwitch.invokeCallback(callback, 0, "", target);
            } catch (ServerRequest.Failure f) {
                FeatureSwitch.invokeCallback(callback, f.code, f.getMessage());
            }
        };
        if (isBatch) {
            BATCH.execute(job);
        } else {
            // Non-batch jobs skip the BATCH queue and go to Task.submit; the lambda returns null
            // because the job yields no result.
            Task.submit(() -> {
                job.run();
                return null;
            });
        }
    }
}
