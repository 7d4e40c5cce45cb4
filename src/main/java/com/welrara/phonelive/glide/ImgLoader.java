/*
 * Static helpers that load images with Glide bound to the application context, so loads are not
 * tied to any activity's lifecycle. Each call starts an asynchronous load whose result goes
 * straight into an ImageView or, for displayBitmap, to a BitmapCallback.
 */
package com.welrara.phonelive.glide;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welrara.phonelive.AppContext;

/**
 * 图片加载
 */
public class ImgLoader {

    public static void display(String url, ImageView imageView) {
        Glide.with(AppContext.sInstance).load(url).into(imageView);
    }

    public static void display(String url, ImageView imageView, int placeholderRes) {
        Glide.with(AppContext.sInstance).load(url).placeholder(placeholderRes).into(imageView);
    }

    /**
     * 圆形图片
     */
    public static void displayCircle(String url, final ImageView imageView) {
        // Loads as a bitmap and center-crops it so the circular drawable built in setResource is
        // filled edge to edge.
        Glide.with(AppContext.sInstance).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                // setCircular sets the corner radius to half the shorter side, so the square crop
                // becomes a full circle.
                drawable.setCircular(true);
                imageView.setImageDrawable(drawable);
            }
        });
    }

    public static void displayBitmap(String url, final BitmapCallback callback) {
        // Only successful loads reach the callback; a failed load never calls it.
        Glide.with(AppContext.sInstance).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                callback.callback(resource);
            }
        });
    }

    /**
     * Takes a drawable resource id, not a URL, and plays it as an animated GIF.
     */
    public static void displayGif(int res, ImageView imageView) {
        Glide.with(AppContext.sInstance).load(res).asGif().into(imageView);
    }

    public interface BitmapCallback {
        void callback(Bitmap bitmap);
    }
}
