// Stand-in for the Pushe push-notification SDK: no push service, only a stable id for this install.
package co.ronash.pushe;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class Pushe {

    private static final String PREFS = "pushe_stand_in";
    private static final String KEY_ID = "pushe_id";

    private Pushe() {
    }

    /**
     * The showDialog flag is ignored and no push registration happens, unlike the Pushe SDK.
     */
    public static void initialize(Context context, boolean showDialog) {
        getPusheId(context);
    }

    public static synchronized String getPusheId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
