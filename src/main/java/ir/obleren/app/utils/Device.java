/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package ir.obleren.app.utils;

import android.content.Context;

public class Device {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
