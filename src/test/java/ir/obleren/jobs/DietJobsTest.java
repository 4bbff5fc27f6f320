/*
 * Drives the diet screens of the app end to end under Robolectric. Each test signs in and builds
 * MainActivity, then taps and types into views looked up in whichever fragment currently sits in
 * the main container. Test data is set by editing the Store behind Server, before or partway
 * through a flow, and results are checked both on screen and in that Store. Helpers idle or settle
 * the main looper after actions so asserts see queued work done, and waitFor covers results that
 * arrive later. home must run first in every test, because it sets main and home and every view
 * lookup goes through main.
 */
package ir.obleren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import ir.obleren.AppTest;
import ir.obleren.R;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.app.activities.PaymentActivity;
import ir.obleren.app.fragment.ChatFragment;
import ir.obleren.app.fragment.DietFragment;
import ir.obleren.app.fragment.ProfileFragment;
import ir.obleren.app.fragment.PurchaseFragment;
import ir.obleren.app.fragment.laboratory.BmrFragment;
import ir.obleren.app.fragment.requests.Step1Fragment;
import ir.obleren.app.fragment.requests.Step5BodyPicFragment;
import ir.obleren.app.fragment.requests.Step5Fragment;
import ir.obleren.app.fragment.requests.Step6Fragment;
import ir.obleren.app.utils.ImagePickerActivity;
import ir.obleren.server.Server;
import ir.obleren.server.Store;
import ir.obleren.storage.preference.BmrSharedPref;

/** J23 the diet hub and J22 the diet request, from the home screen against the server replacement. */
public class DietJobsTest extends AppTest {

    /**
     * The step 6 note, kept in one constant so the stored request and the URL-encoded payment
     * parameter can be compared against exactly the same string.
     */
    private static final String MESSAGE = "شب‌ها دیر شام می‌خورم";

    /**
     * Kept so link can hand new intents to the running activity instead of starting another one.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;

    @Test
    public void dietHubFromTheHomeTile() {
        // With no request on the server, the hub shows the request warning, hides the top panel
        // and lists the coach's review count.
        home();
        dietTile();
        assertEquals(View.VISIBLE, find(R.id.ll_DF_requestWarning).getVisibility());
        assertEquals(View.GONE, find(R.id.rl_DF_topPanel).getVisibility());
        assertTrue(text(R.id.tv_DF_review).contains("دکتر مریم احمدی | 1 دیدگاه"));

        tap(R.id.tv_DF_review);
        assertTrue(top() instanceof ProfileFragment);
        // Waits because the profile button's label only appears once the coach data has loaded.
        waitFor("the coach", () -> text(R.id.btn_profileFragment_diet).equals("درخواست برنامه غذایی"));
        tap(R.id.btn_profileFragment_diet);
        waitFor("the diet status", () -> top() instanceof DietFragment && text(R.id.tv_DF_review).length() > 0);

        tap(R.id.btn_DF_request);
        assertTrue(top() instanceof Step1Fragment);
    }

    @Test
    public void dietHubShowsTheStatusFromTheServer() {
        // One unanswered request and one coach message are stored before home, so the hub opens in
        // the waiting state with a chat badge of 1.
        Store store = Server.store();
        Store.Request request = new Store.Request();
        request.user_name = USER;
        request.coach_id = 1;
        store.dietRequests.add(request);
        Store.Message fromCoach = new Store.Message();
        fromCoach.user_name = USER;
        fromCoach.coach_id = 1;
        fromCoach.fromCoach = true;
        fromCoach.kind = "pm";
        fromCoach.message = "سلام";
        store.chats.add(fromCoach);
        home();

        // Opens the hub through a deep link rather than the dashboard tile.
        link("return://?action=chatDiet");
        waitFor("the chat badge", () -> top() instanceof DietFragment && text(R.id.tv_DF_chatCount).equals("1"));
        assertEquals(View.VISIBLE, find(R.id.tv_DF_waitForDiet).getVisibility());
        assertEquals(View.GONE, find(R.id.btn_DF_request).getVisibility());
        assertEquals("رژیم شما هنوز ارسال نشده است", text(R.id.tv_DF_counter));
        tap(R.id.ll_DF_chat);
        assertTrue(top() instanceof ChatFragment);

        // The answer and the program are added after the hub has loaded, so only a later reload
        // can show them.
        request.answered = true;
        Store.Program diet = new Store.Program();
        diet.user_name = USER;
        diet.coach_id = 1;
        diet.time_in_day = 30;
        diet.text = "صبحانه: نان و پنیر";
        diet.tip = "روزی هشت لیوان آب";
        // Ten days plus one hour ahead: the extra hour keeps the time left just above ten whole
        // days, so the counter reads 10, and with a 30-day program the asserted progress of 20
        // equals 30 minus those 10 days.
        diet.until = System.currentTimeMillis() + 10 * 86_400_000L + 3_600_000L;
        store.diets.add(diet);
        // A failed payment return must leave the chat on top; only success=1 brings back the hub
        // with the program.
        link("return-pay-diet://?success=0");
        assertTrue(top() instanceof ChatFragment);
        link("return-pay-diet://?success=1");
        waitFor("the diet", () -> top() instanceof DietFragment && text(R.id.tv_DF_diet).length() > 0);
        assertEquals("صبحانه: نان و پنیر", text(R.id.tv_DF_diet));
        assertEquals("روزی هشت لیوان آب", text(R.id.tv_DF_tip));
        assertEquals("10 روز تا مراجعه بعدی و درخواست جدید", text(R.id.tv_DF_counter));
        assertEquals(20, ((ProgressBar) find(R.id.progressbar_DF)).getProgress());
        assertEquals(View.VISIBLE, find(R.id.ll_DF_showDietInPanel).getVisibility());
        assertEquals(View.GONE, find(R.id.tv_DF_waitForDiet).getVisibility());
    }

    @Test
    public void dietRequestWithACreditIsSent() throws Exception {
        Store store = Server.store();
        Store.User user = store.user(USER);
        // One diet credit, so step 6 sends the request instead of offering packages.
        user.dietCount = 1;
        home();
        dietTile();
        requestSteps();

        assertTrue(top() instanceof Step5Fragment);
        // Back to the medicine and first-diet steps: an answer sent on again is stored once.
        main.onBackPressed();
        main.onBackPressed();
        tap(R.id.cd_step4_1Fragment_yes);
        type(R.id.et_step4_1Fragment_yes, "متفورمین");
        tap(R.id.btn_step4_1Fragment_next);
        main.onBackPressed();
        tap(R.id.btn_step4_1Fragment_next);
        tap(R.id.cd_step4_2Fragment_yes);
        type(R.id.et_step4_2Fragment_yes, "یک ماه");
        tap(R.id.btn_step4_2Fragment_next);
        main.onBackPressed();
        tap(R.id.btn_step4_2Fragment_next);
        assertTrue(top() instanceof Step5Fragment);
        // No BMR has been saved yet, so step 5 shows the alert, which leads to the BMR calculator;
        // saving there returns to step 5 with the alert gone.
        assertEquals(View.VISIBLE, find(R.id.alert_step5Fragment_dietDanger).getVisibility());
        tap(R.id.alert_step5Fragment_dietDanger);
        assertTrue(top() instanceof BmrFragment);
        type(R.id.et_bmrFragment_age, "29");
        type(R.id.et_bmrFragment_height, "178");
        type(R.id.et_bmrFragment_weight, "82");
        tap(R.id.btn_bmrFragment_save);
        assertTrue(top() instanceof Step5Fragment);
        assertEquals(View.GONE, find(R.id.alert_step5Fragment_dietDanger).getVisibility());
        // 2151.0 is the value the calculator's save produces for age 29, height 178 and weight 82,
        // copied into step 5 together with the weight.
        assertEquals("2151.0", text(R.id.et_step5fragment_bmr));
        assertEquals("82", text(R.id.et_step5fragment_weight));
        // The wrist field is emptied to show that step 5 moves on without it.
        type(R.id.et_step5fragment_wrist, "");
        tap(R.id.btn_step5Fragment_next);

        bodyPhoto();
        tap(R.id.btn_step5BodyPicFragment_next);
        // The photo is uploaded when leaving this step, giving one stored picture whose front path
        // sits under uploads/body/.
        waitFor("the body photo", () -> store.pictures.size() == 1);
        assertTrue(store.pictures.get(0).fields.get("pic_front_path").startsWith("uploads/body/"));

        type(R.id.et_step6fragment_message, MESSAGE);
        // The credit drops to 0 just before sending, so the server refuses: the next button comes
        // back, an error toast appears and no request is stored.
        user.dietCount = 0;
        confirm();
        waitFor("the refusal", () -> find(R.id.btn_step6Fragment_next).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("مشکلی پیش آمده است"));
        assertTrue(store.dietRequests.isEmpty());

        // With the credit restored, the same screen sends again; on success the hub returns in the
        // waiting state and the server spends the credit.
        user.dietCount = 1;
        confirm();
        waitFor("the hub", () -> top() instanceof DietFragment
                && find(R.id.tv_DF_waitForDiet).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("درخواست شما با موفقیت ارسال شد"));
        assertEquals(0, user.dietCount);
        Store.Request sent = store.dietRequests.get(0);
        assertEquals("82", sent.fields.get("weight"));
        assertEquals("باشگاه یا ورزش سنگین + 18", sent.fields.get("how_to"));
        assertEquals("کاهش وزن", sent.fields.get("diet_type"));
        assertEquals("هیچ بیماری خاصی ندارم", sent.fields.get("illness"));
        assertEquals("آلرژی و حساسیت دارم + بادام", sent.fields.get("allergy"));
        assertEquals("2151.0", sent.fields.get("bmr"));
        assertEquals(MESSAGE, sent.fields.get("message"));
        // The stored medicine answer holds a zero-width non-joiner after the plus sign and is
        // matched exactly. It appears only once, although the step was sent twice.
        assertEquals("داری خاص مصرف میکنم +\u200c متفورمین", sent.fields.get("medicine"));
        assertEquals("بله+ یک ماه", sent.fields.get("firstDiet"));
    }

    @Test
    public void dietRequestLeftBeforeItsAnswerOrAnsweredWithAnError() {
        Store.User user = Server.store().user(USER);
        user.dietCount = 1;
        home();
        dietTile();
        requestSteps();
        tap(R.id.btn_step5Fragment_next);
        tap(R.id.btn_step5BodyPicFragment_next);
        type(R.id.et_step6fragment_message, MESSAGE);
        // No credit, so the send below will be refused.
        user.dietCount = 0;
        // Left before the refusal lands.
        tap(R.id.btn_step6Fragment_next);
        // Send is clicked directly instead of through confirm, so the back press comes before
        // settle delivers the refusal.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogSendRequest_send).performClick();
        main.onBackPressed();
        // Once the late refusal runs, the screen must stay on the body photo step rather than
        // return to step 6.
        settle();
        assertTrue(top() instanceof Step5BodyPicFragment);

        // An HTTP error gives the next button back.
        tap(R.id.btn_step5BodyPicFragment_next);
        type(R.id.et_step6fragment_message, MESSAGE);
        serverAnswersErrors();
        confirm();
        // After the failed call the button is usable again and the progress bar is hidden.
        assertEquals(View.VISIBLE, find(R.id.btn_step6Fragment_next).getVisibility());
        assertEquals(View.GONE, find(R.id.sendProgress_step6Fragment).getVisibility());
    }

    @Test
    public void withoutACreditTheRequestGoesToTheDietPackages() throws Exception {
        Store store = Server.store();
        // A saved BMR and weight mean step 5 opens with no alert and with the BMR filled in.
        BmrSharedPref bmr = new BmrSharedPref(app);
        bmr.setBmr("2290.2");
        bmr.setWeight("82");
        bmr.setHeight("178");
        home();
        dietTile();
        requestSteps();
        assertEquals(View.GONE, find(R.id.alert_step5Fragment_dietDanger).getVisibility());
        assertEquals("2290.2", text(R.id.et_step5fragment_bmr));
        tap(R.id.btn_step5Fragment_next);
        tap(R.id.btn_step5BodyPicFragment_next);

        // The first tap with an empty message stays on step 6 and sets an error on the field.
        tap(R.id.btn_step6Fragment_next);
        assertTrue(top() instanceof Step6Fragment);
        assertNotNull(((EditText) find(R.id.et_step6fragment_message)).getError());
        type(R.id.et_step6fragment_message, MESSAGE);
        tap(R.id.btn_step6Fragment_next);
        assertTrue(top() instanceof PurchaseFragment);
        RecyclerView packs = (RecyclerView) find(R.id.rv_purchaseFragment);
        waitFor("the diet packages", () -> packs.getAdapter().getItemCount() == 3);
        // A fixed measure and layout make the list bind its view holders; without them
        // findViewHolderForAdapterPosition and texts find nothing.
        packs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.EXACTLY));
        packs.layout(0, 0, 1080, 10_000);
        assertTrue(texts(packs).contains("سه رژیم"));

        // Picking the second package opens the payment page, whose URL must carry packId=5 and the
        // encoded message.
        packs.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Peeked before next takes it, so this intent can later be paired with the payment result
        // sent back to main.
        Intent toPayment = shadowOf(main).peekNextStartedActivity();
        PaymentActivity payment = next(main, PaymentActivity.class);
        WebView page = payment.findViewById(R.id.wv_payment);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.startsWith("https://payments.example/fitness/payment_diet.php?"));
        assertTrue(url.contains("packId=5"));
        assertTrue(url.contains("diet_message=" + URLEncoder.encode(MESSAGE, "UTF-8")));
        // The page ends on the cancel response, which shows the cancel toast and finishes the
        // payment with RESULT_CANCELED.
        assertEquals("http://response/cancel", followPaymentPage(page));
        assertEquals("خرید لغو شد", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());

        // The cancel result goes back to main: the package list stays, the credit stays 0 and no
        // request is stored.
        shadowOf(main).receiveResult(toPayment, Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(top() instanceof PurchaseFragment);
        assertEquals(0, store.user(USER).dietCount);
        assertTrue(store.dietRequests.isEmpty());
    }

    /** The home screen of the seed user, filled from the server. */
    private void home() {
        signIn();
        // setup runs the activity through create, start and resume; the user's name appearing is
        // taken as the sign that the profile has loaded.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        TextView name = main.findViewById(R.id.tv_mainactivity_username);
        waitFor("the profile", () -> name.getText().toString().equals("علی رضایی"));
    }

    private void dietTile() {
        RecyclerView tiles = main.findViewById(R.id.rv_mainactivity_dashboard);
        // The tile at position 0 is the diet entry; the click goes to its inner layout.
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_itemActivity).performClick();
        waitFor("the diet status", () -> top() instanceof DietFragment && text(R.id.tv_DF_review).length() > 0);
    }

    /** Steps 1 to 4_2 from the hub: weight loss, gym at 18, no illness, a nut allergy, no medicine, no diet before. */
    private void requestSteps() {
        tap(R.id.btn_DF_request);
        tap(R.id.cd_weightLose);
        tap(R.id.btn_step1Fragment_next);
        tap(R.id.cd_step2Fragment_gym);
        type(R.id.et_step2Fragment_gymTime, "18");
        tap(R.id.btn_step2Fragment_next);
        tap(R.id.cd_step3_no);
        tap(R.id.btn_step3Fragment_next);
        tap(R.id.cd_step4Fragment_yes);
        type(R.id.et_step4Fragment_yes, "بادام");
        tap(R.id.btn_step4Fragment_next);
        tap(R.id.cd_step4_1Fragment_no);
        tap(R.id.btn_step4_1Fragment_next);
        tap(R.id.cd_step4_2Fragment_no);
        tap(R.id.btn_step4_2Fragment_next);
    }

    /** A photo picked from the gallery (one the test makes) through the app's picker. */
    private void bodyPhoto() throws Exception {
        // Camera and storage permissions are granted before the tap that opens the source options.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.ll_bodyPicFragment_select);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Option 1 of the source dialog starts ImagePickerActivity, which next checks.
        options.getListView().performItemClick(null, 1, 1);
        Intent toPicker = shadowOf(main).peekNextStartedActivity();
        ImagePickerActivity picker = next(main, ImagePickerActivity.class);
        // A real 60 by 80 JPEG written to the cache dir gives the picker a readable file.
        File photo = new File(app.getCacheDir(), "body.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery result goes to the picker, which must finish with RESULT_OK; its result is
        // then passed to main with the original intent.
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
    }

    private void confirm() {
        tap(R.id.btn_step6Fragment_next);
        // The latest dialog is the send confirmation opened by the tap above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialogSendRequest_send).performClick();
        settle();
    }

    private void link(String uri) {
        // Delivered as a new intent to the running activity, then settled so the fragment it shows
        // is in place.
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        settle();
    }

    /**
     * Returns null when the container is empty, which makes find fail.
     */
    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_mainActivity);
    }

    private View find(int id) {
        // requireView throws if the top fragment has no view yet.
        return top().requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * Sets the text without idling the looper; the step reads it when next is tapped.
     */
    private void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    private void tap(int id) {
        find(id).performClick();
        // Idling runs the fragment transactions and other work the click posted, so the next
        // lookup sees the new top fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
