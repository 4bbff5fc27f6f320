/*
 * Declares the app's main Retrofit API. It covers registration and code verification, profile and
 * body edits, exercise and diet requests, picture uploads, content lists, tickets and subscription
 * purchases. Each method maps to a server script resolved against the Retrofit base URL. Most
 * methods return Call for enqueue or execute. getUserDetails and requestSubscribeList instead
 * return an RxJava Single of Response, so the caller sees the HTTP status along with the body.
 * Several scripts are reached by more than one method. These methods differ only in the parameters
 * they send, together with a type_setting, diet_form_type or pictype value.
 */
package ir.obleren.net.client;

import io.reactivex.Single;

import ir.obleren.net.model.Article;
import ir.obleren.net.model.Gym;
import ir.obleren.net.model.MainModel;
import ir.obleren.net.model.News;
import ir.obleren.net.model.Option;
import ir.obleren.net.model.PaymentModel;
import ir.obleren.net.model.Program;
import ir.obleren.net.model.ResultResponse;
import ir.obleren.net.model.SubscribeItem;
import ir.obleren.net.model.Ticket;
import ir.obleren.net.model.User;
import ir.obleren.net.model.UserSave;
import ir.obleren.net.model.Visit;
import ir.obleren.net.model.Yoga;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiClientInterface {
    /**
     * FormUrlEncoded puts each Field into the request body as a form pair, not into the URL.
     */
    @FormUrlEncoded
    @POST("smsRegister.php")
    Call<User> register(@Field("user_name") String userName, @Field("verifyCode") String verifyCode, @Field("pusheid") String pusheId);

    /**
     * As a GET request, this sends the user name, MAC address and date in the URL query string.
     */
    @GET("smsVerify.php")
    Call<User> verifyCode(@Query("user_name") String userName, @Query("mac_address") String macAddress, @Query("date") String date);

    /**
     * With the Response wrapper, the Single still emits for non-2xx statuses, so callers must
     * check isSuccessful and the body themselves. getMainData below calls the same script through
     * a plain Call.
     */
    @GET("getuserData.php")
    Single<Response<MainModel>> getUserDetails(@Query("user_name") String _usernameUser, @Query("gettype") String data_type);

    @GET("mainCheck.php")
    Call<MainModel> mainDashboardCheck(@Query("user_name") String userName, @Query("type") String data_type);

    @GET("requestExerciseCheck.php")
    Call<Program> exerciseCheckSentOrNotSentRequest(@Query("user_name") String userName);

    @GET("requestDietCheck.php")
    Call<Program> dietCheckSentOrNotSentRequest(@Query("user_name") String userName);

    /**
     * edti_personal, edit_body and edit_idealweight all call Edit_personal.php with a type_setting
     * value; each sends only its own group of fields.
     */
    @GET("Edit_personal.php")
    Call<User> edti_personal(@Query("user_name") String userName,
                             @Query("type_setting") String type_setting,
                             @Query("name")String name,
                             @Query("city") String city,
                             @Query("age") int age,
                             @Query("height") String height,
                             @Query("weight") String weight,
                             @Query("gender")int gender);

    @GET("Edit_personal.php")
    Call<User> edit_body(@Query("user_name") String userName,
                             @Query("type_setting") String type_setting,
                             @Query("waist") String waist,
                             @Query("arm_around") String armAround,
                             @Query("thigh_legs")String thighLegs);

    @GET("Edit_personal.php")
    Call<User> edit_idealweight(@Query("user_name") String userName,
                             @Query("type_setting") String type_setting,
                             @Query("ideal_weight") String idealWeight);

    /**
     * exerciseRequest and dietRequest send the message, the date string and a coach id as query
     * parameters, so long messages end up in the URL.
     */
    @GET("requestExercise.php")
    Call<Program> exerciseRequest(@Query("user_name") String userName,
                                  @Query("exercise_message") String message,
                                  @Query("date") String date,
                                  @Query("coach_exercise_id") int coach_id);

    @GET("requestDiet.php")
    Call<Program> dietRequest(@Query("user_name") String userName,
                              @Query("diet_message") String message,
                              @Query("diet_bmr") String bmr,
                              @Query("diet_exercise_type") String exercise_type,
                              @Query("date") String date,
                              @Query("coach_diet_id") int coach_id);

    /**
     * The four dietForm steps each send one answer, tagged with diet_form_type, to the same
     * script.
     */
    @GET("requestDietForm.php")
    Call<Program> dietFormStep1(@Query("user_name") String userName,
                                @Query("diet_form_type") String step_typ,
                                 @Query("diet_type") String diet_type);

    @GET("requestDietForm.php")
    Call<Program> dietFormStep2(@Query("user_name") String userName,
                                @Query("diet_form_type") String step_typ,
                                @Query("diet_how_to") String diet_how_to_like);

    @GET("requestDietForm.php")
    Call<Program> dietFormStep3(@Query("user_name") String userName,
                                @Query("diet_form_type") String step_typ,
                                @Query("diet_illness") String dietIllness);

    @GET("requestDietForm.php")
    Call<Program> dietFormStep4(@Query("user_name") String userName,
                                @Query("diet_form_type") String step_typ,
                                @Query("diet_Alergy") String dietAllergy);

    @GET("getExercise.php")
    Call<Program> getUserExercise(@Query("user_name") String userName);

    @GET("getDiet.php")
    Call<Program> getUserDiet(@Query("user_name") String userName);

    /**
     * The image is posted as a string form field rather than as a multipart file.
     */
    @FormUrlEncoded
    @POST("profilepic.php")
    Call<User> uploadProfile(@Field("username") String userName, @Field("profile_path") String image);

    @FormUrlEncoded
    @POST("bodypic.php")
    Call<User> upload_body_pic(@Field("username")String username, @Field("pic_front_path")String image);

    /**
     * Note the key is username here, while most other calls use user_name.
     */
    @GET("inbox.php")
    Call<Visit> visitGetCount(@Query("type") String type, @Query("username") String userName);

    @GET("update.php")
    Call<Option> updateChecker();

    @GET("getuserData.php")
    Call<MainModel> getMainData(@Query("user_name") String userId, @Query("gettype") String userType);

    /**
     * getNewsInfo and getARticle take a page number, while getYogaVideo below has none and so
     * always receives a single unpaged list.
     */
    @GET("getTutorialApi.php")
    Call<ArrayList<News>> getNewsInfo(@Query("item_type") String item_type, @Query("page") int page);

    @GET("getTutorialApi.php")
    Call<ArrayList<Article>> getARticle(@Query("item_type") String item_type, @Query("page") int page);

    @GET("getTutorialApi.php")
    Call<ArrayList<Yoga>> getYogaVideo(@Query("item_type") String item_type);

    @GET("pushe.php")
    Call<Gym> getPushe();

    /**
     * The path has no leading slash, so Retrofit appends ticket/ to the base URL's path rather
     * than replacing it.
     */
    @GET("ticket/sendTicket.php")
    Call<Ticket> send_message(@Query("user_name") String userName, @Query("subject") String title, @Query("message") String message, @Query("date") String date);

    @GET("ticket/getTicket.php")
    Call<ArrayList<Ticket>> get_message(@Query("user_name") String userName);

    @GET("deleteVerifyCode.php")
    Call<User> deleteVerifyCode(@Query("user_name") String userName);


    //region bazaar
    @GET("{PurchaseToken}?access_token=YOUR_ACCESS_TOKEN&total_gem=0&subscribe_gem=0")
    Call<ArrayList<Ticket>> vasSubscrible(@Path("PurchaseToken") String PurchaseToken);
    //endregion

    //region new subScribe
    @GET("packages.php")
    Single<Response<ArrayList<SubscribeItem>>> requestSubscribeList(@Query("mobile") String userName);

    /**
     * Unlike requestSubscribeList, this takes no mobile number and returns a plain Call.
     */
    @GET("getpackages.php")
    Call<ArrayList<SubscribeItem>> requestSubscribeList1();

    /**
     * Sends the mobile number and an integer day_count as form fields and parses a ResultResponse.
     */
    @FormUrlEncoded
    @POST("android.php")
    Call<ResultResponse> saveBazaarPurchase(@Field("mobile") String userName, @Field("day_count") int day_count);
    //endregion

    //region new weights
    @FormUrlEncoded
    @POST("bodypic.php")
    Call<UserSave> uploadBodyPic(@Field("username") String userName, @Field("pic_front_path") String pic_front_path, @Field("pictype") String pictype);
    /**
     * Each side of the body photo posts to bodypic.php under its own field name (front, back,
     * left, right) along with pictype, and parses UserSave.
     */
    @FormUrlEncoded
    @POST("bodypic.php")
    Call<UserSave> uploadBodyPicBack(@Field("username") String userName, @Field("pic_back_path") String pic_back_path, @Field("pictype") String pictype);
    @FormUrlEncoded
    @POST("bodypic.php")
    Call<UserSave> uploadBodyPicLeft(@Field("username") String userName, @Field("pic_left_path") String pic_left_path, @Field("pictype") String pictype);
    @FormUrlEncoded
    @POST("bodypic.php")
    Call<UserSave> uploadBodyPicRight(@Field("username") String userName, @Field("pic_right_path") String pic_right_path, @Field("pictype") String pictype);


    //region edit body pic
    @FormUrlEncoded
    @POST("bodypic.php")
    Call<User> edit_uploadBodyPic(@Field("username") String userName, @Field("pic_front_path") String pic_front_path, @Field("pictype") String pictype);
    /**
     * These edit variants send the same fields as the upload versions above but parse the reply as
     * User instead of UserSave.
     */
    @FormUrlEncoded
    @POST("bodypic.php")
    Call<User> edit_uploadBodyPicBack(@Field("username") String userName, @Field("pic_back_path") String pic_back_path, @Field("pictype") String pictype);
    @FormUrlEncoded
    @POST("bodypic.php")
    Call<User> edit_uploadBodyPicLeft(@Field("username") String userName, @Field("pic_left_path") String pic_left_path, @Field("pictype") String pictype);
    @FormUrlEncoded
    @POST("bodypic.php")
    Call<User> edit_uploadBodyPicRight(@Field("username") String userName, @Field("pic_right_path") String pic_right_path, @Field("pictype") String pictype);
    //endregion


    //endregion

    //region also subscribe
    @GET("paymentsbzr.php")
    Call<PaymentModel> saveTrackingCode(@Query("user_name") String edtxtmobilenum,@Query("tracking_code") String trackkId,@Query("pack_id") int packID);

    //endregion

}
