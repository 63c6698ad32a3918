/*
 * Shows time-slot labels for TimeSlotActivity and, for patients, turns each label into a booking
 * request. The isDoctor flag, fixed at construction, decides the mode: in doctor mode rows are
 * read-only, while in patient mode a tap calls bookAppointement with that slot's string. update()
 * replaces the slot list and stores the date alongside it before rebinding.
 */
package com.prisania.ui.activity.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisania.R;
import com.prisania.ui.activity.TimeSlotActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.MyViewHolder> {
    TimeSlotActivity context;
    private ArrayList<String> scheduleList = new ArrayList<>();
    private boolean isDoctor;
    private String date;

    public TimeSlotAdapter(TimeSlotActivity context, boolean isDoctor) {
        this.context = context;
        this.isDoctor = isDoctor;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_time_slot_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {
        // Only the first time view is filled, since each slot is a single string.
        myViewHolder.time1TV.setText(scheduleList.get(position));

        // isDoctor cannot change after construction, so a recycled holder in doctor mode never
        // carries a listener from patient mode.
        if (!isDoctor) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The slot is read at tap time, using the position captured at bind; update()
                    // rebinds all rows, which keeps the two in step.
                    context.bookAppointement(scheduleList.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return scheduleList == null ? 0 : scheduleList.size();
    }

    public void update(ArrayList<String> scheduleList, String date) {
        this.scheduleList = scheduleList;
        this.date = date;
        this.notifyDataSetChanged();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView time1TV, time2TV;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            time1TV = itemView.findViewById(R.id.time1TV);
            time2TV = itemView.findViewById(R.id.time2TV);
        }
    }


    /**
     * Parses both times with the "HH:mm a" pattern, takes the whole-hour difference modulo 24,
     * makes it non-negative and doubles it. For example, "09:00 AM" to "11:30 AM" is 2.5 hours,
     * which integer division turns into 2 hours and so 4 seats; the leftover 30 minutes add
     * nothing. A ParseException leaves hours at 0, giving 0 seats.
     */
    private int getNoofSeats(String fromTime, String toTime) {

        int hours = 0;

        try {

            String dateStart = fromTime;
            String dateStop = toTime;

            //HH converts hour in 24 hours format (0-23)
            SimpleDateFormat format = new SimpleDateFormat("HH:mm a");

            Date d1;
            Date d2;

            d1 = format.parse(dateStart);
            d2 = format.parse(dateStop);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            long diffHours = diff / (60 * 60 * 1000) % 24;
            hours = (int) diffHours;

            long diffDays = diff / (24 * 60 * 60 * 1000);

            long diff_ms = diff - diffDays * 24 * 60 * 60 * 1000;

            //hours
            long leftHours = diff_ms / (60 * 60 * 1000);
            diff_ms -= leftHours * (60 * 60 * 1000);

            //minutes
            int diffMinutes1 = (int) diff_ms / (60 * 1000);
            diff_ms -= diffMinutes1 * (60 * 1000);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (hours < 0) {
            hours = -hours;
        }

        // one seat per half hour
        return (int) (hours / 0.5);
    }
}
