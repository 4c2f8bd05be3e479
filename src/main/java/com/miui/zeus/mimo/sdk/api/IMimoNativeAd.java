package com.miui.zeus.mimo.sdk.api;

/**
 * The app's ad settings, handed in to SliderContainer.
 */
public interface IMimoNativeAd {
    /**
     * Milliseconds between two refreshes; 0 turns refreshing off.
     */
    long getGlobalRefreshInterval();

    /**
     * How many times the banner for upId may switch to a new ad; 0 turns refreshing off.
     */
    int getCirculationMaxTime(String upId);
}
