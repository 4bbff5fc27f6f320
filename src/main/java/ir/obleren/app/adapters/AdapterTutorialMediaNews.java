/*
 * Lists News items in a RecyclerView, with a title, description, image and relative age per row,
 * and opens a NewsPostsFragment on tap. NewsViewHolder caches views at creation and bindNews fills
 * them. onBindViewHolder attaches a listener that looks the item up again by its bound position
 * and packs it into a Bundle under "news_" keys. The listener then adds the fragment over the
 * tutorial activity's container and records the change on the back stack. The age label logic
 * exists twice with identical minute thresholds, so changing one copy means changing the other.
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
import ir.obleren.app.fragment.NewsPostsFragment;
import ir.obleren.net.model.News;

import java.util.List;

public class AdapterTutorialMediaNews extends RecyclerView.Adapter<AdapterTutorialMediaNews.NewsViewHolder> {

    /**
     * Used to inflate rows. Because the click handler casts the row's context to
     * AppCompatActivity, this should be an AppCompatActivity.
     */
    private Context context;
    private List<News> newsList;

    public AdapterTutorialMediaNews(Context context, List<News> newsList) {
        this.context = context;
        // Kept by reference, so the adapter shows the caller's list as it stands.
        this.newsList = newsList;
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is not attached here; RecyclerView attaches it once it is returned.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_media_news, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, final int position) {
        // Binding is immediate; the listener's lookup happens only when the row is tapped.
        holder.bindNews(newsList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time from the captured position, not from the object bound above.
                News news = newsList.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("news_id", news.getId());
                bundle.putString("news_title", news.getTitle());
                bundle.putString("news_description", news.getDescription());
                // Overwritten below by a formatted label for every int value, since the five
                // ranges leave no gap. If parsing throws, the listener stops and nothing opens.
                bundle.putString("news_date", news.getDate());
                bundle.putString("news_image_url", news.getImage_url());

                // For example, "45" is not "0" or "1", so it gets the minutes suffix as 45.
                if (Integer.parseInt(news.getDate()) <= 59) {

                    if (news.getDate().equals("0") || news.getDate().equals("1")) {
                        bundle.putString("news_date", "همین الان");
                    } else {
                        bundle.putString("news_date", news.getDate() + " دقیقه پیش ");
                    }

                } else if (Integer.parseInt(news.getDate()) >= 60 && Integer.parseInt(news.getDate()) <= 1439) {
                    bundle.putString("news_date", Integer.parseInt(news.getDate()) / 60 + " ساعت پیش ");
                } else if (Integer.parseInt(news.getDate()) >= 1440 && Integer.parseInt(news.getDate()) <= 43199) {
                    bundle.putString("news_date", Integer.parseInt(news.getDate()) / 60 / 24 + " روز پیش ");
                } else if (Integer.parseInt(news.getDate()) >= 43200 && Integer.parseInt(news.getDate()) <= 518399) {
                    // For example, 100000 minutes gives 1666, then 69, then 2 months.
                    bundle.putString("news_date", Integer.parseInt(news.getDate()) / 60 / 24 / 30 + " ماه پیش ");
                } else if (Integer.parseInt(news.getDate()) >= 518400) {
                    bundle.putString("news_date", Integer.parseInt(news.getDate()) / 60 / 24 / 30 / 12 + " سال پیش ");
                }
                // A new fragment per tap. It is added, not replaced, over the container, so the
                // list stays beneath it and Back pops it off.
                NewsPostsFragment newsPostsFragment = new NewsPostsFragment();
                newsPostsFragment.setArguments(bundle);

                ((AppCompatActivity) v.getContext()).getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container_tutorialActivity, newsPostsFragment).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * Caches the four row views once, so each rebind only assigns values.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_Description;
        private TextView tv_date;
        private ImageView iv_image;

        public NewsViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_adapter_tutorial_media_news_title);
            tv_Description = itemView.findViewById(R.id.tv_adapter_tutorial_media_news_description);
            tv_date = itemView.findViewById(R.id.tv_adapter_tutorial_media_news_date);
            iv_image = itemView.findViewById(R.id.iv_adapter_tutorial_media_news_picture);
        }

        /**
         * Sets all four views on every call, which clears any data left from a previously bound
         * item.
         */
        public void bindNews(News news) {
            tv_title.setText(news.getTitle());
            tv_Description.setText(news.getDescription());
            // The file name from the item is appended to a fixed base URL, and Picasso loads it
            // asynchronously.
            Picasso.get().load("https://media.example/fitness/" + news.getImage_url()).into(iv_image);

            // getDate() holds the age of the post in minutes
            if (Integer.parseInt(news.getDate()) <= 59) {
                // Exact string match, so only "0" and "1" show the fixed phrase.
                if (news.getDate().equals("0") || news.getDate().equals("1")) {
                    tv_date.setText("همین الان");
                } else {
                    tv_date.setText(news.getDate() + " دقیقه پیش ");
                }
            } else if (Integer.parseInt(news.getDate()) >= 60 && Integer.parseInt(news.getDate()) <= 1439) {
                // Truncates: 60 to 119 minutes all show 1 hour.
                int date = Integer.parseInt(news.getDate()) / 60;
                tv_date.setText(date + " ساعت پیش ");
            } else if (Integer.parseInt(news.getDate()) >= 1440 && Integer.parseInt(news.getDate()) <= 43199) {
                // 2880 minutes gives 2880 / 60 / 24 = 2 days.
                int date = Integer.parseInt(news.getDate()) / 60 / 24;
                tv_date.setText(date + " روز پیش ");
            } else if (Integer.parseInt(news.getDate()) >= 43200 && Integer.parseInt(news.getDate()) <= 518399) {
                // Months count as 30 days: 43200 gives 1 month, and 518399 gives 11.
                int date = Integer.parseInt(news.getDate()) / 60 / 24 / 30;
                tv_date.setText(date + " ماه پیش ");
            } else if (Integer.parseInt(news.getDate()) >= 518400) {
                // 518400 minutes yields 1 year because a year here is 12 months of 30 days.
                int date = Integer.parseInt(news.getDate()) / 60 / 24 / 30 / 12;
                tv_date.setText(date + " سال پیش ");
            }
        }
    }
}
