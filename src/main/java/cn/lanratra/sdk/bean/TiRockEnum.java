/*
 * Rock effect choice sent to the renderer by ordinal; NO_ROCK is the only constant.
 */
package cn.lanratra.sdk.bean;

public enum TiRockEnum {
    NO_ROCK
}
