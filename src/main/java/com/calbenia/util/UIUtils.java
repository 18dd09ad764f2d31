package com.calbenia.util;

import android.content.res.Resources;

public class UIUtils {

    /**
     * Converts dp to whole pixels with the system density, at least 1 for a positive size.
     */
    public static int dpToPx(float dp) {
        float px = dp * Resources.getSystem().getDisplayMetrics().density;
        return dp > 0 ? Math.max(1, Math.round(px)) : Math.round(px);
    }
}
