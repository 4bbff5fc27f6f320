/*
 * Shows a paged list of articles fetched from the server, one page per request. onCreateView sets
 * up the toolbar, finds the views and then builds the list, and that setup fires the request for
 * page 0. Each later page comes from the scroll listener raising pagenumber and calling
 * fetchArticle, which appends results to the single list the adapter shares. An unsuccessful or
 * failed response hides the progress bar and shows a retry overlay that repeats the request for
 * the same page.
 */
package ir.obleren.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.obleren.R;
import ir.obleren.app.adapters.AdapterTutorialMediaArticle;
import ir.obleren.core.algorithms.EndlessRecyclerViewScrollListener;
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.client.ApiClientInterface;
import ir.obleren.net.model.Article;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ArticleFragment extends Fragment {

    private View view;

    // views
    private RecyclerView recyclerView;
    /**
     * Shown for every request and hidden once it answers, whether it succeeds or fails.
     */
    private FrameLayout fl_progress;
    /**
     * Retry overlay; it stays hidden until a request fails and is hidden again when tapped.
     */
    private FrameLayout tryConnection;
    /**
     * Visible only when the list is still empty after a successful response, for example when page
     * 0 returns an empty array.
     */
    private TextView tvEmpty;

    // raw data
    private List<Article> articles;

    private LinearLayoutManager mLayoutManager;
    // adapters
    private AdapterTutorialMediaArticle adapterTutorialMediaArticle;

    // api
    private ApiClientInterface apiClientInterface;

    /**
     * Page asked for next. It starts at 0 and rises by one per load-more, while failures leave it
     * unchanged.
     */
    private int pagenumber = 0;
    private boolean _hasLoadedOnce = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_article, container, false);

        // call toolbar
        setupToolbar();

        // load view
        initView();

        // call reciclerview
        initRecyclerviewEndless();

        return view;
    }

    /**
     * Starts with a new empty list and adapter, attaches the endless listener, then fetches the
     * current page.
     */
    private void initRecyclerviewEndless() {
        // The adapter holds this same list object, so later addAll calls followed by
        // notifyDataSetChanged are what refresh the screen.
        articles = new ArrayList<>();
        adapterTutorialMediaArticle = new AdapterTutorialMediaArticle(getActivity(), articles);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterTutorialMediaArticle);

        // The listener's page argument is ignored because the fragment keeps its own counter, so
        // the first load-more asks for page 1 after the initial page 0.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                pagenumber++;
                fetchArticle();
            }
        });

        fetchArticle();
    }

    private void fetchArticle() {

        fl_progress.setVisibility(View.VISIBLE);

        apiClientInterface = ApiClient.getApiClientNews().create(ApiClientInterface.class);
        // Requests type "article" at the current pagenumber. The value is read when the call is
        // built, so a later increment does not change a request already queued.
        Call<ArrayList<Article>> call = apiClientInterface.getARticle("article", pagenumber);
        call.enqueue(new Callback<ArrayList<Article>>() {
            @Override
            public void onResponse(Call<ArrayList<Article>> call, Response<ArrayList<Article>> response) {
                // response is successful
                if (response.isSuccessful() && response.body() != null) {

                    // Appends instead of replacing, so pages pile up in arrival order; for
                    // example, pages 0 and 1 with ten items each give twenty rows.
                    articles.addAll(response.body());
                    adapterTutorialMediaArticle.notifyDataSetChanged();

                    fl_progress.setVisibility(View.GONE);
                    // show the empty message only when nothing has been loaded
                    tvEmpty.setVisibility(articles.isEmpty() ? View.VISIBLE : View.GONE);

                } else {
                    // A non-2xx status or a missing body takes the same failure path as a network
                    // error, wrapped in an HttpException built from the response.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Article>> call, Throwable t) {

                fl_progress.setVisibility(View.GONE);
                // Shows a retry overlay. Tapping it hides the overlay and asks again for the
                // current pagenumber, keeping the pages already in the list.
                tryConnection.setVisibility(View.VISIBLE);

                // Each failure sets a fresh listener, and since a view holds one click listener,
                // it replaces the previous one instead of adding another.
                tryConnection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryConnection.setVisibility(View.GONE);
                        fetchArticle();
                    }
                });
            }
        });
    }

    /**
     * Must run before initRecyclerviewEndless, because the list setup and fetchArticle use these
     * views.
     */
    private void initView() {
        recyclerView = view.findViewById(R.id.rv_articleFragment);
        fl_progress = view.findViewById(R.id.fl_articleFragment_progressbar);
        tryConnection = view.findViewById(R.id.fl_articleFragment_try_connection);
        tvEmpty = view.findViewById(R.id.tv_articleFragment_empty);
    }

    /**
     * Looks up its own toolbar, so it can run before initView. It makes that toolbar the
     * activity's action bar, and the up arrow acts like the back key.
     */
    private void setupToolbar() {
        Toolbar toolbar = view.findViewById(R.id.toolbar_ArticleFragment);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("مقالات تخصصی");
        toolbar.setTitleTextColor(Color.parseColor("#000000"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });
    }
}
