package ir.obleren.net.client;

import ir.obleren.net.model.UserSave;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiClientRegistrationInterface {

    @GET("insertData.php")
    Call<UserSave> insertDataToDatabase(@Query("name") String edtxtname, @Query("user_name") String edtxtmobilenum, @Query("city") String edtxtcity,
                                        @Query("age") int edtxt_age, @Query("gender")int gender, @Query("height") String edtxt_height, @Query("weight") String edtxt_weight,
                                        @Query("waist") String edtxt_waistEdt, @Query("arm_around") String edtxt_aroundarm, @Query("thigh_legs") String edtxt_legsarm,
                                        @Query("idealweight") String edtxt_idealweight, @Query("inviteCode") Long inviteCode);

    @FormUrlEncoded
    @POST("registerLogin.php")
    Call<UserSave> performRegistration(@Field("user_name") String _usernameUser, @Field("user_password") String _passUser, @Field("date") String currentDate);
}
