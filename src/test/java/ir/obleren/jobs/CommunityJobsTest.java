/*
 * Drives MainActivity end to end under Robolectric against the server replacement that AppTest
 * starts and resets. It covers the question board, asking, answers, coach profiles, reviews and
 * the chat with the coach. Each test adds its own rows to Server.store(), then signs in and builds
 * the activity through home(), taps through the screens, and lets network answers land with
 * waitFor, settle or idleNetwork before it asserts on texts, toasts, dialogs and the store. home()
 * sets the fields screen and main and rotate() replaces them, so helpers such as top(), recycler()
 * and row() always read the current activity. serverAnswersErrors() and serverUnreachable() break
 * the later requests until Server.start() restores them.
 */
package ir.obleren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;

import ir.obleren.AppTest;
import ir.obleren.R;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.app.fragment.ChatFragment;
import ir.obleren.app.fragment.DietFragment;
import ir.obleren.app.fragment.ExpertFragment;
import ir.obleren.app.fragment.LargPictureFragment;
import ir.obleren.app.fragment.ProfileFragment;
import ir.obleren.app.fragment.QuestionAndAnswerFragment;
import ir.obleren.app.fragment.QuestionFavourite;
import ir.obleren.app.fragment.QuestionSend;
import ir.obleren.app.fragment.QuestionShowFragment;
import ir.obleren.app.fragment.workout.req.WorkoutExerciseRequestFragment;
import ir.obleren.app.utils.ImagePickerActivity;
import ir.obleren.net.client.ApiClient;
import ir.obleren.server.Server;
import ir.obleren.server.Store;

/** Issue 14: the questions board, asking, answers, coaches and reviews, and the chat with the coach (J8-J13). */
public class CommunityJobsTest extends AppTest {

    /**
     * OTHER is a second user of the seed data; SARA is the display name shown for OTHER, and REZA
     * is the name of the coach at list position 1.
     */
    private static final String OTHER = "09120000002", SARA = "سارا محمدی", REZA = "رضا کریمی";
    /** A loopback port where nothing listens, and what the app says when it can't reach its server. */
    private static final String NO_NETWORK = "خطا در برقراری ارتباط! لطفا اینترنت خود را بررسی کنید";

    /**
     * Kept so that rotate() can recreate the activity; main goes stale after each recreate.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    // ---- J8

    @Test
    public void questionBoardPagesAndHidesAnonymousAskers() {
        // Eleven approved questions by OTHER, 1 to 11 minutes old. With the two seed questions the
        // board holds 13, so page 1 shows 10 and page 2 the last 3.
        for (int i = 1; i <= 11; i++) Server.store().questions.add(question(OTHER, "پرسش " + i, true, i));
        openBoard();
        RecyclerView rv = recycler(R.id.rv_fragmentQuestionAndAnswer);
        waitFor("page 1", () -> data(rv).size() == 10);
        // A one-element array, because the anonymous observer can only capture effectively final
        // locals.
        boolean[] told = {false};
        // Registered after page 1, so it records only the page 2 update. onChanged runs only for
        // notifyDataSetChanged and not for range notifications, so the adapter must announce page
        // 2 that way.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        scrollToEnd(rv);
        waitFor("page 2", () -> data(rv).size() == 13);
        assertTrue("the list was not told of page 2", told[0]);
        assertListEnds(rv);
        // Rows 11 and 12 are the two seed questions, placed after the eleven added ones; the older
        // one shows its age in hours.
        shows(row(rv, 11), "تمرین با معده‌ی خالی", SARA, "10 ساعت پیش");
        shows(row(rv, 12), "درد زانو در اسکوات", "ناشناس");
        // The anonymous row must not show its asker's name anywhere among its texts.
        assertFalse(texts(row(rv, 12)).contains(SARA));
    }

    // ---- J9

    @Test
    public void askQuestionAnonymously() {
        // A pack that ends a day from now makes the seed user a subscriber; the next test shows
        // that without it the form offers payment instead of sending.
        Server.store().user(USER).packExpire = System.currentTimeMillis() + 86_400_000L;
        View form = openAskForm();
        EditText title = form.findViewById(R.id.et_questionSend_title), desc = form.findViewById(R.id.et_questionSend_desc);
        title.setText("کشش بعد از دویدن");
        desc.setText("چند دقیقه کشش لازم است؟");
        // Each counter reads characters used over the limit: the title has 16 characters of 80 and
        // the description 23 of 500.
        assertEquals("16/80", text(form, R.id.tv_questionSend_char_title));
        assertEquals("23/500", text(form, R.id.tv_questionSend_char_desc));
        // Ticking the box marks the question private, which is stored below as isPrivate 1.
        form.findViewById(R.id.cb_questionSend_unknown).performClick();
        form.findViewById(R.id.btn_questionSend_next).performClick();
        waitFor("back on the board", () -> top() instanceof QuestionAndAnswerFragment);
        assertEquals("سوال شما با موفقیت ارسال شد و پس از بازبینی منتشر خواهد شد", ShadowToast.getTextOfLatestToast());
        Store.Question sent = last(Server.store().questions);
        // The stored question still carries the asker's number, so the anonymity rests only on
        // isPrivate.
        assertEquals(USER + " کشش بعد از دویدن چند دقیقه کشش لازم است؟ 1",
                String.join(" ", sent.user_name, sent.title, sent.description, "" + sent.isPrivate));
    }

    @Test
    public void askingIsRefusedForEmptyFieldsAndWithoutSubscription() {
        // Counted first, so the end of the test can prove that no question was stored.
        int before = Server.store().questions.size();
        View form = openAskForm();
        EditText title = form.findViewById(R.id.et_questionSend_title), desc = form.findViewById(R.id.et_questionSend_desc);
        // A title of spaces only counts as empty: the field gets an error and neither a toast nor
        // a dialog appears.
        title.setText("   ");
        desc.setText("توضیح");
        form.findViewById(R.id.btn_questionSend_next).performClick();
        settle();
        assertNotNull(title.getError());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // With both fields filled, the seed user's lack of a subscription brings up the payment
        // dialog, the form stays on top and nothing is stored.
        title.setText("عنوان");
        form.findViewById(R.id.btn_questionSend_next).performClick();
        waitFor("the payment dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_dialogPayment_send));
        assertTrue(top() instanceof QuestionSend);
        assertEquals(before, Server.store().questions.size());
    }

    // ---- J10

    @Test
    public void myQuestionsPageToTheirEnd() {
        // Eleven questions by the user, of which only the even ones are approved. My questions
        // lists all 11, unapproved ones included, as 10 on page 1 and 1 on page 2.
        for (int i = 1; i <= 11; i++) Server.store().questions.add(question(USER, "سوال من " + i, i % 2 == 0, i));
        openBoard();
        top().requireView().findViewById(R.id.btn_questionAndAnswer_favourite).performClick();
        settle();
        assertTrue(top() instanceof QuestionFavourite);
        assertEquals("سوالات من", ((Toolbar) top().requireView().findViewById(R.id.ll_toolbar_questionFavourite)).getTitle());
        RecyclerView rv = recycler(R.id.rv_fragmentQuestionFavourite);
        waitFor("my questions", () -> data(rv).size() == 10);
        scrollToEnd(rv);
        waitFor("page 2", () -> data(rv).size() == 11);
        assertListEnds(rv);
        // The question that is 1 minute old comes first.
        shows(row(rv, 0), "سوال من 1");
        row(rv, 0).performClick();
        settle();
        // Tapping a row opens that question's page with its title.
        assertEquals("سوال من 1", ((QuestionShowFragment) top()).getTitle());
    }

    // ---- J11

    @Test
    public void answersReplyViewAndShare() {
        // Ten answers by OTHER to question 1, added from the oldest (10 minutes) to the newest (1
        // minute). With the seed answer the question counts 11 answers, shown as 10 on page 1 and
        // 1 on page 2.
        for (int i = 10; i >= 1; i--) {
            Store.Answer reply = new Store.Answer();
            reply.question_id = 1;
            reply.user_name = OTHER;
            reply.description = "پاسخ کاربر " + i;
            reply.created = System.currentTimeMillis() - i * 60_000L;
            Server.store().answers.add(reply);
        }
        openBoard();
        RecyclerView board = recycler(R.id.rv_fragmentQuestionAndAnswer);
        waitFor("the board", () -> data(board).size() == 2);
        row(board, 0).performClick();
        settle();
        assertTrue(top() instanceof QuestionShowFragment);
        View page = top().requireView();
        assertEquals("تمرین با معده‌ی خالی", text(page, R.id.tv_questionShowFragment_title));
        // These are the 12 views and 11 answers stored when the page loads; opening the page
        // counts one more view on the server, which is checked below.
        assertEquals("12", text(page, R.id.tv_questionShowFragment_view));
        assertEquals("11", text(page, R.id.tv_questionShowFragment_commentValue));
        RecyclerView rv = recycler(R.id.rv_questionShowFragment);
        waitFor("the answers", () -> data(rv).size() == 10);
        scrollToEnd(rv);
        waitFor("page 2", () -> data(rv).size() == 11);
        assertListEnds(rv);
        // The coach's answer comes first and the newest user answer last.
        View expert = row(rv, 0), user = row(rv, 10);
        shows(expert, REZA, "مربی بدنسازی و آمادگی جسمانی");
        assertEquals(View.VISIBLE, expert.findViewById(R.id.tv_adapterQuestionShwAnswer_star).getVisibility());
        shows(user, "پاسخ کاربر 1", SARA, "کاربر مربی همراه");
        assertEquals(View.GONE, user.findViewById(R.id.tv_adapterQuestionShwAnswer_star).getVisibility());
        // The server counts the visit once, moving 12 to 13; the reply below must not count
        // another view.
        waitFor("the view counted", () -> Server.store().questions.get(0).view == 13);

        page.findViewById(R.id.ll_questionShowFragment_replay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText answer = dialog.findViewById(R.id.et_dialogReplay);
        // Sending an empty reply sets an error on the field and keeps the dialog open.
        dialog.findViewById(R.id.tv_dialogReplay_ok).performClick();
        assertNotNull(answer.getError());
        assertTrue(dialog.isShowing());
        answer.setText("ممنون از پاسخ");
        dialog.findViewById(R.id.tv_dialogReplay_ok).performClick();
        waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("پیام شما با موفقیت ارسال شد و پس از باز بینی منتشر خواهد شد", ShadowToast.getTextOfLatestToast());
        assertEquals(USER + " ممنون از پاسخ", last(Server.store().answers).user_name + " " + last(Server.store().answers).description);
        assertEquals(13, Server.store().questions.get(0).view);
        page.findViewById(R.id.ll_questionShowFragment_replay).performClick();
        // A second reply sent while offline reports the network failure.
        sendOffline(ShadowDialog.getLatestDialog());

        page.findViewById(R.id.iv_questionShowFragment_shareQuestion).performClick();
        // The share intent is started directly with ACTION_SEND rather than wrapped in a chooser,
        // and its text begins with the question's body.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("آیا صبح ناشتا تمرین کنم"));

        // Binding the coach's answer into a user answer's holder must show the star again, so
        // binding sets the star's visibility both ways for reused rows.
        rebind(rv, user, 0);
        assertEquals(View.VISIBLE, user.findViewById(R.id.tv_adapterQuestionShwAnswer_star).getVisibility());
        // Binding the user answer into the coach's holder must replace the coach's picture with
        // the avatar placeholder.
        rebind(rv, expert, 10);
        assertEquals(R.mipmap.avatar, imageRes(expert));
        // The question page is rebuilt from its saved state and shows the same question.
        rotate();
        assertEquals("تمرین با معده‌ی خالی", text(top().requireView(), R.id.tv_questionShowFragment_title));
    }

    // ---- J12

    @Test
    public void coachProfileReviewsAndWritingOne() {
        // Eleven reviews of coach 2 by OTHER under SARA's name. With the seed review the profile
        // counts 12, paged as 10 and 2.
        for (int i = 1; i <= 11; i++) Server.store().reviews.add(review("نظر " + i, i));
        // Gives OTHER a profile photo path, so rows for OTHER's reviews have a photo to load.
        Server.store().user(OTHER).profile_path = "uploads/profile/2.jpg";
        // The last added review gets a third user as its writer, so not every added row carries
        // OTHER's photo path.
        last(Server.store().reviews).user_name = "09120000003";
        openCoach(1);
        // Rotating at once rebuilds the profile before its answers land, and the rebuilt screen
        // must still load the coach.
        rotate();
        View profile = top().requireView();
        waitFor("the profile", () -> REZA.equals(text(profile, R.id.tv_profileFragment_name)));
        shows(profile, "مربی بدنسازی و آمادگی جسمانی", "نقد و بررسی کاربران ( 12 دیدگاه )", "درخواست برنامه تمرینی");
        RecyclerView rv = recycler(R.id.rv_profileFragment);
        waitFor("reviews page 1", () -> data(rv).size() == 10);
        scrollToEnd(rv);
        waitFor("reviews page 2", () -> data(rv).size() == 12);
        assertListEnds(rv);
        shows(row(rv, 11), "کاملا متناسب با من بود");
        View withPhoto = row(rv, 0);
        // Binding position 10 into row 0's holder must replace row 0's picture with the avatar
        // placeholder.
        rebind(rv, withPhoto, 10);
        assertEquals(R.mipmap.avatar, imageRes(withPhoto));

        // With no plan request to this coach, the review is refused with a toast and no dialog
        // opens.
        profile.findViewById(R.id.ll_profileFragment_sendReview).performClick();
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("برای نظر دادن راجب این مربی باید حداقل یک دوره با این مربی گذرانده باشید. ", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // One unanswered workout plan request to coach 2 is enough for the review to be allowed.
        Server.store().planRequests.add(planRequest());
        profile.findViewById(R.id.ll_profileFragment_sendReview).performClick();
        waitFor("the review dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialogReplay)).setText("مربی دقیق و خوش‌برخورد");
        dialog.findViewById(R.id.tv_dialogReplay_ok).performClick();
        waitFor("the review", () -> "نظر شما با موفقیت ارسال شد و پس از بازبینی منتشر خواهد شد".equals(ShadowToast.getTextOfLatestToast()));
        Store.Review written = last(Server.store().reviews);
        // The stored name is the signed-in user's own name, while the review text comes from the
        // dialog.
        assertEquals("علی رضایی: مربی دقیق و خوش‌برخورد", written.name + ": " + written.review);
        profile.findViewById(R.id.ll_profileFragment_sendReview).performClick();
        // Compared by identity, so only a dialog opened by this new tap ends the wait.
        waitFor("the dialog again", () -> ShadowDialog.getLatestDialog() != dialog);
        sendOffline(ShadowDialog.getLatestDialog());

        // For this workout coach, the profile's request button leads to the workout request hub.
        profile.findViewById(R.id.btn_profileFragment_diet).performClick();
        settle();
        assertTrue(top() instanceof WorkoutExerciseRequestFragment);
    }

    @Test
    public void coachListAndTheDietCoachLeadsToTheDietHub() {
        // Coach 2 is left with no profile, yet its row must still show a picture.
        Server.store().coach(2).profile = null;
        openCoaches();
        RecyclerView rv = recycler(R.id.rv_expertFragment);
        shows(row(rv, 0), "دکتر مریم احمدی", "کارشناس ارشد تغذیه", "1 دیدگاه (مشاهده)");
        // With row 0's holder bound to coach 2, both rows must show the same bitmap; the row is
        // then bound back to its own coach before it is tapped.
        rebind(rv, row(rv, 0), 1);
        assertTrue(photo(row(rv, 0)).sameAs(photo(row(rv, 1))));
        rebind(rv, row(rv, 0), 0);
        row(rv, 0).findViewById(R.id.cardItemExpert).performClick();
        settle();
        View profile = top().requireView();
        // The diet coach's button offers a diet plan and leads to DietFragment.
        waitFor("the profile", () -> "درخواست برنامه غذایی".equals(text(profile, R.id.btn_profileFragment_diet)));
        profile.findViewById(R.id.btn_profileFragment_diet).performClick();
        settle();
        assertTrue(top() instanceof DietFragment);
    }

    // ---- J13

    @Test
    public void chatWithTheCoachTextAndPhoto() throws Exception {
        // The same unanswered request to coach 2 as in the review test.
        Server.store().planRequests.add(planRequest());
        openCoach(1);
        View profile = top().requireView();
        waitFor("the profile", () -> "درخواست برنامه تمرینی".equals(text(profile, R.id.btn_profileFragment_diet)));
        profile.findViewById(R.id.btn_profileFragment_diet).performClick();
        settle();
        assertTrue(top() instanceof WorkoutExerciseRequestFragment);
        View hub = top().requireView();
        // The seed holds one unread message from the coach, shown on the hub as 1.
        waitFor("the unread count", () -> hub.findViewById(R.id.tv_WERF_chatCount).getVisibility() == View.VISIBLE);
        assertEquals("1", text(hub, R.id.tv_WERF_chatCount));
        hub.findViewById(R.id.ll_WERF_chat).performClick();
        settle();
        assertTrue(top() instanceof ChatFragment);
        // Rotating inside the chat rebuilds it, and the rebuilt screen must load the conversation
        // and the coach's name.
        rotate();
        View chat = top().requireView();
        RecyclerView rv = recycler(R.id.recyclerChat_chatFragment);
        waitFor("the conversation", () -> data(rv).size() == 1 && REZA.equals(text(chat, R.id.tv_chatFragment_doctorName)));
        shows(row(rv, 0), "برای شروع دوره سوالی بود");
        // Opening the chat marks the coach's message as read on the server, which later clears the
        // hub's count.
        waitFor("the visit", () -> Server.store().chats.get(0).read);

        ((EditText) chat.findViewById(R.id.et_chatFragment_chatMessage)).setText("سلام، از کی شروع کنم؟");
        // With the server unreachable, sending reports the failure and leaves the typed text in
        // the field for another try.
        serverUnreachable();
        chat.findViewById(R.id.ib_chatFragment_send).performClick();
        waitFor("the failure told", () -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("سلام، از کی شروع کنم؟", text(chat, R.id.et_chatFragment_chatMessage));
        // Server.start() points the app at the running server again, so the same tap now sends.
        Server.start();
        chat.findViewById(R.id.ib_chatFragment_send).performClick();
        waitFor("my message", () -> data(recycler(R.id.recyclerChat_chatFragment)).size() == 2);
        RecyclerView sent = recycler(R.id.recyclerChat_chatFragment);
        // The message just sent is at position 0, so the list shows the newest message first; its
        // row has view type 2, while the photo sent below gets type 4.
        assertEquals(2, sent.getAdapter().getItemViewType(0));
        shows(row(sent, 0), "سلام، از کی شروع کنم؟");

        // Granted up front so that the tap goes on to the picker options.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.ib_chatFragment_image).performClick();
        waitFor("the picker options", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult toPicker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), toPicker.intent.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
        Intent toGallery = shadowOf(picker).getNextStartedActivity();
        File photo = new File(app.getCacheDir(), "gallery.jpg");
        // A 40 by 30 JPEG in the cache dir is handed back as the gallery's result.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Results are passed back by hand: from the gallery to the picker, then the picker's
        // result code and intent to the main activity.
        shadowOf(picker).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(main).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor("the photo", () -> data(recycler(R.id.recyclerChat_chatFragment)).size() == 3);
        // After the upload has finished, the list must still hold 3 messages and no second copy of
        // the photo.
        idleNetwork();
        assertEquals(3, data(recycler(R.id.recyclerChat_chatFragment)).size());
        Store.Message photoSent = last(Server.store().chats);
        assertEquals("pic", photoSent.kind);
        // The server holds non-empty bytes under the image path of the stored message.
        assertTrue(Server.store().uploads.get(photoSent.image).length > 0);
        RecyclerView withPhoto = recycler(R.id.recyclerChat_chatFragment);
        assertEquals(4, withPhoto.getAdapter().getItemViewType(0));
        row(withPhoto, 0).findViewById(R.id.imageChatMessage2).performClick();
        settle();
        // Tapping the photo opens the large picture screen for the same path.
        assertEquals(photoSent.image, ((LargPictureFragment) top()).getProfile());

        // The two backs leave the picture and then the chat.
        main.onBackPressed();
        main.onBackPressed();
        waitFor("the hub again", () -> top() instanceof WorkoutExerciseRequestFragment && top().getView() != null);
        View again = top().requireView();
        idleNetwork();
        // The hub reloads and, with the message read, hides the unread count.
        assertEquals(View.GONE, again.findViewById(R.id.tv_WERF_chatCount).getVisibility());
    }

    @Test
    public void largePictureIsShownAgainAfterRotation() {
        home();
        // The fragment gets its path through its constructor, but recreate makes the fragment
        // manager build it again, so the path has to come back through its saved state.
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container_mainActivity, new LargPictureFragment("uploads/chat/1.jpg")).commitNow();
        rotate();
        assertEquals("uploads/chat/1.jpg", ((LargPictureFragment) top()).getProfile());
    }

    // ---- J8-J13: screens left before their replies, and error statuses

    @Test
    public void screensLeftBeforeTheirRepliesLand() {
        // Each screen is opened and left before its answers land; the test passes only if those
        // late answers crash nothing and the ask form can still be reached.
        home();
        main.findViewById(R.id.ll_mainActivity_coach).performClick();
        leaveAtOnce();
        openCoaches();
        // The coach profile is rotated away before its answers land.
        row(recycler(R.id.rv_expertFragment), 1).findViewById(R.id.cardItemExpert).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        rotate();
        settle();
        // The chat is opened by hand for coach 2 and left at once.
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container_mainActivity, new ChatFragment(2, "chat_workout")).addToBackStack(null).commit();
        leaveAtOnce();

        openBoard();
        RecyclerView board = recycler(R.id.rv_fragmentQuestionAndAnswer);
        waitFor("the board", () -> data(board).size() == 2);
        row(board, 0).performClick();
        leaveAtOnce();
        top().requireView().findViewById(R.id.btn_questionAndAnswer_favourite).performClick();
        leaveAtOnce();
        // Leaves the board, opens it again and goes on to the ask form.
        main.onBackPressed();
        main.findViewById(R.id.ll_mainActivity_question).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        top().requireView().findViewById(R.id.btn_questionAndAnswer_add).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        settle();
        // Reaching the form shows that the earlier late answers left the activity usable.
        assertTrue(top() instanceof QuestionSend);
    }

    @Test
    public void errorStatusesEndInARetry() {
        openCoaches();
        // The profile's first load now gets an error status and must end in the retry view.
        serverAnswersErrors();
        row(recycler(R.id.rv_expertFragment), 1).findViewById(R.id.cardItemExpert).performClick();
        settle();
        retryShown(R.id.loadingProfileCoach, R.id.fl_profileCoach_try_connection);
        // The two backs close the profile and the coach list; reopening the list under errors must
        // show its own retry view.
        main.onBackPressed();
        main.onBackPressed();
        main.findViewById(R.id.ll_mainActivity_coach).performClick();
        settle();
        retryShown(R.id.loading_expertFragment, R.id.fl_expertFragment_try_connection);
        main.onBackPressed();
        main.findViewById(R.id.ll_mainActivity_question).performClick();
        settle();
        retryShown(R.id.loading_questionAndAnswer, R.id.fl_questionAndAnswer_try_connection);
        // With the server restored, tapping retry loads the board's two seed questions.
        Server.start();
        top().requireView().findViewById(R.id.fl_questionAndAnswer_try_connection).performClick();
        waitFor("the board on retry", () -> data(recycler(R.id.rv_fragmentQuestionAndAnswer)).size() == 2);
        // Errors again for the question page, my questions and the ask form's first request, each
        // of which must show its own retry view.
        serverAnswersErrors();
        row(recycler(R.id.rv_fragmentQuestionAndAnswer), 0).performClick();
        settle();
        retryShown(R.id.loading_questionshowanswerFragment, R.id.fl_questionShowAnswerFragment_try_connection);
        main.onBackPressed();
        top().requireView().findViewById(R.id.btn_questionAndAnswer_favourite).performClick();
        settle();
        retryShown(R.id.loading_questionFavourite, R.id.fl_questionFavourite_try_connection);
        main.onBackPressed();
        top().requireView().findViewById(R.id.btn_questionAndAnswer_add).performClick();
        settle();
        retryShown(R.id.loading_questionSend, R.id.fl_questionSend_try_connection);
    }

    // ---- the way there and helpers

    private void home() {
        // Signed in before the activity is built, so the activity starts as a known user.
        signIn();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        settle();
    }

    /** A rotation: the activity and its fragments are built anew from their saved state. */
    private void rotate() {
        // recreate builds a new activity instance, so main has to be read again.
        screen.recreate();
        main = screen.get();
    }

    /** Opens what was tapped and leaves it at once, before its replies land; then they land. */
    private void leaveAtOnce() {
        // Running the pending transaction first makes the tapped screen exist and send its
        // requests before back removes it.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        // The answers then land on a screen that is already gone.
        settle();
    }

    /** The screen's first load failed: its loader is gone and its retry view is shown. */
    private void retryShown(int loader, int retry) {
        View page = top().requireView();
        // Both must hold at once: the loader hidden and the retry view shown.
        waitFor("the retry view", () -> page.findViewById(loader).getVisibility() == View.GONE
                && page.findViewById(retry).getVisibility() == View.VISIBLE);
    }

    /** Sends a text from the reply dialog while the server can't be reached: the user is told. */
    private static void sendOffline(Dialog dialog) {
        ((EditText) dialog.findViewById(R.id.et_dialogReplay)).setText("دوباره");
        serverUnreachable();
        dialog.findViewById(R.id.tv_dialogReplay_ok).performClick();
        waitFor("the failure told", () -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        // Restores the server so that later steps reach it.
        Server.start();
    }

    private void openBoard() {
        home();
        main.findViewById(R.id.ll_mainActivity_question).performClick();
        settle();
        assertTrue(top() instanceof QuestionAndAnswerFragment);
    }

    private View openAskForm() {
        openBoard();
        top().requireView().findViewById(R.id.btn_questionAndAnswer_add).performClick();
        settle();
        assertTrue(top() instanceof QuestionSend);
        View form = top().requireView();
        // The form opens with a loader for its first request and is usable once the loader is
        // gone.
        waitFor("the check", () -> form.findViewById(R.id.loading_questionSend).getVisibility() == View.GONE);
        return form;
    }

    private void openCoaches() {
        home();
        main.findViewById(R.id.ll_mainActivity_coach).performClick();
        settle();
        assertTrue(top() instanceof ExpertFragment);
        // The seed has two coaches.
        waitFor("the coaches", () -> data(recycler(R.id.rv_expertFragment)).size() == 2);
    }

    private void openCoach(int position) {
        openCoaches();
        row(recycler(R.id.rv_expertFragment), position).findViewById(R.id.cardItemExpert).performClick();
        settle();
        assertTrue(top() instanceof ProfileFragment);
    }

    private Fragment top() {
        // The fragment most recently added to the container, which is the one on screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_mainActivity);
    }

    private RecyclerView recycler(int id) {
        return top().requireView().findViewById(id);
    }

    private static List<?> data(RecyclerView rv) {
        // Every list here uses a BaseQuickAdapter; any other adapter fails this cast.
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
    }

    private static void layout(RecyclerView rv) {
        // An exact 720 by 1280 px layout makes the list bind rows up to the scrolled position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
    }

    /** Waits until every request sent so far has been answered and its answer handled. */
    private static void idleNetwork() {
        // The OkHttp client behind ApiClient.getApiClientNews(), whose dispatcher counts the calls
        // still running.
        OkHttpClient http = (OkHttpClient) ApiClient.getApiClientNews().callFactory();
        waitFor("the network", () -> http.dispatcher().runningCallsCount() == 0);
        // Answers are handled on the main looper, so the looper is run once the calls have ended.
        settle();
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolling and then laying out gives the row at that position a bound holder; a null
        // holder fails the assertion.
        rv.scrollToPosition(position);
        layout(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Scrolls as the user does to the list's end, where the adapter asks for the next page. */
    private static void scrollToEnd(RecyclerView rv) {
        // Runs the looper tasks that fall due within 100 ms first, then lays out the last row so
        // the load-more listener sees the end.
        advance(100);
        row(rv, rv.getAdapter().getItemCount() - 1);
    }

    /** Scrolls to the end once more: the empty page that answers shows the list's end in the footer. */
    private static void assertListEnds(RecyclerView rv) {
        scrollToEnd(rv);
        idleNetwork();
        // The footer row must show only the end-of-list text.
        assertEquals("مورد دیگری وجود ندارد\n", texts(row(rv, rv.getAdapter().getItemCount() - 1)));
    }

    /** Binds the item at that position to the row's holder, as when a scrolled-out row is reused. */
    private static void rebind(RecyclerView rv, View row, int position) {
        ((BaseQuickAdapter) rv.getAdapter()).onBindViewHolder(rv.getChildViewHolder(row), position);
    }

    /** The resource that the profile image of an answer or review row was set from, 0 for none. */
    private static int imageRes(View row) {
        Drawable image = ((ImageView) row.findViewById(R.id.iv_adapterquestionshow_profile)).getDrawable();
        // getCreatedFromResId gives the resource the drawable was loaded from.
        return image == null ? 0 : shadowOf(image).getCreatedFromResId();
    }

    /** The picture that a coach row shows. */
    private static Bitmap photo(View row) {
        // Coach rows hold a RoundedDrawable, whose source bitmap is compared between rows.
        return ((RoundedDrawable) ((ImageView) row.findViewById(R.id.imageProfileItemExpert)).getDrawable()).getSourceBitmap();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }

    private static void shows(View view, String... parts) {
        String shown = texts(view);
        // Each part must appear somewhere among the view's texts, and a failure message shows all
        // of those texts.
        for (String part : parts) assertTrue(part + " not in:\n" + shown, shown.contains(part));
    }

    private static Store.Question question(String user, String title, boolean approved, int minutesAgo) {
        Store.Question q = new Store.Question();
        // Takes its id from the store's own counter.
        q.id = Server.store().nextId();
        q.user_name = user;
        q.title = title;
        q.description = title + "؟";
        q.approved = approved;
        // Created minutesAgo minutes before now, so a larger value means an older question.
        q.created = System.currentTimeMillis() - minutesAgo * 60_000L;
        return q;
    }

    private static Store.Review review(String text, int minutesAgo) {
        Store.Review r = new Store.Review();
        // Every review goes to coach 2, from OTHER, under SARA's name.
        r.coach_id = 2;
        r.user_name = OTHER;
        r.name = SARA;
        r.review = text;
        r.created = System.currentTimeMillis() - minutesAgo * 60_000L;
        return r;
    }

    /** A workout-plan request to the user's workout coach, still unanswered. */
    private static Store.Request planRequest() {
        Store.Request r = new Store.Request();
        // Sets only the coach and the seed user; no other field is set.
        r.coach_id = 2;
        r.user_name = USER;
        return r;
    }
}
