/*
 * Drives the home screen under Robolectric against the in-process server store. Each test signs
 * in, seeds or changes Server.store() data, builds MainActivity through home() and checks the
 * resulting views, dialogs, toasts and started activities. Every home() call replaces the
 * controller field, so newIntent in the drawer test reaches the latest activity. Views are reached
 * by id through text() and menu(), or by visible label through click() and find(). pullToRefresh
 * stands in for a user's swipe, so a test can change server data and watch the dashboard fetch it
 * again.
 */
package ir.obleren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.managerhamrah.InboxFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import ir.obleren.R;
import ir.obleren.app.activities.BmiBmrFragment;
import ir.obleren.app.activities.EditActivity;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.app.activities.ReportBmiActivity;
import ir.obleren.app.activities.register.RegisterActivity;
import ir.obleren.app.fragment.ArticleFragment;
import ir.obleren.app.fragment.BeforeAfterFragment;
import ir.obleren.app.fragment.DietFragment;
import ir.obleren.app.fragment.ExpertFragment;
import ir.obleren.app.fragment.QuestionAndAnswerFragment;
import ir.obleren.app.fragment.SupportFragment;
import ir.obleren.app.fragment.WeightChartFragment;
import ir.obleren.app.fragment.helper.HelperIntro;
import ir.obleren.app.fragment.workout.WorkoutMainFragment;
import ir.obleren.app.fragment.workout.req.WorkoutExerciseRequestFragment;
import ir.obleren.app.utils.ImagePickerActivity;
import ir.obleren.AppTest;
import ir.obleren.server.Server;
import ir.obleren.server.Store;
import ir.obleren.storage.preference.SessionManager;

/** The home screen: first-run slides (J4), dashboard (J5), its ways out (notes/jobs.md §0.3), edit profile (J30), leaving (J31). */
public class HomeJobsTest extends AppTest {

    /**
     * Set by each home() call and kept so a test can feed new intents to the activity it built. It
     * only ever refers to the last activity built.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Runs MainActivity through its full setup lifecycle, then waits until the username line is
     * non-empty, which the tests take as the dashboard being filled. It settles pending work
     * before returning the activity.
     */
    private MainActivity home() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor("the dashboard", () -> text(main, R.id.tv_mainactivity_username).length() > 0);
        settle();
        return main;
    }

    @Test
    public void firstRunSlidesUntilDone() {
        signIn();
        SessionManager session = new SessionManager(app);
        // Clearing the intro flag makes the next MainActivity open the slides. RegisterActivity is
        // expected to lead to MainActivity, which then leads to HelperIntro.
        session.setSeenIntro(false);
        Activity main = next(launch(RegisterActivity.class), MainActivity.class);
        HelperIntro intro = next(main, HelperIntro.class);
        assertTrue(texts(intro.getWindow().getDecorView()).contains("پرسش از متخصصان"));
        // Closing the slides early finishes the intro but leaves the flag false, so the slides
        // return on the next launch as checked below.
        click(intro, "بستن آموزش");
        assertTrue(intro.isFinishing());
        assertFalse(session.isSeenIntro());

        intro = next(launch(MainActivity.class), HelperIntro.class);
        // Two forward clicks reach the last slide, whose finish label then marks the intro as
        // seen.
        click(intro, "بعدی");
        click(intro, "بعدی");
        settle();
        assertTrue(texts(intro.getWindow().getDecorView()).contains("پیگیری پیشرفت"));
        click(intro, "پایان");
        assertTrue(intro.isFinishing());
        assertTrue(session.isSeenIntro());
        // With the flag set, a fresh MainActivity starts no further activity, so the intro is not
        // shown again.
        assertNull(shadowOf(launch(MainActivity.class)).getNextStartedActivity());
    }

    @Test
    public void dashboardFillsFromServerAndRefreshes() throws Exception {
        signIn();
        Store.User me = Server.store().user(USER);
        // Expiry is set ten and a half days ahead: 10 × 86,400,000 ms plus 43,200,000 ms. The
        // charge line is expected to read 10 days, so the half day is dropped, not rounded up.
        me.packExpire = System.currentTimeMillis() + 10 * 86400000L + 43200000L;
        MainActivity main = home();
        RecyclerView articles = main.findViewById(R.id.rv_mainActivity_article);
        // Status lines, inbox badge and article list load apart from the username, so they need
        // their own wait. A colon in each status line shows that it was filled.
        waitFor("the status lines, inbox count and articles", () -> text(main, R.id.tv_dietStatus).contains(":")
                && text(main, R.id.tv_workoutStatus).contains(":") && text(main, R.id.tvNumberInboxToolbar).length() > 0
                && articles.getAdapter() != null);
        assertEquals("علی رضایی", text(main, R.id.tv_mainactivity_username));
        // The store holds plain strings such as 178, while the dashboard is expected to show the
        // same numbers in localized digits. The weight checks below do the same with 82 and 80.
        assertEquals("۱۷۸", text(main, R.id.tv_mainactivity_height));
        assertEquals("۸۲", text(main, R.id.tv_mainactivity_weight));
        assertEquals("۲۹", text(main, R.id.tv_mainactivity_age));
        assertEquals("10 روز از اشتراک شما باقی است", text(main, R.id.tv_mainactivity_charge));
        assertEquals("رژیم غذایی: شروع نشده", text(main, R.id.tv_dietStatus));
        assertEquals("دوره ورزشی: شروع نشده", text(main, R.id.tv_workoutStatus));
        // The seeded store is expected to hold three unread messages for this user, and the badge
        // stays visible while that count is non-zero.
        assertEquals("3", text(main, R.id.tvNumberInboxToolbar));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNumberInboxToolbar).getVisibility());
        assertEquals(3, articles.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_mainActivity_articleShow).getVisibility());

        // A diet request, a done practice and three read messages are added on the server and the
        // weight is changed, so a refresh must move all four displays.
        Store.Request request = new Store.Request();
        request.user_name = USER;
        request.coach_id = 1;
        Server.store().dietRequests.add(request);
        Server.store().practicesDone.add(USER + ":1");
        // Read markers use the key user:id. Ids 1 to 3 cover the three messages counted above,
        // leaving none unread, so the badge must become GONE.
        for (int id = 1; id <= 3; id++) Server.store().inboxRead.add(USER + ":" + id);
        me.weight = "80";
        pullToRefresh(main);
        waitFor("the weight, status lines and inbox badge fetched again", () -> text(main, R.id.tv_mainactivity_weight).equals("۸۰")
                && text(main, R.id.tv_dietStatus).equals("رژیم غذایی: در حال انتظار")
                && text(main, R.id.tv_workoutStatus).equals("دوره ورزشی: شروع شده")
                && main.findViewById(R.id.tvNumberInboxToolbar).getVisibility() == View.GONE);

        // With the server unreachable, a fresh home screen still shows 80, so the last fetched
        // weight has to be kept on the device.
        serverUnreachable();
        MainActivity offline = home();
        assertEquals("۸۰", text(offline, R.id.tv_mainactivity_weight));
    }

    @Test
    public void updatePromptAndForcedReLogin() {
        signIn();
        // A store version of 2 is expected to raise the update dialog and leave the charge line
        // empty; version 1 further down is treated as current.
        Server.store().version = "2";
        MainActivity main = home();
        assertEquals("", text(main, R.id.tv_mainactivity_charge));
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.findViewById(R.id.tv_update_ok).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // Confirming the dialog must start a view intent whose data is the app's store listing
        // URI.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=ir.obleren"), store.getData());

        Server.store().version = "1";
        // A user record without a height is expected to make the dashboard show the error alert.
        // Confirming it logs out, finishes home and opens RegisterActivity.
        Server.store().user(USER).height = null;
        main = home();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("خطا دریافت اطلاعات", ((TextView) alert.findViewById(R.id.tv_dialog_alert_title)).getText().toString());
        alert.findViewById(R.id.tv_dialog_alert_ok).performClick();
        assertFalse(new SessionManager(app).isLoggedIn());
        assertTrue(main.isFinishing());
        next(main, RegisterActivity.class);
    }

    @Test
    public void drawerFooterTilesAndLinksOpenTheirScreens() {
        signIn();
        MainActivity main = home();
        RecyclerView tiles = main.findViewById(R.id.rv_mainactivity_dashboard);
        // RecyclerView creates no view holders until it is measured and laid out, so the tiles get
        // a 720-pixel width and unbounded height before positions 0 and 1 are looked up.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tiles.layout(0, 0, 720, tiles.getMeasuredHeight());
        // Each row pairs a way in with the fragment it must show. An Integer is a drawer menu id,
        // a View is clicked, and a String is a deep-link URI delivered as a new intent.
        Object[][] ways = {
                {R.id.navigation_menu_mainactivity_weight, WeightChartFragment.class},
                {R.id.navigation_menu_mainactivity_support, SupportFragment.class},
                {R.id.navigation_menu_mainactivity_beforAfter, BeforeAfterFragment.class},
                {main.findViewById(R.id.ll_mainActivity_question), QuestionAndAnswerFragment.class},
                {main.findViewById(R.id.ll_mainActivity_coach), ExpertFragment.class},
                {tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_itemActivity), DietFragment.class},
                {tiles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_itemActivity), WorkoutMainFragment.class},
                {"return://?action=chatDiet", DietFragment.class},
                {"return://?action=chatWorkout", WorkoutMainFragment.class},
                {"return://?action=openEmail", InboxFragment.class},
                {"return://?action=questionAnswer", QuestionAndAnswerFragment.class},
                {"return://?action=article", ArticleFragment.class},
                {"return-pay-diet://?success=1", DietFragment.class},
                {"return-pay-workout-plan://?success=1", WorkoutExerciseRequestFragment.class},
                {"return-pay-workout-video://?success=1", WorkoutMainFragment.class},
                {"return-pay-befor-after://?success=1", BeforeAfterFragment.class},
        };
        // For every way in, the fragment must fill the container and hide coordinatorMain. One
        // back press must then empty the back stack and show the dashboard again.
        for (Object[] way : ways) {
            if (way[0] instanceof Integer) menu(main, (Integer) way[0]);
            else if (way[0] instanceof View) ((View) way[0]).performClick();
            else controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse((String) way[0])));
            settle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_mainActivity);
            // The message names the way and the shown fragment, so a failure points at the entry
            // that broke.
            assertTrue(way[0] + " opened " + shown, ((Class<?>) way[1]).isInstance(shown));
            assertEquals(View.GONE, main.findViewById(R.id.coordinatorMain).getVisibility());
            main.onBackPressed();
            settle();
            assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(View.VISIBLE, main.findViewById(R.id.coordinatorMain).getVisibility());
        }

        // A payment link pops what was open first; an unpaid one or an unknown action opens nothing.
        menu(main, R.id.navigation_menu_mainactivity_support);
        settle();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("return-pay-diet://?success=1")));
        settle();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        settle();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("return-pay-diet://?success=0")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("return://?action=shop")));
        settle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // The report item and the ll_mainActivity_bot view each start another screen instead of
        // filling the fragment container, so next() checks what was started.
        menu(main, R.id.navigation_menu_mainactivity_report);
        next(main, ReportBmiActivity.class);
        main.findViewById(R.id.ll_mainActivity_bot).performClick();
        next(main, BmiBmrFragment.class);
    }

    @Test
    public void editProfileShowsOnHome() throws Exception {
        signIn();
        MainActivity main = home();
        menu(main, R.id.navigation_menu_mainactivity_edit);
        EditActivity edit = next(main, EditActivity.class);
        // Tapping the profile image starts the picker. The test writes an 8×8 JPEG into the cache
        // and returns its file URI as that request's result, as the picker would.
        edit.findViewById(R.id.iv_editActivity_profile).performClick();
        File photo = new File(app.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(ImagePickerActivity.RESULT_PATH, Uri.fromFile(photo)));
        waitFor("the photo sent", () -> "عکس پروفایل شما ارسال شد".equals(ShadowToast.getTextOfLatestToast()));
        // The user's profile_path must be a key of the store's uploads map, which ties the saved
        // path to the uploaded file.
        assertTrue(Server.store().uploads.containsKey(Server.store().user(USER).profile_path));

        EditText weight = edit.findViewById(R.id.et_editActivity_weight);
        EditText city = edit.findViewById(R.id.et_editActivity_city);
        assertEquals("82", weight.getText().toString());
        weight.setText("79");
        // An empty city must block saving with the fill-all toast and leave the server weight at
        // 82.
        city.setText("");
        edit.findViewById(R.id.btn_editActivity_save).performClick();
        settle();
        assertEquals("لطفا همه اطلاعات را وارد کنید!", ShadowToast.getTextOfLatestToast());
        assertEquals("82", Server.store().user(USER).weight);

        // With every field filled, saving must finish EditActivity and store the new weight, city
        // and ideal weight on the server.
        city.setText("کرج");
        ((EditText) edit.findViewById(R.id.et_editActivity_idealWeight)).setText("74");
        edit.findViewById(R.id.btn_editActivity_save).performClick();
        waitFor("the edit to be saved", edit::isFinishing);
        Store.User me = Server.store().user(USER);
        assertEquals("79", me.weight);
        assertEquals("کرج", me.city);
        assertEquals("74", me.idealweight);
        assertEquals("اطلاعات شما با موفقیت ویرایش شد", ShadowToast.getTextOfLatestToast());

        // Home is refreshed explicitly before the edited weight of 79 is expected there.
        pullToRefresh(main);
        waitFor("the edited weight on home", () -> text(main, R.id.tv_mainactivity_weight).equals("۷۹"));
    }

    @Test
    public void leaveByExitOrDoubleBack() {
        signIn();
        MainActivity main = home();
        // The first back press only shows the press-again toast.
        main.onBackPressed();
        assertEquals("برای خروج دوباره روی بازگشت بزنید", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press 1600 ms later still does not finish, so the window is shorter than 1600
        // ms and that press counts as a first one again. A press 1000 ms after it finishes, so the
        // window is longer than 1000 ms.
        advance(1600);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        advance(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main = home();
        // The drawer's exit item finishes home at once, with no two-press guard.
        menu(main, R.id.navigation_menu_mainactivity_exit);
        assertTrue(main.isFinishing());
    }

    /**
     * Drags the home content down as a user pulls to refresh. The host's frames would then end the spinner's
     * animation, whose end starts the refresh; Robolectric draws no frames, so the test ends it.
     */
    private static void pullToRefresh(MainActivity main) throws Exception {
        ViewGroup swipe = main.findViewById(R.id.swipe_container_mainActivity);
        long t = SystemClock.uptimeMillis();
        // The drag runs from y 10 to y 1000 in 40-pixel steps spaced 40 ms apart in event time, so
        // the container sees a 990-pixel pull before the release.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 1000; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1040, MotionEvent.ACTION_UP, 100, 1000, 0));
        // View.onAnimationEnd is protected, so it is reached by reflection and called on each
        // child that still holds an animation.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) end.invoke(swipe.getChildAt(i));
        }
    }

    /**
     * Runs the drawer item's action straight through the menu, as a tap on it would, without
     * opening the drawer.
     */
    private static void menu(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigationview_mainactivity)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * has that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails with NullPointerException when no shown TextView carries the label.
     */
    private static void click(Activity activity, String label) {
        find(activity.getWindow().getDecorView(), label).performClick();
        settle();
    }

    /**
     * Searches the view tree depth first for a shown TextView whose text equals the label exactly,
     * and returns null if none matches. The first match in child order wins, and isShown skips
     * hidden views that carry the same label.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
