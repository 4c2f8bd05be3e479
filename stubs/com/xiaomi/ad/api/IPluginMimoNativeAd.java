// Stand-in for the ad plugin, which this project does not hold; it reaches no ad service.
package com.xiaomi.ad.api;

import android.view.View;
import android.view.ViewGroup;

/**
 * The plugin's native ad: only the members that the banner calls.
 */
public interface IPluginMimoNativeAd {
    void init(String upId, String appKey, IPluginMimoNativeAdListener listener);

    void load(String request);

    View getView(View convertView, int index, ViewGroup parent);

    void destroy();
}
