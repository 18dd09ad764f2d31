/*
 * Adds a view to a Toolbar with a given gravity, first turning whatever layout params it has into
 * Toolbar.LayoutParams.
 */
package com.calbenia.vpn.util;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

public class ToolbarUtil {

    private static Toolbar.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Checks run from most to least specific, since Toolbar.LayoutParams extends
        // ActionBar.LayoutParams, which extends MarginLayoutParams; the copy keeps margins and
        // gravity where the source has them.
        return p instanceof Toolbar.LayoutParams
                ? new Toolbar.LayoutParams((Toolbar.LayoutParams) p)
                : p instanceof ActionBar.LayoutParams
                ? new Toolbar.LayoutParams((ActionBar.LayoutParams) p)
                : p instanceof ViewGroup.MarginLayoutParams
                ? new Toolbar.LayoutParams((ViewGroup.MarginLayoutParams) p)
                : new Toolbar.LayoutParams(p);
    }

    public static void addSystemView(Toolbar toolbar, View v, int gravity) {
        ViewGroup.LayoutParams vlp = v.getLayoutParams();
        Toolbar.LayoutParams lp;
        if (vlp == null) {
            lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        } else if (!(vlp instanceof Toolbar.LayoutParams)) {
            lp = generateLayoutParams(vlp);
        } else {
            // Existing Toolbar params are reused, not copied, so setting gravity below changes the
            // view's own params object.
            lp = (Toolbar.LayoutParams) vlp;
        }
        lp.gravity = gravity;
        toolbar.addView(v, lp);
    }
}
