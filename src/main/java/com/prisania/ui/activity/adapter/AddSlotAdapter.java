/*
 * Shows a list of timing entries for AddTimeSlotActivity, with one adapter_slot_item row per entry
 * holding its begin and end time. The whole list is replaced through update(), which triggers a
 * full rebind, and no row reacts to clicks.
 */
package com.prisania.ui.activity.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisania.R;
import com.prisania.model.doctor.Timing_;
import com.prisania.ui.activity.AddTimeSlotActivity;

import java.util.ArrayList;
import java.util.List;

public class AddSlotAdapter extends RecyclerView.Adapter<AddSlotAdapter.MyViewHolder> {
    AddTimeSlotActivity context;
    private List<Timing_> scheduleList = new ArrayList<>();
    private boolean isDoctor;
    private String date;

    public AddSlotAdapter(AddTimeSlotActivity context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_slot_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {
        // Each row shows only the Timing_ at its position: the begin time goes to the first view
        // and the end time to the second.
        myViewHolder.time1TV.setText(scheduleList.get(position).getBegin_time());

        myViewHolder.time2TV.setText(scheduleList.get(position).getEnd_time());

    }


    @Override
    public int getItemCount() {
        // A null list, which update() would accept, reports zero rows instead of throwing.
        return scheduleList == null ? 0 : scheduleList.size();
    }

    public void update(List<Timing_> scheduleList) {
        // The caller's list is kept by reference, not copied, so later changes to it appear only
        // after another update() or notify call.
        this.scheduleList = scheduleList;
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
}
