/*
 * Robolectric tests that drive the app's reading screens against an in-process test server whose
 * Store each test fills: the inbox, the article lists, the tutorial activity's video, news and
 * recipe tabs, and the comments screen. The private helpers at the bottom do the driving. tap
 * clicks a view, lets the looper settle and checks which fragment now sits in a container. row
 * scrolls a RecyclerView until the holder at a position is bound, which is also what makes the
 * adapters ask for their next page. Failures are staged mid-test with serverAnswersErrors or
 * serverUnreachable and undone with Server.start, so the order of steps inside each test matters.
 * Items added by a test are back-dated so they sort after the seeded ones and fill the later
 * pages.
 */
package ir.obleren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.managerhamrah.AdapterInbox;
import com.example.managerhamrah.InboxFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ir.obleren.AppTest;
import ir.obleren.R;
import ir.obleren.app.activities.Comments;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.app.activities.SubscribeBazaarActivity;
import ir.obleren.app.activities.TutorialActivity;
import ir.obleren.app.activities.register.SubscribeActivity;
import ir.obleren.app.adapters.CommentAdapter;
import ir.obleren.app.fragment.ArticleFragment;
import ir.obleren.app.fragment.ArticlePostFragment;
import ir.obleren.app.fragment.CookingPostsFragment;
import ir.obleren.app.fragment.InboxPostFragment;
import ir.obleren.app.fragment.MediaFragment;
import ir.obleren.app.fragment.NewsPostsFragment;
import ir.obleren.app.fragment.SixpackPostsFragment;
import ir.obleren.app.fragment.VideoFragment;
import ir.obleren.app.fragment.VideoGymPostsFragment;
import ir.obleren.app.fragment.VideoYogaFragment;
import ir.obleren.app.fragment.VideoYogaPostsFragment;
import ir.obleren.server.Server;
import ir.obleren.server.Store;
import ir.obleren.storage.preference.SecurePreference;

/** J6 inbox, J7 articles, J33/J34 the tutorial screen (videos, news, recipes, paywall), J39 comments. */
public class ReadingJobsTest extends AppTest {

    /**
     * Container ids that top and tap read the shown fragment from: HOME belongs to MainActivity
     * and TUTORIAL to TutorialActivity.
     */
    private static final int HOME = R.id.fragment_container_mainActivity;
    private static final int TUTORIAL = R.id.frame_container_tutorialActivity;

    @Test
    public void inboxPagesOpenAMessageAndTheBadgeGoesDown() {
        Store store = Server.store();
        // Ten back-dated messages with ids 100 to 109; with the seeded ones they make the unread
        // count of 13 that the badge is checked for below.
        for (int i = 0; i < 10; i++) {
            Store.Inbox old = older(new Store.Inbox(), i);
            old.id = 100 + i;
            old.title = old.description = "پیام قدیمی " + i;
            old.image = "";
            store.inbox.add(old);
        }
        signIn();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        RecyclerView list = inbox(main, "13");
        AdapterInbox adapter = (AdapterInbox) list.getAdapter();
        advance(100);
        // Scrolling to the last of the ten rows on the first page asks for the next one, so the
        // data grows from 10 to all 13 messages.
        row(list, adapter.getItemCount() - 1);
        waitFor("the second page", () -> adapter.getData().size() == 13);

        View first = row(list, 0);
        assertTrue(texts(first).contains("خوش آمدید"));
        // The newest row is the seeded welcome message, which is still unread at this point.
        assertEquals(View.VISIBLE, first.findViewById(R.id.textUnread).getVisibility());
        Fragment post = tap(first, main, HOME, InboxPostFragment.class);
        assertTrue(texts(post.requireView()).contains("به برنامه خوش آمدید"));
        // The server records a read as "user:id", and the opened message is id 1.
        waitFor("the message marked read", () -> store.inboxRead.contains(USER + ":1"));
        // After the activity is recreated, the opened post must still be the fragment shown in
        // HOME.
        screen.recreate();
        main = screen.get();
        assertTrue(texts(top(main, HOME).requireView()).contains("به برنامه خوش آمدید"));
        // The first back goes to the inbox, which loads again; the second back leaves it and must
        // show the home layout.
        main.onBackPressed();
        View reloaded = top(main, HOME).requireView().findViewById(R.id.loading_inboxFragment);
        waitFor("the inbox reloaded", () -> reloaded.getVisibility() == View.GONE);
        main.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.coordinatorMain).getVisibility());

        // A fresh launch must now show 12 on the badge, and the message read above no longer has
        // its unread mark.
        View read = row(inbox(launch(MainActivity.class), "12"), 0);
        assertEquals(View.GONE, read.findViewById(R.id.textUnread).getVisibility());

        // Opening the inbox and pressing back at once, before any page has arrived, must still
        // bring back the home layout.
        MainActivity left = launch(MainActivity.class);
        left.findViewById(R.id.imageInboxToolbar).performClick();
        left.getSupportFragmentManager().executePendingTransactions();
        left.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, left.findViewById(R.id.coordinatorMain).getVisibility());
    }

    @Test
    public void inboxOffersToTryAgainWhenTheServerAnswersAnError() {
        signIn();
        MainActivity main = launch(MainActivity.class);
        settle();
        // Errors start only after home has settled, so only the inbox's own request fails.
        serverAnswersErrors();
        View inbox = tap(main.findViewById(R.id.imageInboxToolbar), main, HOME, InboxFragment.class).requireView();
        waitFor("the try-again view", () -> inbox.findViewById(R.id.fl_inboxFragment_try_connection).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, inbox.findViewById(R.id.loading_inboxFragment).getVisibility());
    }

    @Test
    public void articlesFromTheHomeStripAndShowAllComePageByPage() {
        // Twelve extra articles. The home strip shows 10, and the full list goes from 10 to 15,
        // which is the three seeded articles plus these twelve.
        add(Server.store().articles, 12, "مقاله‌ی قدیمی");
        signIn();
        MainActivity main = launch(MainActivity.class);
        RecyclerView strip = main.findViewById(R.id.rv_mainActivity_article);
        waitFor("the home strip", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 10);
        Fragment post = tap(row(strip, 0), main, HOME, ArticlePostFragment.class);
        String shown = texts(post.requireView());
        // The first strip row is the newest seeded article, shown with its title, writer and
        // relative time.
        assertTrue(shown, shown.contains("صبحانه و کاهش وزن") && shown.contains("دکتر مریم احمدی") && shown.contains("دقیقه پیش"));
        main.onBackPressed();
        settle();

        Fragment articles = tap(main.findViewById(R.id.tv_mainActivity_articleShow), main, HOME, ArticleFragment.class);
        RecyclerView list = articles.requireView().findViewById(R.id.rv_articleFragment);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        // With errors on, scrolling to row 9 asks for the second page and that request fails, so
        // the retry view appears.
        serverAnswersErrors();
        row(list, 9);
        View retry = articles.requireView().findViewById(R.id.fl_articleFragment_try_connection);
        waitFor("the retry view", () -> retry.getVisibility() == View.VISIBLE);
        // The server is started again before the click, so the retried request for page two
        // succeeds.
        Server.start();
        retry.performClick();
        waitFor("the next page under the first", () -> list.getAdapter().getItemCount() == 15);
        // Row 14 is the oldest added article, index 11, because older() pushes a higher index
        // further back in time.
        Fragment old = tap(row(list, 14), main, HOME, ArticlePostFragment.class);
        assertTrue(texts(old.requireView()).contains("مقاله‌ی قدیمی 11"));
    }

    @Test
    public void articleListShowsItsEmptyViewAndRetriesAFailedRequest() {
        signIn();
        MainActivity main = launch(MainActivity.class);
        View showAll = main.findViewById(R.id.tv_mainActivity_articleShow);
        waitFor("the show-all link", () -> showAll.getVisibility() == View.VISIBLE);

        // The articles are cleared only after the home strip has loaded, so only the full list
        // sees an empty store.
        Server.store().articles.clear();
        View empty = tap(showAll, main, HOME, ArticleFragment.class).requireView();
        waitFor("the empty view", () -> empty.findViewById(R.id.tv_articleFragment_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.fl_articleFragment_progressbar).getVisibility());
        main.onBackPressed();
        settle();

        // After the reset the list expects three articles again once the retry succeeds; the
        // unreachable server makes the first request fail.
        Server.reset();
        serverUnreachable();
        View failed = tap(showAll, main, HOME, ArticleFragment.class).requireView();
        waitFor("the retry view", () -> failed.findViewById(R.id.fl_articleFragment_try_connection).getVisibility() == View.VISIBLE);
        Server.start();
        // A failed request shows the retry view but not the empty view.
        assertEquals(View.GONE, failed.findViewById(R.id.tv_articleFragment_empty).getVisibility());
        failed.findViewById(R.id.fl_articleFragment_try_connection).performClick();
        RecyclerView list = failed.findViewById(R.id.rv_articleFragment);
        waitFor("the list after retrying", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, failed.findViewById(R.id.fl_articleFragment_try_connection).getVisibility());
    }

    @Test
    public void tutorialGymAndSixPackVideosAreCachedAndGymAsksForASubscription() {
        // Twelve extra gym videos. The stored count of 15 against the adapter's 16 shows that the
        // list keeps one row besides the videos, and the videos start at row 1.
        add(Server.store().gym, 12, "حرکت قدیمی");
        TutorialActivity tutorial = launch(TutorialActivity.class);
        Fragment video = top(tutorial, TUTORIAL);
        assertTrue(video instanceof VideoFragment);
        TabLayout tabs = video.requireView().findViewById(R.id.Tablayout_videoFragment);
        // texts joins each tab's text with a newline.
        assertEquals("حرکات صحیح\nحرکات شکم\n", texts(tabs));

        RecyclerView gym = tutorial.findViewById(R.id.recyclerView_video_gym);
        waitFor("the first gym page", () -> gym.getAdapter().getItemCount() > 1);
        row(gym, gym.getAdapter().getItemCount() - 1);
        waitFor("the next gym page", () -> gym.getAdapter().getItemCount() == 16);
        assertEquals(15, TutorialActivity.databaseTutorial.daoGym().getGyms().size());
        View press = row(gym, 1);
        assertTrue(texts(press).contains("پرس سینه با هالتر"));
        // No user is signed in during this test, so a gym video asks for a subscription. The
        // dialog's button starts SubscribeBazaarActivity and closes the dialog, and the video tab
        // stays on top.
        press.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialogpaymentError_package).performClick();
        assertEquals(SubscribeBazaarActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertSame(video, top(tutorial, TUTORIAL));

        tabs.getTabAt(1).select();
        settle();
        RecyclerView sixPack = tutorial.findViewById(R.id.recyclerView_video_sixPack);
        // Here too the adapter runs one above the stored count: 4 rows for 3 six-pack videos.
        waitFor("the six-pack videos", () -> sixPack.getAdapter().getItemCount() == 4);
        assertEquals(3, TutorialActivity.databaseTutorial.daoSixpack().getSixpack().size());
        Fragment player = tap(row(sixPack, 1), tutorial, TUTORIAL, SixpackPostsFragment.class);
        // The newest dialog has no payment button, so the six-pack video opens without a
        // subscription.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogpaymentError_package));
        // The player's URI is checked as the full address built for video 1 of the six-pack list.
        assertEquals("https://coach-app.example/fitness/uploads/sixpack/1.mp4", videoUri(player, R.id.videoView_sixkPackFragment));
    }

    @Test
    public void tutorialNewsRecipesAndArticlesOpenTheirPosts() {
        TutorialActivity tutorial = launch(TutorialActivity.class);
        // The bottom navigation opens the media screen; its tabs are news at 0, articles at 1 and
        // recipes at 2.
        Fragment media = tap(tutorial.findViewById(R.id.navigation_bottom_tutorial_ashpazi), tutorial, TUTORIAL, MediaFragment.class);
        TabLayout tabs = media.requireView().findViewById(R.id.Tablayout_fragmentMedia);
        assertEquals("اخبار\nمقاله تخصصی\nغذاهای رژیمی و مقوی\n", texts(tabs));

        RecyclerView news = tutorial.findViewById(R.id.recyclerVoew_news);
        waitFor("the news", () -> news.getAdapter().getItemCount() == 3);
        // Each tab also caches what it shows in TutorialActivity's database, which is checked
        // through its DAOs.
        assertEquals(3, TutorialActivity.databaseTutorial.daoNews().getNews().size());
        Fragment newsPost = tap(row(news, 0), tutorial, TUTORIAL, NewsPostsFragment.class);
        assertTrue(texts(newsPost.requireView()).contains("دوره‌ی تازه‌ی تمرین در خانه"));
        tutorial.onBackPressed();
        settle();

        tabs.getTabAt(2).select();
        settle();
        RecyclerView cooking = tutorial.findViewById(R.id.recyclerVoew_cooking);
        waitFor("the recipes", () -> cooking.getAdapter().getItemCount() == 3);
        assertEquals(3, TutorialActivity.databaseTutorial.daoCooking().getCookings().size());
        Fragment recipe = tap(row(cooking, 1), tutorial, TUTORIAL, CookingPostsFragment.class);
        assertTrue(texts(recipe.requireView()).contains("املت اسفناج"));
        tutorial.onBackPressed();
        settle();

        tabs.getTabAt(1).select();
        settle();
        RecyclerView articles = tutorial.findViewById(R.id.rv_articleFragment);
        waitFor("the articles", () -> articles.getAdapter().getItemCount() == 3);
        // The article post is looked up under the HOME id even inside TutorialActivity.
        Fragment article = tap(row(articles, 2), tutorial, HOME, ArticlePostFragment.class);
        assertTrue(texts(article.requireView()).contains("گرم کردن پیش از تمرین"));
    }

    @Test
    public void tutorialListsAskAgainForAPageThatFailed() {
        // Twenty-two extra items in each list. The six-pack list has 20 rows for two pages plus
        // its extra row, so 21, and 25 videos plus one, so 26. The recipe list has no extra row,
        // so 20 and 25.
        add(Server.store().sixpack, 22, "حرکت شکم قدیمی");
        add(Server.store().cookings, 22, "غذای قدیمی");
        TutorialActivity tutorial = launch(TutorialActivity.class);
        ((TabLayout) tutorial.findViewById(R.id.Tablayout_videoFragment)).getTabAt(1).select();
        settle();
        RecyclerView sixPack = tutorial.findViewById(R.id.recyclerView_video_sixPack);
        // More than 10 rows means the first six-pack page is shown.
        waitFor("the first six-pack page", () -> sixPack.getAdapter().getItemCount() > 10);
        thirdPageAskedAgain(sixPack, tutorial.findViewById(R.id.fl_videoSixpackFragment_progress), 21, 26);

        Fragment media = tap(tutorial.findViewById(R.id.navigation_bottom_tutorial_ashpazi), tutorial, TUTORIAL, MediaFragment.class);
        ((TabLayout) media.requireView().findViewById(R.id.Tablayout_fragmentMedia)).getTabAt(2).select();
        settle();
        RecyclerView cooking = tutorial.findViewById(R.id.recyclerVoew_cooking);
        waitFor("the first recipe page", () -> cooking.getAdapter().getItemCount() >= 10);
        thirdPageAskedAgain(cooking, tutorial.findViewById(R.id.fl_cookingFragment_progressbar), 20, 25);
    }

    @Test
    public void subscribersWatchGymVideosAndYogaKeepsItsCheck() {
        // No one is signed in, so yoga also asks for a subscription, but its button starts
        // SubscribeActivity instead of the one used for gym.
        TutorialActivity unpaid = launch(TutorialActivity.class);
        VideoYogaFragment yogaTab = new VideoYogaFragment();
        unpaid.getSupportFragmentManager().beginTransaction().replace(TUTORIAL, yogaTab).commitNow();
        RecyclerView yoga = yogaTab.requireView().findViewById(R.id.recyclerView_video_Yoga);
        waitFor("the yoga videos", () -> yoga.getAdapter() != null && yoga.getAdapter().getItemCount() == 4);
        row(yoga, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialogpaymentError_package).performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());
        assertSame(yogaTab, top(unpaid, TUTORIAL));
        // A new yoga tab whose request fails must still hide its progress view.
        serverAnswersErrors();
        VideoYogaFragment failed = new VideoYogaFragment();
        unpaid.getSupportFragmentManager().beginTransaction().replace(TUTORIAL, failed).commitNow();
        View progress = failed.requireView().findViewById(R.id.fl_videoYogaFragment_progress);
        waitFor("the progress hidden", () -> progress.getVisibility() == View.GONE);

        // Thirty days of subscription, at 86,400,000 ms a day. MainActivity then fetches the
        // profile, and the local preference must report the pack.
        Server.store().user(USER).packExpire = System.currentTimeMillis() + 30 * 86_400_000L;
        signIn();
        launch(MainActivity.class);
        waitFor("the subscription stored", () -> SecurePreference.getInstance(app).hasPack());
        TutorialActivity paid = launch(TutorialActivity.class);
        RecyclerView gym = paid.findViewById(R.id.recyclerView_video_gym);
        waitFor("the gym videos", () -> gym.getAdapter().getItemCount() == 4);
        Fragment player = tap(row(gym, 2), paid, TUTORIAL, VideoGymPostsFragment.class);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogpaymentError_package));
        // The gym video opens for a subscriber with no payment prompt, and its URI is checked.
        assertEquals("https://videos.example/fitness/uploads/gym/2.mp4", videoUri(player, R.id.videoView_gymFragment));

        VideoYogaFragment paidYoga = new VideoYogaFragment();
        paid.getSupportFragmentManager().beginTransaction().replace(TUTORIAL, paidYoga).commitNow();
        RecyclerView yogaList = paidYoga.requireView().findViewById(R.id.recyclerView_video_Yoga);
        waitFor("the yoga videos again", () -> yogaList.getAdapter() != null && yogaList.getAdapter().getItemCount() == 4);
        // The Timer- threads that exist before the player opens. onPrepared is fired twice, and
        // after back every timer thread the player made must be gone.
        Set<Thread> before = timers();
        Fragment yogaPlayer = tap(row(yogaList, 1), paid, TUTORIAL, VideoYogaPostsFragment.class);
        VideoView yogaVideo = yogaPlayer.requireView().findViewById(R.id.videoView_yogaFragment);
        shadowOf(yogaVideo).getOnPreparedListener().onPrepared(null);
        shadowOf(yogaVideo).getOnPreparedListener().onPrepared(null);
        paid.onBackPressed();
        settle();
        waitFor("the player's timers ended", () -> before.containsAll(timers()));
    }

    @Test
    public void commentsShowTheFirstPageWithNameTextAndTime() {
        // Ten back-dated comments. Row 9 holds added index 6, so three seeded comments come first.
        for (int i = 0; i < 10; i++) {
            Store.Comment old = older(new Store.Comment(), i);
            old.fullName = "کاربر " + i;
            old.textMessage = "نظر " + i;
            // Only the first added comment, which lands at position 3, has an image.
            old.imageUrl = i == 0 ? "https://media.example/fitness/uploads/comment.jpg" : "";
            Server.store().comments.add(old);
        }
        Comments screen = launch(Comments.class);
        RecyclerView list = screen.findViewById(R.id.rv_comments);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("نرگس\nیه ساعت پیش\nبا دوره‌ی مبتدی پنج کیلو کم کردم.\n", texts(row(list, 0)));
        assertTrue(texts(row(list, 9)).contains("کاربر 6"));

        // Binding row 0's holder again with position 3, the comment that has an image, must make
        // the image view visible on the reused holder.
        CommentAdapter.CommentHolder withoutImage = (CommentAdapter.CommentHolder) list.getChildViewHolder(row(list, 0));
        ((CommentAdapter) list.getAdapter()).onBindViewHolder(withoutImage, 3);
        assertEquals(View.VISIBLE, withoutImage.itemView.findViewById(R.id.iv_comment_item_image).getVisibility());
    }

    /** Waits for the home badge, taps the inbox icon and waits for the first page. */
    private static RecyclerView inbox(MainActivity main, String badge) {
        TextView number = main.findViewById(R.id.tvNumberInboxToolbar);
        // badge is compared with the badge text, and the badge must also be visible.
        waitFor("the inbox badge", () -> badge.contentEquals(number.getText()) && number.getVisibility() == View.VISIBLE);
        Fragment inbox = tap(main.findViewById(R.id.imageInboxToolbar), main, HOME, InboxFragment.class);
        RecyclerView list = inbox.requireView().findViewById(R.id.recyclerInbox);
        // This counts the adapter's data list, not its item count.
        waitFor("the first inbox page", () -> ((AdapterInbox) list.getAdapter()).getData().size() == 10);
        return list;
    }

    /** Older than the seed, so that it comes on a later page. */
    private static <T extends Store.Dated> T older(T item, int i) {
        // The item is 100,000 minutes (about 69 days) plus i more minutes in the past, so a higher
        // i sorts later.
        item.created = System.currentTimeMillis() - (100_000L + i) * 60_000L;
        return item;
    }

    /** Older items under the seed ones, so that they fill the later pages. */
    private static void add(List<Store.Item> to, int count, String title) {
        for (int i = 0; i < count; i++) {
            Store.Item item = older(new Store.Item(), i);
            // The ids start at 100, and the image and video fields hold relative upload paths.
            item.id = 100 + i;
            item.title = title + " " + i;
            item.description = "توضیح " + i;
            item.image_url = item.image = "uploads/old/" + i + ".jpg";
            item.video_url = "uploads/old/" + i + ".mp4";
            item.writer = "رضا کریمی";
            to.add(item);
        }
    }

    /** The row at that position, scrolled into view as the user would. */
    private static View row(RecyclerView list, int position) {
        // advance and settle let the list lay out after the scroll. Without them there would be no
        // holder for the position, and the assertion below would fail.
        list.scrollToPosition(position);
        advance(100);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Two pages shown, the third fails with an error status: scrolling to the end again brings it. */
    private static void thirdPageAskedAgain(RecyclerView list, View progress, int twoPages, int all) {
        // Row 9 makes the list ask for page two, and its count must reach twoPages before the
        // failing step.
        row(list, 9);
        waitFor("two pages", () -> list.getAdapter().getItemCount() == twoPages);
        serverAnswersErrors();
        // With errors on, reaching the end asks for page three, which fails and hides the progress
        // view.
        row(list, twoPages - 1);
        waitFor("the failed page", () -> progress.getVisibility() == View.GONE);
        Server.start();
        // The server is back, and scrolling to the top and then to the end again must ask for the
        // failed page a second time, giving all rows.
        row(list, 0);
        row(list, twoPages - 1);
        waitFor("the failed page asked again", () -> list.getAdapter().getItemCount() == all);
    }

    /**
     * java.util.Timer names its threads "Timer-" followed by a number, so this picks out those
     * threads.
     */
    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    /** Taps the view and gives the fragment that it opened, which must be of the given type. */
    private static Fragment tap(View view, AppCompatActivity activity, int container, Class<? extends Fragment> type) {
        view.performClick();
        settle();
        Fragment shown = top(activity, container);
        // String.valueOf puts a null or wrongly typed fragment into the failure message.
        assertTrue(String.valueOf(shown), type.isInstance(shown));
        return shown;
    }

    /**
     * The fragment the manager currently holds for the container id, or null when there is none.
     */
    private static Fragment top(AppCompatActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * The URI that the Robolectric shadow recorded for the VideoView.
     */
    private static String videoUri(Fragment player, int id) {
        VideoView view = player.requireView().findViewById(id);
        return shadowOf(view).getVideoURIString();
    }
}
