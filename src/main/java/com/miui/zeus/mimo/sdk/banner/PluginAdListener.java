/*
 * Relays a plugin ad's load and interaction callbacks to the SliderContainer that requested it. A
 * failed load, or a load whose ad yields no view, destroys the ad and reschedules the container's
 * background refresh on its worker handler. A load that yields a view stores the ad as the
 * container's pending ad and posts the UI runnable to the main handler to slide the view in.
 * Impression, click, close, other-event and stimulate callbacks go to the container's public
 * listener, with the container's native ad.
 */
package com.miui.zeus.mimo.sdk.banner;

import android.view.View;

import com.miui.zeus.utils.AppHelper;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;

class PluginAdListener implements IPluginMimoNativeAdListener {
    /**
     * Container whose handlers, runnables and pendingAd slot these callbacks act on.
     */
    final SliderContainer owner;
    /**
     * The ad created for this listener in requestAd; it is destroyed here when its load fails.
     */
    final IPluginMimoNativeAd ad;

    PluginAdListener(SliderContainer owner, IPluginMimoNativeAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void onAdLoadFailed() throws Exception {
        // Both queued refresh steps are cleared first, so the repost below leaves a single
        // background refresh queued.
        owner.handler.removeCallbacks(owner.backgroundUpdater);
        AppHelper.getMainHandler().removeCallbacks(owner.uiUpdater);
        ad.destroy();
        owner.handler.postDelayed(owner.backgroundUpdater, owner.refreshInterval);
    }

    @Override
    public void onAdLoadSucceeded() throws Exception {
    }

    @Override
    public void onAdLoadSucceeded(int count) throws Exception {
    }

    @Override
    public void onAdLoadSucceeded(int count, String data) throws Exception {
        owner.handler.removeCallbacks(owner.backgroundUpdater);
        AppHelper.getMainHandler().removeCallbacks(owner.uiUpdater);
        // Only this overload acts on a successful load; the other two success overloads do
        // nothing.
        View view = this.ad.getView(null, 0, null);
        if (view == null) {
            ad.destroy();
            owner.handler.postDelayed(owner.backgroundUpdater, owner.refreshInterval);
        } else {
            // The ad waits in pendingAd until the slide animation's listener calls switchAd to
            // make it current.
            owner.pendingAd = this.ad;
            owner.uiUpdater.setView(view);
            AppHelper.getMainHandler().post(owner.uiUpdater);
        }
    }

    @Override
    public void onAdImpressed() throws Exception {
        // When no listener is set, each forwarded event is dropped silently.
        if (owner.adListener != null) {
            owner.adListener.onAdImpressed(owner.nativeAd);
        }
    }

    @Override
    public void onAdClicked() throws Exception {
        if (owner.adListener != null) {
            owner.adListener.onAdClicked(owner.nativeAd);
        }
    }

    @Override
    public void onAdClosed() throws Exception {
        if (owner.adListener != null) {
            owner.adListener.onAdClosed(owner.nativeAd);
        }
    }

    @Override
    public void onOtherEvent(int event) throws Exception {
        if (owner.adListener != null) {
            owner.adListener.onOtherEvent(event);
        }
    }

    @Override
    public void onnStimulateSuccess() throws Exception {
        if (owner.adListener != null) {
            owner.adListener.onStimulateSuccess(owner.nativeAd);
        }
    }
}
