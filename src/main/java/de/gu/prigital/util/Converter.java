package de.gu.prigital.util;

import android.content.res.Resources;

/**
 * Unit conversions.
 */
public class Converter {

    /**
     * Converts density-independent pixels to pixels with the density of the device's display.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
