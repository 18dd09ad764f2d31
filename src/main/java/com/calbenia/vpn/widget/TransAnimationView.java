/*
 * Shows a credit icon followed by a point count in a horizontal row, and on request plays a
 * twinkle animation over the whole row, reporting its end through a listener. The child views are
 * built in code, with sizes converted from dp using the screen density, and all three constructors
 * share this setup.
 */
package com.calbenia.vpn.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenia.MainApp;
import com.calbenia.R;
import com.calbenia.vpn.helper.listener.ITwinkleListener;

import java.util.Locale;

public class TransAnimationView extends LinearLayout {
    private float mDensity;
    private TextView mCreditText;

    public TransAnimationView(Context context) {
        super(context);
        initView(context);
    }

    public TransAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TransAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mDensity = dm.density;
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.bg_transparent);
        ImageView imageView = new ImageView(context);
        // The icon is 33 × 29 dp with a 10 dp gap before the text; on a density-2 screen that is
        // 66 × 58 px and 20 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (33 * mDensity), (int) (29 * mDensity));
        lp.rightMargin = (int) (10 * mDensity);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.ic_credit_yellow_48);
        addView(imageView);
        mCreditText = new TextView(context);
        // setTextSize takes sp, so this value already includes the density: 6 × 2 gives 12 sp on a
        // density-2 screen.
        mCreditText.setTextSize(6 * mDensity);
        mCreditText.setTextColor(Color.parseColor("#ff949494"));
        addView(mCreditText);
    }

    public void startStarTwinkle(long point, final ITwinkleListener twinkleListener) {
        // Formatted with the default locale, so digits follow the user's locale.
        mCreditText.setText(String.format(Locale.getDefault(), "%d", point));
        // Loaded with the application context; when it returns null, no animation runs and the
        // listener is never called.
        Animation twinkle = AnimationUtils.loadAnimation(MainApp.getApp(), R.anim.star_twinkle);
        if (twinkle != null) {
            twinkle.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The listener may be null; it is told only when the animation ends.
                    if (twinkleListener != null) {
                        twinkleListener.end();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(twinkle);
        }
    }
}
