/*
 * Distortion choice sent to the renderer by ordinal; NO_DISTORTION is the only constant.
 */
package cn.lanratra.sdk.bean;

public enum TiDistortionEnum {
    NO_DISTORTION
}
