/*
 * Shows a paged list of cooking posts fetched from the server and mirrors what has been loaded
 * into a local database table. Page 0 is requested at once, and each load-more raises pagenumber
 * and fetches again, appending to the single list the adapter shares. After each page with a body,
 * the table is cleared and rewritten with the whole list, so it holds every page loaded so far. A
 * failed load-more is rolled back so the same page is asked for again.
 */
package ir.obleren.app.fragment;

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
import ir.obleren.app.adapters.AdapterTutorialMediaCooking;
import ir.obleren.core.algorithms.EndlessRecyclerViewScrollListener;
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.client.ApiClientCookingInterface;
import ir.obleren.net.model.Cooking;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class CookingFragment extends Fragment {

    private View view;

    //adapter
    private AdapterTutorialMediaCooking adapter;


    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Kept as a field so onFailure can report a failed load-more to it.
     */
    private EndlessRecyclerViewScrollListener scrollListener;
    private FrameLayout flProgress;

    //raw data
    private List<Cooking> cookings;

    private ApiClientCookingInterface apiClientInterface;

    /**
     * Page asked for next. onLoadMore raises it and onFailure lowers it again for pages after the
     * first, so it stays at or above 0.
     */
    private int pagenumber = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_cooking, container, false);


        //ui
        recyclerView = view.findViewById(R.id.recyclerVoew_cooking);
        flProgress = view.findViewById(R.id.fl_cookingFragment_progressbar);

        //fetch json
        initRecyclerviewEndless();


        return view;
    }

    private void initRecyclerviewEndless() {

        cookings = new ArrayList<>();
        adapter = new AdapterTutorialMediaCooking(getActivity(), cookings);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Assigning inside the call stores the listener in the field before it can fire.
        recyclerView.addOnScrollListener(scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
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

        apiClientInterface = ApiClient.getApiClientNews().create(ApiClientCookingInterface.class);
        // Requests type "cookings" at the current pagenumber.
        Call<ArrayList<Cooking>> call = apiClientInterface.getCookingInfo("cookings", pagenumber);
        call.enqueue(new Callback<ArrayList<Cooking>>() {
            @Override
            public void onResponse(Call<ArrayList<Cooking>> call, Response<ArrayList<Cooking>> response) {

                // error responses carry no body; keep the cached table
                if (response.body() == null) {
                    // Any response without a body takes the failure path whatever its status, so
                    // the progress bar hides and a load-more page is rolled back.
                    onFailure(call, new HttpException(response));
                    return;
                }

                // Clearing the table and then writing the full list back keeps both equal; after
                // pages 0 and 1 of ten posts each, the table holds those twenty.
                deleteAllTable();

                cookings.addAll(response.body());
                adapter.notifyDataSetChanged();
                flProgress.setVisibility(View.GONE);

                // Uses the static database held by TutorialActivity, which must already exist when
                // a response arrives.
                TutorialActivity.databaseTutorial.daoCooking().addCooking(cookings);

            }

            @Override
            public void onFailure(Call<ArrayList<Cooking>> call, Throwable t) {
                // On failure the progress bar is hidden, and a failed load-more steps back so that
                // the next scroll asks for that page again. Earlier pages and the cached table
                // stay as they were.
                flProgress.setVisibility(View.GONE);
                // Page 0 is not rolled back because no load-more raised it. A failure on page 2
                // sets pagenumber back to 1, so the next load-more asks for 2 again.
                if (pagenumber > 0) {
                    pagenumber--;
                    scrollListener.loadMoreFailed();
                }
            }
        });
    }


    /**
     * Builds a separate adapter and layout manager over the rows stored in the table, replacing
     * the ones set by initRecyclerviewEndless.
     */
    private void getPostFromDatabase() {

        List<Cooking> cookingList = TutorialActivity.databaseTutorial.daoCooking().getCookings();

        adapter = new AdapterTutorialMediaCooking(getActivity(), cookingList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Removes every cooking row; it runs before each rewrite of the table.
     */
    public void deleteAllTable() {
        TutorialActivity.databaseTutorial.daoCooking().deleteAllcooking();
    }
}
