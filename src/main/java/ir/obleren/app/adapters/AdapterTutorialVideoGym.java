/*
 * Lists gym workout videos in a RecyclerView, with a banner first and then one row per Gym.
 * getItemViewType and getItemCount reserve the banner slot, so onBindViewHolder shifts every list
 * index down by one. Tapping a row checks the stored pack flag from SecurePreference. With a pack,
 * it opens VideoGymPostsFragment with the gym's id, title and video URL in the tutorial container.
 * Without one, it shows the payment error dialog, whose buy button starts the subscription
 * activity.
 */
package ir.obleren.app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.metrix.sdk.Metrix;
import ir.obleren.R;
import ir.obleren.app.activities.SubscribeBazaarActivity;
import ir.obleren.app.fragment.VideoGymPostsFragment;
import ir.obleren.net.model.Gym;
import ir.obleren.storage.preference.SecurePreference;

import java.util.List;

/**
 * Holds the caller's list by reference, so changes to it appear only after the caller notifies the
 * adapter.
 */
public class AdapterTutorialVideoGym extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Gym> gymList;

    /**
     * View type codes: 0 is the banner at adapter position 0, and 1 is every row after it.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_DEFAULT_ITEM = 1;

    public AdapterTutorialVideoGym(Context context, List<Gym> gymList) {
        this.context = context;
        this.gymList = gymList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the view itself; any view
        // type other than the two constants yields null.
        View v;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                v = LayoutInflater.from(context).inflate(R.layout.banner_fragment_video_gym, parent, false);
                return new VideoGymBanner(v);
            case VIEW_TYPE_DEFAULT_ITEM:
                v = LayoutInflater.from(context).inflate(R.layout.adapter_gym_item, parent, false);
                return new VideoGymViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Banner holders fail this check and get no binding, since nothing in their layout depends
        // on data.
        if (holder instanceof VideoGymViewHolder) {
            VideoGymViewHolder videoGymViewHolder = (VideoGymViewHolder) holder;
            // Adapter position 1 maps to gymList index 0; with three gyms, positions 1 to 3 read
            // indexes 0 to 2.
            videoGymViewHolder.bindGym(gymList.get(position - 1));

            SecurePreference preference = SecurePreference.getInstance(context);
            // Read once per bind and captured by the listener, so a change in the stored pack flag
            // reaches this row only when it is bound again.
            final boolean hasPack = preference.hasPack();

            videoGymViewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (hasPack) {
                        // Looks the gym up again with the position captured at bind time, not the
                        // holder's current position.
                        Gym gym = gymList.get(position - 1);
                        Log.i("console.tag", "yoga: " + "https://app-backend.example/fitness/" + gym.getImage() + " https://app-backend.example/fitness/" + gym.getVideo_url());

                        Bundle bundle = new Bundle();
                        bundle.putInt("gym_id", gym.getId());
                        bundle.putString("gym_title", gym.getTitle());
                        bundle.putString("gym_video_url", gym.getVideo_url());

                        // The fragment is added on top of the current content rather than
                        // replacing it, and the back stack entry lets Back remove it; the cast
                        // requires the row's context to be an AppCompatActivity.
                        VideoGymPostsFragment videoGymPostsFragment = new VideoGymPostsFragment();
                        videoGymPostsFragment.setArguments(bundle);

                        ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction()
                                .add(R.id.frame_container_tutorialActivity, videoGymPostsFragment)
                                .addToBackStack(null).commit();
                    } else {
                        dialogPaymentError();

                    }


                }
            });


        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the banner, so an empty list still yields a count of 1 and shows only
        // the banner.
        return gymList.size() + 1;
    }

    //پنچره خطای خرید
    private void dialogPaymentError() {
        // A borderless dialog whose window is widened to full width, with wrapped height, after
        // the content view is set.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_payment_error);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //buy package button
        Button btnVerify = dialog.findViewById(R.id.btn_dialogpaymentError_package);
        // Buy button records a Metrix event, opens the subscription screen, then dismisses the
        // dialog.
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Subscribe
                Metrix.getInstance().newEvent("uwgpt");
                Intent intent = new Intent(context, SubscribeBazaarActivity.class);
                context.startActivity(intent);
                dialog.cancel();

            }
        });

        //cancel button
        Button btnCancel = dialog.findViewById(R.id.btn_dialogpaymentError_cancel);
        // Cancel only dismisses the dialog; the row stays locked.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        dialog.show();
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0 is the header; every later position is an item.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_DEFAULT_ITEM;
        }

    }


    /**
     * Finds the row's views by id once, so each bind only sets text and the image; ll_root is the
     * tap target.
     */
    public class VideoGymViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_Description;
        private ImageView iv_image;
        private LinearLayout ll_root;

        public VideoGymViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_adapter_tutorial_video_gym_title);
            tv_Description = itemView.findViewById(R.id.tv_adapter_tutorial_video_gym_desc);
            iv_image = itemView.findViewById(R.id.iv_adapter_tutorial_video_gym_thumbnail);
            ll_root = itemView.findViewById(R.id.ll_gymAdapter);
        }

        public void bindGym(Gym gym) {
            tv_title.setText(gym.getTitle());
            tv_Description.setText(gym.getDescription());
            // Thumbnail URL is the fixed fitness base path plus the gym's image name; Picasso
            // loads it asynchronously into the ImageView.
            Picasso.get().load("https://app-backend.example/fitness/" + gym.getImage()).into(iv_image);
        }
    }

    /**
     * Holds the static banner layout; it keeps no fields because nothing in it is bound.
     */
    public class VideoGymBanner extends RecyclerView.ViewHolder {
        public VideoGymBanner(@NonNull View itemView) {
            super(itemView);
        }
    }
}
