/*
 * Robolectric tests follow the home-workout flow through MainActivity: the course list, a course's
 * weeks and days, a day's exercises and timers, buying a course, the workout plan hub with its
 * request steps, and the video library. courses() signs in, builds the activity through a kept
 * controller so rotate() can recreate it, and opens the workout tile; course(), exercises() and
 * hub() then go one screen deeper and wait for their lists to fill. The tests change the server's
 * Store directly, such as done days, subscription expiry, requests and plans, and then reopen
 * screens to see the result. shown() settles and asserts the visible fragment in the main
 * container, so each step also checks the navigation.
 */
package ir.obleren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.adprogressbarlib.AdCircleProgress;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ir.obleren.AppTest;
import ir.obleren.R;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.app.fragment.ChatFragment;
import ir.obleren.app.fragment.ProfileFragment;
import ir.obleren.app.fragment.PurchaseWorkoutFragment;
import ir.obleren.app.fragment.workout.CourseShowFragment;
import ir.obleren.app.fragment.workout.DaysFragment;
import ir.obleren.app.fragment.workout.PracticeHelpFragment;
import ir.obleren.app.fragment.workout.PracticeRestDayFragment;
import ir.obleren.app.fragment.workout.PracticeRestTimeFragment;
import ir.obleren.app.fragment.workout.ShowPracticeFragment;
import ir.obleren.app.fragment.workout.VideoWorkoutFragment;
import ir.obleren.app.fragment.workout.WorkoutMainFragment;
import ir.obleren.app.fragment.workout.req.WorkoutExerciseRequestFragment;
import ir.obleren.app.fragment.workout.req.WorkoutPlanStep0Fragment;
import ir.obleren.app.fragment.workout.req.WorkoutPlanStep1Fragment;
import ir.obleren.app.fragment.workout.req.WorkoutPlanStep2Fragment;
import ir.obleren.app.fragment.workout.req.WorkoutPlanStep3Fragment;
import ir.obleren.server.Server;
import ir.obleren.server.Store;
import ir.obleren.storage.preference.SecurePreference;
import ir.obleren.storage.preference.UserReqestWorkoutSave;

/** J14-J17, J19-J21: courses, their days and exercises, buying a course, the plan hub and request, videos. */
public class WorkoutJobsTest extends AppTest {

    /**
     * One day in milliseconds, used to set expiry and plan end times relative to now.
     */
    private static final long DAY = 86_400_000L;
    /**
     * Toast shown when a day is finished, whether by the rest-day button or the last exercise.
     */
    private static final String DONE = "روز با موفقیت به اتمام رسید";
    /**
     * Toast shown when chat is tried after the plan has ended.
     */
    private static final String NO_CHAT = "دوره شما تمام شده است. لطفا ابتدا درخواست دوره جدید دهید!";

    /**
     * Kept so rotate() can recreate the activity; main is reassigned from it afterwards.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;

    @Test
    public void coursesShowTheirStateTheIntroAndTheLock() {
        // Marking day 11 done makes course 0 in progress: one of six days gives 100 / 6, truncated
        // to 16, with five days left.
        Server.store().daysDone.add(USER + ":11");
        WorkoutMainFragment courses = courses();
        RecyclerView list = list(courses, R.id.rv_workoutFragment);
        assertTrue(texts(row(list, 0)).contains("در حال انجام\n250 کالری مصرف شده\n5 روز مانده\n"));
        assertEquals(16, ((ProgressBar) row(list, 0).findViewById(R.id.progressWorkoutFinish)).getProgress());
        assertEquals(View.GONE, visibility(courses, R.id.fl_workoutMainFragment_message));
        // A second course cannot start before the first is finished; the toast shows and the
        // course list stays on top.
        row(list, 1).findViewById(R.id.buttonStartWorkout).performClick();
        assertEquals("لطفا ابتدا دوره قبلی را به اتمام برسانید", ShadowToast.getTextOfLatestToast());
        assertEquals(courses, shown(WorkoutMainFragment.class));

        tap(courses, R.id.buttonOpenIntroducingWorkout);
        PracticeHelpFragment intro = shown(PracticeHelpFragment.class);
        assertEquals("آشنایی با تمرین در خانه", text(intro, R.id.textTitlePracticeHelp));
        assertEquals("https://app-server.example/fitness/uploads/workout/intro.mp4", video(intro));

        // A bought workout pack without a subscription.
        Server.store().user(USER).workoutExpire = System.currentTimeMillis() + 30 * DAY;
        assertEquals(View.VISIBLE, visibility(courses(), R.id.fl_workoutMainFragment_message));
    }

    @Test
    public void anErrorStatusEndsTheLoadingWithTheRetry() {
        WorkoutMainFragment courses = courses();
        // Error statuses from here on make every load below end in its retry view instead of a
        // spinner.
        serverAnswersErrors();
        row(list(courses, R.id.rv_workoutFragment), 0).findViewById(R.id.buttonStartWorkout).performClick();
        assertEquals(View.VISIBLE, visibility(shown(CourseShowFragment.class), R.id.tryCourseShow));
        // Two back presses return to the home dashboard so the workout tile is reopened while
        // errors are still returned.
        back();
        back();
        row(main.findViewById(R.id.rv_mainactivity_dashboard), 1).findViewById(R.id.ll_itemActivity).performClick();
        WorkoutMainFragment failed = shown(WorkoutMainFragment.class);
        assertEquals(View.VISIBLE, visibility(failed, R.id.fl_workoutFragment_try_connection));
        tap(failed, R.id.btnworkout_mainFragment_plan);
        WorkoutExerciseRequestFragment hub = shown(WorkoutExerciseRequestFragment.class);
        assertEquals(View.VISIBLE, visibility(hub, R.id.fl_WERF_try_connection));
        tap(hub, R.id.ll_WERF_video);
        VideoWorkoutFragment library = shown(VideoWorkoutFragment.class);
        // The loading view must be hidden once the error arrives, not left beside the retry view.
        assertEquals(View.GONE, visibility(library, R.id.loading_videoWorkoutFragment));
        assertEquals(View.VISIBLE, visibility(library, R.id.fl_videoWorkout_try_connection));
    }

    @Test
    public void courseDaysOpenTheirExercisesTheRestOrThePurchase() {
        // With exercise 101 done, day 0 is half done: one of its two exercises, shown as 50%.
        Server.store().practicesDone.add(USER + ":101");
        CourseShowFragment course = course();
        assertEquals("هفته‌ی اول\nروز اول\nروز دوم\nروز سوم\n", texts(row(list(course, R.id.recyclerWeeksCourseShow), 0)));
        assertEquals("۵۰%", ((AdCircleProgress) day(course, 0).findViewById(R.id.progressPercentDayCourseShow)).getText());
        // Day 2 is locked without a purchase and opens the purchase screen.
        day(course, 2).performClick();
        shown(PurchaseWorkoutFragment.class);
        back();
        day(course, 1).performClick();
        // Day 1 is a rest day, and its screen carries day id 12.
        assertEquals(12, shown(PracticeRestDayFragment.class).getDay_id());
        back();
        day(course, 0).performClick();
        shown(DaysFragment.class);

        // A bought workout pack without a subscription opens the day that is not free.
        Server.store().user(USER).workoutExpire = System.currentTimeMillis() + 30 * DAY;
        // With the pack bought the same day opens its exercises instead of the purchase screen.
        day(course(), 2).performClick();
        RecyclerView exercises = exercises();
        assertTrue(texts(row(exercises, 0)).contains("شنای سوئدی از زانو"));
        RecyclerView.ViewHolder current = exercises.findViewHolderForAdapterPosition(0);
        ((BaseQuickAdapter) exercises.getAdapter()).onBindViewHolder(current, 1);
        assertEquals(Color.WHITE, ((CardView) current.itemView.findViewById(R.id.cardItemDay)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void workoutScreensOutliveARotation() {
        day(course(), 0).performClick();
        row(exercises(), 0).findViewById(R.id.imageHelpPractice).performClick();
        shown(PracticeHelpFragment.class);
        // The help screen must survive recreation and still show its exercise.
        rotate();
        assertEquals("جامپینگ جک", text(shown(PracticeHelpFragment.class), R.id.textTitlePracticeHelp));
        back();
        assertTrue(texts(row(exercises(), 0)).contains("۳۰ ثانیه"));
        back();
        CourseShowFragment course = shown(CourseShowFragment.class);
        // After going back the week list reloads, so it is waited for again before day 1 is
        // clicked.
        waitFor("the weeks", () -> size(list(course, R.id.recyclerWeeksCourseShow)) == 2);
        day(course, 1).performClick();
        rotate();
        assertEquals(12, shown(PracticeRestDayFragment.class).getDay_id());

        back();
        back();
        // Two backs leave the course and reach the course list, whose plan button opens the hub.
        tap(hub(), R.id.btn_WERF_request);
        WorkoutPlanStep0Fragment step0 = shown(WorkoutPlanStep0Fragment.class);
        tap(step0, R.id.cd_WPS0ـgym);
        tap(step0, R.id.btn_WPS0_next);
        shown(WorkoutPlanStep1Fragment.class);
        rotate();
        // The gym choice made before rotation must still show the gym details in step 1.
        assertEquals(View.VISIBLE, visibility(shown(WorkoutPlanStep1Fragment.class), R.id.ll_wps1Fragment_gymInfo));
    }

    @Test
    public void aDayIsDoneExerciseByExerciseAndARestDayByItsButton() {
        CourseShowFragment course = course();
        day(course, 1).performClick();
        tap(shown(PracticeRestDayFragment.class), R.id.btn_practiceRestDay);
        // The rest day ends by its button: a toast and day 12 recorded on the server.
        waitFor("the rest day's end", () -> DONE.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Server.store().daysDone.contains(USER + ":12"));
        shown(CourseShowFragment.class);

        day(course, 0).performClick();
        RecyclerView exercises = exercises();
        assertTrue(texts(row(exercises, 0)).contains("۳۰ ثانیه"));
        // The first exercise is timed (30 seconds) and the second counted in sets (3×12).
        assertTrue(texts(row(exercises, 1)).contains("۳X۱۲ حرکت"));
        row(exercises, 1).findViewById(R.id.imageHelpPractice).performClick();
        PracticeHelpFragment help = shown(PracticeHelpFragment.class);
        // An exercise without a video shows its header image and hides the video view.
        assertEquals(View.GONE, visibility(help, R.id.videoViewPracticeHelp));
        assertEquals(View.VISIBLE, visibility(help, R.id.imageHeaderHelpPractice));
        back();

        // Lays out the new list so the day screen is ready before its start button is tapped.
        row(exercises(), 0);
        tap(shown(DaysFragment.class), R.id.buttonStartPractices);
        ShowPracticeFragment timed = shown(ShowPracticeFragment.class);
        assertEquals("جامپینگ جک", text(timed, R.id.textTitleShowPractice));
        AdCircleProgress clock = timed.requireView().findViewById(R.id.progressTimeShowPractice);
        tap(timed, R.id.start_end_show_practice);
        // Ten seconds into the 30-second exercise the clock reads 0:20.
        advance(10_000);
        assertEquals("۰:۲۰", clock.getText());
        // 21 more seconds passes the 30-second mark, which records exercise 101 and moves to the
        // rest screen.
        advance(21_000);
        waitFor("the rest screen", () -> top() instanceof PracticeRestTimeFragment);
        assertTrue(Server.store().practicesDone.contains(USER + ":101"));

        tap(shown(PracticeRestTimeFragment.class), R.id.buttonSkipPracticeRestTime);
        ShowPracticeFragment sets = shown(ShowPracticeFragment.class);
        assertEquals("۳X۱۲", text(sets, R.id.textNumberSetShowPractice));
        tap(sets, R.id.start_end_show_practice);
        // The second toast comes from finishing the day; the first was the rest day's.
        waitFor("the day's end", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(DONE, ShadowToast.getTextOfLatestToast());
        assertTrue(Server.store().daysDone.contains(USER + ":11"));
        settle();
        // The day's end must take the practice screen off the top.
        assertFalse(top() instanceof ShowPracticeFragment);
    }

    @Test
    public void anAnswerIsAwaitedOnceAndIgnoredOnceItsScreenIsLeft() {
        // With exercise 101 and the rest day done, starting the day goes straight to its remaining
        // set exercise.
        Server.store().practicesDone.add(USER + ":101");
        CourseShowFragment course = course();
        day(course, 1).performClick();
        tap(shown(PracticeRestDayFragment.class), R.id.btn_practiceRestDay);
        back();

        day(course, 0).performClick();
        exercises();
        tap(shown(DaysFragment.class), R.id.buttonStartPractices);
        ShowPracticeFragment last = shown(ShowPracticeFragment.class);
        // While the server is unreachable two taps in a row are made, and after settling one toast
        // has been counted in all.
        serverUnreachable();
        tap(last, R.id.start_end_show_practice);
        tap(last, R.id.start_end_show_practice);
        settle();
        Server.start();
        assertEquals(1, ShadowToast.shownToastCount());
        // This tap's answer comes after the screen is left by the back press below, and must not
        // act on it.
        tap(last, R.id.start_end_show_practice);
        back();

        back();
        back();
        tap(shown(WorkoutMainFragment.class), R.id.btnworkout_mainFragment_plan);
        // The plan hub is left right after its transaction runs, before its load answers; the
        // video library below is left the same way.
        main.getSupportFragmentManager().executePendingTransactions();
        back();
        tap(hub(), R.id.ll_WERF_video);
        main.getSupportFragmentManager().executePendingTransactions();
        back();
        shown(WorkoutExerciseRequestFragment.class);
    }

    @Test
    public void buyingACourseOpensThePaymentPageAndPaysNothing() {
        CourseShowFragment course = course();
        // Errors first, so the purchase screen shows its retry view; the retry click after
        // Server.start() must load the two packs.
        serverAnswersErrors();
        day(course, 2).performClick();
        View retry = shown(PurchaseWorkoutFragment.class).requireView().findViewById(R.id.fl_purchaseWorkoutFragment_try_connection);
        waitFor("the retry view", () -> retry.getVisibility() == View.VISIBLE);
        Server.start();
        retry.performClick();
        RecyclerView packs = list(shown(PurchaseWorkoutFragment.class), R.id.rv_pWorkout);
        waitFor("the packages", () -> size(packs) == 2);
        assertTrue(texts(row(packs, 0)).contains("دوره‌های تمرین در خانه - یک ماه\nدسترسی به همه‌ی روزهای دوره‌ها\n"));
        View year = row(packs, 1);
        TextView old = year.findViewById(R.id.tv_purchaseWorkoutAdapter_price);
        assertEquals("۷۰۸,۰۰۰", old.getText().toString());
        // The year pack's old price is struck through and shown in Persian digits next to the new
        // one.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("390,000", ((TextView) year.findViewById(R.id.tv_purchaseWorkoutAdapter_newPrice)).getText().toString());

        year.findViewById(R.id.btn_purchaseWorkoutAdapter).performClick();
        // Buying opens the payment page in a browser with the phone number, pack id and coach id
        // in the query.
        assertEquals("https://coachapp.example/fitness/purchase_workout_video.php?mobile=" + USER + "&packId=2&coach_id=2",
                shadowOf(main).getNextStartedActivity().getDataString());
        settle();
        // Opening the page grants nothing: neither the server nor local preferences mark a pack as
        // bought.
        assertFalse(Server.store().user(USER).workoutPack() || SecurePreference.getInstance(app).getWorkoutPack());
    }

    @Test
    public void planHubShowsEachStatusAndAllowsChatOnlyAsTheCodeSays() {
        courses();
        WorkoutExerciseRequestFragment hub = hub();
        assertEquals(View.VISIBLE, visibility(hub, R.id.btn_WERF_request));
        assertEquals(View.GONE, visibility(hub, R.id.rl_WERF_topPanel));
        // With no request the hub offers a new one and names the coach from the store.
        assertTrue(text(hub, R.id.tv_WERF_review).contains(Server.store().coach(2).fullname));

        // A paid request without an answer makes the hub wait for the plan, and chat is allowed
        // then.
        Store.Request request = request();
        back();
        hub = hub();
        assertEquals(View.VISIBLE, visibility(hub, R.id.tv_WERF_waitForDiet));
        tap(hub, R.id.ll_WERF_chat);
        shown(ChatFragment.class);

        request.answered = true;
        Store.Program plan = new Store.Program();
        plan.user_name = USER;
        plan.coach_id = 2;
        plan.text = "شنبه: پا";
        plan.time_in_day = 30;
        // Ten and a half days ahead shows as 10 days left, so the half day is dropped.
        plan.until = System.currentTimeMillis() + 10 * DAY + DAY / 2;
        Server.store().plans.add(plan);
        back();
        // Two backs leave the chat and the hub, so hub() reopens it with the answered request and
        // the plan.
        back();
        WorkoutExerciseRequestFragment current = hub();
        waitFor("the plan", () -> "شنبه: پا".equals(text(current, R.id.tv_WERF_plan)));
        assertEquals("10 روز تا مراجعه بعدی و درخواست جدید", text(current, R.id.tv_WERF_counter));
        assertEquals(20, ((ProgressBar) current.requireView().findViewById(R.id.progressbar_WERF)).getProgress());
        tap(current, R.id.tv_WERF_review);
        shown(ProfileFragment.class);

        // An end time just in the past makes the hub show the ended text and refuse chat with
        // NO_CHAT.
        plan.until = System.currentTimeMillis() - 1;
        back();
        back();
        WorkoutExerciseRequestFragment ended = hub();
        waitFor("the ended plan", () -> text(ended, R.id.tv_WERF_counter).startsWith("دوره شما به اتمام رسیده است."));
        tap(ended, R.id.ll_WERF_chat);
        assertEquals(NO_CHAT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void planRequestStepsLeadToThePaymentPageWithTheirFields() throws IOException {
        // The saved arm size prefills step 1 along with weight and age from the profile.
        new UserReqestWorkoutSave(app).setArm(31);
        courses();
        tap(hub(), R.id.btn_WERF_request);
        WorkoutPlanStep0Fragment step0 = shown(WorkoutPlanStep0Fragment.class);
        // Next stays disabled until a plan type is chosen.
        assertFalse(step0.requireView().findViewById(R.id.btn_WPS0_next).isEnabled());
        tap(step0, R.id.cd_WPS0ـgym);
        tap(step0, R.id.btn_WPS0_next);

        WorkoutPlanStep1Fragment step1 = shown(WorkoutPlanStep1Fragment.class);
        assertEquals("82 29 31", text(step1, R.id.et_WPS1_weight) + " " + text(step1, R.id.et_WPS1_age) + " " + text(step1, R.id.et_WPS1_arm));
        assertEquals(View.VISIBLE, visibility(step1, R.id.ll_wps1Fragment_gymInfo));
        RadioButton level = step1.requireView().findViewById(R.id.rb_wps1_intermediate);
        level.setChecked(true);
        ((EditText) step1.requireView().findViewById(R.id.et_wps1_gymTime)).setText("18-20");
        ((EditText) step1.requireView().findViewById(R.id.et_WPS1_message)).setText("زانو درد دارم");
        ((EditText) step1.requireView().findViewById(R.id.et_WPS1_waist)).setText("");
        tap(step1, R.id.btn_WPS1_next);

        WorkoutPlanStep2Fragment step2 = shown(WorkoutPlanStep2Fragment.class);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(step2, R.id.ll_WPS2_select);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "body.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", Uri.fromFile(photo)));
        tap(step2, R.id.btn_WPS2_next);
        // Next uploads the body photo before the summary opens.
        waitFor("the body photo", () -> !Server.store().pictures.isEmpty());

        WorkoutPlanStep3Fragment step3 = summary();
        assertEquals("اطلاعات باشگاه: " + level.getText(), text(step3, R.id.tv_WPS3F_gymInfo));
        assertEquals("عکس بدن:ارسال شده", text(step3, R.id.tv_WPS3F_pic));
        assertEquals("قیمت: 180,000", text(step3, R.id.tv_WPS3_oldPrice));
        // discount() returns the status text for each code: unknown and expired codes leave the
        // price at 150000.
        assertEquals("این کد تخفیف وجود ندارد!", discount(step3, "NOPE"));
        assertEquals("مهلت استفاده از این کد تخفیف تمام شده است.", discount(step3, "OLD50"));
        assertEquals("مبلغ قابل پرداخت 150000 تومان می باشد", text(step3, R.id.tv_WPS3_lastPrice));

        // Going back and forward again reopens the summary, so the valid code is tried on a fresh
        // price.
        back();
        tap(shown(WorkoutPlanStep2Fragment.class), R.id.btn_WPS2_next);
        step3 = summary();
        // The accepted code takes 20% off: 150000 × 0.8 = 120000.
        assertEquals("کد تخفیف با موفقیت ثبت شد!", discount(step3, "FIT20"));
        assertEquals("مبلغ قابل پرداخت 120000 تومان می باشد", text(step3, R.id.tv_WPS3_lastPrice));
        tap(step3, R.id.btn_WPS3_next);
        Uri page = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("/fitness/purchase_workout_plan.php", page.getPath());
        String sent = "mobile=" + USER + "&packId=3&coach_id=2&height=178&weight=82&age=29&arm=31&waist=0&thighs=0"
                + "&message=زانو درد دارم&price=120000&planType=gym&gymInfo=" + level.getText() + "&gymTime=18-20&date=";
        // Only the prefix is checked, because the query ends with a date.
        assertTrue(page.getQuery(), page.getQuery().startsWith(sent));
        // The app itself creates no request; only the payment page would.
        assertTrue(Server.store().planRequests.isEmpty());
    }

    @Test
    public void videoLibraryShowsCategoriesTheirPagesAndAVideo() {
        request();
        // Eleven more videos in category 1 make the list need a second page.
        for (int i = 0; i < 11; i++) {
            Store.Video more = new Store.Video();
            more.category = 1;
            Server.store().videos.add(more);
        }
        courses();
        tap(hub(), R.id.ll_WERF_video);
        VideoWorkoutFragment library = shown(VideoWorkoutFragment.class);
        RecyclerView categories = list(library, R.id.recyclerViewCategory_videoFragment);
        waitFor("the categories", () -> size(categories) == 2);
        assertEquals("سینه و شانه\n", texts(row(categories, 0)));

        RecyclerView videos = list(library, R.id.recyclerView_videoFragment);
        waitFor("the first page", () -> size(videos) == 10);
        // A short list, so that the first page fills it and scrolling to its end asks for the next.
        layout(videos, 300);
        advance(100);
        assertEquals("شنای سوئدی\nسینه و شانه\nمشاهده\n", texts(videos.getChildAt(0)));
        videos.scrollToPosition(10);
        layout(videos, 300);
        // The second page brings the total to 13.
        waitFor("the second page", () -> size(videos) == 13);

        row(categories, 0).performClick();
        // Switching categories must replace the list; the settle and second check show no old page
        // is appended afterwards.
        row(categories, 1).performClick();
        RecyclerView other = list(library, R.id.recyclerView_videoFragment);
        waitFor("the other category", () -> size(other) == 1);
        settle();
        assertEquals(1, size(other));
        row(other, 0).findViewById(R.id.btn_adapterVideo_show).performClick();
        PracticeHelpFragment help = shown(PracticeHelpFragment.class);
        assertEquals("دوچرخه", text(help, R.id.textTitlePracticeHelp));
        assertEquals("https://app-server.example/fitness/uploads/video/3.mp4", video(help));
    }

    /** The home screen, filled from the server, then its workout tile. */
    private WorkoutMainFragment courses() {
        signIn();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        TextView name = main.findViewById(R.id.tv_mainactivity_username);
        // Polls until the name from the server appears, then opens the workout tile, row 1 of the
        // dashboard.
        waitFor("the home screen", () -> "علی رضایی".contentEquals(name.getText()));
        row(main.findViewById(R.id.rv_mainactivity_dashboard), 1).findViewById(R.id.ll_itemActivity).performClick();
        WorkoutMainFragment courses = shown(WorkoutMainFragment.class);
        // Waits for both courses to load so callers can address rows 0 and 1.
        waitFor("the courses", () -> size(list(courses, R.id.rv_workoutFragment)) == 2);
        return courses;
    }

    private CourseShowFragment course() {
        row(list(courses(), R.id.rv_workoutFragment), 0).findViewById(R.id.buttonStartWorkout).performClick();
        CourseShowFragment course = shown(CourseShowFragment.class);
        // Waits for both weeks, so day() can read week 0.
        waitFor("the weeks", () -> size(list(course, R.id.recyclerWeeksCourseShow)) == 2);
        return course;
    }

    private static View day(CourseShowFragment course, int position) {
        // Days sit in a list nested inside each week row, so the outer row is laid out first and
        // then the inner one.
        return row(row(list(course, R.id.recyclerWeeksCourseShow), 0).findViewById(R.id.recyclerDaysWeekCourseShow), position);
    }

    private RecyclerView exercises() {
        RecyclerView exercises = list(shown(DaysFragment.class), R.id.recyclerPracticeCourse);
        // Waits for the day's two exercises to load before rows are read.
        waitFor("the exercises", () -> size(exercises) == 2);
        return exercises;
    }

    /**
     * Needs the course list on top; waits until the status text is filled from the server.
     */
    private WorkoutExerciseRequestFragment hub() {
        tap(shown(WorkoutMainFragment.class), R.id.btnworkout_mainFragment_plan);
        WorkoutExerciseRequestFragment hub = shown(WorkoutExerciseRequestFragment.class);
        waitFor("the plan status", () -> text(hub, R.id.tv_WERF_review).length() > 0);
        return hub;
    }

    /** A workout plan request as the paid page leaves it. */
    private static Store.Request request() {
        Store.Request request = new Store.Request();
        request.user_name = USER;
        request.coach_id = 2;
        Server.store().planRequests.add(request);
        return request;
    }

    private WorkoutPlanStep3Fragment summary() {
        WorkoutPlanStep3Fragment step3 = shown(WorkoutPlanStep3Fragment.class);
        // Waits for the first price so the discount checks start from a loaded summary.
        waitFor("the price", () -> text(step3, R.id.tv_WPS3_lastPrice).contains("150,000"));
        return step3;
    }

    private static String discount(WorkoutPlanStep3Fragment step3, String code) {
        tap(step3, R.id.tv_WPS3_discount);
        ((EditText) step3.requireView().findViewById(R.id.et_WPS3_discount)).setText(code);
        TextView status = step3.requireView().findViewById(R.id.tv_WPS3_discount_status);
        // The status is cleared first, so waitFor only sees the answer to this code.
        status.setText("");
        tap(step3, R.id.tv_WPS3__discount_ok);
        waitFor("the discount answer", () -> status.length() > 0);
        return status.getText().toString();
    }

    /** Recreates the activity, as a rotation does. */
    private void rotate() {
        // recreate() destroys and rebuilds the activity, so main must be fetched again before any
        // lookup.
        home.recreate();
        main = home.get();
        settle();
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_mainActivity);
    }

    private <F extends Fragment> F shown(Class<F> type) {
        settle();
        Fragment top = top();
        // The fragment must also be visible, not just added; the message names the one actually on
        // top.
        assertTrue(type.getSimpleName() + " expected, shown: " + top, type.isInstance(top) && top.isVisible());
        return type.cast(top);
    }

    private void back() {
        main.onBackPressed();
        settle();
    }

    private static RecyclerView list(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    private static int size(RecyclerView list) {
        // Counts the adapter's data rather than laid-out children, so rows not yet bound are
        // counted too.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    private static View row(RecyclerView list, int position) {
        // A 1920-high exact layout makes the list bind rows so the holder at the position exists.
        layout(list, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView list, int height) {
        // Measured with exact specs so the list takes this height regardless of its parent.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    private static void tap(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    private static int visibility(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id).getVisibility();
    }

    private static String video(Fragment help) {
        // Returns the URI the video view was given, read through its Robolectric shadow.
        return shadowOf((VideoView) help.requireView().findViewById(R.id.videoViewPracticeHelp)).getVideoURIString();
    }
}
