/*
 * Declares the two sign-up calls. A GET sends all profile and body measurements as query
 * parameters. A form-encoded POST carries the user name, password and date.
 */
package ir.obleren.net.client;

import ir.obleren.net.model.UserSave;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiClientRegistrationInterface {

    /**
     * inviteCode is a boxed Long, and Retrofit omits a null query value, so a caller can leave the
     * invite code out entirely.
     */
    @GET("insertData.php")
    Call<UserSave> insertDataToDatabase(@Query("name") String name, @Query("user_name") String userName, @Query("city") String city,
                                        @Query("age") int age, @Query("gender")int gender, @Query("height") String height, @Query("weight") String weight,
                                        @Query("waist") String waist, @Query("arm_around") String armAround, @Query("thigh_legs") String thighLegs,
                                        @Query("idealweight") String idealWeight, @Query("inviteCode") Long inviteCode);

    @FormUrlEncoded
    @POST("registerLogin.php")
    Call<UserSave> performRegistration(@Field("user_name") String userName, @Field("user_password") String password, @Field("date") String currentDate);
}
