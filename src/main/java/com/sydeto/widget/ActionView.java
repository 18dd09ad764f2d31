/*
 * A round text button whose label and fill colour follow the tunnel state. changeState takes the
 * label from SockStateTip and recolours one oval drawable that the constructor set as the
 * background. The button starts in the disconnected look, so callers only need to call changeState
 * when the state moves.
 */
package com.sydeto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.sydeto.state.SockState;
import com.sydeto.state.SockStateTip;

/**
 * The round connect button: its text comes from SockStateTip and its colour tells the state.
 */
public class ActionView extends AppCompatTextView {
    /**
     * Kept as a field so changeState can recolour the same background instead of building a new
     * drawable on each change.
     */
    private final GradientDrawable background = new GradientDrawable();

    public ActionView(Context context) {
        this(context, null);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setShape(GradientDrawable.OVAL);
        setBackgroundDrawable(background);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(18);
        setClickable(true);
        changeState(SockState.STATE_DISCONNECTED);
    }

    public void changeState(int state) {
        setText(SockStateTip.getTips(getContext(), state));
        background.setColor(colorOf(state));
    }

    /**
     * Connecting and disconnecting share one colour; disconnected, and any state not listed, fall
     * through to the default.
     */
    private static int colorOf(int state) {
        switch (state) {
            case SockState.STATE_CONNECTED:
                return 0xFF2E7D32;
            case SockState.STATE_CONNECTING:
            case SockState.STATE_DISCONNECTING:
                return 0xFFEF6C00;
            case SockState.STATE_ERROR:
                return 0xFFC62828;
            default:
                return 0xFF1565C0;
        }
    }
}
