/*
 * Draws a check mark as two stroked segments whose corner points are set relative to the view's
 * current size, so it fits whatever bounds the layout gives it.
 */
package com.sydeto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check mark beside the chosen server.
 */
public class SelectView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public SelectView(Context context) {
        this(context, null);
    }

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF2E7D32);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Stroke width follows the shorter side, so a 48 by 48 view draws a 6 pixel line.
        paint.setStrokeWidth(Math.min(w, h) / 8f);
        path.reset();
        // Points are fractions of width and height, so a non-square view stretches the mark rather
        // than clipping it.
        path.moveTo(w * 0.15f, h * 0.55f);
        path.lineTo(w * 0.4f, h * 0.8f);
        path.lineTo(w * 0.85f, h * 0.25f);
        canvas.drawPath(path, paint);
    }
}
