/*
 * Lists appointments for RateListActivity so the user can rate doctors. Completed appointments
 * show their time, doctor name and a green Completed status. Tapping an appointment that is not
 * yet rated opens RateDoctorActivity. The list arrives through update(), which replaces it and
 * rebinds every row.
 */
package com.prisania.ui.activity.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prisania.R;
import com.prisania.model.doctor.appointement.AppointementModel;
import com.prisania.ui.activity.RateDoctorActivity;
import com.prisania.ui.activity.RateListActivity;

import java.util.ArrayList;

public class RateListAdapter extends RecyclerView.Adapter<RateListAdapter.MyViewHolder> {
    RateListActivity context;
    private ArrayList<AppointementModel> appointmentList = new ArrayList<>();

    public RateListAdapter(RateListActivity context) {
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
        // Only completed appointments get their time, name and status written; for any other row
        // this method sets no text.
        if (appointmentList.get(position).isCompleted()) {
            myViewHolder.dateTV.setText(appointmentList.get(position).getTime());
            // The doctor name is shown as stored, with no capitalization step.
            myViewHolder.nameTV.setText("Dr. " + appointmentList.get(position).getDoctor_name());


            myViewHolder.statusTV.setText("Completed");
            myViewHolder.statusTV.setTextColor(context.getResources().getColor(R.color.green_color));
        }

        // The listener is attached to every row whatever its completed flag; the rated flag alone
        // decides between opening the rating screen and showing a toast.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!appointmentList.get(position).isRated()) {
                    Intent intent = new Intent(context, RateDoctorActivity.class);
                    // The rating screen receives the appointment and doctor ids under the extras
                    // "appointment_id" and "doctor_id".
                    intent.putExtra("appointment_id", appointmentList.get(position).getAppointment_id());

                    intent.putExtra("doctor_id", appointmentList.get(position).getDoctor_id());

                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "You have Already Rated This Doctor", Toast.LENGTH_SHORT).show();
                }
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
