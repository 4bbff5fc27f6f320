/*
 * Lists yoga videos in a RecyclerView, choosing the banner or item view type by position. Binding
 * fills each row's title, description and thumbnail, and reads the stored pack flag once. A tap
 * without a pack shows the payment error dialog and stops there. With a pack, it adds
 * VideoYogaPostsFragment, carrying the yoga's id, title and video URL, to the tutorial container
 * and records it on the back stack. The dialog's buy button opens SubscribeActivity.
 */
package ir.obleren.app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import ir.obleren.R;
import ir.obleren.app.activities.register.SubscribeActivity;
import ir.obleren.app.fragment.VideoYogaPostsFragment;
import ir.obleren.net.model.Yoga;
import ir.obleren.storage.preference.SecurePreference;

import java.util.List;

/**
 * Shows a header banner at position 0, then one row per Yoga at the adapter position minus one.
 */
public class AdapterTutorialVideo_Yoga extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header code 0 and item code 1 link getItemViewType to onCreateViewHolder.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_DEFAULT_ITEM = 1;
    private Context context;
    /**
     * Shared by reference with the caller; the adapter only reads it.
     */
    private List<Yoga> yogas;

    public AdapterTutorialVideo_Yoga(Context context, List<Yoga> yogas) {
        this.context = context;
        this.yogas = yogas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since RecyclerView adds the view; an unknown
        // viewType returns null.
        View v;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                v = LayoutInflater.from(context).inflate(R.layout.banner_fragment_video_yoga, parent, false);
                return new VideoYogaBanner(v);
            case VIEW_TYPE_DEFAULT_ITEM:
                v = LayoutInflater.from(context).inflate(R.layout.adapter_yoga_item, parent, false);
                return new VideoYogaViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Banner holders skip binding entirely.
        if (holder instanceof VideoYogaViewHolder) {
            final VideoYogaViewHolder videoYogaViewHolder = (VideoYogaViewHolder) holder;
            videoYogaViewHolder.bindYoga(yogas.get(position - 1));

            // Captured as final for the listener, so the flag reflects the stored state at bind
            // time, not at tap time.
            final boolean hasPack = SecurePreference.getInstance(context).hasPack();

            videoYogaViewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The early return keeps a user without a pack from reaching the fragment
                    // transaction.
                    if (!hasPack) {
                        dialogPaymentError();
                        return;
                    }

                    // Reads the list again at click time with the captured position, so position 1
                    // still means index 0.
                    Yoga yoga = yogas.get(position - 1);

                    Bundle bundle = new Bundle();
                    bundle.putInt("yoga_id", yoga.getId());
                    bundle.putString("yoga_title", yoga.getTitle());
                    bundle.putString("yoga_video_url", yoga.getVideo_url());

                    // Arguments go under yoga_id, yoga_title and yoga_video_url. The fragment is
                    // added over the current content and can be popped with Back; the cast needs
                    // the view's context to be an AppCompatActivity.
                    VideoYogaPostsFragment videoYogaPostsFragment = new VideoYogaPostsFragment();
                    videoYogaPostsFragment.setArguments(bundle);

                    ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction()
                            .add(R.id.frame_container_tutorialActivity, videoYogaPostsFragment)
                            .addToBackStack(null).commit();
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        // The count is the list size plus the banner slot, so four yoga entries give five rows.
        return yogas.size() + 1;
    }

    //پنچره خطای خرید
    private void dialogPaymentError() {
        // A borderless dialog on the adapter's context; its window is widened to full width after
        // the content is set.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_payment_error);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //buy package button
        Button btnVerify = dialog.findViewById(R.id.btn_dialogpaymentError_package);
        // The buy button starts SubscribeActivity from the adapter's context, then closes the
        // dialog.
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Subscribe
               Intent subscribeIntent = new Intent(context, SubscribeActivity.class);

                context.startActivity(subscribeIntent);
                dialog.cancel();

            }
        });

        //cancel button
        Button btnCancel = dialog.findViewById(R.id.btn_dialogpaymentError_cancel);
        // Cancel only dismisses the dialog, with no other action.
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

        // Only position 0 is the banner.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_DEFAULT_ITEM;
        }

    }


    /**
     * Looks up its views once at creation; ll_root is the tap target that onBindViewHolder uses.
     */
    public class VideoYogaViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_Description;
        private ImageView iv_image;
        private LinearLayout ll_root;

        public VideoYogaViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_adapter_tutorial_video_yoga_title);
            tv_Description = itemView.findViewById(R.id.tv_adapter_tutorial_video_yoga_desc);
            iv_image = itemView.findViewById(R.id.iv_adapter_tutorial_video_yoga_thumbnail);
            ll_root = itemView.findViewById(R.id.ll_yogaAdapter);
        }

        public void bindYoga(Yoga yoga) {
            tv_title.setText(yoga.getTitle());
            tv_Description.setText(yoga.getDescription());
            // The thumbnail path is the fixed fitness base path plus the yoga's image_url; Picasso
            // fetches it and sets it asynchronously.
            String path = "https://app-backend.example/fitness/" + yoga.getImage_url();

            //set image video
            Picasso.get().load(path).into(iv_image);
        }
    }

    /**
     * Banner holder; its layout is static, so it keeps no view references.
     */
    public class VideoYogaBanner extends RecyclerView.ViewHolder {
        public VideoYogaBanner(@NonNull View itemView) {
            super(itemView);
        }
    }
}
