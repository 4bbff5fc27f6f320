/*
 * Lazily builds a single Retrofit client for a fixed purchase base URL with Gson conversion, and
 * returns that same instance on every later call.
 */
package ir.obleren.net.client;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiVasClient {
    public static final String NEWS_URL = "http://kandu.gbn.ir/v1/Purchases/SharedProducts/ir.fastfit/GBN_Tanasob/";
    /**
     * Public and mutable; assigning it elsewhere changes what getApiClientNews returns afterwards.
     */
    public static Retrofit retrofit = null;

    public static Retrofit getApiClientNews() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(NEWS_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
