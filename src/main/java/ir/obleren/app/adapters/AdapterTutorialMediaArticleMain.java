/*
 * Shows a list of Article objects as RecyclerView rows and opens a detail screen when a row is
 * tapped. onCreateViewHolder inflates a row and ArticleViewHolder caches its views.
 * onBindViewHolder has the holder fill in the title, writer, image and a relative age, then
 * attaches a click listener. The listener reads the same Article again, copies its fields and a
 * freshly built age label into a Bundle, and replaces the main activity's fragment container with
 * an ArticlePostFragment. The age label is computed twice with the same minute thresholds, once
 * for the row and once for the Bundle, so both copies must change together.
 */
package ir.obleren.app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.obleren.R;
import ir.obleren.app.fragment.ArticlePostFragment;
import ir.obleren.net.model.Article;
import ir.obleren.storage.preference.SecurePreference;

import java.util.List;

public class AdapterTutorialMediaArticleMain extends RecyclerView.Adapter<AdapterTutorialMediaArticleMain.ArticleViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied; getItemCount and both position lookups read this same list.
     */
    private List<Article> articles;

    public AdapterTutorialMediaArticleMain(Context context, List<Article> articles) {
        this.context = context;
        this.articles = articles;
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout's params resolve against it.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_article_item, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, final int position) {

        // The visible row content comes from this call; the rest of the method only wires the tap
        // handler.
        holder.bindArticle(articles.get(position));
        SecurePreference securePreference = SecurePreference.getInstance(context);
        securePreference.hasPack();

        // The listener captures the bind-time position and looks the article up again on tap, so
        // it uses whatever sits at that index when the click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                Article article = articles.get(position);
                bundle.putInt("id", article.getId());
                bundle.putString("title", article.getTitle());
                bundle.putString("description", article.getDescription());
                bundle.putString("image_url", article.getImage_url());
                bundle.putString("writer", article.getWriter());

                // Uses the same minute buckets as bindArticle, parsing the string again for each
                // check. A non-numeric date throws NumberFormatException, and the tap opens
                // nothing. Example: "150" gives 150 / 60 = 2 hours.
                if (Integer.parseInt(article.getDate()) <= 59) {
                    if (article.getDate().equals("0") || article.getDate().equals("1")) {
                        bundle.putString("lastTime", "همین الان");
                    } else {
                        bundle.putString("lastTime", article.getDate() + " دقیقه پیش ");
                    }
                } else if (Integer.parseInt(article.getDate()) >= 60 && Integer.parseInt(article.getDate()) <= 1439) {
                    // Integer division truncates, so 1439 minutes gives 23 hours, not 24.
                    bundle.putString("lastTime", Integer.parseInt(article.getDate()) / 60 + " ساعت پیش ");
                } else if (Integer.parseInt(article.getDate()) >= 1440 && Integer.parseInt(article.getDate()) <= 43199) {
                    bundle.putString("lastTime", Integer.parseInt(article.getDate()) / 60 / 24 + " روز پیش ");
                } else if (Integer.parseInt(article.getDate()) >= 43200 && Integer.parseInt(article.getDate()) <= 518399) {
                    bundle.putString("lastTime", Integer.parseInt(article.getDate()) / 60 / 24 / 30 + " ماه پیش ");
                } else if (Integer.parseInt(article.getDate()) >= 518400) {
                    // 518400 is 60 * 24 * 30 * 12, so a year here is 360 days. For example,
                    // 1000000 minutes gives 16666, then 694, then 23, then 1 year.
                    bundle.putString("lastTime", Integer.parseInt(article.getDate()) / 60 / 24 / 30 / 12 + " سال پیش ");
                }

                // Each tap builds a new fragment. The cast below needs the row's context to be an
                // AppCompatActivity, which holds when the adapter's context is one. replace
                // removes what the main container holds, and addToBackStack(null) lets Back
                // restore it.
                ArticlePostFragment articlePostFragment = new ArticlePostFragment();
                articlePostFragment.setArguments(bundle);
                ((AppCompatActivity) v.getContext()).getSupportFragmentManager().
                        beginTransaction().replace(R.id.fragment_container_mainActivity, articlePostFragment)
                        .addToBackStack(null).commit();

            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Looks up its four views once at creation, so rebinding a recycled holder only sets values.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;
        private TextView tv_date;
        private TextView tv_writer;
        private RoundedImageView iv_image;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_adapterArticle_title);
            tv_date = itemView.findViewById(R.id.tv_adapterArticle_date);
            tv_writer = itemView.findViewById(R.id.tv_adapterArticle_writer);
            iv_image = itemView.findViewById(R.id.iv_adapterArticle_profile);
        }

        /**
         * Runs on every bind, including for recycled holders, so each view is set on every call
         * and no stale value from a previous article remains.
         */
        public void bindArticle(Article article) {

            tv_title.setText(article.getTitle());
            tv_writer.setText(article.getWriter());
            // The image name is appended to a fixed base URL, and Picasso loads it into the
            // rounded view asynchronously.
            Picasso.get().load("https://media.example/fitness/" + article.getImage_url()).into(iv_image);

            // getDate() holds the age of the post in minutes
            if (Integer.parseInt(article.getDate()) <= 59) {
                // Compares the raw string, so only the exact texts "0" and "1" select the fixed
                // phrase; every other value up to 59 is shown with the minutes suffix.
                if (article.getDate().equals("0") || article.getDate().equals("1")) {
                    tv_date.setText("همین الان");
                } else {
                    tv_date.setText(article.getDate() + " دقیقه پیش ");
                }
            } else if (Integer.parseInt(article.getDate()) >= 60 && Integer.parseInt(article.getDate()) <= 1439) {
                // For example, 90 minutes gives 90 / 60 = 1 hour.
                int date = Integer.parseInt(article.getDate()) / 60;
                tv_date.setText(date + " ساعت پیش ");
            } else if (Integer.parseInt(article.getDate()) >= 1440 && Integer.parseInt(article.getDate()) <= 43199) {
                // 1440 gives 1 day, and 43199 gives 29 days, the last value before the month
                // bucket.
                int date = Integer.parseInt(article.getDate()) / 60 / 24;
                tv_date.setText(date + " روز پیش ");
            } else if (Integer.parseInt(article.getDate()) >= 43200 && Integer.parseInt(article.getDate()) <= 518399) {
                // Months count as 30 days: 43200 gives 1 month, and 518399 gives 11 months.
                int date = Integer.parseInt(article.getDate()) / 60 / 24 / 30;
                tv_date.setText(date + " ماه پیش ");
            } else if (Integer.parseInt(article.getDate()) >= 518400) {
                // Exactly 518400 minutes gives 1 year; each bucket starts where its division first
                // yields 1.
                int date = Integer.parseInt(article.getDate()) / 60 / 24 / 30 / 12;
                tv_date.setText(date + " سال پیش ");
            }
        }
    }
}
