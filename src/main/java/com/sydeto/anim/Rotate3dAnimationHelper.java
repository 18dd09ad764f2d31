/*
 * Switches a ViewFlipper to a chosen child with a 400 ms horizontal push animation, and reports
 * the start and end of the outgoing animation through OnRotateEndListener. startAnimation decides
 * whether any animation is needed: with no activity it jumps straight to the child, and if that
 * child is already shown it fires only the end callback. Otherwise startTransAnimation picks the
 * slide direction from the target index, installs the in and out animations on the flipper, and
 * then changes the displayed child, which plays them.
 */
package com.sydeto.anim;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.calbenia.R;

/**
 * 旋转动画Helper
 */
public class Rotate3dAnimationHelper {
    /**
     * Example: if child 1 is shown and nextPosition is 1, only onAnimationEnd is called and
     * onAnimationStart never is; if nextPosition is 0, the slide runs and both callbacks follow
     * the outgoing view.
     */
    public static void startAnimation(Activity activity,
                                      ViewFlipper viewFlipper,
                                      int nextPosition,
                                      OnRotateEndListener onRotateEndListener) {
        if (activity == null) {
            // Without an activity no animation resources can be loaded, so the child changes at
            // once and the listener is not called.
            viewFlipper.setDisplayedChild(nextPosition);
            return;
        }
        // A null flipper makes the call do nothing, and no callback is fired.
        if (viewFlipper != null) {
            int currentTabIndex = viewFlipper.getDisplayedChild();
            //当前 Tab 已经是点击的 Tab,说明是重复点击。
            if (nextPosition == currentTabIndex) {
                if (onRotateEndListener != null) {
                    onRotateEndListener.onAnimationEnd();
                }
            } else {
                // Stops any animation still attached to the flipper before new in and out
                // animations are set.
                viewFlipper.clearAnimation();
                startTransAnimation(activity, viewFlipper, nextPosition, onRotateEndListener);
            }
        }
    }

    private static void startTransAnimation(Activity activity,
                                            ViewFlipper viewFlipper,
                                            int position,
                                            OnRotateEndListener onRotateEndListener) {
        Animation in;
        Animation out;
        // Only index 0 slides in from the left and out to the right; every other index uses the
        // opposite pair, so moving from 2 to 1 still slides as if going forward.
        if (position == 0) {
            in = AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
            out = AnimationUtils.loadAnimation(activity, R.anim.push_right_out);
        } else {
            in = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
            out = AnimationUtils.loadAnimation(activity, R.anim.push_left_out);
        }
        // The fixed 400 ms replaces whatever duration the animation resources declare, so both
        // views move in step.
        in.setDuration(400);
        out.setDuration(400);
        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);
        // The callbacks hang on the out animation, so they report the leaving view and only fire
        // if the flipper actually plays that animation.
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (onRotateEndListener != null) {
                    onRotateEndListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onRotateEndListener != null) {
                    onRotateEndListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        viewFlipper.clearAnimation();
        // This must come after setInAnimation and setOutAnimation, because the flipper plays the
        // animations it holds at the moment the child changes.
        viewFlipper.setDisplayedChild(position);
    }

    @SuppressWarnings("unused")
    private static void updateRotate3DAnimation(Activity activity, int nextPosition,
                                                ViewFlipper viewFlipper, OnRotateEndListener listener) {
        // 设置自定义的3D旋转动画效果
        float centerX = viewFlipper.getWidth() / 2.0f;
        float centerY = viewFlipper.getHeight() / 2.0f;

        // 创建起始于结束角度和Z轴距离
        Rotate3dAnimation rotateIn;
        Rotate3dAnimation rotateOut;
        if (nextPosition == 0) {
            rotateIn = new Rotate3dAnimation(activity, 90f, 0f, centerX, centerY, 0.0f, false);
            rotateOut = new Rotate3dAnimation(activity, 0f, -90f, centerX, centerY, 0.0f, false);
        } else {
            rotateIn = new Rotate3dAnimation(activity, -90f, 0f, centerX, centerY, 0.0f, false);
            rotateOut = new Rotate3dAnimation(activity, 0f, 90f, centerX, centerY, 0.0f, false);
        }
        // 设置动画时间
        rotateOut.setDuration(200);
        rotateIn.setDuration(200);
        rotateIn.setStartOffset(200);

        // 设置视图动画
        viewFlipper.setInAnimation(rotateIn);
        viewFlipper.setOutAnimation(rotateOut);

        // 设置动画监听器
        rotateIn.setAnimationListener(new RotateAnimationListener(listener));
        viewFlipper.setDisplayedChild(nextPosition);
    }

    /**
     * Adapts Animation.AnimationListener to OnRotateEndListener, forwarding start and end and
     * doing nothing when the wrapped listener is null.
     */
    private static class RotateAnimationListener implements Animation.AnimationListener {
        private OnRotateEndListener mListener;

        RotateAnimationListener(OnRotateEndListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (mListener != null) {
                mListener.onAnimationStart();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mListener != null) {
                mListener.onAnimationEnd();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Callers should not expect onAnimationStart before every onAnimationEnd, since selecting the
     * child already shown reports only the end.
     */
    public interface OnRotateEndListener {
        void onAnimationEnd();

        void onAnimationStart();
    }
}
