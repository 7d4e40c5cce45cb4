// Stands in for the video-player library's video surface (a renderer, not rebuilt): a plain view
// that draws nothing of its own.
package chuangyuan.ycj.videolibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VideoPlayerView extends View {

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
