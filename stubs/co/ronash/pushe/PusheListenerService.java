// Stand-in for Pushe's PusheListenerService: a service that no push ever reaches here.
package co.ronash.pushe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

public abstract class PusheListenerService extends Service {

    public abstract void onMessageReceived(JSONObject customContent, JSONObject pusheMetaData);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
