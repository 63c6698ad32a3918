/*
 * Binds appointment models to rows for AppointementsListActivity. Each row shows the time, the
 * doctor's name with a "Dr. " prefix and a coloured status word. The activity supplies the layout
 * context and the colour resources. Data enters only through update(), which replaces the list and
 * rebinds every row.
 */
package com.prisania.ui.activity.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisania.R;
import com.prisania.model.doctor.appointement.AppointementModel;
import com.prisania.ui.activity.AppointementsListActivity;
import com.prisania.utils.Utilities;

import java.util.ArrayList;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.MyViewHolder> {
    AppointementsListActivity context;
    private ArrayList<AppointementModel> appointmentList = new ArrayList<>();

    public AppointmentAdapter(AppointementsListActivity context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_appointment_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        myViewHolder.dateTV.setText(appointmentList.get(position).getTime());
        // Utilities.capitalize is applied to the stored name alone, and the "Dr. " prefix is added
        // after it.
        myViewHolder.nameTV.setText("Dr. " + Utilities.capitalize(appointmentList.get(position).getDoctor_name()));
        // Status precedence: canceled wins over everything, then confirmed, which the completed
        // flag splits into Completed or Confirmed, and anything else is Pending; for example, an
        // appointment flagged both canceled and confirmed shows Canceled in red.
        if (appointmentList.get(position).isCanceled()) {
            // Text and colour are set together in each branch because row views are recycled and
            // would otherwise keep the previous row's colour.
            myViewHolder.statusTV.setText("Canceled");
            myViewHolder.statusTV.setTextColor(context.getResources().getColor(R.color.red));
        } else if (appointmentList.get(position).isConfirmed()) {
            if (appointmentList.get(position).isCompleted()) {
                myViewHolder.statusTV.setText("Completed");
                myViewHolder.statusTV.setTextColor(context.getResources().getColor(R.color.green_color));
            } else if (appointmentList.get(position).isConfirmed()) {
                myViewHolder.statusTV.setText("Confirmed");
                myViewHolder.statusTV.setTextColor(context.getResources().getColor(R.color.green_color));
            }
        } else {
            myViewHolder.statusTV.setText("Pending");
            myViewHolder.statusTV.setTextColor(context.getResources().getColor(R.color.red));
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return appointmentList == null ? 0 : appointmentList.size();
    }

    public void update(ArrayList<AppointementModel> appointmentList) {
        this.appointmentList = appointmentList;
        this.notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView statusTV, dateTV, nameTV;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            statusTV = itemView.findViewById(R.id.statusTV);
            dateTV = itemView.findViewById(R.id.dateTV);
            nameTV = itemView.findViewById(R.id.nameTV);
        }
    }
}
