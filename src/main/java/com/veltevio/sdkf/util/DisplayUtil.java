/*
 * Returns the system display's density; at 2.75, one dp is 2.75 pixels.
 */
package com.veltevio.sdkf.util;

import android.content.res.Resources;

public final class DisplayUtil {

    /**
     * The screen's density, pixels per dp.
     */
    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
