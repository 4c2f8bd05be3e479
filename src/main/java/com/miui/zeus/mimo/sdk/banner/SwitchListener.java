package com.miui.zeus.mimo.sdk.banner;

import android.animation.Animator;
import android.view.View;

class SwitchListener implements Animator.AnimatorListener {
    final SliderContainer owner;
    final View view;

    SwitchListener(SliderContainer owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    /**
     * End and cancel both complete the swap, so currentView and currentAd stay in step even if the
     * slide is interrupted. End also follows a cancel and then finds the swap done.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        if (owner.currentView == view) {
            return;
        }
        owner.releaseView(owner.currentView);
        owner.currentView = view;
        owner.switchAd();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        owner.releaseView(owner.currentView);
        owner.currentView = view;
        owner.switchAd();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
