/*
 * Hosts the magazine web view opened from the shortcut as an ad-capable activity, with
 * SHORTCUT_OPEN as its ad trigger. Optional enter and exit animation resource ids arrive as intent
 * extras. Back goes to the web view first; otherwise the activity either plays the exit animation
 * and finishes when it ends, or falls back to the default back handling.
 */
package com.evririo.magazinesdk.notifications;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evririo.magazinesdk.interstitials.BaseAdActivity;

public final class ShortcutActivity extends BaseAdActivity {

    /**
     * Both keys hold an animation resource id, and 0 or a missing value means no animation.
     */
    public static final String EXTRA_ANIMATION_IN = "extra_animation" + " in";
    public static final String EXTRA_ANIMATION_OUT = "extra_animation" + " out";

    private boolean mClosingAnimationRunning = false;
    private Animation.AnimationListener mCloseAnimationListener = new Animation.AnimationListener() {
        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // Hides the animated view so that it does not reappear before the activity finishes.
            mMagazineWebViewContainer.getView().setVisibility(View.GONE);
            finish();
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    };

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final int animation = extras.getInt(EXTRA_ANIMATION_IN, 0);
            if (animation != 0) {
                // Replaces only the enter transition; passing 0 for the exit leaves the outgoing
                // window unanimated.
                overridePendingTransition(animation, 0);
            }
        }
    }

    @Override
    protected final String getAdTriggerEvent() {
        return "SHORTCUT_OPEN";
    }

    @Override
    public final void onBackPressed() {
        // The web view consumes back first, for example to go back in its own history.
        if(!mMagazineWebViewContainer.onBackPressed()) {
            final int animationOut = getIntent().getIntExtra(EXTRA_ANIMATION_OUT, 0);
            // The flag stops a second back press from restarting the animation; while the
            // animation runs, super.onBackPressed is never called.
            if (animationOut != 0 && !mClosingAnimationRunning) {
                final Animation closeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), animationOut);
                closeAnimation.setAnimationListener(mCloseAnimationListener);
                mMagazineWebViewContainer.getView().startAnimation(closeAnimation);
                // Clears the window transition so that only the view animation is seen.
                overridePendingTransition(0, 0);
                mClosingAnimationRunning = true;
            } else if (!mClosingAnimationRunning) {
                super.onBackPressed();
            }
            // Requested on every back press the web view does not consume, even one that arrives
            // while the closing animation is running; this activity acts as the listener.
            NotificationsService.showInterstitial("SHORTCUT_CLOSE", this);
        }
    }
}
