/*
 * Declares the Retrofit HTTP API that the app uses for its inbox, questions and answers, coach
 * search and reviews, chat, diet requests, workouts, payments and before/after photos. Retrofit
 * builds an implementation of the interface, and each method maps to one server script relative to
 * the base URL. Several methods share one script and differ only in the "type" value the caller
 * passes, so that string picks the server action. GET methods put every argument in the URL query
 * string, while @FormUrlEncoded POST methods send them as a form body. Each method only returns an
 * unexecuted Call, which the caller must execute or enqueue, and each Call can run once.
 */
package ir.obleren.net.client

import com.example.managerhamrah.ModelInbox

import ir.obleren.net.model.Answer
import ir.obleren.net.model.Article
import ir.obleren.net.model.Banner
import ir.obleren.net.model.Category
import ir.obleren.net.model.Chat
import ir.obleren.net.model.CommentsResponse
import ir.obleren.net.model.Diet
import ir.obleren.net.model.Discount
import ir.obleren.net.model.Expert
import ir.obleren.net.model.Practice
import ir.obleren.net.model.ProfileCoach
import ir.obleren.net.model.Program
import ir.obleren.net.model.PurchaseBazaarModel
import ir.obleren.net.model.PurchaseModel
import ir.obleren.net.model.Questions
import ir.obleren.net.model.Social
import ir.obleren.net.model.Visit
import ir.obleren.net.model.WeekCourseShow
import ir.obleren.net.model.Workout
import ir.obleren.net.model.WorkoutPlan

import java.util.ArrayList

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit generates the implementation from these annotations, and the paths carry no leading
 * slash, so they resolve against the base URL's path.
 */
interface Services {

    /**
     * The parameter named type is sent as "key", so the server receives a generic key/value pair
     * instead of a "type" action.
     */
    @GET("discount.php")
    fun discount(@Query("key") type: String, @Query("value") value: String): Call<Discount>

    /**
     * inbox.php also serves visitSet; the type string picks the action, and page asks for one
     * slice of the list.
     */
    @GET("inbox.php")
    fun getAllInboxMAil(
        @Query("type") type: String,
        @Query("username") username: String,
        @Query("page") page: Int
    ): Call<List<ModelInbox>>

    /**
     * postid is nullable, and Retrofit drops a null query value, so a null here sends the request
     * with no postid at all.
     */
    @GET("inbox.php")
    fun visitSet(
        @Query("type") type: String,
        @Query("username") username: String,
        @Query("postid") postid: Int?
    ): Call<Visit>

    /**
     * Kotlin callers may leave out endpoint, and the default "get_comment" is filled in before the
     * proxy is called, so the form body still carries it; Java callers must pass both arguments.
     */
    @FormUrlEncoded
    @POST("comments.php")
    fun getComments(
        @Field("page") page: Long, @Field("endpoint") endpoint: String = "get_comment"
    ): Call<CommentsResponse>

    /**
     * questionShow.php backs this method and the next two, and each parses the reply as a
     * different list type.
     */
    @GET("questionShow.php")
    fun getAllQuestion(@Query("type") type: String, @Query("page") page: Int): Call<List<Questions>>

    /**
     * A null username is left out of the query, so the server gets only type and page.
     */
    @GET("questionShow.php")
    fun getFavouriteQuestion(
        @Query("type") type: String,
        @Query("username") username: String?,
        @Query("page") page: Int
    ): Call<List<Questions>>

    /**
     * postid here has no underscore, while questionSend.php takes post_id, so the two spellings
     * are not interchangeable.
     */
    @GET("questionShow.php")
    fun getAllAnswers(
        @Query("type") type: String,
        @Query("postid") postId: Int,
        @Query("page") page: Int
    ): Call<List<Answer>>

    /**
     * Title and description travel URL-encoded in the query string of a GET, so long text makes
     * the URL long; private is sent as a plain integer.
     */
    @GET("questionSend.php")
    fun sendQuestions(
        @Query("type") type: String,
        @Query("user_name") username: String?,
        @Query("title") title: String,
        @Query("description") description: String,
        @Query("private") private: Int
    ): Call<Questions>


    /**
     * questionSend.php takes user_name and post_id, while questionShow.php takes username and
     * postid.
     */
    @GET("questionSend.php")
    fun sendReplayUser(
        @Query("type") type: String,
        @Query("user_name") username: String?,
        @Query("post_id") postId: Int,
        @Query("description") description: String
    ): Call<Questions>

    /**
     * Only type and post_id are sent, so the server can act on a post without knowing the user.
     */
    @GET("questionSend.php")
    fun questionViewUpdate(@Query("type") type: String, @Query("post_id") postId: Int): Call<Questions>

    /**
     * A null userName is omitted, which leaves only type in the request.
     */
    @GET("questionSend.php")
    fun questionCheckBeforeSend(
        @Query("type") type: String,
        @Query("user_name") userName: String?
    ): Call<Questions>

    /**
     * coachSearch.php serves this method and the next two, and the reply is a list here but a
     * single Expert in the others.
     */
    @GET("coachSearch.php")
    fun searchExpert(@Query("type") type: String, @Query("username") username: String): Call<List<Expert>>

    /**
     * The Kotlin parameter mobile goes out as "username", and a null diet or exercise id is
     * omitted, so a caller can send just one of the two coach ids.
     */
    @GET("coachSearch.php")
    fun expertSelect(
        @Query("type") type: String,
        @Query("username") mobile: String,
        @Query("coach_diet_id") dietId: Int?,
        @Query("coach_exersice_id") exerciseId: Int?
    ): Call<Expert>

    /**
     * The id here is not nullable, so coach_diet_id is always sent.
     */
    @GET("coachSearch.php")
    fun getDietDoctorInformation(@Query("type") type: String, @Query("coach_diet_id") docTorId: Int): Call<Expert>

    /**
     * The argument is sent as item_type, not type.
     */
    @GET("getTutorialApi.php")
    fun getArticles(@Query("item_type") type: String): Call<List<Article>>

    /**
     * coach_review.php serves four methods; only this one parses a list, and page picks the slice
     * of reviews.
     */
    @GET("coach_review.php")
    fun profileReview(
        @Query("type") type: String, @Query("coach_id") coachId: Int,
        @Query("page") page: Int
    ): Call<List<ProfileCoach>>


    /**
     * This sends the same coach_id and username that profileReviewSend sends, so the server can
     * answer about that pair before a review is posted.
     */
    @GET("coach_review.php")
    fun profileReviewCheckBeforeSend(
        @Query("type") type: String,
        @Query("coach_id") coachId: Int,
        @Query("username") username: String
    ): Call<ProfileCoach>

    /**
     * Name and review text travel in the GET query string, URL-encoded.
     */
    @GET("coach_review.php")
    fun profileReviewSend(
        @Query("type") type: String,
        @Query("coach_id") coachId: Int,
        @Query("username") username: String,
        @Query("name") name: String,
        @Query("review") review: String
    ): Call<ProfileCoach>

    /**
     * Only type and coach_id are sent, and the reply is read as one ProfileCoach.
     */
    @GET("coach_review.php")
    fun profileReviewCount(@Query("type") type: String, @Query("coach_id") coachId: Int): Call<ProfileCoach>



    /*****************************************
     *                Chat                   *
     * ***************************************/

    @GET("chat_show.php")
    fun chat_show(
        @Query("type") type: String, @Query("username") username: String,
        @Query("adminid") adminId: Int, @Query("page") page: Int
    ): Call<Visit>

    /**
     * chat_send.php serves four POST methods, and the type and message_type fields tell them apart
     * on the server.
     */
    @FormUrlEncoded
    @POST("chat_send.php")
    fun chatSend(
        @Field("username") username: String, @Field("message") message: String, @Field("adminid") adminId: Int,
        @Field("type") type: String, @Field("message_type") message_type: String
    ): Call<Chat>

    @FormUrlEncoded
    @POST("chat_send.php")
    fun chatSendImage(
        @Field("username") username: String,
        @Field("adminid") adminId: Int, @Field("type") type: String,
        @Field("message_type") message_type: String, @Field("image") image: String?
    ): Call<Chat>

    /**
     * This sends the same fields as chatSetVisitet, and the two requests differ only in the type
     * value the caller passes; t_name names the table.
     */
    @FormUrlEncoded
    @POST("chat_send.php")
    fun chatGetVisitCount(
        @Field("username") username: String,
        @Field("adminid") adminId: Int, @Field("type") type: String, @Field("t_name") tableName: String
    ): Call<Chat>

    /**
     * This uses the same script and parameters as chat_show but parses the reply as a list of Chat
     * instead of one Visit.
     */
    @GET("chat_show.php")
    fun chatMessage(
        @Query("username") username: String, @Query("type") type: String,
        @Query("adminid") adminId: Int, @Query("page") page: Int
    ): Call<List<Chat>>

    /**
     * The fields match chatGetVisitCount, so the type string alone picks the server action.
     */
    @FormUrlEncoded
    @POST("chat_send.php")
    fun chatSetVisitet(
        @Field("username") username: String,
        @Field("adminid") adminId: Int, @Field("type") type: String, @Field("t_name") tableName: String
    ): Call<Chat>


    /*****************************************
     *            Diet Request               *
     * ***************************************/

    @GET("diet/dietCheck.php")
    fun dietCheck(@Query("user_name") mobile: String, @Query("coach_id") coach_id: Int): Call<Diet>

    /**
     * The reply is parsed as a Program, not a Diet.
     */
    @GET("diet/getDiet.php")
    fun getUserDiet(@Query("user_name") mobile: String): Call<Program>

    /**
     * The argument is sent as "mobile", while the other diet calls name it user_name.
     */
    @GET("diet/dietPackages.php")
    fun requestPackages(@Query("mobile") mobile: String): Call<List<PurchaseModel>>

    /**
     * Every argument is nullable, and each null one is dropped from the query string, so the
     * server sees only the fields the caller filled in.
     */
    @GET("diet/dietSingleRequest.php")
    fun singleRequestSend(
        @Query("user_name") mobile: String?,
        @Query("coach_diet_id") coach_diet_id: Int?,
        @Query("message") message: String?,
        @Query("how_to") how_to: String?,
        @Query("weight") weight: String?,
        @Query("bmr") bmr: String?,
        @Query("exercise_type") exercise_type: String?,
        @Query("illness") illness: String?,
        @Query("allergy") allergy: String?,
        @Query("diet_type") diet_type: String?,
        @Query("medicine") medicine: String?,
        @Query("firstDiet") firstDiet: String?,
        @Query("date") date: String?
    ): Call<Diet>

    /*****************************************
     *             Workout                   *
     * ***************************************/

    @GET("workout/workoutPackage.php")
    fun workoutPackages(@Query("mobile") mobile: String): Call<ArrayList<PurchaseModel>>

    /**
     * This uses a different script from workoutPackages and parses one PurchaseModel instead of a
     * list.
     */
    @GET("workout/planPackage.php")
    fun workoutGetPlanPurchase(@Query("mobile") mobile: String): Call<PurchaseModel>

    /**
     * The Kotlin name is mobile, but it is sent as user_name.
     */
    @GET("workout/getPlan.php")
    fun getUserPlan(@Query("user_name") mobile: String): Call<WorkoutPlan>

    /**
     * This sends the same user_name and coach_id keys that dietCheck sends, but to the workout
     * script.
     */
    @GET("workout/checkWorkoutPlan.php")
    fun workoutPlanCkeck(@Query("user_name") mobile: String, @Query("coach_id") coach_id: Int): Call<WorkoutPlan>

    /**
     * The path is relative, so it resolves under the workout/ folder of the base URL.
     */
    @GET("workout/mainBenner.php")
    fun getBanner(@Query("type") type: String): Call<Banner>

    /**
     * This overload and the next hit the same script; this one sends no user_name at all.
     */
    @GET("workout/workout_package.php")
    fun getWorkoutPackages(): Call<List<Workout>>

    /**
     * Adding user_name lets the server answer for one user from the same script.
     */
    @GET("workout/workout_package.php")
    fun getWorkoutPackages(@Query("user_name") username: String): Call<List<Workout>>

    /**
     * workout_id picks the workout, and the reply is a list of weeks.
     */
    @GET("workout/workout_data.php")
    fun getWorkoutData(@Query("user_name") username: String, @Query("workout_id") workout_id: Int): Call<List<WeekCourseShow>>

    /**
     * This shares workout_practice.php with readPractice, and passing day_id instead of readID
     * asks for the practice list.
     */
    @GET("workout/workout_practice.php")
    fun getWorkoutPractice(@Query("user_name") username: String, @Query("day_id") day_id: Int): Call<List<Practice>>

    /**
     * The body must be a bare integer for the converter to fill Call<Int>; note the key casing
     * readID and dayID.
     */
    @GET("workout/workout_practice.php")
    fun readPractice(@Query("user_name") username: String, @Query("readID") readID: Int, @Query("dayID") dayId: Int): Call<Int>

    /**
     * This also expects a bare integer reply and uses the capitalised key dayID.
     */
    @GET("workout/workout_read_day.php")
    fun readDay(@Query("user_name") username: String, @Query("dayID") dayId: Int): Call<Int>

    /**
     * workout_video.php returns categories here, and the type value chooses what to return.
     */
    @GET("workout/workout_video.php")
    fun videoCategory(@Query("type") type: String): Call<MutableList<Category>>

    /**
     * show_type is sent as an integer next to type and page on the same script as videoCategory.
     */
    @GET("workout/workout_video.php")
    fun videoGetList(
        @Query("type") type: String,
        @Query("page") page: Int,
        @Query("show_type") show_type: Int
    ): Call<MutableList<Practice>>

    /**
     * This sends a purchase tracking code with the package and coach ids as a form body to the
     * Bazaar payment script.
     */
    @FormUrlEncoded
    @POST("workout/bazaarToPayments.php")
    fun paymentsBazaar(
        @Field("user_name") username: String,
        @Field("tracking_code") tracking_code: String,
        @Field("pack_id") pack_id: Int,
        @Field("coach_id") coach_id: Int,
        @Field("type") type: String
    ): Call<PurchaseBazaarModel>

    /**
     * This uses the same script as paymentsBazaar but sends day_count in place of the tracking
     * code and the package and coach ids.
     */
    @FormUrlEncoded
    @POST("workout/bazaarToPayments.php")
    fun bazaarChargeAcount(
        @Field("user_name") username: String,
        @Field("day_count") day_count: Int,
        @Field("type") type: String
    ): Call<PurchaseBazaarModel>

    /*****************************************
     *             Social                    *
     * ***************************************/

    @FormUrlEncoded
    @POST("socialPic.php")
    fun beforeAfterSend(
        @Field("username") username: String,
        @Field("coach_id") coach_id: Int,
        @Field("type") type: String,
        @Field("before_pic") before_pic: String?,
        @Field("after_pic") after_pic: String?,
        @Field("change_type") change_type: String,
        @Field("weight_change") weight_change: Int
    ): Call<Social>

}
