/*
 * Public way to create a TiSDKManager from outside its package.
 */
package cn.lanratra.sdk;

public class TiSDKManagerBuilder {

    public TiSDKManager build() {
        return new TiSDKManager();
    }
}
