// Stand-in for the ad plugin, which this project does not hold; it reaches no ad service.
package com.xiaomi.ad.api;

/**
 * The plugin's listener: the callbacks that the banner receives.
 */
public interface IPluginMimoNativeAdListener {
    void onAdLoadFailed() throws Exception;

    void onAdLoadSucceeded() throws Exception;

    void onAdLoadSucceeded(int count) throws Exception;

    void onAdLoadSucceeded(int count, String data) throws Exception;

    void onAdImpressed() throws Exception;

    void onAdClicked() throws Exception;

    void onAdClosed() throws Exception;

    void onOtherEvent(int event) throws Exception;

    void onnStimulateSuccess() throws Exception;
}
