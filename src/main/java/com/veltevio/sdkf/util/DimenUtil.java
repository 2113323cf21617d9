/*
 * Converts pixels to sp with the system's scaled density: 42 px at scaledDensity 3.0 gives 14 sp.
 */
package com.veltevio.sdkf.util;

import android.content.res.Resources;

public final class DimenUtil {

    /**
     * The text size in sp that px pixels make on this screen.
     */
    public static float getTextSize(int px) {
        return px / Resources.getSystem().getDisplayMetrics().scaledDensity;
    }
}
