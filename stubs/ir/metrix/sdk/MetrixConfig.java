// Stand-in for the Metrix analytics SDK's settings: nothing is sent, so they are not kept.
package ir.metrix.sdk;

import android.content.Context;

public class MetrixConfig {

    public MetrixConfig(Context context, String appId) {
    }

    public void setFirebaseAppId(String firebaseAppId) {
    }
}
