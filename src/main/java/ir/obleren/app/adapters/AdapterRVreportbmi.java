/*
 * Lists stored BMI records in a RecyclerView, one row per model, with each value passed through
 * MainActivity.replaceArabicNumbers before display. Tapping a row's remove icon deletes the record
 * through BmiDatabaseOpenHelper and from the list, then notifies the adapter so the rows shift.
 * The list given to the constructor is kept by reference, so removals here also change the
 * caller's list.
 */
package ir.obleren.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.obleren.R;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.net.model.BMIdatabaseModel;
import ir.obleren.storage.sqlite.database.BmiDatabaseOpenHelper;

import java.util.List;

public class AdapterRVreportbmi extends RecyclerView.Adapter<AdapterRVreportbmi.ReportbmiViewHolder> {

    private Context context;
    private List<BMIdatabaseModel> bMIdatabaseModels;

    public AdapterRVreportbmi(Context context, List<BMIdatabaseModel> bMIdatabaseModels) {
        this.context = context;
        this.bMIdatabaseModels = bMIdatabaseModels;
    }

    @NonNull
    @Override
    public ReportbmiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent without attaching lets the row take the RecyclerView's layout
        // params; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_report_item,parent,false);
        return new ReportbmiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ReportbmiViewHolder holder, final int position) {
        holder.bindReport(bMIdatabaseModels.get(position));

        // The listener captures the position at bind time. deleteItem's range notification rebinds
        // the rows that follow, which refreshes this captured value.
        holder.iv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.deleteItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bMIdatabaseModels.size();
    }

    public class ReportbmiViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_weight;
        private TextView tv_height;
        private TextView tv_bmi;
        private TextView tv_idealweight;
        private TextView tv_age;
        private TextView tv_weekDay;
        private ImageView iv_remove;

        public ReportbmiViewHolder(View itemView) {
            super(itemView);
            tv_weight = itemView.findViewById(R.id.tv_reportActivity_weight);
            tv_height = itemView.findViewById(R.id.tv_reportActivity_height);
            tv_bmi = itemView.findViewById(R.id.tv_reportActivity_bmi);
            tv_idealweight = itemView.findViewById(R.id.tv_reportActivity_idealweight);
            tv_age = itemView.findViewById(R.id.tv_reportActivity_age);
            tv_weekDay = itemView.findViewById(R.id.tv_reportActivity_weekday);
            iv_remove = itemView.findViewById(R.id.iv_reportActivity_remove);
        }

        public void bindReport(BMIdatabaseModel bmi){
            tv_weight.setText(MainActivity.replaceArabicNumbers(bmi.getWeight()));

            tv_height.setText(MainActivity.replaceArabicNumbers(bmi.getHeight()));

            tv_bmi.setText(MainActivity.replaceArabicNumbers(bmi.getBmi()));

            // Ideal weight and age go through String.valueOf before conversion, unlike the other
            // fields, which are passed as returned.
            tv_idealweight.setText(MainActivity.replaceArabicNumbers(String.valueOf(bmi.getIdealweight())));

            tv_age.setText(MainActivity.replaceArabicNumbers(String.valueOf(bmi.getAge())));

            tv_weekDay.setText(MainActivity.replaceArabicNumbers(bmi.getWeekOfDay()));

        }

        /**
         * Drops the row from the list and the view only; the database is not touched.
         */
        public void remove(int position){
            bMIdatabaseModels.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Deletes from the database first, using the model still at position. Removing from the
         * list first would pass the wrong model, or throw for the last index. A new helper is
         * created on each call.
         */
        public void deleteItem(int position){
            BmiDatabaseOpenHelper bmiDatabaseOpenHelper = new BmiDatabaseOpenHelper(context);
            bmiDatabaseOpenHelper.deleteData(bMIdatabaseModels.get(position));
            bMIdatabaseModels.remove(position);
            notifyItemRemoved(position);
            // Rebinds from position onward so the shifted rows get listeners with their new index.
            // Example: deleting index 1 of 4 leaves 3 rows, and the rows now at 1 and 2 rebind.
            notifyItemRangeChanged(position,bMIdatabaseModels.size());
        }
    }
}
