/*
 * Runs as a JUnit test under Robolectric and prints a time line of the banner. Each of the five
 * steps moves the shadow clock by one interval. It drains the work looper and then the main
 * looper, and then runs ten 16 ms frames. After the first step it clicks a child, and at the end
 * it recycles the banner.
 */
package com.miui.zeus.mimo.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.banner.SliderContainer;
import com.miui.zeus.utils.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The host's part: Robolectric stands in for the phone. It starts ExampleActivity, lets a few refresh
 * intervals pass, prints what the banner shows ten frames into each, taps the first ad that shows,
 * and recycles the banner at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    @Test
    public void run() {
        SliderContainer banner = Robolectric.setupActivity(ExampleActivity.class).banner;
        // Frames follow the clock alone, so that a slide can be seen half way.
        ShadowChoreographer.setPaused(true);
        print("started", banner);
        // With five steps and a cap of three, the last steps show the banner once it has no
        // switches left.
        for (int step = 1; step <= 5; step++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(ExampleActivity.REFRESH_INTERVAL));
            // Refreshes wait on the work looper, as SliderContainerTest's pendingRefreshes counts,
            // so this looper is drained before the main one.
            shadowOf(AppHelper.getWorkHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            for (int frame = 0; frame < 10; frame++) {
                // Ten frames of 16 ms each cover 160 ms of each slide.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            print("after " + step * ExampleActivity.REFRESH_INTERVAL / 1000 + " s", banner);
            if (step == 1) {
                System.out.println("  tapping the ad shown");
                // Clicks the child with the highest index, which is the one added last.
                banner.getChildAt(banner.getChildCount() - 1).performClick();
            }
        }
        banner.recycle();
        print("recycled", banner);
    }

    private static void print(String when, SliderContainer banner) {
        StringBuilder views = new StringBuilder();
        for (int i = 0; i < banner.getChildCount(); i++) {
            views.append(" [").append(((TextView) banner.getChildAt(i)).getText())
                    .append(" at x=").append(banner.getChildAt(i).getTranslationX()).append(']');
        }
        System.out.println(when + ": " + banner.getChildCount() + " view(s)" + views);
    }
}
