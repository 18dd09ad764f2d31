/*
 * A LinearLayout that reveals its children from left to right: start animates progress from 1 to
 * 100 over three seconds, and each frame draws only the left progress percent of a snapshot of the
 * children. The snapshot is taken from the drawing cache on the first draw and reused afterwards.
 * stop cancels the animation without notifying listeners, and isFinish reports whether progress
 * reached 100.
 */
package com.sydeto.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ProgressLayout extends LinearLayout {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap offscreenBitmap;
    private Bitmap maskBitmap;
    private Canvas offscreenCanvas;
    private ValueAnimator animator;
    /**
     * Starts at 1, so a draw before start shows a 1 percent strip of the snapshot.
     */
    private int progress = 1;

    public ProgressLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The animator is created in start, so listeners can only be added after start has been
     * called.
     */
    public void setListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void start() {
        // Each call builds a new animator; listeners added to an earlier one stay on that one.
        animator = ValueAnimator.ofInt(1, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(3 * 1000);
        animator.start();
    }

    /**
     * Cancels the progress without telling its listeners, so nothing that waits for its end runs.
     */
    public void stop() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    public boolean isFinish() {
        return progress == 100;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // On the first draw, the children are drawn normally once and captured; later draws reuse
        // that capture instead of calling super.
        if (offscreenBitmap == null) {
            super.dispatchDraw(canvas);
            buildDrawingCache();
            offscreenBitmap = getDrawingCache();
        }
        // A new mask bitmap is made on every frame, sized by the current progress.
        maskBitmap = createMask(offscreenBitmap.getWidth(), offscreenBitmap.getHeight());
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
    }

    private Bitmap createMask(int width, int height) {
        // Width scales with progress: a 400px snapshot at progress 25 gives 100px, and at progress
        // 1 gives 4px; it is at least 1px, as a bitmap cannot be empty.
        Bitmap mask = Bitmap.createBitmap(Math.max(1, width * progress / 100), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        // Copies the snapshot at the origin; the narrower bitmap clips it to its left part.
        canvas.drawBitmap(offscreenBitmap, 0, 0, null);
        return mask;
    }
}
