/*
 * Animates three rings that grow out from a circle and fade as they grow, without end. init gives
 * the circle's left edge and diameter in this view's coordinates. start runs a looping 0 to 1
 * animator whose value becomes the shared phase, and onDraw turns that phase into each ring's
 * radius and alpha. Nothing is drawn until init sets a positive width, and the animator is
 * cancelled when the view leaves the window.
 */
package com.sydeto.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings that spread out from behind the connect button, repeating.
 */
public class WaveView extends View {
    private static final int WAVES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left;
    private float width;
    private float phase;
    private ValueAnimator animator;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF1565C0);
    }

    /**
     * The waves start at left, in this view's coordinates, around a button of the given width.
     */
    public void init(float left, float width) {
        this.left = left;
        this.width = width;
        invalidate();
    }

    public void start() {
        // Cancelling the old animator before making a new one keeps repeated start calls from
        // running two loops that both write phase.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (width <= 0) {
            return;
        }
        float radius = width / 2f;
        float cx = left + radius;
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(radius / 12f);
        for (int i = 0; i < WAVES; i++) {
            // Rings are a third of a cycle apart. With phase 0.8, ring 1 sits at (0.8 + 0.333) mod
            // 1 = 0.133, so it is drawn at radius times 1.053 with alpha 138.
            float t = (phase + (float) i / WAVES) % 1f;
            paint.setAlpha((int) (160 * (1f - t)));
            canvas.drawCircle(cx, cy, radius * (1f + 0.4f * t), paint);
        }
    }
}
