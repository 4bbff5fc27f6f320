/*
 * Shows one news item passed in through the fragment arguments. onCreateView inflates the layout
 * and binds the four views, then getData copies the title, description and date strings into them
 * and asks Picasso to load the cover picture from a fixed base address plus the supplied file
 * name. getData must run after the views are bound, because it writes into them.
 */
package ir.obleren.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import ir.obleren.R;

public class NewsPostsFragment extends Fragment {
    private View rootView;
    private ImageView imageCover;
    private TextView title, description, date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_posts, container, false);


        title = rootView.findViewById(R.id.tv_adapter_tutorial_media_news_title);
        description = rootView.findViewById(R.id.tv_adapter_tutorial_media_news_description);
        date = rootView.findViewById(R.id.tv_adapter_tutorial_media_news_date);
        imageCover = rootView.findViewById(R.id.iv_adapter_tutorial_media_news_picture);

        getData();

        return rootView;
    }

    private void getData() {
        Bundle bundle = getArguments();
        // Without arguments nothing is set, so the views keep whatever the layout gives them.
        if (bundle != null) {
            String strTitle = bundle.getString("news_title");
            String strDescription = bundle.getString("news_description");
            String strDate = bundle.getString("news_date");
            String strImageCover = bundle.getString("news_image_url");
            title.setText(strTitle);
            description.setText(strDescription);
            date.setText(strDate);
            // A missing image name skips the load entirely, leaving the cover view as laid out.
            if (strImageCover != null) {
                Picasso.get().
                        load("https://coach-app.example/fitness/" + strImageCover).
                        into(imageCover);
            }
        }
    }

}
