/*
 * Flies one view toward another's window position while shrinking it, then hides it and notifies
 * an optional listener. Positions come from getLocationInWindow, the motion runs as one
 * AnimationSet, and the end callback on the translate part does the cleanup.
 */
package com.calbenia.vpn.helper;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.calbenia.vpn.helper.listener.ITransListener;

public class AnimationUtil {

    public static void transAnimation(final View startView, final View endView,
                                      final ITransListener transListener) {
        // Either view missing means nothing is animated and the listener is never called.
        if (startView == null || endView == null) return;

        int[] location = new int[2];
        startView.getLocationInWindow(location);
        int startX = location[0];
        int startY = location[1];

        int[] endLocation = new int[2];
        endView.getLocationInWindow(endLocation);
        // Offsets are relative to the start view's window position, e.g. start at (100, 300) and
        // end at (400, 50) gives (300, -250).
        int toX = endLocation[0] - startX;
        int toY = endLocation[1] - startY;

        // true makes both child animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        // the translation is divided by the final scale because the scale shrinks it as well
        TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, toX / 0.2f, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, toY / 0.2f);
        // Shrinks to a fifth of the size, the factor the translation above is divided by.
        ScaleAnimation scale = new ScaleAnimation(1, 0.2f, 1, 0.2f, 0.5f, 0.5f);
        set.addAnimation(translate);
        set.addAnimation(scale);
        set.setDuration(700);
        set.setInterpolator(new AccelerateInterpolator());
        // fillAfter keeps the shrunken, moved frame until onAnimationEnd clears it and hides the
        // view.
        set.setFillAfter(true);

        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startView.clearAnimation();
                startView.setVisibility(View.GONE);
                if (transListener != null) {
                    transListener.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startView.startAnimation(set);
    }

}
