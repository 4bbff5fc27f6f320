package ir.obleren.net.client;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the app's server. The base URL is read from the system property
 * obleren.server.url on every call, and a new Retrofit is built when it changes. Callbacks are
 * posted to the main looper, as Retrofit does on a device.
 */
public class ApiClient {
    public static final String BASE_URL_PROPERTY = "obleren.server.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/fitness/";
    private static Retrofit retrofit = null;
    private static String retrofitBaseUrl = null;

    public static synchronized Retrofit getApiClientNews() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }

    public static ApiClientInterface getServices() {
        return getApiClientNews().create(ApiClientInterface.class);
    }
}
