/*
 * Shows a paged news list fetched from the server and mirrors what has been loaded into a local
 * database table. Page 0 is requested at once, and each load-more raises pagenumber and fetches
 * again, appending to the single list the adapter shares. After each page with a body, the table
 * is cleared and rewritten with the whole list. A failure or a response without a body only hides
 * the progress bar: no retry is offered and the page counter stays where it is.
 */
package ir.obleren.app.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.obleren.R;
import ir.obleren.app.activities.TutorialActivity;
import ir.obleren.app.adapters.AdapterTutorialMediaNews;
import ir.obleren.core.algorithms.EndlessRecyclerViewScrollListener;
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.client.ApiClientInterface;
import ir.obleren.net.model.News;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsFragment extends Fragment {


    private View view;

    //adapter
    private AdapterTutorialMediaNews adapter;
    private AlertDialog spotsDialog;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private FrameLayout flProgress;


    //raw data
    private List<News> newsList;
    private ApiClientInterface apiClientInterface;

    /**
     * Page asked for next. It only grows, and failures leave it unchanged.
     */
    private int pagenumber = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news, container, false);


        //ui
        recyclerView = view.findViewById(R.id.recyclerVoew_news);
        flProgress = view.findViewById(R.id.fl_news_progressbar);

        //fetch json
        initRecyclerviewEndless();


        return view;
    }


    private void initRecyclerviewEndless() {


        newsList = new ArrayList<>();
        adapter = new AdapterTutorialMediaNews(getActivity(), newsList);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The page argument is ignored and the fragment's own counter is used, so the first
        // load-more asks for page 1.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                pagenumber++;
                fetchInformation();
            }
        });

        fetchInformation();
    }

    private void fetchInformation() {


        flProgress.setVisibility(View.VISIBLE);

        apiClientInterface = ApiClient.getApiClientNews().create(ApiClientInterface.class);
        // Requests type "news" at the current pagenumber.
        Call<ArrayList<News>> call = apiClientInterface.getNewsInfo("news", pagenumber);
        call.enqueue(new Callback<ArrayList<News>>() {
            @Override
            public void onResponse(Call<ArrayList<News>> call, Response<ArrayList<News>> response) {
                // error responses carry no body; keep the cached table
                if (response.body() == null) {
                    // Without a body, the list, table and page counter stay unchanged.
                    flProgress.setVisibility(View.GONE);
                    return;
                }

                // The table is cleared and then refilled from the whole list, so after pages 0 and
                // 1 of ten items each it holds those twenty.
                deleteAllTable();
                newsList.addAll(response.body());
                adapter.notifyDataSetChanged();

                // Uses the static database held by TutorialActivity, which must already exist when
                // a response arrives.
                TutorialActivity.databaseTutorial.daoNews().addNews(newsList);

                flProgress.setVisibility(View.GONE);


            }

            @Override
            public void onFailure(Call<ArrayList<News>> call, Throwable t) {
                // The list keeps its earlier pages, and no retry overlay is shown here.
                flProgress.setVisibility(View.GONE);

            }
        });
    }


    /**
     * Removes every news row; it runs before each rewrite of the table.
     */
    public void deleteAllTable() {
        TutorialActivity.databaseTutorial.daoNews().deleteAllNews();
    }

    /**
     * Builds a separate adapter and layout manager over the rows stored in the table, replacing
     * the ones set by initRecyclerviewEndless.
     */
    private void getPostFromDatabase() {

        List<News> newsList = TutorialActivity.databaseTutorial.daoNews().getNews();

        adapter = new AdapterTutorialMediaNews(getActivity(), newsList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }


}
