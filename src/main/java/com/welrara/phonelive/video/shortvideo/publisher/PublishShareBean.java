/*
 * Holds one share target: its type string, drawable ids for its unselected and selected icons, and
 * whether it is currently selected. create maps a known type key to its icon pair. The checked
 * flag starts false and is changed only through setChecked.
 */
package com.welrara.phonelive.video.shortvideo.publisher;

import com.welrara.phonelive.R;

public class PublishShareBean {

    private String mType;
    private int mUnCheckedImg;
    private int mCheckedImg;
    /**
     * Defaults to false, so every bean starts unselected.
     */
    private boolean mChecked;

    /**
     * The first drawable is shown when unchecked and the second when checked, so swapping the
     * arguments would invert the icons.
     */
    public PublishShareBean(String type, int unCheckedImg, int checkedImg) {
        mType = type;
        mUnCheckedImg = unCheckedImg;
        mCheckedImg = checkedImg;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public int getUnCheckedImg() {
        return mUnCheckedImg;
    }

    public void setUnCheckedImg(int unCheckedImg) {
        mUnCheckedImg = unCheckedImg;
    }

    public int getCheckedImg() {
        return mCheckedImg;
    }

    public void setCheckedImg(int checkedImg) {
        mCheckedImg = checkedImg;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * Builds a bean for one of six fixed keys; any other key matches no case, so null is returned,
     * and a null key throws NullPointerException from the string switch.
     */
    public static PublishShareBean create(String type) {
        PublishShareBean bean = null;
        switch (type) {
            case "qq":
                bean = new PublishShareBean(type, R.drawable.video_p_qq_unselected, R.drawable.video_p_qq_selected);
                break;
            case "qzone":
                bean = new PublishShareBean(type, R.drawable.video_p_qzone_unselected, R.drawable.video_p_qzone_selected);
                break;
            case "wx":
                bean = new PublishShareBean(type, R.drawable.video_p_wx_unselected, R.drawable.video_p_wx_selected);
                break;
            // The wchat key is paired with the pyq drawables rather than the wx ones.
            case "wchat":
                bean = new PublishShareBean(type, R.drawable.video_p_pyq_unselected, R.drawable.video_p_pyq_selected);
                break;
            case "facebook":
                bean = new PublishShareBean(type, R.drawable.video_p_facebook_unselected, R.drawable.video_p_facebook_selected);
                break;
            case "twitter":
                bean = new PublishShareBean(type, R.drawable.video_p_twitter_unselected, R.drawable.video_p_twitter_selected);
                break;
        }
        return bean;
    }
}
