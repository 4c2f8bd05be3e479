/*
 * Lets the app receive banner events: every callback except onOtherEvent, which gets a bare int
 * code, is handed the IMimoNativeAd settings.
 */
package com.miui.zeus.mimo.sdk.api;

/**
 * The app's listener for the banner's ad events.
 */
public interface IMimoNativeAdListener {
    void onAdLoadFailed(IMimoNativeAd nativeAd);

    void onAdImpressed(IMimoNativeAd nativeAd);

    void onAdClicked(IMimoNativeAd nativeAd);

    void onAdClosed(IMimoNativeAd nativeAd);

    void onStimulateSuccess(IMimoNativeAd nativeAd);

    void onOtherEvent(int event);
}
