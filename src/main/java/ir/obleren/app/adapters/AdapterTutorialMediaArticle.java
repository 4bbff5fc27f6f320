/*
 * Lists articles with title, description, writer, a remote image and a relative age label. Tapping
 * a row opens ArticlePostFragment with the article's fields. The age comes from getDate(), parsed
 * as a whole number of minutes and bucketed into minutes, hours, days, 30-day months or 12-month
 * years. The same bucketing runs twice: once when a row is bound and once in the click handler for
 * the fragment's "lastTime" argument. dialogPaymentError builds a two-button dialog whose retry
 * button opens SubscribeActivity.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.obleren.R;
import ir.obleren.app.activities.register.SubscribeActivity;
import ir.obleren.app.fragment.ArticlePostFragment;
import ir.obleren.net.model.Article;
import ir.obleren.storage.preference.SecurePreference;

import java.util.List;

public class AdapterTutorialMediaArticle extends RecyclerView.Adapter<AdapterTutorialMediaArticle.ArticleViewHolder> {

    private Context context;
    private List<Article> articles;

    public AdapterTutorialMediaArticle(Context context, List<Article> articles) {
        this.context = context;
        this.articles = articles;
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, so RecyclerView adds the row and applies its own layout
        // params.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_meida_article,parent,false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, final int position) {

        holder.bindArticle(articles.get(position));
        SecurePreference.getInstance(context).hasPack();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The article's fields travel to ArticlePostFragment as arguments under these
                // keys, along with the computed "lastTime" label.
                Bundle bundle = new Bundle();
                Article article = articles.get(position);
                bundle.putInt("id",article.getId());
                bundle.putString("title",article.getTitle());
                bundle.putString("description",article.getDescription());
                bundle.putString("image_url",article.getImage_url());
                bundle.putString("writer",article.getWriter());

                // getDate() must be a decimal integer string, otherwise Integer.parseInt throws
                // NumberFormatException. Negative values also land in this first branch.
                if (Integer.parseInt(article.getDate()) <= 59){

                    // The values "0" and "1" get a fixed label instead of a count. These are
                    // string comparisons, so "01" would take the count branch.
                    if (article.getDate().equals("0") ||  article.getDate().equals("1")){

                        bundle.putString("lastTime","همین الان");
                    }else {
                        bundle.putString("lastTime",article.getDate()+" دقیقه پیش ");
                    }

                }
                else if (Integer.parseInt(article.getDate()) >= 60 &&
                        Integer.parseInt(article.getDate()) <= 1439){
                    // Integer division truncates. Example: 150 minutes gives 2 hours.
                    int date = Integer.parseInt(article.getDate()) / 60;
                    bundle.putString("lastTime",date+" ساعت پیش ");


                }
                else if (Integer.parseInt(article.getDate()) >= 1440  &&
                        Integer.parseInt(article.getDate()) <= 43199){
                    // Example: 3000 minutes → 50 hours → 2 days.
                    int date = (Integer.parseInt(article.getDate()) / 60) / 24;
                    bundle.putString("lastTime",date+" روز پیش ");


                }
                else if (Integer.parseInt(article.getDate()) >= 43200  &&
                        Integer.parseInt(article.getDate()) <= 518399){
                    // Months are counted as 30 days. Example: 100000 minutes → 1666 hours → 69
                    // days → 2 months.
                    int date = ((Integer.parseInt(article.getDate()) / 60) / 24) /30;
                    bundle.putString("lastTime",date+" ماه پیش ");

                }else if (Integer.parseInt(article.getDate()) >= 518400){
                    // Years are counted as 12 such months. Example: 600000 → 10000 → 416 → 13 → 1
                    // year. The ranges are contiguous, so exactly one branch runs for any int.
                    int date = (((Integer.parseInt(article.getDate()) / 60) / 24) /30)/12;
                    bundle.putString("lastTime",date+" سال پیش ");
                }
                // add keeps the list underneath, and addToBackStack lets Back remove the post
                // fragment.
                ArticlePostFragment articlePostFragment = new ArticlePostFragment();
                articlePostFragment.setArguments(bundle);
                ((AppCompatActivity)view.getContext()).getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container_mainActivity,articlePostFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_Description;
        private TextView tv_date;
        private TextView tv_writer;
        private ImageView iv_image;


        public ArticleViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_adapterMediaArticle_title);
            tv_Description = itemView.findViewById(R.id.tv_adapterMediaArticle_description);
            tv_date = itemView.findViewById(R.id.tv_adapterMediaArticle_date);
            tv_writer = itemView.findViewById(R.id.tv_adapterMediaArticle_writer);
            iv_image = itemView.findViewById(R.id.iv_adapterMediaArticle);
        }

        /**
         * Fills the text fields, prefixing the writer's name. Picasso loads the image
         * asynchronously from a fixed base address joined with getImage_url().
         */
        public void bindArticle(Article article){
            tv_title.setText(article.getTitle());
            tv_Description.setText(article.getDescription());
            tv_writer.setText("توسط "+article.getWriter());
            Picasso.get()
                    .load("https://fitness-app.example/fitness/"+article.getImage_url())
                    .into(iv_image);

            // Same thresholds and divisions as the click handler. Changing a bucket here needs the
            // matching change there, or the row and the post will show different ages.
            if (Integer.parseInt(article.getDate()) <= 59){

                if (article.getDate().equals("0") ||  article.getDate().equals("1")){

                    tv_date.setText("همین الان");
                }else {
                    tv_date.setText(article.getDate()+" دقیقه پیش ");
                }

            }
            else if (Integer.parseInt(article.getDate()) >= 60 &&
                    Integer.parseInt(article.getDate()) <= 1439){
                int date = Integer.parseInt(article.getDate()) / 60;
                tv_date.setText(date+" ساعت پیش ");


            }
            else if (Integer.parseInt(article.getDate()) >= 1440  &&
                    Integer.parseInt(article.getDate()) <= 43199){
                int date = (Integer.parseInt(article.getDate()) / 60) / 24;
                tv_date.setText(date+" روز پیش ");


            }
            else if (Integer.parseInt(article.getDate()) >= 43200  &&
                    Integer.parseInt(article.getDate()) <= 518399){
                int date = ((Integer.parseInt(article.getDate()) / 60) / 24) /30;
                tv_date.setText(date+" ماه پیش ");

            }else if (Integer.parseInt(article.getDate()) >= 518400){
                int date = (((Integer.parseInt(article.getDate()) / 60) / 24) /30)/12;
                tv_date.setText(date+" سال پیش ");
            }


        }
    }


    /**
     * Builds a titleless dialog stretched to full width with content height. Retry starts
     * SubscribeActivity without EXTRA_FIRST_OPEN, so that screen returns rather than opening
     * MainActivity. Both buttons cancel the dialog.
     */
    private void dialogPaymentError() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_payment_error);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnTryBuy = dialog.findViewById(R.id.btnMainDialogTryBuy);
        btnTryBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity( new Intent(context, SubscribeActivity.class));
                dialog.cancel();
            }
        });

        Button btnContinue = dialog.findViewById(R.id.btnMainDialogContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
