/*
 * The main dashboard screen. onCreate binds the views, toolbar, drawer and footer, then starts
 * several asynchronous Retrofit requests: a version check, profile data, diet and workout status,
 * the inbox count and the latest articles. Their callbacks fill the views and save user data into
 * several preference stores. Feature screens are fragments placed in one container and pushed on
 * the back stack, and a back-stack listener hides the main coordinator layout while any entry
 * exists. Deep links arriving through onNewIntent open fragments chosen by URI scheme and query
 * parameter, and back press needs two presses within 1.5 seconds to leave.
 */
package ir.obleren.app.activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.ronash.pushe.Pushe;

import com.example.managerhamrah.InboxFragment;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import ir.obleren.R;
import ir.obleren.app.activities.register.RegisterActivity;
import ir.obleren.app.adapters.AdapterRecyclerviewDashboard;
import ir.obleren.app.adapters.AdapterTutorialMediaArticleMain;
import ir.obleren.app.adapters.MenuAdapter;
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
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.client.ApiClientInterface;
import ir.obleren.net.model.Article;
import ir.obleren.net.model.Dashboard;
import ir.obleren.net.model.MainModel;
import ir.obleren.net.model.Option;
import ir.obleren.net.model.Profile;
import ir.obleren.net.model.User;
import ir.obleren.net.model.UserSave;
import ir.obleren.net.model.UsernameClass;
import ir.obleren.net.model.Visit;
import ir.obleren.storage.preference.BmrSharedPref;
import ir.obleren.storage.preference.LocalProfileSharedPref;
import ir.obleren.storage.preference.LocalSharedPref;
import ir.obleren.storage.preference.LocalUsernameSharedPref;
import ir.obleren.storage.preference.SecurePreference;
import ir.obleren.storage.preference.SessionManager;
import ir.obleren.storage.preference.UserInformation;
import ir.obleren.storage.preference.UserPrefManager;

import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Built once in onCreate before any request method runs; every fetch in this class goes
     * through it.
     */
    private ApiClientInterface apiClientInterface;
    private LocalUsernameSharedPref usernameSharedPref;
    private DrawerLayout drawerLayout;
    private SessionManager sessionManager;
    /**
     * Static, so it is shared across instances and reassigned each time onCreate runs.
     */
    public static LocalSharedPref localSharedPref;
    /**
     * Static like localSharedPref; fetchInformation writes the profile path into it, so it must be
     * assigned before that callback can fire.
     */
    public static LocalProfileSharedPref profileSharedPref;
    private AdapterTutorialMediaArticleMain adapterArtile;
    private RecyclerView recyclerView;
    private RecyclerView rv_artivle;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Article> articles;
    private AdapterRecyclerviewDashboard adapter;
    private TextView txt_name, txt_weight, txt_height, txt_age, tvCarge, tvShowPostArticle;
    private ImageView iv_profile;
    private View lineViewDiet;
    private View lineViewWorkout;
    private TextView tvDietStatus;
    private TextView tvWorkoutStatus;
    private BmrSharedPref bmrSharedPref;
    /**
     * Replaced in onCreate by the value stored in UserPrefManager, so this initial object is only
     * a placeholder until then.
     */
    private UserSave userSave = new UserSave();
    private UsernameClass usernameClass = new UsernameClass();
    /**
     * Filled in fetchInformation with pack flag and pack time, then passed to LocalSharedPref for
     * storage.
     */
    private User user = new User();
    private Profile profile = new Profile();
    private ImageButton imageInboxToolbar;
    private TextView textNumberInboxToolbar;
    private UserPrefManager prefManager;
    private LinearLayout ll_mainActivity_footer_top, ll_mainActivity_footerPanel;
    private MenuAdapter menuAdapter;
    /**
     * True while the top footer section is open; both footer handlers read and flip it before
     * choosing expand or collapse.
     */
    private boolean expand = true;
    private Bitmap bitmap;
    private AppCompatImageView iv_mainActivity_arrowFooter;
    private CoordinatorLayout coordinatorMain;
    private UserInformation userInformation;
    /**
     * Stays 0 until updateCheck reads the installed package version, and is compared against the
     * server value in that callback.
     */
    private int versionCode;
    private TextView tvMainSubscribeTime, tvWalletMoney;
    private Button btn_walletCharge;
    private AppCompatImageButton walletReload;
    /**
     * Bound to the main looper so the delayed reset of backEnable runs on the UI thread.
     */
    Handler handler;
    /**
     * Set by the first back press and cleared 1500 ms later; a second press while it is true
     * leaves the activity.
     */
    boolean backEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The API interface must exist before updateCheck and the later fetch calls, which all use
        // it.
        apiClientInterface = ApiClient.getApiClientNews().create(ApiClientInterface.class);

        sessionManager = new SessionManager(this);

        // Uses only the package manager and the API interface, so it can run before
        // userInformation is created.
        updateCheck(); // for update check

        // Must be created before fetchInformation, fetchMainDashboard and visitGetCount, which all
        // read the username key from it.
        userInformation = new UserInformation(this);


        recyclerView = findViewById(R.id.rv_mainactivity_dashboard);
        rv_artivle = findViewById(R.id.rv_mainActivity_article);

        // The dashboard list is built locally from two fixed cards; no request feeds it.
        adapter = new AdapterRecyclerviewDashboard(this, itemList(this));


        // Two columns, so the two dashboard cards sit side by side in one row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(adapter);


        swipeRefreshLayout = findViewById(R.id.swipe_container_mainActivity);
        txt_name = findViewById(R.id.tv_mainactivity_username);
        txt_weight = findViewById(R.id.tv_mainactivity_weight);
        txt_height = findViewById(R.id.tv_mainactivity_height);
        txt_age = findViewById(R.id.tv_mainactivity_age);

        iv_profile = findViewById(R.id.iv_profile);
        tvMainSubscribeTime = findViewById(R.id.tvMainSubscribeTime);
        tvCarge = findViewById(R.id.tv_mainactivity_charge);
        // The navigation listener closes this field's drawer, and onBackPressed checks it, so it
        // must be found before setupNavigationView runs.
        drawerLayout = findViewById(R.id.drawble_layout_mainactivity);
        imageInboxToolbar = findViewById(R.id.imageInboxToolbar);
        textNumberInboxToolbar = findViewById(R.id.tvNumberInboxToolbar);
        tvShowPostArticle = findViewById(R.id.tv_mainActivity_articleShow);
        ll_mainActivity_footer_top = findViewById(R.id.ll_mainActivity_footer_top);
        ll_mainActivity_footerPanel = findViewById(R.id.ll_mainActivity_footerPanel);
        iv_mainActivity_arrowFooter = findViewById(R.id.iv_mainActivity_arrowFooter);
        tvDietStatus = findViewById(R.id.tv_dietStatus);
        tvWorkoutStatus = findViewById(R.id.tv_workoutStatus);
        lineViewDiet = findViewById(R.id.view_dietStatus);
        lineViewWorkout = findViewById(R.id.view_workoutStatus);
        coordinatorMain = findViewById(R.id.coordinatorMain);
        // Used only by onBackPressed to clear backEnable after a delay.
        handler = new Handler(Looper.getMainLooper());


        // Called after all findViewById lookups so the toolbar and drawer views already exist.
        setupToolbar();

        setupNavigationView();


        // Must be constructed before getUserInformation can read the saved user object.
        prefManager = new UserPrefManager(this);

        // get information of user information
        userSave = prefManager.getUserInformation();

        // get information of user from shared preference
        localSharedPref = new LocalSharedPref(this);

        // Assigned before fetchInformation's callback can arrive, since that callback writes the
        // profile into this store.
        profileSharedPref = new LocalProfileSharedPref(this);

        usernameSharedPref = new LocalUsernameSharedPref(this);

        // get username from shared preference

        usernameClass = usernameSharedPref.getUsernameFromShared();

        // refresh information of user after pull to refresh on main activity
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-runs four independent requests; each one updates its own views when it
                // answers, in no fixed order.
                fetchMainDashboard("diet_workout");

                fetchInformation("main");

                visitGetCount(); // refresh number shown on inbox badge of toolbar

                getArticle();
                // Stops the spinner at once, so it does not wait for the requests started above to
                // finish.
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        // set colors to refresh animation
        swipeRefreshLayout.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // when the software first run fetche information from server
        fetchInformation("main");

        // Created after the first fetchInformation call, but nothing in this class reads it
        // afterwards.
        bmrSharedPref = new BmrSharedPref(this);
        // Initializes the Pushe push library with this activity as context.
        Pushe.initialize(this, true);

        // hide main content while a fragment is on the back stack
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                    // With no stacked fragment the dashboard is shown again; with any entry it is
                    // hidden so only the fragment container is visible.
                    if(getSupportFragmentManager().getBackStackEntryCount()==0) {
                        coordinatorMain.setVisibility(View.VISIBLE);
                    } else {
                        coordinatorMain.setVisibility(View.GONE);
                    }
            }
        });

        imageInboxToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the inbox adds a back-stack entry, which hides the dashboard through the
                // listener above, and back returns to it.
                InboxFragment inboxFragment = new InboxFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity,
                        inboxFragment).addToBackStack(null).commit();
            }
        });

        visitGetCount(); // for get number shown on inbox badge of toolbar

        getArticle(); // for get latest article

        footer();

        fetchMainDashboard("diet_workout");

        // The intro activity is started on top only when the session flag says it was not seen;
        // this activity keeps loading underneath.
        if (!sessionManager.isSeenIntro()) {

            startActivity(new Intent(this, HelperIntro.class));
        }

    }

    private void updateCheck() {
        try {
            // Reads the installed version code; flag 0 asks for no extra package details.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If lookup fails, versionCode stays 0, so any positive server value will open the
            // update dialog.
            e.printStackTrace();
        }

        apiClientInterface.updateChecker().enqueue(new Callback<Option>() {
            @Override
            public void onResponse(Call<Option> call, Response<Option> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The server value arrives as a string and is parsed to an int; for example,
                    // installed 12 and server "13" shows the dialog, while "12" or "11" does
                    // nothing.
                    if (Integer.parseInt(response.body().get_value()) > versionCode) {
                        updateDialog();
                    }
                }
            }

            // A failed check is ignored and no dialog appears.
            @Override
            public void onFailure(Call<Option> call, Throwable t) {

            }
        });
    }

    private void fetchMainDashboard(String status) {
        // The username key saved in UserInformation identifies the user to the server.
        String key = userInformation.getKeyUsername();
        apiClientInterface.mainDashboardCheck(key, status).enqueue(new Callback<MainModel>() {
            @Override
            public void onResponse(Call<MainModel> call, Response<MainModel> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        // Only the three listed diet states change the label and badge; any other
                        // value leaves the previous text and colour in place.
                        switch (response.body().getDietStatus()) {
                            case "user_have_diet":
                                tvDietStatus.setText("رژیم غذایی: شروع شده");
                                lineViewDiet.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.badge_bg_green));
                                break;
                            case "user_request_sent":
                                tvDietStatus.setText("رژیم غذایی: در حال انتظار");
                                lineViewDiet.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.badge_bg_yellow));

                                break;
                            case "user_request_not_sent":
                                tvDietStatus.setText("رژیم غذایی: شروع نشده");
                                lineViewDiet.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.badge_bg));
                                break;

                        }


                        // Zero means no workout course; any other value, positive or negative, is
                        // shown as started with a green badge.
                        if (response.body().getWorkoutStatus() == 0) {
                            tvWorkoutStatus.setText("دوره ورزشی: شروع نشده");
                            lineViewWorkout.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.badge_bg));
                        } else {
                            tvWorkoutStatus.setText("دوره ورزشی: شروع شده");
                            lineViewWorkout.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.badge_bg_green));
                        }

                    }
                }
            }

            // On failure the status labels keep whatever text they had, the layout default on
            // first load.
            @Override
            public void onFailure(Call<MainModel> call, Throwable t) {

            }
        });
    }


    private void fetchInformation(String status) {
        // The status argument is forwarded unchanged to the server; every call in this class
        // passes "main".
        String key = userInformation.getKeyUsername();
        apiClientInterface.getMainData(key, status).enqueue(new Callback<MainModel>() {
            @Override
            public void onResponse(Call<MainModel> call, Response<MainModel> response) {
                // Only a null body is checked, not the HTTP status, so any response with a parsed
                // body updates the stored user data.
                if (response.body() != null) {
                    // These fields are cached in UserInformation so the failure branch below can
                    // still show name, height, weight and age offline.
                    userInformation.setName(response.body().getName());
                    userInformation.setHeight(response.body().getHeight());
                    userInformation.setWeight(response.body().getWeight());
                    userInformation.setCity(response.body().getCity());
                    userInformation.setAge(response.body().getAge());
                    userInformation.setGender(response.body().getGender());
                    userInformation.setArmARound(response.body().getArm_around());
                    userInformation.setWaist(response.body().getWaist());
                    userInformation.setThighLegs(response.body().getThigh_legs());
                    userInformation.setKeyIdealWeight(response.body().getIdealweight());
                    // save coach id for get workout plan and diet
                    userInformation.setKeyCouchDietId(response.body().getCoach_diet_id());
                    // The diet and exercise coach ids are stored for later diet and workout
                    // requests.
                    userInformation.setKeyCouchExerciseId(response.body().getCoach_exercise_id());

                    // The pack flag and expiry time go into the local user object first, because
                    // the branches below and the subscription text read them from there.
                    user.setHasPack(response.body().hasPack());
                    user.setPackTime(response.body().getPackTime());

                    // Without a pack, the secure preferences are cleared.
                    if (user.hasPack()) {
                        // With an active pack the flag and its expiry time are stored in secure
                        // preferences.
                        SecurePreference.getInstance(MainActivity.this).setHasPack(true);
                        SecurePreference.getInstance(MainActivity.this).setPackTime(user.getPackTime());
                    } else {
                        // Without a pack the secure preferences are wiped; the values written
                        // below are then stored again on the empty store.
                        SecurePreference.getInstance(MainActivity.this).clear();
                    }
                    // The workout flag, wallet and diet count are written after the clear, so they
                    // are stored in both branches.
                    if (response.body().getWorkout_expire() != 0) {
                        // save detail to preference for user has workout plan
                        SecurePreference.getInstance(MainActivity.this).setWorkoutPack(true);

                    } else {
                        // A workout expiry of exactly 0 marks no workout pack; any other value
                        // stores true.
                        SecurePreference.getInstance(MainActivity.this).setWorkoutPack(false);

                    }
                    // Wallet and diet count are saved after the pack branch, so a clear above
                    // never removes them.
                    SecurePreference.getInstance(MainActivity.this).setWallet(response.body().getWallet());
                    SecurePreference.getInstance(MainActivity.this).setDietCount(response.body().getDietCount());
                    // Static call that persists the user with its pack flag and time.
                    LocalSharedPref.addUserInfoToShared(user);

                    // save user profile img to shared prefrence
                    profile.setProfile(response.body().getProfile_path());
                    profileSharedPref.addProfileToShared(profile);

                    // The image is loaded only when a path exists; otherwise iv_profile keeps its
                    // current drawable.
                    if (response.body().getProfile_path() != null) {
                        // get user image profile if set
                        Picasso.get()
                                .load("https://fitness-app.example/fitness/" + response.body().getProfile_path())
                                .into(iv_profile);
                    }
                    // insert data
                    txt_name.setText(response.body().getName());
                    // for Subscribe time
                    if (user.hasPack()) {
                        // Remaining whole days, truncated toward zero; for example, an expiry 5.5
                        // days ahead gives 475200000 / 86400000 = 5, and an expiry already past
                        // gives 0 or a negative count.
                        long pack = ((user.getPackTime() - System.currentTimeMillis()) / 86400000);
                        tvCarge.setText(Html.fromHtml(String.format("%s %s", pack, "روز از اشتراک شما باقی است")));
                    }


                    // check user is fillout information

                    if (response.body().getHeight() != null) {
                        // Height, weight and age are shown with Persian digits through
                        // replaceArabicNumbers.
                        txt_height.setText(replaceArabicNumbers(response.body().getHeight()));
                        txt_weight.setText(replaceArabicNumbers(response.body().getWeight()));
                        txt_age.setText(replaceArabicNumbers(String.valueOf(response.body().getAge())));
                    } else {
                        showNullErrorInformation();
                    }


                }
            }

            // On network failure the fields fall back to values cached by an earlier successful
            // call.
            @Override
            public void onFailure(Call<MainModel> call, Throwable t) {
                txt_name.setText(replaceArabicNumbers(userInformation.getName()));
                txt_height.setText(replaceArabicNumbers(userInformation.getKeyHeight()));
                txt_weight.setText(replaceArabicNumbers(userInformation.getKeyWeight()));
                // Age is turned into a string by concatenating it with an empty string before
                // digit conversion.
                txt_age.setText(replaceArabicNumbers(userInformation.getAge() + ""));
            }
        });
    }

    private void getArticle() {
        // Fixed arguments select the latest article set; the same request is repeated on each
        // refresh.
        apiClientInterface.getARticle("article_10", 1
        ).enqueue(new Callback<ArrayList<Article>>() {
            @Override
            public void onResponse(Call<ArrayList<Article>> call, Response<ArrayList<Article>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    articles = response.body();
                    // A new adapter and layout manager are installed on every successful load,
                    // replacing the previous list entirely.
                    adapterArtile = new AdapterTutorialMediaArticleMain(MainActivity.this, articles);
                    rv_artivle.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    rv_artivle.setAdapter(adapterArtile);

                    // The "show all" link becomes visible only after articles arrive, so a failed
                    // load leaves it in its layout state.
                    tvShowPostArticle.setVisibility(View.VISIBLE);

                    // The click casts the view's context to AppCompatActivity to reach the
                    // fragment manager; here that context is this activity.
                    tvShowPostArticle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((AppCompatActivity) view.getContext())
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fragment_container_mainActivity, new ArticleFragment())
                                    .addToBackStack(null)
                                    .commit();
                        }
                    });
                }
            }

            // Failure leaves the previous article list, if any, on screen.
            @Override
            public void onFailure(Call<ArrayList<Article>> call, Throwable t) {

            }
        });
    }

    /**
     * Builds the two fixed dashboard cards, diet then workout; the list order is their order in
     * the grid.
     */
    private List<Dashboard> itemList(Context context) {

        List<Dashboard> itemListData = new ArrayList<>();


        Dashboard dashboard_barname_ghzaei = new Dashboard();
        dashboard_barname_ghzaei.setTitle(context.getString(R.string.dashboard_barname_ghazaei));
        dashboard_barname_ghzaei.setDesc(context.getString(R.string.dashboard_barname_ghazaei_desc));
        dashboard_barname_ghzaei.setIcone(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_item_one, null));
        dashboard_barname_ghzaei.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.view_devider_line_one, null));
        // The diet card is created with its visible flag off and the workout card with it on; the
        // adapter receives both flags.
        dashboard_barname_ghzaei.setVisible(false);
        dashboard_barname_ghzaei.setIntent(false);
        // The fragment names "diet" and "workout" are passed to the adapter together with the
        // intent flag set to false.
        dashboard_barname_ghzaei.setFragmentName("diet");
        itemListData.add(dashboard_barname_ghzaei);


        Dashboard dashboard_barname_tamrini = new Dashboard();
        dashboard_barname_tamrini.setTitle(context.getString(R.string.dashboard_barname_tamrini));
        dashboard_barname_tamrini.setDesc(context.getString(R.string.dashboard_barname_tamrini_desc));
        dashboard_barname_tamrini.setIcone(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_item_workout, null));
        dashboard_barname_tamrini.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.view_devider_line_two, null));
        dashboard_barname_tamrini.setVisible(true);
        dashboard_barname_tamrini.setIntent(false);
        dashboard_barname_tamrini.setFragmentName("workout");
        itemListData.add(dashboard_barname_tamrini);

        return itemListData;
    }

    private void setupToolbar() {
        // This local variable shadows the field but is found by the same id, so it refers to the
        // same drawer.
        DrawerLayout drawerLayout = findViewById(R.id.drawble_layout_mainactivity);
        Toolbar mtoolbar = findViewById(R.id.toolbar_mainactivity);

        mtoolbar.setTitleTextColor(ContextCompat.getColor(MainActivity.this, R.color.white));
        setSupportActionBar(mtoolbar);

        ActionBar actionBar = getSupportActionBar();
        // Home-as-up must be enabled for the drawer toggle to show its icon in the toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The two 0 arguments are the open and close description resources, so no accessibility
        // text is supplied.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                MainActivity.this, drawerLayout, mtoolbar, 0, 0);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState draws the hamburger icon in the state that matches the drawer right after
        // setup.
        actionBarDrawerToggle.syncState();

        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        ImageButton iv_ma_telegram = findViewById(R.id.iv_ma_telegram);
        iv_ma_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens an external channel link with ACTION_VIEW, leaving the handling app to the
                // system.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"));
                startActivity(intent);
            }
        });
    }

    private void setupNavigationView() {


        NavigationView navigationView = findViewById(R.id.navigationview_mainactivity);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {


                // Each menu id opens one fragment in the shared container or starts an activity;
                // ids not listed only close the drawer.
                switch (menuItem.getItemId()) {
                    case R.id.navigation_menu_mainactivity_weight:
                        WeightChartFragment weightChartFragment = new WeightChartFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity,
                                weightChartFragment).addToBackStack(null).commit();
                        break;

                    case R.id.navigation_menu_mainactivity_report:
                        // The BMI report opens as a separate activity, so it is not part of the
                        // fragment back stack.
                        Intent intent = new Intent(MainActivity.this, ReportBmiActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.navigation_menu_mainactivity_support:
                        SupportFragment supportFragment = new SupportFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity,
                                supportFragment).addToBackStack(null).commit();
                        break;

                    case R.id.navigation_menu_mainactivity_exit:
                        // Exit finishes only this activity; the drawer close below still runs
                        // first.
                        finish();

                        break;

                    case R.id.navigation_menu_mainactivity_edit:
                        // Edit opens a separate activity; the profile text is refreshed on that
                        // activity's return only if it answers request code 201.
                        startActivity(new Intent(MainActivity.this, EditActivity.class));
                        break;
                    case R.id.navigation_menu_mainactivity_beforAfter:
                        BeforeAfterFragment beforeAfterFragment = new BeforeAfterFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity,
                                beforeAfterFragment).addToBackStack(null).commit();

                        break;

                }

                // Runs after every selection so the drawer never stays open over the screen that
                // was just opened.
                drawerLayout.closeDrawer(Gravity.START);


                // Returning true marks the item as handled and selected.
                return true;
            }
        });
    }

    /**
     * Replaces each ASCII digit with its Persian digit; for example "72" becomes "۷۲". Other
     * characters pass through, and the order of replacements does not matter because no output
     * character is an ASCII digit.
     */
    public static String replaceArabicNumbers(String input) {

        // replaceAll treats the first argument as a regex, but a single digit has no special
        // meaning, so each digit is matched literally.
        return input.replaceAll("1", "۱")
                .replaceAll("2", "۲")
                .replaceAll("3", "۳")
                .replaceAll("4", "۴")
                .replaceAll("5", "۵")
                .replaceAll("6", "۶")
                .replaceAll("7", "۷")
                .replaceAll("8", "۸")
                .replaceAll("9", "۹")
                .replaceAll("0", "۰");

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 201 reloads the user data; other results are
        // passed to the parent only.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            fetchInformation("main");
        }
    }

    public static String getMacAddr() {
        try {
            // Walks all network interfaces and stops at the first one named wlan0, case ignored.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // An interface without a hardware address yields an empty string instead of the
                // fallback below.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits plus a colon; for example bytes
                    // 0x0A, 0x1B give "0A:1B:".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    // Removes the trailing colon, so the example above becomes "0A:1B".
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        // Returned when no wlan0 interface exists or any exception is thrown while reading
        // interfaces.
        return "02:00:00:00:00:00";
    }

    public static String numberFormater(long totalAmount) {
        // Groups thousands; for example 1234567 becomes "1,234,567" in a locale that uses commas,
        // since DecimalFormat follows the default locale's symbols.
        return new DecimalFormat("#,###").format(totalAmount);
    }

    public void showNullErrorInformation() {
        Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        // Not cancelable, so back or an outside tap cannot dismiss it; the only way out is the
        // button.
        dialog.setCancelable(false);
        TextView tv_title = dialog.findViewById(R.id.tv_dialog_alert_title);
        TextView tv_desc = dialog.findViewById(R.id.tv_dialog_alert_desc);
        tv_title.setText("خطا دریافت اطلاعات");
        tv_desc.setText("اطلاعات شما به درستی دریافت نشد. لطفا روی کلید زیر بزنید و دوباره وارد اپلیکیشن شده و اطلاعات خود را وارد کنید.");

        TextView tv_ok = dialog.findViewById(R.id.tv_dialog_alert_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the login flag before opening registration, so the next launch goes
                // through registration rather than here.
                new SessionManager(MainActivity.this).setLogin(false);
                startActivity(new Intent(MainActivity.this, RegisterActivity.class));
                // Finishing this activity removes the dashboard, so back from registration does
                // not return to it.
                MainActivity.this.finish();
            }
        });


        dialog.show();
    }


    private void visitGetCount() {
        // Sends a fixed action name and the user key; the reply carries the unread count as a
        // string.
        apiClientInterface.visitGetCount("visitcount", userInformation.getKeyUsername())
                .enqueue(new Callback<Visit>() {
                    @Override
                    public void onResponse(Call<Visit> call, Response<Visit> response) {
                        if (response.isSuccessful() && response.body() != null) {

                            // The badge text is set before the visibility check, so the count is
                            // ready when it appears.
                            textNumberInboxToolbar.setText(response.body().getResponse());

                            // The comparison is on the string "0"; any other text, including an
                            // empty one, shows the badge.
                            if (!response.body().getResponse().equals("0")) {
                                textNumberInboxToolbar.setVisibility(View.VISIBLE);
                            } else {
                                textNumberInboxToolbar.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Failure leaves the badge as it was.
                    @Override
                    public void onFailure(Call<Visit> call, Throwable t) {

                    }
                });
    }

    // click listeners for bottom panel: expand/collapse, coach, question and bmi/bmr

    @SuppressLint("ClickableViewAccessibility")
    private void footer() {


        // Tapping the panel flips expand and animates the top section and arrow; both handlers
        // here share the same flag.
        ll_mainActivity_footerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!expand) {
                    expand = true;
                    // The arrow turns back to 0 degrees over 400 ms while the section grows over
                    // 600 ms.
                    iv_mainActivity_arrowFooter.animate().setDuration(400);
                    iv_mainActivity_arrowFooter.animate().rotation(0);

                    expand(ll_mainActivity_footer_top, 600);
                } else {
                    expand = false;
                    iv_mainActivity_arrowFooter.animate().setDuration(400);
                    // The arrow turns to 180 degrees to mark the collapsed state.
                    iv_mainActivity_arrowFooter.animate().rotation(180);

                    collapse(ll_mainActivity_footer_top, 600);
                }

            }
        });

        // Performs the same toggle on finger release.
        ll_mainActivity_footerPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    if (!expand) {
                        expand = true;
                        iv_mainActivity_arrowFooter.animate().setDuration(400);
                        iv_mainActivity_arrowFooter.animate().rotation(0);

                        expand(ll_mainActivity_footer_top, 600);
                    } else {
                        expand = false;
                        iv_mainActivity_arrowFooter.animate().setDuration(400);
                        iv_mainActivity_arrowFooter.animate().rotation(180);
                        collapse(ll_mainActivity_footer_top, 600);
                    }

                    // Returning true on ACTION_UP consumes the release, so the view's own click
                    // handling does not receive it; every other action returns false and passes
                    // on.
                    return true;
                } else return false;

            }
        });

        LinearLayout ll_mainActivity_coach = findViewById(R.id.ll_mainActivity_coach);
        LinearLayout ll_mainActivity_question = findViewById(R.id.ll_mainActivity_question);
        LinearLayout ll_mainActivity_bot = findViewById(R.id.ll_mainActivity_bot);

        ll_mainActivity_bot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BmiBmrFragment is started through an explicit Intent, as an activity class.
                startActivity(new Intent(MainActivity.this, BmiBmrFragment.class));

            }
        });


        // The question screen is stacked in the shared container so back returns to the dashboard.
        ll_mainActivity_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((AppCompatActivity) view.getContext())
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container_mainActivity, new QuestionAndAnswerFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });

        // The expert screen is opened the same way, through the view's context cast to
        // AppCompatActivity.
        ll_mainActivity_coach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatActivity) view.getContext())
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container_mainActivity, new ExpertFragment())
                        .addToBackStack(null)
                        .commit();

            }
        });
    }

    public void expand(final View v, int duration) {
        // Measures with the parent's width fixed and height unconstrained to learn the full
        // content height before the animation starts.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        // Starts at 1 pixel and becomes visible, so the view grows from almost nothing instead of
        // jumping to full size.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Sets the height to a fraction of the target, for example 300 px at time 0.5
                // gives 150 px; at time 1 it switches to WRAP_CONTENT so later content changes
                // still resize it.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework that the animation changes layout bounds, not just drawing.
                return true;
            }
        };

        a.setDuration(duration);
        v.startAnimation(a);
    }

    public void collapse(final View view, int duration) {
        // Animates from the current laid-out height down to 0; the view stays VISIBLE at zero
        // height, which expand later measures again from.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getHeight(), 0);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated height into the layout params and asks for a new
                // layout pass.
                view.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });

        valueAnimator.setInterpolator(new DecelerateInterpolator());
        // Both animations use 600 ms from footer(), but collapse decelerates while expand uses the
        // default interpolator.
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // With stacked fragments, back pops the top one through the default handling.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            // An open drawer is closed first; the exit logic runs only with the drawer closed.
            if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                if(backEnable){
                    // A second press within the 1500 ms window leaves through the default back
                    // handling.
                    super.onBackPressed();
                }
                else{
                    // The first press arms exit and shows a toast; for example, presses at 0 s and
                    // 1 s exit, while presses at 0 s and 2 s only show the toast twice.
                    backEnable=true;
                    Toast.makeText(getApplicationContext(), "برای خروج دوباره روی بازگشت بزنید", Toast.LENGTH_SHORT).show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backEnable=false;
                        }
                    }, 1500);
                }

            } else {
                drawerLayout.closeDrawer(Gravity.START);
            }

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying a data URI are handled; others change nothing.
        Uri data = intent.getData();
        if (data != null) {
            String scheme = data.getScheme();

            if (scheme != null) {
                // The "return" scheme uses its action query parameter to pick a fragment.
                if (scheme.equals("return")) {
                    String action = data.getQueryParameter("action");
                    if (action != null) {
                        // Action names are first turned into numeric codes, then the codes pick
                        // fragments; unknown names become "-1", which matches no case and opens
                        // nothing.
                        switch (action) {
                            case "chatDiet":
                                action = "2";
                                break;
                            case "chatWorkout":
                                action = "1";
                                break;
                            case "openEmail":
                                action = "0";
                                break;
                            case "questionAnswer":
                                action = "3";
                                break;
                            case "article":
                                action = "4";
                                break;
                            default:
                                action = "-1";
                                break;
                        }
                        switch (action) {
                            case "2":
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity,
                                        new DietFragment()).addToBackStack(null).commit();
                                break;

                            case "1":
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity,
                                        new WorkoutMainFragment()).addToBackStack(null).commit();
                                break;

                            case "0":
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity,
                                        new InboxFragment()).addToBackStack(null).commit();
                                break;
                            case "3":
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity,
                                        new QuestionAndAnswerFragment()).addToBackStack(null).commit();
                                break;

                            case "4":
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity,
                                        new ArticleFragment()).addToBackStack(null).commit();
                                break;
                        }
                    }
                } else if (scheme.equals("return-pay-diet")) {
                    // Payment returns open their screen only when success is exactly "1";
                    // "1".equals also copes with a missing parameter.
                    String status = data.getQueryParameter("success");
                    if ("1".equals(status)) {
                        // Pops every stacked fragment first, so the opened screen becomes the only
                        // entry and one back press returns to the dashboard.
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity, new DietFragment()).addToBackStack(null).commit();
                    }
                } else if (scheme.equals("return-pay-workout-plan")) {
                    String status = data.getQueryParameter("success");
                    if ("1".equals(status)) {
                        // The workout-plan payment return opens the exercise request screen after
                        // clearing the stack.
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity, new WorkoutExerciseRequestFragment()).addToBackStack(null).commit();
                    }
                } else if (scheme.equals("return-pay-workout-video")) {
                    String status = data.getQueryParameter("success");
                    if ("1".equals(status)) {
                        // The workout-video payment return opens the main workout screen.
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity, new WorkoutMainFragment()).addToBackStack(null).commit();
                    }
                } else if (scheme.equals("return-pay-befor-after")) {
                    String status = data.getQueryParameter("success");
                    if ("1".equals(status)) {
                        // The before/after payment return reopens that screen after clearing the
                        // stack.
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_mainActivity, new BeforeAfterFragment()).addToBackStack(null).commit();
                    }
                }
            }
        }
    }

    private void updateDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        // Widens the dialog to the full screen width; the height follows its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so back or an outside tap does not close it; one of the two buttons must
        // be used.
        dialog.setCancelable(false);

        TextView tv_ok = dialog.findViewById(R.id.tv_update_ok);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getPackageName();
                // Opens the store listing for this app's own package name with ACTION_VIEW, then
                // closes the dialog.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                dialog.cancel();
            }
        });

        TextView tv_cancel = dialog.findViewById(R.id.tv_updatecancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; the check runs again the next time onCreate runs.
                dialog.cancel();
            }
        });


        dialog.show();
    }

}
