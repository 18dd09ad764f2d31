/*
 * An AlertDialog that remembers its Activity and skips show and cancel when that activity is null
 * or finishing, while swallowing any exception from show, cancel and dismiss.
 */
package com.sydeto.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;

import com.calbenia.R;

/**
 * 防止activity的生命已经结束的时候dialog弹出导致崩溃
 */

public class CommonBaseSafeAlertDialog extends AlertDialog {
    protected Activity activity;
    public CommonBaseSafeAlertDialog(Activity activity) {
        super(activity, resolveDialogTheme(activity));
        this.activity = activity;
    }

    public CommonBaseSafeAlertDialog(Activity activity, int themeId) {
        super(activity, themeId);
        this.activity = activity;
    }

    /**
     * Reads the theme's alertDialogTheme attribute, resolving references, and uses its resource id
     * as the dialog theme.
     */
    private static int resolveDialogTheme(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }

    @Override
    public void cancel() {
        try {
            if (null != activity && !activity.isFinishing()) {
                super.cancel();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void dismiss() {
        // Unlike cancel(), a finishing activity still dismisses, so the window is not left behind.
        try {
            if (null != activity) {
                super.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void show() {
        try {
            // Same guard as cancel: a null or finishing activity means the dialog is not shown and
            // the call returns quietly.
            if (null != activity && !activity.isFinishing()) {
                super.show();
            }
        } catch (Exception ex) {
        }
    }
}
