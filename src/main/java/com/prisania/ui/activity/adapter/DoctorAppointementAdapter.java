/*
 * Shows a doctor's appointments for DoctorAppointementListActivity. Each row has the time, an
 * optional patient name and a coloured status. Tapping a row hands that appointment back to the
 * activity's updateStatus. The list comes only from update(), which replaces it and rebinds all
 * rows, so the positions captured by click listeners match the current list.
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
import com.prisania.ui.activity.DoctorAppointementListActivity;
import com.prisania.utils.Utilities;

import java.util.ArrayList;

public class DoctorAppointementAdapter extends RecyclerView.Adapter<DoctorAppointementAdapter.MyViewHolder> {
    DoctorAppointementListActivity context;
    private ArrayList<AppointementModel> appointmentList = new ArrayList<>();


    public DoctorAppointementAdapter(DoctorAppointementListActivity context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_appointment_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {
        myViewHolder.dateTV.setText(appointmentList.get(position).getTime());
        // A null or empty patient name hides the name view.
        if (appointmentList.get(position).getPatient_name() != null) {
            if (!appointmentList.get(position).getPatient_name().isEmpty()) {
                myViewHolder.nameTV.setText(Utilities.capitalize(appointmentList.get(position).getPatient_name()));
                // VISIBLE is set explicitly because a recycled holder may still be GONE from an
                // earlier row that had no patient name.
                myViewHolder.nameTV.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.nameTV.setVisibility(View.GONE);
            }
        } else {
            myViewHolder.nameTV.setVisibility(View.GONE);
        }
        // Canceled takes precedence over confirmed, and a confirmed appointment shows Completed
        // when its completed flag is set and Confirmed otherwise; one neither canceled nor
        // confirmed is Pending. Completed and Confirmed are green, while Canceled and Pending are
        // red.
        if (appointmentList.get(position).isCanceled()) {
            myViewHolder.statusTV.setText("Canceled");
            myViewHolder.statusTV.setTextColor(context.getResources().getColor(R.color.red));
        } else if (appointmentList.get(position).isConfirmed()) {
            if (appointmentList.get(position).isCompleted()) {
                myViewHolder.statusTV.setText("Completed");
                myViewHolder.statusTV.setTextColor(context.getResources().getColor(R.color.green_color));
            } else {
                myViewHolder.statusTV.setText("Confirmed");
                myViewHolder.statusTV.setTextColor(context.getResources().getColor(R.color.green_color));
            }
        } else {
            myViewHolder.statusTV.setText("Pending");
            myViewHolder.statusTV.setTextColor(context.getResources().getColor(R.color.red));
        }

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is read from the list at click time, using the position captured when
                // this row was bound.
                context.updateStatus(appointmentList.get(position));
            }
        });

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
