/*
 * Lists yoga videos from the server in a two-column grid whose first item spans the full width.
 * onCreateView keeps references to the list and a progress frame, then fetchInformation requests
 * the yoga category asynchronously. On success the adapter and grid are attached and the progress
 * is hidden; on failure only the progress is hidden.
 */
package ir.obleren.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.obleren.R;
import ir.obleren.app.adapters.AdapterTutorialVideo_Yoga;
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.client.ApiClientInterface;
import ir.obleren.net.model.Yoga;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class VideoYogaFragment extends Fragment {

    private RecyclerView recyclerView;
    private ApiClientInterface apiClientInterface;
    /**
     * Holds the response body as received; it is set only on a successful answer.
     */
    private List<Yoga> yogas;
    private AdapterTutorialVideo_Yoga adapter;
    private View view;
    private FrameLayout flProgress;

    public VideoYogaFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_video_yoga, container, false);
        recyclerView = view.findViewById(R.id.recyclerView_video_Yoga);
        flProgress = view.findViewById(R.id.fl_videoYogaFragment_progress);
        fetchInformation();
        return view;
    }

    private void fetchInformation() {
        // Retrofit builds the interface implementation from the client returned by
        // getApiClientNews; enqueue runs the request off the main thread and delivers the
        // callbacks back on it.
        apiClientInterface = ApiClient.getApiClientNews().create(ApiClientInterface.class);
        Call<ArrayList<Yoga>> call = apiClientInterface.getYogaVideo("yoga");
        call.enqueue(new Callback<ArrayList<Yoga>>() {
            @Override
            public void onResponse(Call<ArrayList<Yoga>> call, Response<ArrayList<Yoga>> response) {
                // A successful answer with a body is required; any other answer is wrapped in
                // HttpException and sent through onFailure, so both paths share one handler.
                if (response.isSuccessful() && response.body() != null) {
                    Log.i("tag", "onResponse: " + response.body());
                    yogas = response.body();
                    flProgress.setVisibility(View.GONE);
                    adapter = new AdapterTutorialVideo_Yoga(getActivity(), yogas);
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // The first cell takes both columns, so five items lay out as one
                            // full-width row followed by two rows of two.
                            return (position == 0) ? 2 : 1;
                        }
                    });
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                } else {
                    onFailure(call, new HttpException(response));
                }

            }

            @Override
            public void onFailure(Call<ArrayList<Yoga>> call, Throwable t) {
                // On a network failure or an error answer the progress is hidden and the list stays
                // empty.
                flProgress.setVisibility(View.GONE);
            }
        });
    }


}
