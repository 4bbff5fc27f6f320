/*
 * Shows one cooking post's title, description, date and cover image taken from the arguments
 * bundle. onCreateView finds the views first and then calls setData, which fills them; with no
 * bundle the views keep their layout content.
 */
package ir.obleren.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import ir.obleren.R;

public class CookingPostsFragment extends Fragment {

    private View rootView;
    private TextView title;
    private TextView description;
    private ImageView imageCover;
    private TextView date;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_cooking_posts, container, false);
        title = rootView.findViewById(R.id.tv_adapter_tutorial_media_cooking_title);
        description = rootView.findViewById(R.id.tv_adapter_tutorial_media_cooking_description);
        imageCover = rootView.findViewById(R.id.iv_adapter_tutorial_media_cooking);
        date = rootView.findViewById(R.id.tv_adapter_tutorial_media_cooking_date);

        //bundle
        setData();


        return rootView;
    }

    private void setData() {
        Bundle arguments = getArguments();
        // Keys absent from the bundle make getString return null.
        if (arguments != null) {
            String cookingTitle = arguments.getString("cooking_title");
            String cookingDescription = arguments.getString("cooking_description");
            String cookingDate = arguments.getString("cooking_date");
            String cookingImageUrl = arguments.getString("cooking_image_url");

            title.setText(cookingTitle);
            description.setText(cookingDescription);
            date.setText(cookingDate);
            // The image is requested only when a name was passed, so a missing name leaves the
            // cover as laid out.
            if (cookingImageUrl != null) {
                // The name is appended to a fixed base address and Picasso loads it
                // asynchronously.
                Picasso.get().load("https://media-host.example/fitness/" + cookingImageUrl).into(imageCover);
            }
        }
    }
}
