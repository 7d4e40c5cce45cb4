/*
 * Stores beauty settings in the private SharedPreferences file "cn.lanratra.sdk", one key per
 * setting. The constructor takes its context from TiSDK, so TiSDK.init or initOffline must have
 * run first; otherwise getContext returns null and construction throws NullPointerException.
 * Setters use apply(), which updates memory at once and writes to disk in the background, so a get
 * right after a set already sees the new value.
 */
package cn.lanratra.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lanratra.sdk.TiSDK;

public class BeautyPrefs {

    private SharedPreferences prefs;

    public BeautyPrefs() {
        prefs = TiSDK.getInstance().getContext().getSharedPreferences("cn.lanratra.sdk",
                Context.MODE_PRIVATE);
    }

    public void setBeautyEnable(boolean beautyEnable) {
        prefs.edit().putBoolean("beautyEnable", beautyEnable).apply();
    }

    public boolean isBeautyEnable() {
        // Both on/off switches read as true until set.
        return prefs.getBoolean("beautyEnable", true);
    }

    public void setTrimEnable(boolean trimEnable) {
        prefs.edit().putBoolean("trimEnable", trimEnable).apply();
    }

    public boolean isTrimEnable() {
        return prefs.getBoolean("trimEnable", true);
    }

    public void setSkinWhiting(int skinWhiting) {
        prefs.edit().putInt("skinWhiting", skinWhiting).apply();
    }

    public int getSkinWhiting() {
        // Every intensity getter returns 50 until a value is stored; setters store any int without
        // range checks.
        return prefs.getInt("skinWhiting", 50);
    }

    public void setSkinBlemishRemoval(int skinBlemishRemoval) {
        prefs.edit().putInt("skinBlemishRemoval", skinBlemishRemoval).apply();
    }

    public int getSkinBlemishRemoval() {
        return prefs.getInt("skinBlemishRemoval", 50);
    }

    public void setSkinTenderness(int skinTenderness) {
        prefs.edit().putInt("skinTenderness", skinTenderness).apply();
    }

    public int getSkinTenderness() {
        return prefs.getInt("skinTenderness", 50);
    }

    public void setSkinSaturation(int skinSaturation) {
        prefs.edit().putInt("skinSaturation", skinSaturation).apply();

    }

    public int getSkinSaturation() {
        return prefs.getInt("skinSaturation", 50);
    }

    public void setEyeMagnifying(int eyeMagnifying) {
        prefs.edit().putInt("eyeMagnifying", eyeMagnifying).apply();
    }

    public int getEyeMagnifying() {
        return prefs.getInt("eyeMagnifying", 50);
    }

    public void setChinSlimming(int chinSlimming) {
        prefs.edit().putInt("chinSlimming", chinSlimming).apply();
    }

    public int getChinSlimming() {
        return prefs.getInt("chinSlimming", 50);
    }

}
