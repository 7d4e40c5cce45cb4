/*
 * Holds a cover image over a container into which a single shared VideoInnerView is moved as the
 * user scrolls between videos. addInnerView detaches the inner view from any previous wrap, puts
 * it here, links it back and has it load; onScrollOut hands it back and shows the cover again.
 * Every IVideoAction call is forwarded to the attached inner view and silently ignored while none
 * is attached. The cover is added after the container, so it is drawn on top.
 */
package com.welrara.phonelive.custom.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrara.phonelive.bean.VideoBean;
import com.welrara.phonelive.glide.ImgLoader;

/**
 * 显示封面图，并承载插入的内容View
 */

public class VideoWrap extends FrameLayout implements IVideoAction {

    private Context mContext;
    private VideoBean mVideoBean;
    private ImageView mBg;
    private FrameLayout mContainer;
    /**
     * Non-null only between addInnerView and onScrollOut, and it is the same object as the
     * container's single child.
     */
    private IVideoAction mInnerView;//插入的内容View

    public VideoWrap(Context context) {
        this(context, null);
    }

    public VideoWrap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoWrap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContainer = new FrameLayout(mContext);
        mContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mContainer);
        mBg = new ImageView(mContext);
        mBg.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A clickable cover takes the touches itself, so taps don't reach the views beneath it
        // while it is showing.
        mBg.setClickable(true);
        addView(mBg);
    }

    public void showBg() {
        if (mBg.getVisibility() != VISIBLE) {
            mBg.setVisibility(VISIBLE);
        }
    }

    public void hideBg() {
        if (mBg.getVisibility() == VISIBLE) {
            mBg.setVisibility(INVISIBLE);
        }
    }

    public void loadData(VideoBean bean) {
        mVideoBean = bean;
        // If the cover is hidden, mBg was nulled by onDestroy or another video was loaded when the
        // thumbnail arrives, the bitmap is recycled rather than kept.
        ImgLoader.displayBitmap(bean.getThumb(), new ImgLoader.BitmapCallback() {
            @Override
            public void callback(Bitmap bitmap) {
                // A reference check, so loading a new bean object, even for the same video,
                // discards a thumbnail fetched for the earlier one.
                if (mBg != null && bean == mVideoBean) {
                    if (mBg.getVisibility() == VISIBLE) {
                        mBg.setImageBitmap(bitmap);
                    } else {
                        bitmap.recycle();
                    }
                } else {
                    bitmap.recycle();
                }
            }
        });
    }

    public void addInnerView(VideoInnerView videoInnerView) {
        mInnerView = videoInnerView;
        // A view can have only one parent, and addView would throw IllegalStateException if the
        // view were still attached to another wrap.
        ViewGroup parent = (ViewGroup) videoInnerView.getParent();
        if (parent != null) {
            parent.removeView(videoInnerView);
        }
        mContainer.addView(videoInnerView);
        // The inner view is given this wrap before loadData, so it can reach the wrap while
        // loading.
        videoInnerView.setVideoWrap(this);
        videoInnerView.loadData();
    }

    public void onScrollOut() {
        if (mContainer.getChildCount() > 0) {
            // The container only receives children through addInnerView, so its first child is the
            // inner view.
            VideoInnerView videoInnerView = (VideoInnerView) mContainer.getChildAt(0);
            videoInnerView.onScrollOut();
            mContainer.removeView(videoInnerView);
            // After this, the IVideoAction calls on this wrap do nothing until another
            // addInnerView.
            mInnerView = null;
        }
        showBg();
    }

    public VideoBean getVideoBean() {
        return mVideoBean;
    }

    @Override
    public void setCai() {
        if (mInnerView != null) {
            mInnerView.setCai();
        }
    }

    @Override
    public void setZan(String zan) {
        if (mInnerView != null) {
            mInnerView.setZan(zan);
        }
    }

    @Override
    public void setAttention() {
        if (mInnerView != null) {
            mInnerView.setAttention();
        }
    }

    @Override
    public void setShareNum(String num) {
        if (mInnerView != null) {
            mInnerView.setShareNum(num);
        }
    }

    @Override
    public void setZanNum(String num) {
        if (mInnerView != null) {
            mInnerView.setZanNum(num);
        }
    }

    @Override
    public void setCommentNum(String num) {
        if (mInnerView != null) {
            mInnerView.setCommentNum(num);
        }
    }

    @Override
    public void showHeart() {
        if (mInnerView != null) {
            mInnerView.showHeart();
        }
    }

    @Override
    public void onPause() {
        if (mInnerView != null) {
            mInnerView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mInnerView != null) {
            mInnerView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (mInnerView != null) {
            mInnerView.onDestroy();
        }
        // Pending thumbnail callbacks then recycle their bitmap.
        mBg = null;
    }

    @Override
    public void setActionListener(VideoClickListener listener) {
        // A listener set before addInnerView is lost, so it has to be set again after attaching.
        if (mInnerView != null) {
            mInnerView.setActionListener(listener);
        }
    }
}
