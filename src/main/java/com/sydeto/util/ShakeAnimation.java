/*
 * Builds a one-second keyframe animation that shrinks a view, swells it and rocks its rotation,
 * then loops it endlessly from a delayed start on the main handler. Two listeners share the
 * animator and the start Runnable to end the loop. A repeat listener cancels on low memory, and an
 * attach-state listener drops the pending start and cancels when the view detaches.
 */
package com.sydeto.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import com.calbenia.util.DaemonHandler;
import com.calbenia.util.MemoryUtil;

public class ShakeAnimation {

    /**
     * Loops the tada animation at one second per cycle, starting two seconds after the call, until
     * memory runs low or the view leaves its window. Does nothing if memory is already low when
     * called.
     */
    public static void shake(final View view) {
        // Null means memory was low, so no listeners are added and nothing is scheduled.
        final ObjectAnimator animator = tada(view);
        if (animator != null) {
            // Low memory on a repeat or the view leaving its window stops the loop.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Matches the 1000 ms that tada already sets, so each cycle lasts one second.
            animator.setDuration(1000);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Checked only at cycle boundaries, so a cancel lands at most about one second
                    // after memory turns low.
                    if (MemoryUtil.isLowMemory(view.getContext())) {
                        animation.cancel();
                    }
                }
            });
            //延时2s后执行
            final Runnable start = new Runnable() {
                @Override
                public void run() {
                    animator.start();
                }
            };
            // The Runnable is held in a variable so the detach listener can remove this same
            // instance if the view leaves before the two seconds pass.
            DaemonHandler.getMainHandler().postDelayed(start, 2000);
            // A view taken off its screen ends the loop, so the screen can be released.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Removing the pending start is needed because cancel alone would not stop a
                    // later start() from beginning the loop on a detached view.
                    DaemonHandler.getMainHandler().removeCallbacks(start);
                    animator.cancel();
                }
            });
        }
    }

    private static ObjectAnimator tada(View view) {
        // A shake factor of 1 gives rotation swings of plus or minus 3 degrees.
        return tada(view, 1f);
    }

    private static ObjectAnimator tada(View view, float shakeFactor) {
        ObjectAnimator animator = null;
        if (!MemoryUtil.isLowMemory(view.getContext())) {
            // Keyframe fractions run from 0 to 1 over the duration. Scale dips to 0.7 around the
            // midpoint, rises to 1.2 at 0.8 to 0.9, and returns to 1.
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f), Keyframe.ofFloat(.2f, .8f), Keyframe.ofFloat(.3f, .8f), Keyframe.ofFloat(.4f, .7f), Keyframe.ofFloat(.5f, .7f), Keyframe.ofFloat(.6f, 1.1f), Keyframe.ofFloat(.7f, 1.1f), Keyframe.ofFloat(.8f, 1.2f), Keyframe.ofFloat(.9f, 1.2f), Keyframe.ofFloat(1f, 1f));
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f), Keyframe.ofFloat(.2f, .8f), Keyframe.ofFloat(.3f, .8f), Keyframe.ofFloat(.4f, .7f), Keyframe.ofFloat(.5f, .7f), Keyframe.ofFloat(.6f, 1.1f), Keyframe.ofFloat(.7f, 1.1f), Keyframe.ofFloat(.8f, 1.2f), Keyframe.ofFloat(.9f, 1.2f), Keyframe.ofFloat(1f, 1f));
            // Each rotation value is 3 degrees times shakeFactor, and the sign alternates from 0.3
            // onward, so a factor of 2 gives 6-degree swings. The rotation starts and ends at 0,
            // so looped cycles join without a jump.
            PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(.1f, -3f * shakeFactor), Keyframe.ofFloat(.2f, -3f * shakeFactor), Keyframe.ofFloat(.3f, 3f * shakeFactor), Keyframe.ofFloat(.4f, -3f * shakeFactor), Keyframe.ofFloat(.5f, 3f * shakeFactor), Keyframe.ofFloat(.6f, -3f * shakeFactor), Keyframe.ofFloat(.7f, 3f * shakeFactor), Keyframe.ofFloat(.8f, -3f * shakeFactor), Keyframe.ofFloat(.9f, 3f * shakeFactor), Keyframe.ofFloat(1f, 0));
            animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate).setDuration(1000);
        }
        return animator;
    }
}
