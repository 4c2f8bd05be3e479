package com.miui.zeus.mimo.sdk.banner;

import android.animation.Animator;
import android.view.View;

/**
 * Listener for view switch animation
 */
final class SwitchAnimatorListener implements Animator.AnimatorListener {
    private SliderContainer owner;
    private View view;

    SwitchAnimatorListener(SliderContainer owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    /**
     * Completes the view and ad swap on both end and cancel. This way an interrupted slide still
     * leaves the new view and its ad current. End also follows a cancel and then finds it done.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {
        if (owner.currentView == view) {
            return;
        }
        owner.releaseView(owner.currentView);
        owner.currentView = view;
        owner.switchAd();
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        owner.releaseView(owner.currentView);
        owner.currentView = view;
        owner.switchAd();
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
