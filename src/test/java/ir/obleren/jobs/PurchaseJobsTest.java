/*
 * Exercises the paid flows: store subscription and workout purchases through IabHelper, web
 * payment pages loaded into a WebView, and the FAQ entry of the two subscription screens.
 * IabHelper.testPurchaseToken sets the store's answer: null gives the unpaid toast, while a token
 * makes the purchase succeed on the device. After a paid purchase the app reports it to the
 * in-process server, whose records the tests read through reports() and report(). The @After hook
 * clears the token between tests. Each payment page is followed to a cancel or failed response,
 * and the tests check that neither the device nor the server then holds a pack.
 */
package ir.obleren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ir.obleren.AppTest;
import ir.obleren.R;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.app.activities.PaymentActivity;
import ir.obleren.app.activities.PaymentPlanActivity;
import ir.obleren.app.activities.PaymentWorkoutActivity;
import ir.obleren.app.activities.PurchaseWorkoutBazaarActivity;
import ir.obleren.app.activities.SubscribeBazaarActivity;
import ir.obleren.app.activities.TutorialActivity;
import ir.obleren.app.activities.register.SubscribeActivity;
import ir.obleren.app.faq.MainFaqFragment;
import ir.obleren.app.faq.faqFragment;
import ir.obleren.app.fragment.SupportFragment;
import ir.obleren.app.utils.iab.IabHelper;
import ir.obleren.server.Server;
import ir.obleren.server.Store;
import ir.obleren.storage.preference.SecurePreference;
import ir.obleren.storage.preference.UserReqestWorkoutSave;

/** J35 Bazaar subscription, J36 ZarinPal subscription and the plan and workout payment pages, J18 Bazaar workout purchase, J37 FAQ. */
public class PurchaseJobsTest extends AppTest {

    /**
     * Toast expected whenever the store answers with no purchase, shared by both store purchase
     * tests.
     */
    private static final String UNPAID = "کافه بازار: خرید پرداخت نشد";
    /**
     * Toast expected when a payment page ends on the cancel response.
     */
    private static final String CANCELLED = "خرید لغو شد";

    /**
     * The token is static, so it outlives the test instance. Clearing it after each test keeps a
     * paid answer from reaching the next one.
     */
    @After
    public void unpaidAgain() {
        IabHelper.testPurchaseToken = null;
    }

    @Test
    public void bazaarSubscriptionFromTheGymPaywallAnswersUnpaid() {
        signIn();
        TutorialActivity tutorial = launch(TutorialActivity.class);
        // The gym list fills asynchronously and needs at least two rows, because row 1 is clicked
        // and is expected to raise the paywall dialog.
        waitFor("the gym videos", () -> tutorial.findViewById(R.id.recyclerView_video_gym) != null
                && ((RecyclerView) tutorial.findViewById(R.id.recyclerView_video_gym)).getAdapter().getItemCount() > 1);
        RecyclerView gym = tutorial.findViewById(R.id.recyclerView_video_gym);
        row(gym, 1).findViewById(R.id.ll_gymAdapter).performClick();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall.isShowing());
        paywall.findViewById(R.id.btn_dialogpaymentError_package).performClick();
        SubscribeBazaarActivity subscribe = next(tutorial, SubscribeBazaarActivity.class);
        String cards = texts(subscribe.getWindow().getDecorView());
        assertTrue(cards, cards.contains("کالری شمار") && cards.contains("دکتر تغذیه") && cards.contains("اشتراک سه ماهه"));

        // With no test token the store answers unpaid: a toast appears, no activity starts, the
        // screen stays open, no pack is saved and nothing is reported.
        subscribe.findViewById(R.id.btnSubscribe1).performClick();
        settle();
        assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(subscribe).getNextStartedActivity());
        assertFalse(subscribe.isFinishing());
        assertFalse(SecurePreference.getInstance(app).hasPack());
        assertTrue(reports().isEmpty());

        // btnSubscribe, unlike the numbered purchase buttons, leads to MainActivity.
        subscribe.findViewById(R.id.btnSubscribe).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(subscribe).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bazaarSubscriptionPaidByTheTestFollowsThePaidPathButTheServerStillRefuses() {
        signIn();
        // With a token set, the purchase counts as paid: the pack is stored on the device and the
        // screen closes at once, before any server answer.
        IabHelper.testPurchaseToken = "bazaar-token-1";
        SubscribeBazaarActivity subscribe = launch(SubscribeBazaarActivity.class);
        subscribe.findViewById(R.id.btnSubscribe2).performClick();
        assertTrue(SecurePreference.getInstance(app).hasPack());
        assertTrue(subscribe.isFinishing());
        // Two reports follow the purchase. The one to paymentsbzr.php carries the token and pack
        // 3, and the one to android.php carries the mobile and 90 days.
        waitFor("the purchase reports", () -> reports().size() == 2);
        assertEquals("bazaar-token-1", report("paymentsbzr.php").get("tracking_code"));
        assertEquals("3", report("paymentsbzr.php").get("pack_id"));
        assertEquals(USER, report("android.php").get("mobile"));
        assertEquals("90", report("android.php").get("day_count"));
        settle();
        assertNull("the server's check answered not_verified", ShadowToast.getTextOfLatestToast());

        next(subscribe, MainActivity.class);
        // Once MainActivity runs, the server's refusal clears the device's pack flag, so the pack
        // does not survive the failed check.
        waitFor("the server's word on the pack", () -> !SecurePreference.getInstance(app).hasPack());
        assertFalse(Server.store().user(USER).hasPack());
    }

    @Test
    public void zarinPalSubscriptionListsThePackagesAndThePageEndsUnpaid() throws Exception {
        // Another user with invitedBy set to USER gives USER one invitation, which only the
        // three-month card mentions.
        Server.store().user("09120000002").invitedBy = USER;
        signIn();
        SubscribeActivity subscribe = launch(SubscribeActivity.class);
        RecyclerView list = packages(subscribe);
        // Rows 0 to 2 are read as the free, one-month and three-month packages. The free card
        // names no invitation, and the one-month card hides its discount box.
        String free = texts(row(list, 0)), month = texts(row(list, 1)), three = texts(row(list, 2));
        assertTrue(free, free.contains("رایگان") && free.contains("ادامه") && !free.contains("دعوت"));
        assertTrue(month, month.contains("49,000 برای هرماه ") && month.contains("خرید اشتراک"));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_subscribeAdapter_takhfif).getVisibility());
        assertTrue(three, three.contains("119,000") && three.contains("39,700 برای هرماه ") && three.contains("یک رژیم رایگان"));
        // The shown discount is 19: 119,000 over three months is 39,700 a month against 49,000,
        // and 39,700 / 49,000 ≈ 0.81, or about 19 percent less.
        assertEquals("19", ((TextView) row(list, 2).findViewById(R.id.tv_subscribeAdapter_takhfifBeDarsad)).getText().toString());
        assertTrue(three, three.contains("با دعوت 1 دوست، برای هر دعوت 10 درصد")
                && three.contains("قیمت پلن: 119100 تومان است اما برای شما 119090 تومان محاسبه میشود"));

        row(list, 2).findViewById(R.id.btnSubscribe).performClick();
        // The payment intent is peeked before next() so it can later be handed back to
        // SubscribeActivity with the cancelled result.
        Intent toPayment = shadowOf(subscribe).peekNextStartedActivityForResult().intent;
        PaymentActivity payment = next(subscribe, PaymentActivity.class);
        WebView page = payment.findViewById(R.id.wv_payment);
        String url = shadowOf(page).getLastLoadedUrl();
        // Package 3 is expected to travel with coach_id 1 and the user's mobile in the page's
        // query.
        assertTrue(url, url.startsWith("https://payments.example/fitness/payment_diet.php?")
                && url.contains("mobile=" + USER) && url.contains("packId=3") && url.contains("coach_id=1"));
        // The page chain must end on the cancel response, which shows the cancel toast and
        // finishes PaymentActivity with RESULT_CANCELED.
        assertEquals("http://response/cancel", followPaymentPage(page));
        assertEquals(CANCELLED, ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        // Handing that cancel back to SubscribeActivity finishes it with RESULT_CANCELED too, and
        // no pack exists on either side.
        shadowOf(subscribe).receiveResult(toPayment, Activity.RESULT_CANCELED, null);
        assertTrue(subscribe.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(subscribe).getResultCode());
        assertFalse(SecurePreference.getInstance(app).hasPack());
        assertFalse(Server.store().user(USER).hasPack());

        // The free package finishes the screen with RESULT_OK, opens no payment page and sets no
        // pack.
        SubscribeActivity again = launch(SubscribeActivity.class);
        row(packages(again), 0).findViewById(R.id.btnSubscribe).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(SecurePreference.getInstance(app).hasPack());
    }

    @Test
    public void planAndWorkoutPaymentPagesCarryTheirFieldsAndEndUnpaid() throws Exception {
        signIn();
        // The saved workout request supplies the plan page's height, weight, age and message, and
        // the message is expected URL-encoded as UTF-8 in the query.
        UserReqestWorkoutSave request = new UserReqestWorkoutSave(app);
        request.setHeight("178");
        request.setWeight("82");
        request.setAge(29);
        request.setMessage("برنامه");
        // pay() opens the page directly with the username and pack extras. Package 4 is expected
        // to travel with coach_id 2.
        PaymentPlanActivity plan = pay(PaymentPlanActivity.class, USER, "4");
        String url = shadowOf((WebView) plan.findViewById(R.id.wv_payment)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://payments.example/fitness/payment_workout_plan.php?") && url.contains("mobile=" + USER)
                && url.contains("packId=4") && url.contains("coach_id=2") && url.contains("height=178")
                && url.contains("weight=82") && url.contains("age=29") && url.contains("message=" + URLEncoder.encode("برنامه", "UTF-8")));
        assertEquals("http://response/cancel", followPaymentPage(plan.findViewById(R.id.wv_payment)));
        assertEquals(CANCELLED, ShadowToast.getTextOfLatestToast());
        assertTrue(plan.isFinishing());

        // This mobile is expected to make the server page fail with unknown_user, which gives the
        // failure toast, RESULT_CANCELED and no workout pack.
        PaymentWorkoutActivity workout = pay(PaymentWorkoutActivity.class, "09129999999", "2");
        url = shadowOf((WebView) workout.findViewById(R.id.wv_payment)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://payments.example/fitness/payment_workout_video.php?")
                && url.contains("mobile=09129999999") && url.contains("packId=2") && url.contains("coachId=2"));
        assertEquals("http://response/failed?response=unknown_user", followPaymentPage(workout.findViewById(R.id.wv_payment)));
        assertEquals("پرداخت انجام نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(workout.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(workout).getResultCode());
        assertFalse(SecurePreference.getInstance(app).getWorkoutPack());
        assertFalse(Server.store().user(USER).workoutPack());
    }

    @Test
    public void bazaarWorkoutPurchaseListsThePackagesAndAnswersUnpaid() {
        signIn();
        PurchaseWorkoutBazaarActivity shop = launch(PurchaseWorkoutBazaarActivity.class);
        RecyclerView list = shop.findViewById(R.id.recyclerView_bazaarPurchase);
        // The two workout packages load asynchronously and are read as rows 0 and 1.
        waitFor("the workout packages", () -> list.getAdapter().getItemCount() == 2);
        String month = texts(row(list, 0)), year = texts(row(list, 1));
        assertTrue(month, month.contains("یک ماه") && month.contains("هزینه هرماه فقط") && month.contains("5,750")
                && month.contains("4,916"));
        assertTrue(year, year.contains("یک بار برای همیشه") && year.contains("708,000") && year.contains("390,000")
                && year.contains("فقط ۳۳۱,۰۰۰ تومان بیشتر از یک ساله"));

        // Without a token, row 0 answers unpaid: nothing is saved and nothing is reported.
        row(list, 0).findViewById(R.id.btn_workoutBazaarAdapter).performClick();
        settle();
        assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shop).getNextStartedActivity());
        assertFalse(SecurePreference.getInstance(app).getWorkoutPack());
        assertTrue(reports().isEmpty());

        // With a token set, row 1 counts as paid. The workout flag is set, the screen closes, and
        // three reports reach the server; two of them go to workout/bazaarToPayments.php and are
        // told apart by their type field.
        IabHelper.testPurchaseToken = "bazaar-token-2";
        row(list, 1).findViewById(R.id.btn_workoutBazaarAdapter).performClick();
        assertTrue(SecurePreference.getInstance(app).getWorkoutPack());
        assertTrue(shop.isFinishing());
        waitFor("the purchase reports", () -> reports().size() == 3);
        Map<String, String> payment = report("workout/bazaarToPayments.php", "payments");
        assertEquals("bazaar-token-2", payment.get("tracking_code"));
        assertEquals("2", payment.get("pack_id"));
        assertEquals("1", report("workout/bazaarToPayments.php", "charge_acount").get("day_count"));
        // Once MainActivity runs, the server's refusal clears the device's workout flag again.
        next(shop, MainActivity.class);
        waitFor("the server's word on the workout pack", () -> !SecurePreference.getInstance(app).getWorkoutPack());
        assertFalse(Server.store().user(USER).workoutPack());
    }

    @Test
    public void faqEntryOpensItsCardsInTheSubscriptionScreens() {
        signIn();
        faq(launch(SubscribeActivity.class), R.id.fragment_container_main);
        faq(launch(SubscribeBazaarActivity.class), R.id.fragment_container_main_bazaar);
    }

    /**
     * Opens the FAQ entry in the given container. It then checks that each card replaces it in
     * fragment_container_main_bazaar and that back returns the same entry.
     */
    private void faq(AppCompatActivity screen, int entryContainer) {
        FragmentManager fragments = screen.getSupportFragmentManager();
        screen.findViewById(R.id.fl_subscribeActivty_beforeBuy).performClick();
        settle();
        Fragment entry = fragments.findFragmentById(entryContainer);
        assertTrue(entry instanceof MainFaqFragment);
        assertTrue(texts(entry.requireView()).contains("مشاوره و پشتیبانی"));

        entry.requireView().findViewById(R.id.cd_mainFaqFragment_faq).performClick();
        settle();
        Fragment card = fragments.findFragmentById(R.id.fragment_container_main_bazaar);
        assertTrue(card instanceof faqFragment);
        assertTrue(texts(card.requireView()).contains("چگونه اشتراک بخرم؟"));
        screen.onBackPressed();
        settle();
        // assertSame requires the very instance restored from the back stack, not a recreated
        // fragment.
        assertSame(entry, fragments.findFragmentById(entryContainer));

        entry.requireView().findViewById(R.id.cd_mainFaqFragment_advice).performClick();
        settle();
        card = fragments.findFragmentById(R.id.fragment_container_main_bazaar);
        assertTrue(card instanceof SupportFragment);
        assertTrue(texts(card.requireView()).contains("تلگرام"));
    }

    /**
     * Builds the payment screen with its extras and runs setup, so the page URL has already been
     * requested when the activity is returned.
     */
    private <A extends Activity> A pay(Class<A> type, String user, String packId) {
        Intent intent = new Intent(app, type).putExtra("extra_username", user).putExtra("extra_pack_id", packId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView packages(SubscribeActivity subscribe) {
        RecyclerView list = subscribe.findViewById(R.id.rvSubscribes);
        // Waits for exactly three packages, since the subscription tests read rows 0 to 2.
        waitFor("the packages", () -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    /** A row of the list, laid out. */
    private static View row(RecyclerView list, int position) {
        // Holders exist only after layout. If the row is missing, a 1080 by 20,000 pixel layout is
        // forced so rows further down are bound as well.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20_000);
        }
        // This is still null if the position lies past the adapter's items, which ends in a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The Bazaar purchases the server replacement was told of. */
    private static List<Map<String, String>> reports() {
        Store store = Server.store();
        // The list is copied under the store's lock, since other threads may write to it while the
        // test polls.
        synchronized (store) {
            return new ArrayList<>(store.bazaarReports);
        }
    }

    private static Map<String, String> report(String script) {
        return report(script, null);
    }

    private static Map<String, String> report(String script, String type) {
        // Returns the first report whose script matches and, when type is given, whose type field
        // equals it. If none matches, the test fails with the script and type named.
        for (Map<String, String> r : reports()) {
            if (r.get("script").equals(script) && (type == null || type.equals(r.get("type")))) return r;
        }
        throw new AssertionError("no report to " + script + " " + type);
    }
}
