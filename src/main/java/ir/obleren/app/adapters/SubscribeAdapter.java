/*
 * Renders subscription plans as RecyclerView cards and reports which plan the user taps through a
 * listener. onBindViewHolder binds one plan through the holder's bindItem, then works out a
 * discount badge by comparing the plan's price with the per-month price of the plan at index 1
 * over the same number of months. getMonthNumber turns a plan name into a month count for that
 * comparison. bindItem fills the texts, works out an invite-based offer price with calcOffer, and
 * picks colours and backgrounds from the plan name.
 */
package ir.obleren.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.obleren.R;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.net.model.SubscribeItem;

import java.util.ArrayList;

public class SubscribeAdapter extends RecyclerView.Adapter<SubscribeAdapter.SubscribeHolder> {

    /**
     * Read by position in every bind; callers fill it and notify the adapter themselves.
     */
    public ArrayList<SubscribeItem> items = new ArrayList<>();
    /**
     * Passed to bindItem at bind time, so a listener set later only reaches rows bound after that;
     * null makes the button do nothing.
     */
    private onSubscribeListener onSubscribeListener;
    /**
     * Used by the non-static holder to load drawables and resources for the per-plan styling.
     */
    private Context context;

    public SubscribeAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public SubscribeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so its layout params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subscribe_item_view2, parent, false);
        return new SubscribeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubscribeHolder holder, int position) {
        holder.bindItem(items.get(position), onSubscribeListener);

        SubscribeItem item = items.get(position);
        // The plan at index 1 is the price reference for every row, so the list needs at least two
        // items or get throws.
        SubscribeItem subscribeItemWithMaxMonth = items.get(1);

        // Only turns the badge on; nothing here hides it when recommended is zero or less.
        if (item.getRecommended() > 0l)
            holder.recomendedItem.setVisibility(View.VISIBLE);

        // Discount percentage compared to paying the second item's monthly price for the same number of months
        long totalDiff = ((long) Integer.parseInt(getMonthNumber(item.getName())) * subscribeItemWithMaxMonth.getPricePerMonth()) - item.getPriceInToman();
        // Scaling by 100 before the integer division keeps the percentage from rounding to zero
        // for small differences.
        long resTakhfif = totalDiff * 100;
        // An equal price gives no badge; a dearer plan gives a negative difference and a negative
        // percentage.
        if (resTakhfif != 0) {
            // Example: a three-month plan at 240000 against a reference of 100000 per month gives
            // 300000 - 240000 = 60000, then 6000000 / 300000 = 20 percent.
            long bedarsad = resTakhfif / ((long) Integer.parseInt(getMonthNumber(item.getName())) * subscribeItemWithMaxMonth.getPricePerMonth());
            holder.llTakhfifShow.setVisibility(View.VISIBLE);
            holder.tvTakhfifBeDarsad.setText("" + bedarsad);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnSubscribeListener(onSubscribeListener onSubscribeListener) {
        this.onSubscribeListener = onSubscribeListener;
    }

    /**
     * Replaces each known plan-name phrase with a digit string from 0 to 12; a name with none of
     * these phrases comes back unchanged and Integer.parseInt then throws in onBindViewHolder.
     */
    public String getMonthNumber(String time) {
        return time
                .replaceAll("رایگان", "0")
                .replaceAll("یک ماهه", "1")
                .replaceAll("دو ماهه", "2")
                .replaceAll("سه ماهه", "3")
                .replaceAll("چهار ماه", "4")
                .replaceAll("پنج ماهه", "5")
                .replaceAll("شیش ماهه", "6")
                .replaceAll("هفت ماهه", "7")
                .replaceAll("هشت ماهه", "8")
                .replaceAll("نه ماهه", "9")
                .replaceAll("ده ماهه", "10")
                .replaceAll("یازده ما", "11")
                .replaceAll("یک ساله", "12");
    }

    /**
     * Gets the SubscribeItem of the card whose button was pressed.
     */
    public interface onSubscribeListener {
        public void onSubscribe(SubscribeItem request);
    }

    class SubscribeHolder extends RecyclerView.ViewHolder {

        private TextView tvSubscribeItemTime;
        private TextView tvSubscribeItemPerMonth;
        private TextView tvSubscribeItemFeatues;
        private TextView tvSubscribeOfferStatus;
        private TextView tvSubscribePrice;
        private TextView tvSubscribeItemToman;
        private Button btnSubscribe;
        private TextView tvSubscribeItemPackageNamePerMonth;
        private TextView tvSubscribeItemPackageName;
        private TextView tvSubscribeItemPriceTotal;
        private View lineView;
        private ImageView ivSubscribe_background;
        private ImageView recomendedItem;
        private LinearLayout llPerMonthShow;
        private LinearLayout llTakhfifShow;
        private TextView tvTakhfifBeDarsad;


        public SubscribeHolder(@NonNull View itemView) {
            super(itemView);

            tvSubscribeItemTime = itemView.findViewById(R.id.tvSubscribeItemTime);
            tvSubscribeItemPerMonth = itemView.findViewById(R.id.tvSubscribeItemPerMonth);
            tvSubscribeItemFeatues = itemView.findViewById(R.id.tvSubscribeItemFeatues);
            tvSubscribeOfferStatus = itemView.findViewById(R.id.tvSubscribeOfferStatus);
            tvSubscribePrice = itemView.findViewById(R.id.tvSubscribePrice);
            btnSubscribe = itemView.findViewById(R.id.btnSubscribe);
            recomendedItem = itemView.findViewById(R.id.ic_subscribeAdapter_recomended);

            tvSubscribeItemPackageNamePerMonth = itemView.findViewById(R.id.tvSubscribeItemPackageNamePerMonth);
            tvSubscribeItemPackageName = itemView.findViewById(R.id.tvSubscribeItemPackageName);
            tvSubscribeItemPriceTotal = itemView.findViewById(R.id.tvSubscribeItemPriceTotal);
            lineView = itemView.findViewById(R.id.view_SubscribeItem);
            ivSubscribe_background = itemView.findViewById(R.id.ivSubscribe_background);
            llPerMonthShow = itemView.findViewById(R.id.ll_subscribeItemMonth);
            llTakhfifShow = itemView.findViewById(R.id.ll_subscribeAdapter_takhfif);
            tvSubscribeItemToman = itemView.findViewById(R.id.tvSubscribeItemToman);

            tvTakhfifBeDarsad = itemView.findViewById(R.id.tv_subscribeAdapter_takhfifBeDarsad);
        }

        public void bindItem(SubscribeItem item, onSubscribeListener onSubscribeListener) {
            // Plan length in whole months, rounded up from days at 30 days a month, kept as a
            // string so the free case can replace it with a label.
            String divMonth = String.valueOf((int) Math.ceil(item.getTimeInDay() / 30));
            // A zero-day plan is the free one: the per-month row is hidden and the button shows
            // the next-step text instead of purchase.
            if (item.getTimeInDay() == 0) {
                divMonth = itemView.getContext().getString(R.string.free_subscribe);
                llPerMonthShow.setVisibility(View.GONE);
                tvSubscribeItemPackageNamePerMonth.setText(null);
                btnSubscribe.setText(itemView.getContext().getString(R.string.next));

            } else {
                tvSubscribeItemPackageNamePerMonth.setText(MainActivity.numberFormater(item.getPricePerMonth()) + " برای هرماه ");
                btnSubscribe.setText(itemView.getContext().getString(R.string.purchase_subscribe));
            }


            tvSubscribeItemPackageName.setText(item.getName());
            tvSubscribeItemPriceTotal.setText(MainActivity.numberFormater(item.getPriceInToman()) + "");
            // The offer line and the struck-through price are set only when the user has invites
            // and the plan costs something.
            if (item.getOffer().getInvitedCount() > 0 && item.getPriceInToman() > 0) {
                tvSubscribeOfferStatus.setText(String.format(itemView.getContext().getString(R.string.offer_formatted),
                        item.getOffer().getInvitedCount(),
                        item.getOffer().getDiscount()));

                // Full price is months times the per-month price, not priceInToman, so it can
                // differ from the total shown above.
                int totalPay = (Integer.parseInt(divMonth) * item.getPricePerMonth());

                long payResult = calcOffer((long) totalPay, item.getOffer().getInvitedCount(), item.getOffer().getDiscount());

                // Html.fromHtml renders the red strike on the full price and the black offer price
                // in one line.
                tvSubscribePrice.setText(Html.fromHtml(String.format("قیمت پلن: %s تومان است اما برای شما %s تومان محاسبه میشود", "<font color='red'><strike>" + totalPay + "</strike></font>",
                        "<font color='black'>" + payResult + "</font>")));

            }


            StringBuilder stringBuilder = new StringBuilder();
            // Each feature is prefixed with a bullet and joined on one line; the result is parsed
            // as HTML, so markup in feature text is rendered.
            for (String str : item.getFeatures()) {
                stringBuilder.append(" • " + str);
            }
            tvSubscribeItemFeatues.setText(Html.fromHtml(stringBuilder.toString()));

            // The listener and item are captured at bind time, so a recycled row always reports
            // the plan it now shows.
            btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSubscribeListener != null)
                        onSubscribeListener.onSubscribe(item);
                }
            });


            // Styling is chosen by exact name match on three plan names; any other name leaves
            // these views as they already are.
            switch (item.getName()) {
                case "سه ماهه":
                    btnSubscribe
                            .setBackground(ContextCompat.getDrawable(context, R.drawable.subscribe_red));
                    tvSubscribeItemPriceTotal.setTextColor(Color.parseColor("#f78252"));
                    tvSubscribeItemToman.setTextColor(Color.parseColor("#f78252"));
                    lineView.setBackgroundColor(Color.parseColor("#f67845"));
                    ivSubscribe_background.setImageDrawable(
                            ResourcesCompat.getDrawable(context.getResources(), R.mipmap.subscribe_bg, null));
                    tvSubscribeItemPackageNamePerMonth.setBackground(ContextCompat.getDrawable(context, R.drawable.subscribe_red));

                    break;

                case "یک ساله":
                    btnSubscribe
                            .setBackground(ContextCompat.getDrawable(context, R.drawable.subscribe_green));
                    tvSubscribeItemPriceTotal.setTextColor(Color.parseColor("#32c295"));
                    tvSubscribeItemToman.setTextColor(Color.parseColor("#32c295"));
                    lineView.setBackgroundColor(Color.parseColor("#1cbb8b"));
                    ivSubscribe_background.setImageDrawable(
                            ResourcesCompat.getDrawable(context.getResources(), R.mipmap.subscribe_background_green, null));
                    tvSubscribeItemPackageNamePerMonth.setBackground(ContextCompat.getDrawable(context, R.drawable.subscribe_green));
                    break;
                case "شیش ماهه":
                    btnSubscribe
                            .setBackground(ContextCompat.getDrawable(context, R.drawable.subscribe_blue));
                    tvSubscribeItemPriceTotal.setTextColor(Color.parseColor("#9dd8fb"));
                    tvSubscribeItemToman.setTextColor(Color.parseColor("#9dd8fb"));
                    lineView.setBackgroundColor(Color.parseColor("#8ed2fa"));
                    ivSubscribe_background.setImageDrawable(
                            ResourcesCompat.getDrawable(context.getResources(), R.mipmap.subscribe_background_blue, null));
                    tvSubscribeItemPackageNamePerMonth.setBackground(ContextCompat.getDrawable(context, R.drawable.subscribe_blue));
                    break;

            }


        }

        /**
         * Each invite takes percent off the price, capped at as many invites as fit into the
         * price, and the result never drops below zero.
         */
        private Long calcOffer(Long price, Long invitedCount, Long percent) {

            long payResult = 0;
            // Long division here is integer division, so Math.ceil sees an already whole number;
            // percent of zero throws.
            if (Math.ceil(price / percent) > invitedCount) {
                // Example: price 300000, percent 10000, two invites: 30 fits exceed 2, so 300000 -
                // 20000 = 280000.
                payResult = price - (invitedCount * percent);
            } else {
                // Example: with 40 invites, 30 is not above 40, so 300000 - 30 * 10000 = 0.
                payResult = (long) (price - (Math.ceil(price / percent) * percent));
            }

            // Keeps the result at zero when the subtraction goes below zero.
            if (payResult < 0) {
                payResult = 0;
            }

            return payResult;
        }


    }
}
