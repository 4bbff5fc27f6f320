/*
 * Lists six-pack training videos in a RecyclerView, with a banner first and then one row per
 * SixPack read from the list at adapter position minus one. Tapping any row adds
 * SixpackPostsFragment to the tutorial container and pushes it on the back stack. The fragment
 * gets only the video URL as its argument. Unlike the gym and yoga adapters, there is no
 * subscription check before opening it.
 */
package ir.obleren.app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.obleren.R;
import ir.obleren.app.fragment.SixpackPostsFragment;
import ir.obleren.net.model.SixPack;

import java.util.List;

public class AdapterTutorialVideoSixpack extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    ///adapter items
    private Context context;
    /**
     * Kept by reference from the constructor; the adapter only reads it.
     */
    private List<SixPack> sixPacks;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_DEFAULT = 1;

    public AdapterTutorialVideoSixpack(Context context, List<SixPack> sixPacks) {
        this.context = context;
        this.sixPacks = sixPacks;
    }

    /**
     * Inflates the banner or row layout without attaching it to the parent, since RecyclerView
     * does that itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new SixPackBanner(LayoutInflater.from(context).inflate(R.layout.banner_fragment_six_pack, parent, false));
            case VIEW_TYPE_DEFAULT:
                return new SixPackViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_sixpack_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof SixPackViewHolder) {
            final SixPackViewHolder sixPackViewHolder = (SixPackViewHolder) holder;
            // Adapter position 1 is list index 0; with two entries, positions 1 and 2 read indexes
            // 0 and 1.
            sixPackViewHolder.bindSixkpack(sixPacks.get(position - 1));

            // The listener is set on the whole item view and reuses the position captured at this
            // bind.
            sixPackViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SixPack sixPack = sixPacks.get(position - 1);

                    Bundle bundle = new Bundle();
                    // Only the video URL is passed; unlike the gym and yoga adapters, no id or
                    // title is sent.
                    bundle.putString("sixpack_video_url", sixPack.getVideo_url());

                    SixpackPostsFragment sixpackPostsFragment = new SixpackPostsFragment();
                    sixpackPostsFragment.setArguments(bundle);

                    ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction()
                            .add(R.id.frame_container_tutorialActivity, sixpackPostsFragment)
                            .addToBackStack(null).commit();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the banner, so an empty list still shows the banner alone.
        return sixPacks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 alone maps to the header type; every other position is a default row.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_DEFAULT;
        }

    }

    /**
     * Caches the title, description and thumbnail views once, when the holder is created.
     */
    public class SixPackViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;
        private TextView tv_Description;
        private ImageView iv_image;

        public SixPackViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_adapter_tutorial_video_sixpack_title);
            tv_Description = itemView.findViewById(R.id.tv_adapter_tutorial_video_sixpack_desc);
            iv_image = itemView.findViewById(R.id.iv_adapter_tutorial_video_sixpack_thumbnail);
        }

        public void bindSixkpack(SixPack sixPack) {
            tv_title.setText(sixPack.getTitle());
            tv_Description.setText(sixPack.getDescription());
            // The image path joins the fixed fitness base path with the entry's image_url field.
            String path = "https://app-backend.example/fitness/" + sixPack.getImage_url();

            //set image video
            Picasso.get().load(path).into(iv_image);

        }


    }

    /**
     * Banner holder with no bound data.
     */
    public class SixPackBanner extends RecyclerView.ViewHolder {
        public SixPackBanner(@NonNull View itemView) {
            super(itemView);
        }
    }


}
