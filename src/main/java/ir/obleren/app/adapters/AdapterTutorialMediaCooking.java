/*
 * Shows Cooking items as RecyclerView rows with a title, description, image and relative age, and
 * opens a CookingPostsFragment when a row is tapped. CookingViewHolder caches the row's views and
 * bindCooking fills them. onBindViewHolder then attaches a listener that re-reads the item at the
 * bound position and fills a Bundle with its fields under "cooking_" keys. The listener then adds
 * the fragment over the tutorial activity's container, with a back stack entry. The
 * minute-to-label thresholds appear both in the listener and in the holder, with the same bucket
 * edges.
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
import ir.obleren.app.fragment.CookingPostsFragment;
import ir.obleren.net.model.Cooking;

import java.util.List;

public class AdapterTutorialMediaCooking extends RecyclerView.Adapter<AdapterTutorialMediaCooking.CookingViewHolder> {

    /**
     * Inflates rows; the click handler later casts the row view's context to AppCompatActivity, so
     * this context must be one.
     */
    private Context context;
    private List<Cooking> cookings;

    public AdapterTutorialMediaCooking(Context context, List<Cooking> cookings) {
        this.context = context;
        // Stored by reference; getItemCount and the position lookups read the caller's list
        // directly.
        this.cookings = cookings;
    }

    @NonNull
    @Override
    public CookingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot false leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_media_cooking, parent, false);
        return new CookingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CookingViewHolder holder, final int position) {
        // Fills the row now; the listener below runs only on tap and reads the list again at that
        // time.
        holder.bindCooking(cookings.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Cooking cooking = cookings.get(position);
                bundle.putInt("cooking_id", cooking.getId());
                bundle.putString("cooking_title", cooking.getTitle());
                bundle.putString("cooking_description", cooking.getDescription());
                // The raw minute count is stored first, and one branch below always overwrites it
                // with a label, because the five ranges together cover every int. A non-numeric
                // date throws before that happens.
                bundle.putString("cooking_date", cooking.getDate());
                bundle.putString("cooking_image_url", cooking.getImage_url());

                // For example, "3000" falls in the day bucket: 3000 / 60 = 50, then 50 / 24 = 2
                // days.
                if (Integer.parseInt(cooking.getDate()) <= 59) {

                    if (cooking.getDate().equals("0") || cooking.getDate().equals("1")) {
                        bundle.putString("cooking_date", "همین الان");
                    } else {
                        bundle.putString("cooking_date", cooking.getDate() + " دقیقه پیش ");
                    }

                } else if (Integer.parseInt(cooking.getDate()) >= 60 && Integer.parseInt(cooking.getDate()) <= 1439) {
                    bundle.putString("cooking_date", Integer.parseInt(cooking.getDate()) / 60 + " ساعت پیش ");
                } else if (Integer.parseInt(cooking.getDate()) >= 1440 && Integer.parseInt(cooking.getDate()) <= 43199) {
                    bundle.putString("cooking_date", Integer.parseInt(cooking.getDate()) / 60 / 24 + " روز پیش ");
                } else if (Integer.parseInt(cooking.getDate()) >= 43200 && Integer.parseInt(cooking.getDate()) <= 518399) {
                    // For example, 50000 minutes gives 833, then 34, then 1 month.
                    bundle.putString("cooking_date", Integer.parseInt(cooking.getDate()) / 60 / 24 / 30 + " ماه پیش ");
                } else if (Integer.parseInt(cooking.getDate()) >= 518400) {
                    bundle.putString("cooking_date", Integer.parseInt(cooking.getDate()) / 60 / 24 / 30 / 12 + " سال پیش ");
                }

                // add keeps the current fragment in place beneath the new one instead of removing
                // it. addToBackStack(null) makes Back pop only the added fragment.
                CookingPostsFragment cookingPostsFragment = new CookingPostsFragment();
                cookingPostsFragment.setArguments(bundle);

                ((AppCompatActivity) v.getContext()).getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container_tutorialActivity, cookingPostsFragment).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return cookings.size();
    }

    /**
     * Finds its views once when created, so recycled holders skip the lookups.
     */
    public class CookingViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;
        private TextView tv_Description;
        private TextView tv_date;
        private ImageView iv_image;

        public CookingViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_adapter_tutorial_media_cooking_title);
            tv_Description = itemView.findViewById(R.id.tv_adapter_tutorial_media_cooking_description);
            tv_date = itemView.findViewById(R.id.tv_adapter_tutorial_media_cooking_date);
            iv_image = itemView.findViewById(R.id.iv_adapter_tutorial_media_cooking);
        }

        /**
         * Sets every view on each call, so a recycled row shows only this item's data.
         */
        public void bindCooking(Cooking cooking) {

            tv_title.setText(cooking.getTitle());
            tv_Description.setText(cooking.getDescription());
            // The image file name is joined to a fixed base URL and loaded asynchronously by
            // Picasso.
            Picasso.get().load("https://media.example/fitness/" + cooking.getImage_url()).into(iv_image);

            // getDate() holds the age of the post in minutes
            if (Integer.parseInt(cooking.getDate()) <= 59) {
                // This is a string test, not a numeric one: only "0" and "1" get the fixed phrase,
                // and 2 to 59 show the minutes suffix.
                if (cooking.getDate().equals("0") || cooking.getDate().equals("1")) {
                    tv_date.setText("همین الان");
                } else {
                    tv_date.setText(cooking.getDate() + " دقیقه پیش ");
                }
            } else if (Integer.parseInt(cooking.getDate()) >= 60 && Integer.parseInt(cooking.getDate()) <= 1439) {
                // Truncating division: 119 minutes still shows 1 hour.
                int date = Integer.parseInt(cooking.getDate()) / 60;
                tv_date.setText(date + " ساعت پیش ");
            } else if (Integer.parseInt(cooking.getDate()) >= 1440 && Integer.parseInt(cooking.getDate()) <= 43199) {
                // Runs from 1440, which is 1 day, up to 43199, which is 29 days.
                int date = Integer.parseInt(cooking.getDate()) / 60 / 24;
                tv_date.setText(date + " روز پیش ");
            } else if (Integer.parseInt(cooking.getDate()) >= 43200 && Integer.parseInt(cooking.getDate()) <= 518399) {
                // Months count as 30 days: 43200 gives 1 month, and 518399 gives 11.
                int date = Integer.parseInt(cooking.getDate()) / 60 / 24 / 30;
                tv_date.setText(date + " ماه پیش ");
            } else if (Integer.parseInt(cooking.getDate()) >= 518400) {
                // 518400 minutes, 360 days of 30-day months, is the first value that yields 1
                // year.
                int date = Integer.parseInt(cooking.getDate()) / 60 / 24 / 30 / 12;
                tv_date.setText(date + " سال پیش ");
            }
        }
    }
}
