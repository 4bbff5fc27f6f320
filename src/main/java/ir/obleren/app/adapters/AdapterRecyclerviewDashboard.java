/*
 * Renders dashboard tiles from Dashboard models and turns a tap into navigation. When isIntent()
 * is true, a tile starts the model's destination activity. Otherwise it swaps
 * fragment_container_mainActivity to one of three fragments chosen by getFragmentName(), putting
 * the transaction on the back stack. The fragment paths cast the tile's context to
 * AppCompatActivity, so rows must be inflated from such an activity's context, and that activity
 * must hold that container.
 */
package ir.obleren.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import ir.obleren.R;
import ir.obleren.app.fragment.DietFragment;
import ir.obleren.app.fragment.QuestionAndAnswerFragment;
import ir.obleren.app.fragment.workout.WorkoutMainFragment;
import ir.obleren.net.model.Dashboard;

import java.util.List;

public class AdapterRecyclerviewDashboard extends RecyclerView.Adapter<AdapterRecyclerviewDashboard.DashboardViewHolder> {

    private Context context;
    private List<Dashboard> dashboards;

    public AdapterRecyclerviewDashboard(Context context, List<Dashboard> dashboards) {
        this.context = context;
        this.dashboards = dashboards;
    }

    @NonNull
    @Override
    public DashboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the constructor's context. That context is what the click
        // handler later casts to AppCompatActivity.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_dashboard_item,parent,false);
        return new DashboardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DashboardViewHolder holder, int position) {
        holder.bindDashbord(dashboards.get(position));
    }

    @Override
    public int getItemCount() {
        return dashboards.size();
    }

    public class DashboardViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView desc;
        private TextView tvnew;
        private ImageView imageView;
        /**
         * This field is shadowed by the click callback's view parameter, which is why the listener
         * reaches it as DashboardViewHolder.this.view.
         */
        private View view;
        private LinearLayout linearLayout;

        public DashboardViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_dashboarditem_title);
            desc = itemView.findViewById(R.id.tv_dashboarditem_desc);
            tvnew = itemView.findViewById(R.id.tv_dashboarditem_new);
            imageView = itemView.findViewById(R.id.iv_dashboarditem_title);
            view = itemView.findViewById(R.id.view_adapter);
            linearLayout = itemView.findViewById(R.id.ll_itemActivity);
        }

        /**
         * Copies the title, description, icon and background drawable from the model, then
         * installs a click handler for this model.
         */
        public void bindDashbord(Dashboard dashboard){
            title.setText(dashboard.getTitle());
            desc.setText(dashboard.getDesc());
            imageView.setImageDrawable(dashboard.getIcone());
            view.setBackground(dashboard.getBackground());


            // The listener is replaced on every bind, so a recycled holder navigates for the
            // dashboard it currently shows.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isIntent() takes precedence. The fragment name is read only when it is
                    // false, and it must then be non-null, or equals throws. Any name other than
                    // the three below does nothing.
                    if (dashboard.isIntent()) {
                        itemView.getContext()
                                .startActivity(new Intent(itemView.getContext(),dashboard.getDestinationActivity()));
                    }else if  (dashboard.getFragmentName().equals("question")){

                        // replace removes the current fragment from the container, and
                        // addToBackStack lets Back restore it.
                        QuestionAndAnswerFragment questionAndAnswerFragment = new QuestionAndAnswerFragment();
                        ((AppCompatActivity)DashboardViewHolder.this.view.getContext()).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment_container_mainActivity,questionAndAnswerFragment)
                                .addToBackStack(null)
                                .commit();
                    }else if (dashboard.getFragmentName().equals("workout")){

                        // Same transaction as the question branch, with the workout fragment.
                        WorkoutMainFragment workoutMainFragment = new WorkoutMainFragment();
                        ((AppCompatActivity)DashboardViewHolder.this.view.getContext()).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment_container_mainActivity,workoutMainFragment)
                                .addToBackStack(null)
                                .commit();

                    }else if (dashboard.getFragmentName().equals("diet")){

                        // Same transaction again, with the diet fragment.
                        DietFragment dietFragment = new DietFragment();
                        ((AppCompatActivity)DashboardViewHolder.this.view.getContext()).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment_container_mainActivity,dietFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            });

            // Shows the new-item label when the model's isVisible() is true; this method never
            // hides it.
            if (dashboard.isVisible()){
                tvnew.setVisibility(View.VISIBLE);
            }
        }
    }
}
