/*
 * Keeps one set of beauty settings and applies them to each camera frame through the native
 * renderer. The constructor seeds the two switches and six levels from BeautyPrefs, while filter,
 * distortion and rock start at their NO_ values. The setters change only this object, not the
 * stored prefs. renderTexture2D packs the current state into one native call per frame, and
 * destroy turns that call off for good, after which frames pass through unchanged.
 */
package cn.lanratra.sdk;

import cn.lanratra.sdk.bean.TiDistortionEnum;
import cn.lanratra.sdk.bean.TiFilterEnum;
import cn.lanratra.sdk.bean.TiRockEnum;
import cn.lanratra.sdk.bean.TiRotation;
import cn.lanratra.sdk.library.JniMethod;
import cn.lanratra.sdk.util.BeautyPrefs;
import cn.lanratra.sdk.util.TiLogger;

/**
 * One beauty session: holds the effect settings (first taken from {@link BeautyPrefs}) and hands
 * each camera texture to the native renderer while the SDK is licensed.
 */
public class TiSDKManager {

    private boolean beautyEnable;
    private boolean faceTrimEnable;
    /**
     * The six levels are stored exactly as given; no range is checked here or before they reach
     * the renderer.
     */
    private int skinWhitening;
    private int skinBlemishRemoval;
    private int skinTenderness;
    private int skinSaturation;
    private int eyeMagnifying;
    private int chinSlimming;
    private TiFilterEnum filterEnum = TiFilterEnum.NO_FILTER;
    private TiDistortionEnum distortionEnum = TiDistortionEnum.NO_DISTORTION;
    private TiRockEnum rockEnum = TiRockEnum.NO_ROCK;
    /**
     * Set by destroy and never cleared; once it is true, renderTexture2D returns its input
     * texture.
     */
    private boolean destroyed;

    /**
     * Package-private, so code outside cn.lanratra.sdk gets instances from
     * TiSDKManagerBuilder.build.
     */
    TiSDKManager() {
        BeautyPrefs prefs = new BeautyPrefs();
        beautyEnable = prefs.isBeautyEnable();
        faceTrimEnable = prefs.isTrimEnable();
        skinWhitening = prefs.getSkinWhiting();
        skinBlemishRemoval = prefs.getSkinBlemishRemoval();
        skinTenderness = prefs.getSkinTenderness();
        skinSaturation = prefs.getSkinSaturation();
        eyeMagnifying = prefs.getEyeMagnifying();
        chinSlimming = prefs.getChinSlimming();
    }

    public int renderTexture2D(int textureId, int width, int height, TiRotation rotation, boolean mirror) {
        // Until the SDK's init status is SUCCESS, or after destroy, the input texture id comes
        // back unrendered, so the caller can draw the returned id either way.
        if (destroyed || !TiSDK.getInstance().getInitStatus().isSuccess()) {
            return textureId;
        }
        // Enums cross into native code as ordinals, so reordering their constants changes what the
        // renderer receives. The six levels go in a fixed order: whitening, blemish removal,
        // tenderness, saturation, eye magnifying, chin slimming. A new array is built on each
        // call, so a setter change takes effect on the next frame.
        return JniMethod.renderTexture2D(textureId, width, height, rotation.ordinal(), mirror,
                beautyEnable, faceTrimEnable, new int[]{skinWhitening, skinBlemishRemoval, skinTenderness,
                        skinSaturation, eyeMagnifying, chinSlimming},
                filterEnum.ordinal(), distortionEnum.ordinal(), rockEnum.ordinal());
    }

    public void destroy() {
        destroyed = true;
        TiLogger.info("TiSDKManager", "destroy");
    }

    public boolean isBeautyEnable() {
        return beautyEnable;
    }

    public void setBeautyEnable(boolean beautyEnable) {
        this.beautyEnable = beautyEnable;
    }

    public boolean isFaceTrimEnable() {
        return faceTrimEnable;
    }

    public void setFaceTrimEnable(boolean faceTrimEnable) {
        this.faceTrimEnable = faceTrimEnable;
    }

    public int getSkinWhitening() {
        return skinWhitening;
    }

    public void setSkinWhitening(int skinWhitening) {
        this.skinWhitening = skinWhitening;
    }

    public int getSkinBlemishRemoval() {
        return skinBlemishRemoval;
    }

    public void setSkinBlemishRemoval(int skinBlemishRemoval) {
        this.skinBlemishRemoval = skinBlemishRemoval;
    }

    public int getSkinTenderness() {
        return skinTenderness;
    }

    public void setSkinTenderness(int skinTenderness) {
        this.skinTenderness = skinTenderness;
    }

    public int getSkinSaturation() {
        return skinSaturation;
    }

    public void setSkinSaturation(int skinSaturation) {
        this.skinSaturation = skinSaturation;
    }

    public int getEyeMagnifying() {
        return eyeMagnifying;
    }

    public void setEyeMagnifying(int eyeMagnifying) {
        this.eyeMagnifying = eyeMagnifying;
    }

    public int getChinSlimming() {
        return chinSlimming;
    }

    public void setChinSlimming(int chinSlimming) {
        this.chinSlimming = chinSlimming;
    }

    public void setFilterEnum(TiFilterEnum filterEnum) {
        this.filterEnum = filterEnum;
    }

    public void setDistortionEnum(TiDistortionEnum distortionEnum) {
        this.distortionEnum = distortionEnum;
    }

    public void setRockEnum(TiRockEnum rockEnum) {
        this.rockEnum = rockEnum;
    }
}
