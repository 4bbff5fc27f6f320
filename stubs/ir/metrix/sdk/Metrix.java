// Stand-in for the Metrix analytics SDK: events are only logged, nothing is sent.
package ir.metrix.sdk;

import android.util.Log;

public final class Metrix {

    private static final Metrix INSTANCE = new Metrix();

    private Metrix() {
    }

    public static void onCreate(MetrixConfig config) {
    }

    public static Metrix getInstance() {
        return INSTANCE;
    }

    public void newEvent(String slug) {
        Log.d("Metrix", "event " + slug);
    }
}
