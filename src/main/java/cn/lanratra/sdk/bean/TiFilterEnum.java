/*
 * Filter choice sent to the renderer by ordinal; NO_FILTER is the only constant.
 */
package cn.lanratra.sdk.bean;

public enum TiFilterEnum {
    NO_FILTER
}
