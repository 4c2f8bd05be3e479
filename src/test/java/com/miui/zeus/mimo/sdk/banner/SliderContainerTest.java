/*
 * Robolectric tests that pin down how SliderContainer refreshes, swaps and releases ads. show()
 * builds each container inside a LinearLayout on a fresh activity, with settings from nativeAd()
 * and a proxy listener that records each callback into events. step() moves the clock and then
 * drains the work looper and the main looper in that order. FakeAd lets a test push chosen load
 * results straight into a PluginAdListener. pendingRefreshes counts queued refreshes from the work
 * looper's dump.
 */
package com.miui.zeus.mimo.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.utils.AppHelper;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SliderContainerTest {
    /**
     * Half-interval steps of 500 ms land between refreshes, so a test can check that nothing
     * changes early.
     */
    private static final long INTERVAL = 1000;
    private final List<String> events = new ArrayList<>();
    /** Records each callback by name, with "ad" where it gets an IMimoNativeAd. */
    private final IMimoNativeAdListener listener = (IMimoNativeAdListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{IMimoNativeAdListener.class}, (proxy, method, args) -> {
                // args[0] is either the ad or the int code of onOtherEvent, so entries read like
                // "onAdClicked ad" or "onOtherEvent 7".
                events.add(method.getName() + " " + (args[0] instanceof IMimoNativeAd ? "ad" : args[0]));
                return null;
            });
    private Activity activity;
    private LinearLayout host;
    /**
     * Reassigned by every show(), so it holds the first view of the container made last.
     */
    private View firstView;

    /** A plugin ad of the test's own: it hands out the view it holds, which may be null. */
    static class FakeAd implements IPluginMimoNativeAd {
        final View view;
        /**
         * Set by destroy(), so a test can check that the container has let go of this ad.
         */
        boolean destroyed;

        FakeAd(View view) {
            this.view = view;
        }

        public void init(String upId, String appKey, IPluginMimoNativeAdListener listener) {
        }

        public void load(String request) {
        }

        /**
         * Ignores its arguments and returns the same view on every call, which is null where a
         * test builds a load that yields no view.
         */
        public View getView(View convertView, int index, ViewGroup parent) {
            return view;
        }

        public void destroy() {
            destroyed = true;
        }
    }

    /**
     * The same cap applies to any upId.
     */
    private static IMimoNativeAd nativeAd(long interval, int cap) {
        return new IMimoNativeAd() {
            public long getGlobalRefreshInterval() {
                return interval;
            }

            public int getCirculationMaxTime(String upId) {
                return cap;
            }
        };
    }

    @Before
    public void setUp() {
        // Set before any container exists, because StandInNativeAd.getView makes its TextViews
        // from this context.
        AppHelper.setApplicationContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.setupActivity(Activity.class);
        host = new LinearLayout(activity);
        // The host is the activity's content, so a container added to it is attached to the
        // window.
        activity.setContentView(host);
    }

    private SliderContainer show(long interval, int cap, IMimoNativeAdListener adListener) {
        firstView = new TextView(activity);
        SliderContainer container = new SliderContainer("up", "key", firstView, adListener, nativeAd(interval, cap));
        host.addView(container);
        // Draining the main looper finishes the attach and the first layout before the test looks
        // at the container.
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    /**
     * The clock moves on by millis, then the work looper runs, then the main one, whose frames run a
     * started slide to its end.
     */
    private void step(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        shadowOf(AppHelper.getWorkHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless there is exactly one child. The first view is an empty TextView, so a result of
     * "" means no ad has been shown yet.
     */
    private static String shown(SliderContainer container) {
        assertEquals(1, container.getChildCount());
        return String.valueOf(((TextView) container.getChildAt(0)).getText());
    }

    /** How many refreshes wait on the work looper. */
    private static int pendingRefreshes() {
        StringBuilder dump = new StringBuilder();
        // Looper.dump writes the queued messages as text, and splitting with limit -1 counts every
        // match: a dump of "a X b X" splits into 3 parts, which gives a count of 2.
        AppHelper.getWorkHandler().getLooper().dump(line -> dump.append(line).append('\n'), "");
        return dump.toString().split("BackgroundUpdateRunnable", -1).length - 1;
    }

    @Test
    public void showsTheFirstViewFillingItsParent() {
        // No time passes, so the container holds only the first view.
        SliderContainer container = show(INTERVAL, 2, listener);
        assertSame(firstView, container.getChildAt(0));
        assertEquals(1, container.getChildCount());
        assertEquals(host.getWidth(), container.getWidth());
        assertEquals(host.getHeight(), container.getHeight());
    }

    @Test
    public void slidesInANewAdEachIntervalUpToTheCap() {
        SliderContainer container = show(INTERVAL, 2, listener);
        // At 500 ms no refresh is due yet.
        step(INTERVAL / 2);
        assertSame(firstView, container.getChildAt(0));
        // At 1000 ms the first refresh is due and its ad has slid in by the end of the step.
        step(INTERVAL / 2);
        String first = shown(container);
        // StandInNativeAd names each view upId + " #" + the load number + "." + the index, so an
        // ad reads like "up #1.1" while the empty first view fails this check.
        assertTrue(first, first.startsWith("up #"));
        View firstAdView = container.getChildAt(0);
        // currentAd and pendingAd are package-visible fields that the test reads and writes
        // directly.
        IPluginMimoNativeAd firstAd = container.currentAd;
        step(INTERVAL);
        String second = shown(container);
        // A later load has a higher running number, so its text must differ.
        assertTrue(!second.equals(first));
        assertNotSame(firstAd, container.currentAd);
        assertEquals(null, container.pendingAd);
        events.clear();
        // The clicked view belongs to the replaced ad, and StandInNativeAd's destroy() drops its
        // listener, so the click must record nothing.
        firstAdView.performClick();
        assertEquals("the replaced ad is destroyed", List.of(), events);
        // Cap 2 is used up, so two more intervals change nothing and no refresh is left queued.
        step(INTERVAL);
        step(INTERVAL);
        assertEquals(second, shown(container));
        assertEquals(0, pendingRefreshes());

        FrameLayout group = new FrameLayout(activity);
        group.addView(new TextView(activity));
        container.addView(group);
        container.releaseView(group);
        assertEquals("a released group is emptied", 0, group.getChildCount());
        // Checks the same cancel path through both listener classes.
        for (boolean switchAnimatorListener : new boolean[]{true, false}) {
            View next = new TextView(activity);
            container.addView(next);
            FakeAd nextAd = new FakeAd(next);
            // Set by hand as the ad that the slide brings in.
            container.pendingAd = nextAd;
            AnimatorSet slide = new AnimatorSet();
            slide.play(ObjectAnimator.ofFloat(next, "translationX", 100, 0));
            slide.addListener(switchAnimatorListener ? new SwitchAnimatorListener(container, next) : new SwitchListener(container, next));
            slide.start();
            // cancel() on a running animator calls onAnimationCancel and then onAnimationEnd, so
            // the listener sees the slide end twice. The asserts require the views to be swapped
            // only once and the new ad to stay alive.
            slide.cancel();
            shown(container);
            assertSame("a cancelled slide swaps once", next, container.getChildAt(0));
            assertSame(nextAd, container.currentAd);
            assertTrue(!nextAd.destroyed);
        }
    }

    @Test
    public void aFailedOrEmptyLoadDestroysTheAdAndRetriesOneIntervalLater() throws Exception {
        // Cap 3 leaves switches to spare for both rounds.
        SliderContainer container = show(INTERVAL, 3, listener);
        String before = "";
        // The first round is a failed load; the second succeeds with a count of 1 but gives a null
        // view.
        for (boolean fails : new boolean[]{true, false}) {
            FakeAd ad = new FakeAd(null);
            // The load answers half an interval after the previous refresh mark.
            step(INTERVAL / 2);
            if (fails) {
                new PluginAdListener(container, ad).onAdLoadFailed();
            } else {
                new PluginAdListener(container, ad).onAdLoadSucceeded(1, "");
            }
            // Either way, the ad from that load is destroyed.
            assertTrue(ad.destroyed);
            step(INTERVAL / 2);
            // The refresh that was due at the regular mark does not show a new ad.
            assertEquals("the refresh due before the load is dropped", before, shown(container));
            // One full interval after the answer, for example 500 + 1000 = 1500 ms in the first
            // round, a new ad shows, so the retry is timed from the load.
            step(INTERVAL / 2);
            String now = shown(container);
            assertTrue("retried one interval after the load", !now.equals(before));
            before = now;
        }
    }

    @Test
    public void forwardsAdEventsToTheAppsListener() throws Exception {
        SliderContainer container = show(INTERVAL, 2, listener);
        // After one interval the first ad's view is attached, which makes StandInNativeAd report
        // onAdImpressed.
        step(INTERVAL);
        container.getChildAt(0).performClick();
        PluginAdListener pluginListener = new PluginAdListener(container, container.currentAd);
        pluginListener.onAdClosed();
        pluginListener.onOtherEvent(7);
        // The plugin's callback is spelled onnStimulateSuccess; the app listener receives it as
        // onStimulateSuccess.
        pluginListener.onnStimulateSuccess();
        // The events must arrive in the order they were raised, each with the ad where the
        // callback takes one.
        assertEquals(Arrays.asList("onAdImpressed ad", "onAdClicked ad", "onAdClosed ad", "onOtherEvent 7",
                "onStimulateSuccess ad"), events);

        // This container has no app listener, and the calls below pass only if none of them
        // throws.
        PluginAdListener withoutListener = new PluginAdListener(show(INTERVAL, 2, null), container.currentAd);
        withoutListener.onAdImpressed();
        withoutListener.onAdClicked();
        withoutListener.onAdClosed();
        withoutListener.onOtherEvent(7);
        withoutListener.onnStimulateSuccess();
    }

    @Test
    public void pauseDropsTheRefreshAndRecycleReleasesEverything() throws Exception {
        SliderContainer container = show(INTERVAL, 3, listener);
        // The container is paused before the first refresh, so one interval later it still shows
        // the empty first view.
        container.pause();
        step(INTERVAL);
        assertEquals("", shown(container));

        // Removing the container and adding it back puts it through detach and attach again.
        host.removeView(container);
        host.addView(container);
        step(INTERVAL);
        View shownAdView = container.getChildAt(0);
        // After recycle, no refresh is queued and the container has no children.
        container.recycle();
        assertEquals(0, pendingRefreshes());
        assertEquals(0, container.getChildCount());
        events.clear();
        // The view that was shown reports nothing after recycle.
        shownAdView.performClick();
        assertEquals("the shown ad is destroyed", List.of(), events);

        FakeAd pending = new FakeAd(new TextView(activity));
        // A load answer arrives and recycle runs before the next step: the waiting ad must end up
        // destroyed and nothing may be shown.
        new PluginAdListener(container, pending).onAdLoadSucceeded(1, "");
        container.recycle();
        step(INTERVAL);
        assertTrue(pending.destroyed);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aZeroCapOrIntervalTurnsRefreshingOff() {
        // Cap 0 and interval 0 are each tried alone: after an interval both containers show the
        // empty first view and the work looper holds nothing.
        SliderContainer noCap = show(INTERVAL, 0, listener);
        SliderContainer noInterval = show(0, 2, listener);
        step(INTERVAL);
        assertEquals("", shown(noCap));
        assertEquals("", shown(noInterval));
        assertEquals(0, pendingRefreshes());
    }

    @Test
    public void noAdIsRequestedWhileTheBannerCannotBeSeen() {
        // Cap 5 is enough for the three reveal rounds.
        SliderContainer container = show(INTERVAL, 5, listener);
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Three ways to hide the banner: moved off screen, made invisible, or the screen not
        // interactive.
        List<Runnable> hide = List.of(
                () -> host.setTranslationX(-10000),
                () -> host.setVisibility(View.INVISIBLE),
                () -> shadowOf(power).setIsInteractive(false));
        List<Runnable> reveal = List.of(
                () -> host.setTranslationX(0),
                () -> host.setVisibility(View.VISIBLE),
                () -> shadowOf(power).setIsInteractive(true));
        String before = "";
        for (int i = 0; i < hide.size(); i++) {
            hide.get(i).run();
            step(INTERVAL);
            // A refresh that falls due while the banner is hidden leaves the shown view unchanged.
            assertEquals("hidden by way " + i, before, shown(container));
            reveal.get(i).run();
            step(INTERVAL);
            String now = shown(container);
            // One interval after the banner is revealed, a new ad is showing.
            assertTrue("shown again after way " + i, !now.equals(before));
            before = now;
        }
    }

    @Test
    public void theLoopEndsOnDetachAndAttachingTwiceQueuesOneRefresh() {
        SliderContainer container = show(INTERVAL, 2, listener);
        // A second onAttachedToWindow on a container that is already attached still leaves exactly
        // one refresh queued.
        container.onAttachedToWindow();
        assertEquals(1, pendingRefreshes());
        host.removeView(container);
        // Detaching removes the queued refresh.
        assertEquals(0, pendingRefreshes());
        // Even when run by hand after the detach, the updater queues no follow-up refresh.
        AppHelper.getWorkHandler().post(container.backgroundUpdater);
        shadowOf(AppHelper.getWorkHandler().getLooper()).idle();
        assertEquals(0, pendingRefreshes());
    }
}
