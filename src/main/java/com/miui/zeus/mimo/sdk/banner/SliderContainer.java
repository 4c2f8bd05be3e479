/*
 * A full-size FrameLayout shows a banner view and periodically replaces it with a newly loaded ad,
 * sliding the old view out to the left while the new one slides in from the right. A background
 * runnable on the worker handler checks that the screen is on and that the container is on screen
 * with visible, attached ancestors. It then creates a plugin ad and loads it with a
 * PluginAdListener. That listener stores the result in pendingAd and posts the UI runnable to the
 * main handler, which adds the view and starts the animation. The animation listener then makes
 * pendingAd the current ad. Refresh stops on detach, pause or recycle, and once the circulation
 * count runs out.
 */
package com.miui.zeus.mimo.sdk.banner;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.utils.AppHelper;
import com.miui.zeus.utils.device.ScreenUtils;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.api.AdRequest;

public final class SliderContainer extends FrameLayout {
    private static final String TAG = "SliderContainer";
    /**
     * Set on attach and cleared on detach; once it is false the background runnable stops
     * rescheduling itself.
     */
    private boolean isAttached = false;
    /**
     * Remaining number of view swaps, seeded from the native ad's circulation maximum for upId and
     * decremented on the main thread per swap; zero at attach means no refresh is scheduled.
     */
    private int circulationLeft;
    private String upId;
    private String appKey;
    View currentView;
    /**
     * Ad backing the shown view; pendingAd holds a loaded ad until its slide-in finishes and
     * switchAd promotes it.
     */
    IPluginMimoNativeAd currentAd;
    IPluginMimoNativeAd pendingAd;
    IMimoNativeAdListener adListener;
    IMimoNativeAd nativeAd;
    /**
     * Delay in milliseconds between refresh attempts, as passed to postDelayed; zero at attach
     * means no refresh is scheduled.
     */
    long refreshInterval;
    /**
     * Worker handler on which backgroundUpdater runs, while uiUpdater is posted to the main
     * handler.
     */
    Handler handler;
    BackgroundUpdateRunnable backgroundUpdater;
    UpdateUiRunnable uiUpdater;

    public SliderContainer(String upId, String appKey, View view, IMimoNativeAdListener adListener, IMimoNativeAd nativeAd) {
        super(AppHelper.getApplicationContext());
        this.handler = AppHelper.getWorkHandler();
        this.backgroundUpdater = new BackgroundUpdateRunnable();
        this.uiUpdater = new UpdateUiRunnable();
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // nativeAd must be non-null, since its refresh interval and circulation maximum are read
        // here directly.
        this.refreshInterval = nativeAd.getGlobalRefreshInterval();
        this.circulationLeft = nativeAd.getCirculationMaxTime(upId);
        this.upId = upId;
        this.appKey = appKey;
        this.adListener = adListener;
        this.nativeAd = nativeAd;
        this.currentView = view;
        // The initial view is shown without animation and becomes currentView, so the first
        // refresh slides it out.
        this.addView(this.currentView);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.isAttached = true;
        // Removing before posting keeps a repeated attach from queuing a second refresh.
        this.handler.removeCallbacks(this.backgroundUpdater);
        AppHelper.getMainHandler().removeCallbacks(this.uiUpdater);
        if (this.circulationLeft != 0 && this.refreshInterval != 0L) {
            this.handler.postDelayed(this.backgroundUpdater, this.refreshInterval);
        }
    }

    /**
     * Destroys both the shown ad and any not-yet-swapped ad, cancels both runnables and empties
     * the container; an exception is logged and swallowed.
     */
    public final void recycle() {
        try {
            if (this.currentAd != null) {
                this.currentAd.destroy();
            }

            if (this.pendingAd != null) {
                this.pendingAd.destroy();
            }

            AppHelper.getMainHandler().removeCallbacks(this.uiUpdater);
            this.handler.removeCallbacks(this.backgroundUpdater);
            this.removeAllViews();
        } catch (Exception e) {
            Logger.error(TAG, "recycle exception:", e);
        }

    }

    /**
     * Cancels queued refresh work without touching views or ads; onAttachedToWindow is what
     * schedules refresh again.
     */
    public final void pause() {
        this.handler.removeCallbacks(this.backgroundUpdater);
        AppHelper.getMainHandler().removeCallbacks(this.uiUpdater);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.isAttached = false;
        AppHelper.getMainHandler().removeCallbacks(this.uiUpdater);
        this.handler.removeCallbacks(this.backgroundUpdater);
    }

    /**
     * Same cancel-then-post sequence as onAttachedToWindow, under the same count and interval
     * conditions.
     */
    private void scheduleRefresh() {
        this.handler.removeCallbacks(this.backgroundUpdater);
        AppHelper.getMainHandler().removeCallbacks(this.uiUpdater);
        if (this.circulationLeft != 0 && this.refreshInterval != 0L) {
            this.handler.postDelayed(this.backgroundUpdater, this.refreshInterval);
        }

    }

    /**
     * A null proxy is reported to adListener as a load failure. Otherwise the ad is initialised
     * with a listener bound to it and loaded with a one-ad request in its toString form;
     * exceptions are logged.
     */
    private void requestAd() {
        try {
            IPluginMimoNativeAd ad = PluginHelper.getInstance().createPluginMimoNativeAdProxyBlocked();
            Logger.debug(TAG, "proxy build");
            if (ad == null) {
                Logger.error(TAG, "Load plugin failed!");
                this.adListener.onAdLoadFailed(this.nativeAd);
                return;
            }

            ad.init(this.upId, this.appKey, new PluginAdListener(this, ad));
            AdRequest request = this.buildAdRequest();
            ad.load(request.toString());
        } catch (Exception e) {
            Logger.error(TAG, "requestBannerAd exception:", e);
        }

    }

    private AdRequest buildAdRequest() {
        AdRequest request = new AdRequest();
        request.upId = this.upId;
        request.adCount = 1;
        return request;
    }

    /**
     * With a current view, both views slide together by one screen width. On a 1080 px screen the
     * old view goes from its current offset to -1080 and the new one from 1080 to 0;
     * SwitchAnimatorListener then releases the old view and promotes the pending ad.
     */
    private void switchView(View view) {
        if (this.currentView == null) {
            this.currentView = view;
        } else {
            int width = ScreenUtils.getScreenWidth(this.getContext());
            ObjectAnimator slideOut = ObjectAnimator.ofFloat(this.currentView, "translationX", this.currentView.getTranslationX(), -width);
            ObjectAnimator slideIn = ObjectAnimator.ofFloat(view, "translationX", width, 0.0F);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(slideOut, slideIn);
            animatorSet.addListener(new SwitchAnimatorListener(this, view));
            animatorSet.start();
        }
    }

    /**
     * Destroys the outgoing ad and promotes pendingAd, clearing the slot so recycle does not
     * destroy the same ad twice.
     */
    void switchAd() {
        try {
            if (this.currentAd != null) {
                this.currentAd.destroy();
            }

            this.currentAd = this.pendingAd;
            this.pendingAd = null;
        } catch (Exception e) {
            Logger.error(TAG, "switchAd exception:", e);
        }

    }

    public final void releaseView(View view) {
        this.removeView(view);
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }

    }

    /**
     * Walks up the parent chain; any ancestor that is not VISIBLE or not attached counts as
     * covered, as does a direct parent that is not a ViewGroup, such as null. Only ancestors are
     * checked, not overlapping siblings.
     */
    private boolean isCovered() {
        if (this.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = this;
            while (viewGroup.getParent() instanceof ViewGroup) {
                viewGroup = (ViewGroup) viewGroup.getParent();
                if (viewGroup.getVisibility() != VISIBLE || !viewGroup.isAttachedToWindow()) {
                    return true;
                }
            }
            return false;
        }
        Logger.debug(TAG, "parent is " + this.getParent() + ", but it supposed to be a view group");
        return true;
    }

    /**
     * Returns false when the screen is off, when the position test fails, when isCovered reports
     * true, or on any exception.
     */
    private boolean checkVisibility() {
        try {
            Logger.debug(TAG, "checkVisibility in");
            if (!((PowerManager) this.getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                Logger.debug(TAG, "screen is closed");
                return false;
            }

            int[] location = new int[2];
            this.getLocationOnScreen(location);
            int width = this.getWidth();
            int height = this.getHeight();
            // Allows partial overhang at the left and top: with width 600, x=-200 passes but
            // x=-700 fails. The top-left corner must also not exceed the screen width and height.
            if ((location[0] >= 0 || Math.abs(location[0]) < width) && (location[1] >= 0 || Math.abs(location[1]) < height)
                    && location[0] <= ScreenUtils.getScreenWidth(this.getContext())
                    && location[1] <= ScreenUtils.getScreenHeight(this.getContext())) {
                if (this.isCovered()) {
                    Logger.warn(TAG, "banner is covered by other view");
                    return false;
                }
                return true;
            }

            Logger.warn(TAG, String.format("invisible : location:x=%s, y=%s", location[0], location[1]));
            return false;
        } catch (Exception e) {
            Logger.error(TAG, "checkVisibility e : ", e);
            return false;
        }
    }

    /**
     * Main-thread step of a swap, given the loaded view by PluginAdListener through setView.
     */
    final class UpdateUiRunnable implements Runnable {
        private View view;
        private SliderContainer owner;

        public UpdateUiRunnable() {
            this.owner = SliderContainer.this;
        }

        public final void setView(View view) {
            this.view = view;
        }

        @Override
        public final void run() {
            try {
                Logger.debug(TAG, "UpdateUiRunnable in");
                // Off the main thread nothing is added and the count is kept, but the finally
                // block still reschedules.
                if (ScreenUtils.isMainThread()) {
                    // Places the new view one screen width to the right so the slide-in starts off
                    // screen.
                    this.view.setTranslationX(ScreenUtils.getScreenWidth(this.owner.getContext()));
                    this.owner.addView(this.view);
                    Logger.debug(TAG, "Has window focus : " + this.view.hasWindowFocus());
                    this.owner.switchView(this.view);

                    --this.owner.circulationLeft;
                }
            } catch (Exception e) {
                Logger.error(TAG, "Update ui exception : ", e);
            } finally {
                // Queues the next background refresh while swaps remain, whether or not this run
                // succeeded.
                if (this.owner.circulationLeft > 0) {
                    this.owner.handler.postDelayed(this.owner.backgroundUpdater, this.owner.refreshInterval);
                }

            }

        }
    }

    /**
     * Worker-thread step that requests an ad while the banner is visible and keeps itself
     * scheduled.
     */
    final class BackgroundUpdateRunnable implements Runnable {
        private SliderContainer owner;

        private BackgroundUpdateRunnable() {
            this.owner = SliderContainer.this;
        }

        @Override
        public final void run() {
            try {
                // Any exception from this check or a later step is swallowed, which also skips the
                // reschedule below.
                ScreenUtils.checkWorkerThread();
                Logger.debug(TAG, "BackgroundUpdateRunnable in");
                if (this.owner.checkVisibility()) {
                    this.owner.requestAd();
                }

                // Removing first drops any copy already queued, for example by uiUpdater, before
                // it reposts itself.
                this.owner.handler.removeCallbacks(this);
                // A detached container stops here, so refresh stays idle until the next attach.
                if (!this.owner.isAttached) {
                    Logger.warn(TAG, "View is detached, remove callback");
                    return;
                }
                this.owner.handler.postDelayed(this, this.owner.refreshInterval);
            } catch (Exception e) {
            }
        }
    }
}
