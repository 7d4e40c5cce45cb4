/*
 * Frame rotation, sent to the native renderer by its ordinal.
 */
package cn.lanratra.sdk.bean;

public enum TiRotation {
    CLOCKWISE_ROTATION_0
}
