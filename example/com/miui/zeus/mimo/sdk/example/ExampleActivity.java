/*
 * Shows a SliderContainer banner as the whole screen and acts as both the banner's ad settings and
 * its listener, so `this` is passed twice. onCreate stores the application context in AppHelper
 * before building the banner, because StandInNativeAd.getView later makes its views from that
 * context. The app's own TextView is the banner's first view.
 */
package com.miui.zeus.mimo.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.banner.SliderContainer;
import com.miui.zeus.utils.AppHelper;

/**
 * An app screen that hosts the banner: it switches to a new ad every 30 seconds, three times at most,
 * and prints each ad event it gets.
 */
public class ExampleActivity extends Activity implements IMimoNativeAd, IMimoNativeAdListener {
    /**
     * Package-visible so that ExampleLauncher can move the clock by exactly one refresh interval
     * per step.
     */
    static final long REFRESH_INTERVAL = 30_000L;
    SliderContainer banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setApplicationContext(this);
        TextView firstView = new TextView(this);
        firstView.setText("the app's own first view");
        // The arguments are upId, appKey, the first view, the listener and then the settings, in
        // the same order that SliderContainerTest's show() uses.
        banner = new SliderContainer("example-banner", "example-key", firstView, this, this);
        setContentView(banner);
    }

    @Override
    public long getGlobalRefreshInterval() {
        return REFRESH_INTERVAL;
    }

    @Override
    public int getCirculationMaxTime(String upId) {
        // Ignores upId, so every banner gets the same cap of three switches.
        return 3;
    }

    @Override
    public void onAdLoadFailed(IMimoNativeAd nativeAd) {
        System.out.println("  listener: onAdLoadFailed");
    }

    @Override
    public void onAdImpressed(IMimoNativeAd nativeAd) {
        System.out.println("  listener: onAdImpressed");
    }

    @Override
    public void onAdClicked(IMimoNativeAd nativeAd) {
        System.out.println("  listener: onAdClicked");
    }

    @Override
    public void onAdClosed(IMimoNativeAd nativeAd) {
        System.out.println("  listener: onAdClosed");
    }

    @Override
    public void onStimulateSuccess(IMimoNativeAd nativeAd) {
        System.out.println("  listener: onStimulateSuccess");
    }

    /**
     * The plugin's integer event code is printed exactly as it arrives.
     */
    @Override
    public void onOtherEvent(int event) {
        System.out.println("  listener: onOtherEvent " + event);
    }
}
