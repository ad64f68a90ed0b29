/*
 * Converts dip to pixels using the display density, rounded; at density 2.0, 5 dip gives 10 px.
 */
package com.ixrorio.hsp.util;

import com.ixrorio.hsp.ui.ResourceUtil;

public final class BitmapUtil {
    private BitmapUtil() {
    }

    public static int dipToPx(int dip) {
        return Math.round(dip * ResourceUtil.getContext().getResources().getDisplayMetrics().density);
    }
}
