// Stand-in for the ad plugin, which this project does not hold; it reaches no ad service.
package com.xiaomi.ad.common;

import com.xiaomi.ad.api.IPluginMimoNativeAd;

/**
 * The plugin's loader: hands out a new stand-in ad for each request.
 */
public final class PluginHelper {
    private static final PluginHelper INSTANCE = new PluginHelper();

    private PluginHelper() {
    }

    public static PluginHelper getInstance() {
        return INSTANCE;
    }

    public IPluginMimoNativeAd createPluginMimoNativeAdProxyBlocked() {
        return new StandInNativeAd();
    }
}
