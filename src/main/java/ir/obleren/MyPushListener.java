package ir.obleren;

import android.util.Log;

import co.ronash.pushe.PusheListenerService;

import org.json.JSONObject;

public class MyPushListener extends PusheListenerService {

    @Override
    public void onMessageReceived(JSONObject customContent, JSONObject pusheMetaData) {
        if (customContent == null || customContent.length() == 0) {
            // Message does not have any data, therefore no Json content
            return;
        }
        // Custom content received and is not null or empty
        Log.i("Pushe", "Custom json Message: " + customContent.toString());

        try {
            Log.i("Pushe", "Json Message\n title: " + customContent.getString("title") +
                    "\n content: " + customContent.getString("content"));
        } catch (Exception e) {
            Log.e("TAG", "Exception in parsing json", e);
            return;
        }
    }
}
