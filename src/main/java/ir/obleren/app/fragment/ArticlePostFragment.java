/*
 * Shows one article whose title, body, writer, date and image name arrive in the arguments bundle.
 * The only loading is Picasso fetching the image. onCreateView sets up the toolbar, finds the
 * views and then fills them, in an order bundleData relies on because it writes into the views
 * initView found.
 */
package ir.obleren.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import ir.obleren.R;

public class ArticlePostFragment extends Fragment {

    private View view;

    // views
    private TextView tvTitle, tvDescription, tvdate, tvWriter;
    private RoundedImageView ivPic;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_article_post, container, false);

        // call toolbar
        setupToolbar();

        // load view
        initView();

        // call bundle function
        bundleData();

        return view;
    }

    /**
     * With no arguments bundle the views keep their layout content; any missing key makes
     * getString return null.
     */
    private void bundleData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString("title");
            String description = arguments.getString("description");
            String image_url = arguments.getString("image_url");
            String writer = arguments.getString("writer");
            String lastTime = arguments.getString("lastTime");

            tvTitle.setText(title);
            tvDescription.setText(description);
            tvWriter.setText(writer);
            tvdate.setText(lastTime);

            // The image name is appended to a fixed base address, and Picasso loads it
            // asynchronously into the rounded image view.
            Picasso.get().load("https://media-host.example/fitness/" + image_url).into(ivPic);

        }
    }

    /**
     * Must run before bundleData, which writes into these fields.
     */
    private void initView() {
        tvTitle = view.findViewById(R.id.tv_articlePost_title);
        tvDescription = view.findViewById(R.id.tv_articlePost_description);
        tvdate = view.findViewById(R.id.tv_articlePost_date);
        tvWriter = view.findViewById(R.id.tv_articlePost_writer);
        ivPic = view.findViewById(R.id.iv_articlePost_picture);
    }

    /**
     * Makes this fragment's toolbar the activity's action bar with an up arrow that acts like the
     * back key; getActivity must be an AppCompatActivity.
     */
    private void setupToolbar() {
        Toolbar toolbar = view.findViewById(R.id.toolbar_ArticlePostFragment);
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
