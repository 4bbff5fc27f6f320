/*
 * Sets up app-wide services when the process starts: crash reporting, a low-importance
 * notification channel and an analytics client with its app ids. It also hands out one shared HTTP
 * proxy cache server for video, which is built on first request.
 */
package ir.obleren.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.danikula.videocache.HttpProxyCacheServer;

import io.fabric.sdk.android.Fabric;

import ir.metrix.sdk.Metrix;
import ir.metrix.sdk.MetrixConfig;
import ir.obleren.app.utils.Utils;

public class App extends MultiDexApplication {

    /**
     * Notifications posted to this channel must use this id, and createNotificationChannel
     * registers it under the same id.
     */
    public static final String CHANNEL_ID = "health_notify";
    /**
     * Stays null until getProxy first needs it, then is kept so every caller shares one cache
     * server.
     */
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        createNotificationChannel();

        MetrixConfig config = new MetrixConfig(this,"YOUR_METRIX_APP_ID");
        config.setFirebaseAppId("YOUR_FIREBASE_APP_ID");
        Metrix.onCreate(config);

    }


    public void createNotificationChannel() {
        // Notification channels exist only from API 26 onward, so on older versions nothing is
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Health Service",
                    NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }


    public static HttpProxyCacheServer getProxy(Context context) {
        App app = (App) context.getApplicationContext();
        // The first call builds the server through newProxy and stores it, and later calls return
        // that instance. The application context must be an App, or the cast throws.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {

        // Caps the cache at 40 files and 1024*1024*1024 = 1,073,741,824 bytes (1 GiB), kept in the
        // directory Utils.getVideoCacheDir gives.
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(Utils.getVideoCacheDir(this))
                .maxCacheFilesCount(40)
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
    }


}
