/*
 * Robolectric tests drive the tool screens of the main activity the way a user would: BMI and BMR
 * entry, BMI history, the weight chart, before/after photo upload, support links and the step
 * counter service. Most tests start from home(), which signs in, launches MainActivity and waits
 * for the dashboard, and keep that activity in the main field for the helpers that follow.
 * Navigation goes through drawer() and open(), which click a menu item and then assert which
 * fragment sits in the main container. Server-backed checks read Server.store() after waitFor
 * polls a condition, because answers arrive off the main thread.
 */
package ir.obleren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.securepreferences.SecurePreferences;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import ir.huri.jcal.JalaliCalendar;
import ir.obleren.AppTest;
import ir.obleren.R;
import ir.obleren.app.activities.BmiBmrFragment;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.app.activities.ReportBmiActivity;
import ir.obleren.app.activities.StepCounterActivity;
import ir.obleren.app.adapters.ViewPagerAdapter;
import ir.obleren.app.fragment.BeforeAfterFragment;
import ir.obleren.app.fragment.SupportFragment;
import ir.obleren.app.fragment.WeightChartFragment;
import ir.obleren.core.pedometer.database.HealthDatabase;
import ir.obleren.core.pedometer.database.StepTableHelper;
import ir.obleren.core.pedometer.services.HealthService;
import ir.obleren.net.model.BMIdatabaseModel;
import ir.obleren.server.Server;
import ir.obleren.storage.preference.BmrSharedPref;
import ir.obleren.storage.preference.UserInformation;
import ir.obleren.storage.sqlite.database.BmiDatabaseOpenHelper;

/** The tools: BMI and BMR (J24), BMI history (J25), weight chart (J26), before/after photos (J27), support (J28), steps (J32). */
public class ToolsJobsTest extends AppTest {

    /**
     * Set by home(); drawer(), open(), pick() and the back presses all act on this activity, so
     * home() must run first in each test.
     */
    private MainActivity main;

    @Test
    public void bmiAndBmrFromTheFooter() {
        home();
        // The footer link opens the BMI/BMR screen; next() returns the activity or fragment it
        // leads to.
        main.findViewById(R.id.ll_mainActivity_bot).performClick();
        BmiBmrFragment lab = next(main, BmiBmrFragment.class);
        TabLayout tabs = lab.findViewById(R.id.tablayout_labratorActivity);
        assertEquals("محاسبه شاخص توده بدنی", tabs.getTabAt(0).getText().toString());
        assertEquals("محاسبه کالری", tabs.getTabAt(1).getText().toString());

        View bmi = page(lab, 0);
        bmi.findViewById(R.id.iv_bmiactivity_famle).performClick();
        // fill() checks the three refusals in order before entering age 30, height 170 and weight
        // 70, so the female icon must be tapped first for the later values to hold.
        fill(bmi, R.id.btn_bmiFragment_save, R.id.result_bmi_number,
                new int[]{R.id.et_bmiactivity_age, R.id.et_bmiactivity_userheight, R.id.et_bmiactivity_userweight}, "30", "170", "70");
        // The gauge reads 70 / 1.70² = 70 / 2.89 ≈ 24.22, so a tolerance of 0.01 covers float
        // rounding.
        assertEquals(24.22f, (float) ReflectionHelpers.getField(bmi.findViewById(R.id.speedView), "speed"), 0.01f);
        assertEquals("شاخص توده بدنی شما خوب است!!", text(bmi, R.id.result_bmi_number));
        assertEquals("وزن ایده آل برای شما حدود 62 می باشد ", text(bmi, R.id.tv_bmiactivity_idealWeight));
        List<BMIdatabaseModel> rows = new BmiDatabaseOpenHelper(app).getDatas();
        assertEquals(1, rows.size());
        // The saved row keeps the BMI with one decimal (24.2) while the gauge keeps two, so both
        // roundings are checked.
        assertEquals("70 170 24.2 62 30", rows.get(0).getWeight() + " " + rows.get(0).getHeight() + " " + rows.get(0).getBmi()
                + " " + rows.get(0).getIdealweight() + " " + rows.get(0).getAge());
        ((EditText) bmi.findViewById(R.id.et_bmiactivity_userheight)).setText("200");
        bmi.findViewById(R.id.btn_bmiFragment_save).performClick();
        // Raising the height from 170 to 200 raises the ideal weight from 62 to 92, and this
        // second save must recompute rather than reuse the first result.
        assertEquals("وزن ایده آل برای شما حدود 92 می باشد ", text(bmi, R.id.tv_bmiactivity_idealWeight));

        tabs.getTabAt(1).select();
        // The tab switch moves the pager, and the pending change must run before page() reads the
        // second page's view.
        settle();
        View bmr = page(lab, 1);
        TextView level = bmr.findViewById(R.id.rb_bmrFragment_3);
        level.performClick();
        fill(bmr, R.id.btn_bmrFragment_save, R.id.tv_bmrFragment_resultBmr,
                new int[]{R.id.et_bmrFragment_age, R.id.et_bmrFragment_height, R.id.et_bmrFragment_weight}, "30", "175", "70");
        // Mifflin-St Jeor for a man: 10 × 70 + 6.25 × 175 - 5 × 30 + 5 = 1648.75, at the third activity level × 1.55.
        assertEquals("2555.56", text(bmr, R.id.tv_bmrFragment_resultBmr));
        assertEquals(level.getText().toString(), text(bmr, R.id.exercise_bmrFragment_type));
        // The result and the chosen activity level are also stored in preferences, not just shown.
        assertEquals("2555.56", BmrSharedPref.Companion.getBmr());
        assertEquals(level.getText().toString(), BmrSharedPref.Companion.getExerciseType());
    }

    @Test
    public void bmiHistoryFromTheDrawer() {
        home();
        drawer(R.id.navigation_menu_mainactivity_report);
        ReportBmiActivity report = next(main, ReportBmiActivity.class);
        // With an empty table the report screen shows its empty-state view and an adapter with no
        // rows.
        assertEquals(View.VISIBLE, report.findViewById(R.id.tv_reportActivity_noDatabaseView).getVisibility());
        assertEquals(0, ((RecyclerView) report.findViewById(R.id.rv_reportactivity)).getAdapter().getItemCount());

        main.findViewById(R.id.ll_mainActivity_bot).performClick();
        View bmi = page(next(main, BmiBmrFragment.class), 0);
        ((EditText) bmi.findViewById(R.id.et_bmiactivity_age)).setText("30");
        ((EditText) bmi.findViewById(R.id.et_bmiactivity_userheight)).setText("150");
        // 54 / 1.5² = 24.0 and 63 / 1.5² = 28.0, giving two rows in save order.
        for (String weight : new String[]{"54", "63"}) {
            ((EditText) bmi.findViewById(R.id.et_bmiactivity_userweight)).setText(weight);
            bmi.findViewById(R.id.btn_bmiFragment_save).performClick();
        }

        // The report is reopened so it reads the table again after the two saves.
        drawer(R.id.navigation_menu_mainactivity_report);
        report = next(main, ReportBmiActivity.class);
        // The summary shows the latest save, 28.0, in Persian digits.
        assertEquals("۲۸.۰", text(report, R.id.tv_reportActivity_last_bmi));
        assertEquals("۴۸", text(report, R.id.tv_reportActivity_last_idealweight));
        assertEquals(View.GONE, report.findViewById(R.id.tv_reportActivity_noDatabaseView).getVisibility());
        RecyclerView list = report.findViewById(R.id.rv_reportactivity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("۲۴.۰", text(row(list, 0), R.id.tv_reportActivity_bmi));
        assertEquals("۲۸.۰", text(row(list, 1), R.id.tv_reportActivity_bmi));

        // Removing the first row (24.0) shifts 28.0 to position 0 both in the list and in the
        // table.
        row(list, 0).findViewById(R.id.iv_reportActivity_remove).performClick();
        assertEquals("۲۸.۰", text(row(list, 0), R.id.tv_reportActivity_bmi));
        assertEquals(1, new BmiDatabaseOpenHelper(app).getDataCount());
        assertEquals("28.0", new BmiDatabaseOpenHelper(app).getDatas().get(0).getBmi());
    }

    @Test
    public void weightChartOnePerDayLastSeven() {
        home();
        WeightChartFragment chart = open(R.id.navigation_menu_mainactivity_weight, WeightChartFragment.class);
        // With no stored weights the screen shows its no-data text and the chart has no data
        // object at all.
        assertEquals("هنوز داده ای ثبت نشده است", text(chart, R.id.textDescriptionWeight));
        assertNull(((LineChart) chart.requireView().findViewById(R.id.chartWeight)).getData());
        weigh(chart, 80);
        // After one weighing of 80 the description names an initial weight of 82 and a loss of 4
        // kg, since 80 - 76 = 4 with 76 as the fit weight shown later.
        assertTrue(text(chart, R.id.textDescriptionWeight).startsWith("وزن اولیه شما ۸۲ کیلوگرم بوده است و با توجه به وزن فعلی شما باید ۴ کیلوگرم"));
        // The chart is left before the seeded history is written, so reopening it reads the new
        // preferences.
        main.onBackPressed();

        // Seven earlier days, 86 down to 80 kg, as the screen keeps them.
        List<String> weights = new ArrayList<>(), dates = new ArrayList<>();
        // ago runs 7..1, so weights go 86 down to 80 and dates are the matching Jalali days with
        // Persian digits.
        for (int ago = 7; ago >= 1; ago--) {
            GregorianCalendar day = new GregorianCalendar();
            day.add(Calendar.DAY_OF_MONTH, -ago);
            JalaliCalendar jalali = new JalaliCalendar(day);
            weights.add(String.valueOf(79 + ago));
            dates.add(MainActivity.replaceArabicNumbers(jalali.getDay() + " " + jalali.getMonthString()));
        }
        // commit() writes synchronously, so the next open() already sees both comma-joined lists.
        new SecurePreferences(app, "PREFERENCES_PASSWORD_PLACEHOLDER", "user_weight_chart").edit()
                .putString("weightChart", String.join(",", weights)).putString("dateChart", String.join(",", dates)).commit();

        chart = open(R.id.navigation_menu_mainactivity_weight, WeightChartFragment.class);
        // Seven days plot at x 0..6, oldest 86 first and newest 80 last; today's earlier 80 is
        // replaced by the seeded list.
        assertEquals("0 86, 6 80", plotted(chart));
        assertEquals("۸۰ ۸۲ ۷۶", text(chart, R.id.textCurrentWeight) + " " + text(chart, R.id.textInitialWeight) + " " + text(chart, R.id.textFitWeight));
        assertEquals("وزن اولیه شما ۸۲ کیلوگرم بوده است و با توجه به وزن فعلی شما باید ۴ کیلوگرم دیگر از وزن خود را کاهش دهید تا به وزن ایده آل برسید",
                text(chart, R.id.textDescriptionWeight));

        // Adding today's 79 makes eight days; only the last seven stay, so x runs 1..7 and the
        // first point is 85.
        weigh(chart, 79);
        assertEquals("1 85, 7 79", plotted(chart));
        // A second weighing on the same day replaces today's point instead of adding one, so x
        // stays at 7 and y becomes 75.
        weigh(chart, 75);
        assertEquals("1 85, 7 75", plotted(chart));
        assertEquals("۷۵", text(chart, R.id.textCurrentWeight));
        // At 75 the gap to the fit weight 76 flips sign, so the text asks for a gain of 1 kg
        // instead of a loss.
        assertEquals("وزن اولیه شما ۸۲ کیلوگرم بوده است و با توجه به وزن فعلی شما باید ۱ کیلوگرم دیگر از وزن خود را افزایش دهید تا به وزن ایده آل برسید",
                text(chart, R.id.textDescriptionWeight));

        main.onBackPressed();
        // Reopening shows the replaced value was persisted, not just held in the view.
        chart = open(R.id.navigation_menu_mainactivity_weight, WeightChartFragment.class);
        assertEquals("1 85, 7 75", plotted(chart));
        assertEquals("۷۵", text(chart, R.id.textCurrentWeight));
    }

    @Test
    public void beforeAfterPhotosToSocialPic() throws Exception {
        home();
        BeforeAfterFragment photos = open(R.id.navigation_menu_mainactivity_beforAfter, BeforeAfterFragment.class);
        View screen = photos.requireView();
        // Sending with no photos picked uploads nothing.
        screen.findViewById(R.id.btn_beforeAfter_send).performClick();
        settle();
        assertTrue(Server.store().pictures.isEmpty());

        // Both permissions are needed before pick() can reach the gallery option of the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(screen, R.id.ll_beforAfterFragment_after);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_beforAfterFragment_check2).getVisibility());
        // An unknown phone number and an empty weight change make the send fail, and the screen
        // must stay up with the error toast.
        new UserInformation(app).setUsername("09129999999");
        ((EditText) screen.findViewById(R.id.et_beforeAfterFragment_weightC)).setText("");
        screen.findViewById(R.id.btn_beforeAfter_send).performClick();
        waitFor("the refusal", () -> "مشکلی پیش آمده است مجددا تلاش کنید.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(photos.isVisible());

        ShadowToast.reset();
        // serverAnswersErrors() makes the server return error statuses; the send button must
        // become clickable again once the error arrives.
        serverAnswersErrors();
        screen.findViewById(R.id.btn_beforeAfter_send).performClick();
        waitFor("the button back after an error status", () -> screen.findViewById(R.id.btn_beforeAfter_send).isClickable()
                && "مشکلی پیش آمده است مجددا تلاش کنید.".equals(ShadowToast.getTextOfLatestToast()));
        // Restores normal answers for the successful send that follows.
        Server.start();

        new UserInformation(app).setUsername(USER);
        pick(screen, R.id.ll_beforAfterFragment_before);
        // The gain choice and a change of 6 show up in the stored fields as change_type and
        // weight_change.
        screen.findViewById(R.id.rb_beforAfterFragment_gain).performClick();
        ((EditText) screen.findViewById(R.id.et_beforeAfterFragment_weightC)).setText("6");
        screen.findViewById(R.id.btn_beforeAfter_send).performClick();
        waitFor("the photos on the server", () -> !Server.store().pictures.isEmpty());
        Map<String, String> sent = Server.store().pictures.get(0).fields;
        assertEquals(USER, Server.store().pictures.get(0).user_name);
        assertEquals("1 افزایش وزن 6", sent.get("coach_id") + " " + sent.get("change_type") + " " + sent.get("weight_change"));
        // Both photos are uploaded first and the form fields carry their server paths under
        // uploads/.
        assertTrue(sent.get("before_pic").startsWith("uploads/") && sent.get("after_pic").startsWith("uploads/"));
        // Success pops the fragment, leaving the back stack empty, and shows the success toast.
        waitFor("the way back", () -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals("عکس های شما با موفقیت ارسال شد", ShadowToast.getTextOfLatestToast());

        // Left before the answer comes.
        BeforeAfterFragment left = open(R.id.navigation_menu_mainactivity_beforAfter, BeforeAfterFragment.class);
        pick(left.requireView(), R.id.ll_beforAfterFragment_after);
        left.requireView().findViewById(R.id.btn_beforeAfter_send).performClick();
        // Leaving right after the send must not cancel the upload: the second record still reaches
        // the server.
        main.onBackPressed();
        settle();
        assertEquals(2, Server.store().pictures.size());
    }

    @Test
    public void supportCardsOpenTheirApps() {
        home();
        View support = open(R.id.navigation_menu_mainactivity_support, SupportFragment.class).requireView();
        support.findViewById(R.id.cv_supportFragment_whatsapp).performClick();
        // Without the messaging app installed, its card shows a toast and starts nothing.
        assertEquals("واتس آپ روی گوشی شما نصب نیست!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing the package lets the same card open its link on the next pass.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        Object[][] cards = {
                {R.id.cv_supportFragment_tellegram, "tg://resolve?domain=example_support"},
                {R.id.cv_supportFragment_whatsapp, "https://api.whatsapp.com/send?phone=+989000000000"},
                {R.id.cv_supportFragment_tell, "tel:09000000000"},
                {R.id.ll_supportFragment_join_channel, "https://t.me/joinchat/EXAMPLE_INVITE_CODE"},
        };
        // Each card must start an ACTION_VIEW intent whose data is exactly its URI, taken in turn
        // from getNextStartedActivity.
        for (Object[] card : cards) {
            support.findViewById((Integer) card[0]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse((String) card[1]), opened.getData());
        }
    }

    @Test
    public void stepCounterServiceCountsSteps() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registers an accelerometer so the service finds a sensor to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        StepCounterActivity screen = launch(StepCounterActivity.class);
        settle();
        ToggleButton toggle = screen.findViewById(R.id.btnStepSwitcher);
        assertEquals("0", text(screen, R.id.tvStepCounter));
        assertFalse(toggle.isChecked());

        toggle.performClick();
        // The toggle starts the service by intent; Robolectric does not run it, so the test builds
        // it from that same intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("step_service_start", start.getAction());
        ServiceController<HealthService> service = Robolectric.buildService(HealthService.class, start).create().startCommand(0, 1);
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("health_notify", foreground.getChannelId());
        // The foreground notification shows steps against a goal, starting at 0 of 6000.
        assertEquals("0 / 6000", foreground.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Five simulated steps reach the service's listener; the screen, the database row for
        // today and the notification must all show 5.
        walk(sensors, accelerometer, 5);
        settle();
        assertEquals("5", text(screen, R.id.tvStepCounter));
        assertEquals(5, StepTableHelper.getStepCount(new Date(), HealthDatabase.getInstance(app).getReadableDatabase()));
        Notification now = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(HealthService.NOTIFICATION_ID);
        assertEquals("5 / 6000", now.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification opens the screen again: today's count from the database, the toggle on.
        Intent fromNotification = shadowOf(foreground.contentIntent).getSavedIntents()[0];
        screen = Robolectric.buildActivity(StepCounterActivity.class, fromNotification).setup().get();
        settle();
        toggle = screen.findViewById(R.id.btnStepSwitcher);
        assertEquals("5", text(screen, R.id.tvStepCounter));
        assertTrue(toggle.isChecked());

        // A view made anew (the fragment detached and attached again) counts a step once.
        Fragment counter = screen.getSupportFragmentManager().findFragmentById(R.id.frame_container_stepCounterActivity);
        // Detaching and attaching recreates the fragment's view; one broadcast must then add
        // exactly one step, from 5 to 6.
        screen.getSupportFragmentManager().beginTransaction().detach(counter).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(counter).commitNow();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(HealthService.HEALTH_ACTION_STEPS));
        settle();
        assertEquals("6", text(screen, R.id.tvStepCounter));

        // The toggle is looked up again because the view was recreated by the detach and attach.
        toggle = screen.findViewById(R.id.btnStepSwitcher);
        toggle.performClick();
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(HealthService.class.getName(), stop.getComponent().getClassName());
        // Destroying the service must clear its instance flag and unregister it from the sensor
        // manager.
        service.destroy();
        assertFalse(HealthService.isInstanceCreated());
        assertFalse(shadowOf(sensors).hasListener(service.get()));
    }

    private void home() {
        signIn();
        main = launch(MainActivity.class);
        // Polls until the username field is filled, since the dashboard is loaded from the server.
        waitFor("the dashboard", () -> text(main, R.id.tv_mainactivity_username).length() > 0);
        settle();
    }

    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.navigationview_mainactivity)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    private <F extends Fragment> F open(int item, Class<F> type) {
        drawer(item);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_mainActivity);
        // The shown fragment is printed on failure to tell which screen opened instead.
        assertTrue(String.valueOf(shown), type.isInstance(shown));
        return type.cast(shown);
    }

    /** The tab's page as the pager shows it. */
    private static View page(BmiBmrFragment lab, int position) {
        // Runs pending work so the pager has created its page fragments before their views are
        // read.
        settle();
        ViewPager pager = lab.findViewById(R.id.viewPager_labratorActivity);
        // The page is taken from the adapter's fragment, so it is the live view the pager shows.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(position).requireView();
    }

    /** Fills age, height and weight in turn; saving first refuses each empty one with its message, computing nothing. */
    private static void fill(View page, int save, int result, int[] fields, String... values) {
        // The refusal messages are indexed in step with fields, so fields must be given as age,
        // height, weight.
        String[] refusals = {"سن خود را وارد کنید", "قد خود را وارد کنید", "وزن خود را وارد کنید"};
        for (int i = 0; i < fields.length; i++) {
            EditText field = page.findViewById(fields[i]);
            assertEquals("", field.getText().toString());
            page.findViewById(save).performClick();
            // Each save with the current field empty must set that field's error and leave the
            // result text empty.
            assertEquals(refusals[i], String.valueOf(field.getError()));
            assertEquals("", text(page, result));
            field.setText(values[i]);
        }
        // A final save runs once all three are filled; values must have at least as many entries
        // as fields.
        page.findViewById(save).performClick();
    }

    /** Today's weight through the number picker dialog of the screen's button. */
    private static void weigh(WeightChartFragment chart, int kg) {
        chart.requireView().findViewById(R.id.floatingSetWeight).performClick();
        // The picker dialog is the latest one Robolectric tracked, opened by the button click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(kg);
        dialog.findViewById(R.id.buttonOkWeight).performClick();
        // The dialog closing confirms the value was accepted.
        assertFalse(dialog.isShowing());
    }

    /** The first and last plotted points ("x y, x y"); seven at most. */
    private static String plotted(WeightChartFragment chart) {
        List<Entry> entries = ((LineChart) chart.requireView().findViewById(R.id.chartWeight)).getData().getDataSets().get(0).getEntries();
        // The chart never plots more than seven points.
        assertTrue(entries.size() <= 7);
        Entry first = entries.get(0), last = entries.get(entries.size() - 1);
        return (int) first.getX() + " " + (int) first.getY() + ", " + (int) last.getX() + " " + (int) last.getY();
    }

    /** A gallery photo for the slot: a JPEG the test makes, handed back as the picker's result. */
    private void pick(View screen, int slot) throws Exception {
        screen.findViewById(slot).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "photo" + slot + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40×40 bitmap compressed to JPEG at quality 90 gives the screen a real file to read
            // and upload.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked file comes back as a Uri under the "path" extra, the key the screen reads.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", Uri.fromFile(photo)));
        settle();
    }

    /** Accelerometer readings every 20 ms: gravity, and a 100 ms push each half second, one a step. */
    private static void walk(SensorManager sensors, Sensor accelerometer, int steps) {
        // Timestamps are nanoseconds and start at one second; each sample advances by 20 ms.
        long t = 1_000_000_000L;
        for (int step = 0; step < steps; step++) {
            // 25 samples of 20 ms make 500 ms per step: 20 at gravity 9.81 (400 ms), then 5 at 14
            // (100 ms) as the push.
            for (int i = 0; i < 25; i++, t += 20_000_000L) {
                float z = i < 20 ? 9.81f : 14f;
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(new float[]{0f, 0f, z}).setTimestamp(t).build());
            }
        }
    }

    /** The row at the position, the list laid out on a phone-sized area. */
    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1080×1920 makes the RecyclerView bind rows; without a layout
        // findViewHolderForAdapterPosition returns null.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view with the id in a view, an activity or a fragment. */
    private static String text(Object in, int id) {
        // An activity is searched from its decor view and a fragment from its view; anything else
        // must already be a View, or the cast fails.
        View view = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Fragment ? ((Fragment) in).requireView() : (View) in;
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
