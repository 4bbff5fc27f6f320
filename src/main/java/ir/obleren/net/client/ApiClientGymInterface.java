/*
 * Retrofit endpoint that fetches one page of gym videos from the tutorial script, selected by
 * item_type.
 */
package ir.obleren.net.client;

import ir.obleren.net.model.Gym;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiClientGymInterface {
    @GET("getTutorialApi.php")
    Call<ArrayList<Gym>> getGymVideo(@Query("item_type") String item_type, @Query("page") int page);
}
