/*
 * Lists a doctor's dates for DoctorDatesActivity, each with a count of free seats. Tapping a date
 * that still has seats moves on to its time slots. Seat counts are not stored here: each bind asks
 * the activity through getBookSeats, passing the formatted date and the DocDate, and the click
 * handler reuses that number.
 */
package com.prisania.ui.activity.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prisania.R;
import com.prisania.model.doctor.DocDate;
import com.prisania.ui.activity.DoctorDatesActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatesAdapter extends RecyclerView.Adapter<DatesAdapter.MyViewHolder> {
    DoctorDatesActivity context;
    private int bookCount = 0;
    private String doc_name;
    private SimpleDateFormat simpleDateFormat;
    private ArrayList<DocDate> scheduleList = new ArrayList<>();

    public DatesAdapter(DoctorDatesActivity context, String doc_name) {
        this.context = context;
        // The pattern gives a two-digit day, the full month name and a four-digit year in the
        // device's default locale, and this same string is what getBookSeats receives.
        this.simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_date_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {
        // The DocDate's date must be a string of epoch milliseconds; a non-numeric value makes
        // Long.parseLong throw NumberFormatException during binding.
        Date date = new Date(Long.parseLong(scheduleList.get(position).getDate()));
        final String finalTime = simpleDateFormat.format(date);

        // The count is computed once per bind and captured by the click listener, so a tap acts on
        // the number shown on screen rather than a fresh one.
        final int finalSeats = context.getBookSeats(finalTime, scheduleList.get(position));

        myViewHolder.dateTV.setText(finalTime);
        myViewHolder.seatsTV.setText(finalSeats + " seats");

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a count of exactly zero blocks navigation and shows the toast; any other
                // value, negative included, is passed on to gotoTimeSlot.
                if (finalSeats != 0) {
                    context.gotoTimeSlot(scheduleList.get(position), finalSeats);
                } else {
                    Toast.makeText(context, "No Seats Available At This Moment", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return scheduleList == null ? 0 : scheduleList.size();
    }

    public void update(ArrayList<DocDate> scheduleList) {
        this.scheduleList = scheduleList;
        this.notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView dateTV, seatsTV;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            dateTV = itemView.findViewById(R.id.dateTV);
            seatsTV = itemView.findViewById(R.id.seatsTV);
        }
    }
}
