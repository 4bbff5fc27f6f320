/*
 * Lists six-pack exercise videos in a two-column grid and pages them in from the server as the
 * user scrolls. onCreateView binds the list and the progress overlay, then initRecyclerviewEndless
 * wires the adapter, layout manager and scroll listener and requests page 0. Each later page comes
 * from the scroll listener's onLoadMore, which raises pagenumber before calling fetchInformation.
 * Each successful response appends to the shared list, refreshes the adapter and rewrites the
 * local database table with everything loaded so far.
 */
package ir.obleren.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.obleren.R;
import ir.obleren.app.activities.TutorialActivity;
import ir.obleren.app.adapters.AdapterTutorialVideoSixpack;
import ir.obleren.core.algorithms.EndlessRecyclerViewScrollListener;
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.client.ApiClientSixPackInterface;
import ir.obleren.net.model.SixPack;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SixPackFragment extends Fragment {
    private View view;
    private FrameLayout flProgress;
    private RecyclerView recyclerView;
    private GridLayoutManager mLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    //for use network sixpacks
    private ApiClientSixPackInterface apiClientInterface;
    private AdapterTutorialVideoSixpack adapter;
    /**
     * List handed to the adapter; fetchInformation only appends to it, so it grows page by page.
     */
    private List<SixPack> sixPacks;
    /**
     * Page to request next: it starts at 0, onLoadMore raises it before each fetch, and onFailure
     * lowers it again when a later page fails.
     */
    private int pagenumber = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_six_pack, container, false);

        recyclerView = view.findViewById(R.id.recyclerView_video_sixPack);
        flProgress = view.findViewById(R.id.fl_videoSixpackFragment_progress);
        initRecyclerviewEndless();
        return view;
    }

    private void initRecyclerviewEndless() {
        sixPacks = new ArrayList<>();
        adapter = new AdapterTutorialVideoSixpack(getActivity(), sixPacks);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Item 0 takes both columns and every other item takes one, so five items lay out as item
        // 0 alone, then 1 and 2, then 3 and 4.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) return 2;
                else return 1;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Initializing Scrolllistener
        recyclerView.addOnScrollListener(scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, int max, RecyclerView recyclerView) {
                ++pagenumber;
                fetchInformation();
            }
        });

        // Loads the first page right away; later pages come only from scrolling.
        fetchInformation();
    }

    private void fetchInformation() {
        flProgress.setVisibility(View.VISIBLE);
        // The Retrofit service is rebuilt from ApiClient.getApiClientNews() on every request and
        // kept in the field.
        apiClientInterface = ApiClient.getApiClientNews().create(ApiClientSixPackInterface.class);
        apiClientInterface.getSixPackVideo("sixpack",pagenumber).enqueue(new Callback<ArrayList<SixPack>>() {
            @Override
            public void onResponse(Call<ArrayList<SixPack>> call, Response<ArrayList<SixPack>> response) {
                // Non-2xx responses go through onFailure wrapped in an HttpException, so HTTP
                // errors get the same overlay handling and page step-back as network errors.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The table is cleared and then refilled with the whole accumulated list, not just
                // this page: after two pages of ten items it is emptied and 20 rows are written.
                deleteAllTable();
                if (response.body() != null) {
                    sixPacks.addAll(response.body());
                }
                adapter.notifyDataSetChanged();
                TutorialActivity.databaseTutorial.daoSixpack().addSixpack(sixPacks);
                flProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<SixPack>> call, Throwable t) {
                flProgress.setVisibility(View.GONE);
                // A failed load-more steps back, so that the next scroll asks for that page again.
                if (pagenumber > 0) {
                    pagenumber--;
                    scrollListener.loadMoreFailed();
                }
            }
        });

    }

    /**
     * Rebuilds the grid from rows stored in the database, with a new adapter and a new layout
     * manager that use the same span rule.
     */
    private void getPostFromDatabase() {
        List<SixPack> sixpack = TutorialActivity.databaseTutorial.daoSixpack().getSixpack();
        adapter = new AdapterTutorialVideoSixpack(getActivity(), sixpack);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) return 2;
                else return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    public void deleteAllTable() {
        TutorialActivity.databaseTutorial.daoSixpack().deleteAllsixpack();
    }
}
