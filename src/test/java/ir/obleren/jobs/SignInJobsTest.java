/*
 * Robolectric tests for sign-in. The phone number goes in on RegisterActivity, and the SMS code is
 * read back from the test server's sms records and entered on RegisterSmsVerify. A known user then
 * reaches MainActivity, while a new one fills Register2Activity, confirms an ideal weight on
 * Register4Activity and gets coaches on RegisterExpert. sendNumber and sendCode type, click and
 * then wait for the activity's static spotsDialog to close, which marks the request as done.
 * next(...) then checks which activity was started. The tests check the server's Store as well as
 * the local SessionManager and UserInformation.
 */
package ir.obleren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ir.obleren.AppTest;
import ir.obleren.R;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.app.activities.register.Register2Activity;
import ir.obleren.app.activities.register.Register4Activity;
import ir.obleren.app.activities.register.RegisterActivity;
import ir.obleren.app.activities.register.RegisterExpert;
import ir.obleren.app.activities.register.RegisterSmsVerify;
import ir.obleren.app.fragment.PrivacyFragment;
import ir.obleren.server.Server;
import ir.obleren.server.Store;
import ir.obleren.storage.preference.SessionManager;
import ir.obleren.storage.preference.UserInformation;

/** J1-J3: sign-in with phone number and SMS code, the new user's profile and ideal weight, the coaches. */
public class SignInJobsTest extends AppTest {

    /**
     * A number not yet known to the server that passes the 11-digit and 09-prefix checks.
     */
    private static final String NEW = "09351234567";

    @Test
    public void knownUserSignsInWithSmsCode() {
        RegisterActivity register = launch(RegisterActivity.class);
        // The privacy link puts PrivacyFragment into registerC, and back removes it so the
        // container is empty again.
        register.findViewById(R.id.tv_registerActivity_privacy).performClick();
        settle();
        assertTrue(register.getSupportFragmentManager().findFragmentById(R.id.registerC) instanceof PrivacyFragment);
        assertTrue(texts(register.findViewById(R.id.registerC)).contains("قوانین و حریم خصوصی"));
        register.onBackPressed();
        settle();
        assertNull(register.getSupportFragmentManager().findFragmentById(R.id.registerC));

        RegisterSmsVerify verify = next(sendNumber(register, USER), RegisterSmsVerify.class);
        // The code is read straight from the server's sms record for the number.
        MainActivity main = next(sendCode(verify, Server.store().sms.get(USER).code), MainActivity.class);

        assertTrue(new SessionManager(app).isLoggedIn());
        assertEquals(USER, new UserInformation(app).getKeyUsername());
        TextView name = main.findViewById(R.id.tv_mainactivity_username);
        waitFor("the profile on the home screen", () -> "علی رضایی".contentEquals(name.getText()));
        // Once the code has been used, the server sets it to null.
        waitFor("the used code deleted", () -> Server.store().sms.get(USER).code == null);
    }

    @Test
    public void signedInSessionGoesStraightHome() {
        signIn();
        RegisterActivity register = launch(RegisterActivity.class);
        // With a session already stored, RegisterActivity finishes at once and starts
        // MainActivity.
        assertTrue(register.isFinishing());
        next(register, MainActivity.class);
    }

    @Test
    public void wrongNumbersCodesAndTooManySmsAreRefused() {
        RegisterActivity register = launch(RegisterActivity.class);
        EditText number = register.findViewById(R.id.et_registerActivity_username);
        // Ten digits give the length error, and eleven digits starting with 1 give the prefix
        // error. Neither one reaches the server, as the empty sms map shows.
        number.setText("0935123456");
        register.findViewById(R.id.btn_registerActivity_next).performClick();
        assertEquals("شماره تلفن باید ۱۱ رقمی باشد", String.valueOf(number.getError()));
        number.setText("19351234567");
        register.findViewById(R.id.btn_registerActivity_next).performClick();
        assertEquals("شماره تلفن باید ۰۹ شروع شود", String.valueOf(number.getError()));
        settle();
        assertTrue(Server.store().sms.isEmpty());

        RegisterSmsVerify verify = next(sendNumber(register, NEW), RegisterSmsVerify.class);
        // Adding a 0 makes the code wrong. The screen stays open, and no session is stored.
        sendCode(verify, Server.store().sms.get(NEW).code + "0");
        assertEquals("خطا! کد تایید اشتباه وارد شده است!", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        assertFalse(new SessionManager(app).isLoggedIn());

        RegisterActivity again = launch(RegisterActivity.class);
        // A second request right after the first is refused with a two-minute wait.
        sendNumber(again, NEW);
        assertEquals("خطا! لطفا ۲ دقیقه دیگر تلاش کنید!", ShadowToast.getTextOfLatestToast());
        long now = System.currentTimeMillis();
        List<Long> sends = Server.store().sms.get(NEW).sends;
        sends.clear();
        // The sends are 10, 6 and 3 minutes old, so the two-minute wait is over, and the refusal
        // is now the 15-minute one for too many requests in a short time.
        sends.addAll(List.of(now - 10 * 60000L, now - 6 * 60000L, now - 3 * 60000L));
        sendNumber(again, NEW);
        assertEquals("خطا! در مدت کوتاهی تعداد درخواست زیادی ارسال کرده اید،لطفا ۱۵ دقیقه دیگر تلاش کنید!",
                ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void newUserProfileSendsTheConfirmedIdealWeight() {
        Register4Activity four = newUserProfile();
        EditText ideal = four.findViewById(R.id.et_registerActivity_idealweight);
        // The form offers 57 for the profile entered. The test overrides it with 60, and 60 must
        // reach both the server and the local store.
        assertEquals("57", ideal.getText().toString());
        ideal.setText("60");
        four.findViewById(R.id.btn_register4Activity_next).performClick();
        waitFor("insertData.php", () -> !Register4Activity.spotsDialog.isShowing());

        Intent started = shadowOf(four).getNextStartedActivity();
        assertEquals(RegisterExpert.class.getName(), started.getComponent().getClassName());
        Store.User user = Server.store().user(NEW);
        assertEquals("60", user.idealweight);
        assertEquals("70", user.weight);
        assertEquals("165", user.height);
        // Gender 1 is stored for the female radio button.
        assertEquals(1, user.gender);
        assertEquals("مینا احمدی", user.name);
        assertEquals("60", new UserInformation(app).getKeyIdealWeight());

        // When the server answers an error, the loading dialog must still close.
        serverAnswersErrors();
        launch(Register4Activity.class).findViewById(R.id.btn_register4Activity_next).performClick();
        waitFor("the error status", () -> !Register4Activity.spotsDialog.isShowing());
    }

    @Test
    public void newUserGetsCoachesAssignedAndHomeOpens() {
        Register4Activity four = newUserProfile();
        four.findViewById(R.id.btn_register4Activity_next).performClick();
        waitFor("insertData.php", () -> !Register4Activity.spotsDialog.isShowing());
        RegisterExpert expert = next(four, RegisterExpert.class);

        RecyclerView list = expert.findViewById(R.id.recyclerExpert);
        waitFor("coachSearch.php", () -> list.getAdapter().getItemCount() == 2);
        // Measuring and laying out by hand makes the rows exist so their texts can be read.
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        String shown = texts(list);
        assertTrue(shown, shown.contains("دکتر مریم احمدی") && shown.contains("رضا کریمی"));
        assertTrue(expert.findViewById(R.id.alert_expertActivity).isShown());

        expert.findViewById(R.id.buttonNextExpert).performClick();
        // The coaches are assigned through a request, so the test waits until the next activity
        // has been started.
        waitFor("the coaches assigned", () -> shadowOf(expert).peekNextStartedActivity() != null);
        MainActivity main = next(expert, MainActivity.class);
        Store.User user = Server.store().user(NEW);
        // Diet coach 1 and exercise coach 2 are stored both on the server and locally.
        assertEquals(1, user.coach_diet_id);
        assertEquals(2, user.coach_exercise_id);
        UserInformation local = new UserInformation(app);
        assertEquals(1, local.getKeyCouchDietId());
        assertEquals(2, local.getKeyCouchExerciseId());
        TextView name = main.findViewById(R.id.tv_mainactivity_username);
        waitFor("the profile on the home screen", () -> "مینا احمدی".contentEquals(name.getText()));
    }

    /** J1 for a new number, then the profile form of J2 filled in; gives the ideal-weight screen. */
    private Register4Activity newUserProfile() {
        RegisterSmsVerify verify = next(sendNumber(launch(RegisterActivity.class), NEW), RegisterSmsVerify.class);
        Register2Activity two = next(sendCode(verify, Server.store().sms.get(NEW).code), Register2Activity.class);
        // The code step already stores a session before the profile is filled.
        assertTrue(new SessionManager(app).isLoggedIn());
        type(two, R.id.et_register2Activity_name, "مینا احمدی");
        type(two, R.id.et_register2Activity_city, "اصفهان");
        type(two, R.id.et_register2Activity_age, "27");
        ((RadioButton) two.findViewById(R.id.rb_register2Activity_female)).setChecked(true);
        type(two, R.id.et_register2Activity_height, "165");
        type(two, R.id.et_register2Activity_weight, "70");
        type(two, R.id.et_register2Activity_waist, "80");
        type(two, R.id.et_register2Activity_armAround, "30");
        type(two, R.id.et_register2Activity_thighLegs, "55");
        two.findViewById(R.id.btn_register2Activity_next).performClick();
        return next(two, Register4Activity.class);
    }

    private static Activity sendNumber(RegisterActivity register, String number) {
        type(register, R.id.et_registerActivity_username, number);
        register.findViewById(R.id.btn_registerActivity_next).performClick();
        // The register activity is returned so that next() can read the activity it started.
        waitFor("smsVerify.php", () -> !RegisterActivity.spotsDialog.isShowing());
        return register;
    }

    private static Activity sendCode(RegisterSmsVerify verify, String code) {
        type(verify, R.id.et_registerSmsVerify_verify, code);
        verify.findViewById(R.id.btn_registerSmsVerify_next).performClick();
        // The verify activity is returned so the caller can check what it started or that it stays
        // open.
        waitFor("smsRegister.php", () -> !RegisterSmsVerify.spotsDialog.isShowing());
        return verify;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
