/*
 * Shows a list of plain strings as selectable rows and reports the chosen string back to the
 * hosting screen. The Context's type is checked at tap time. If it is a
 * BookingAppointementActivity or a DoctorAppointementListActivity, that activity's selectItem gets
 * the row's text, and any other context makes the tap do nothing.
 */
package com.prisania.ui.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisania.R;
import com.prisania.ui.activity.BookingAppointementActivity;
import com.prisania.ui.activity.DoctorAppointementListActivity;

import java.util.ArrayList;

public class SelectItemAdapter extends RecyclerView.Adapter<SelectItemAdapter.MyViewHolder> {
    Context context;
    private ArrayList<String> list = new ArrayList<>();

    public SelectItemAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_select_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, int position) {
        // The row text set here is the exact value later read back by the click handler.
        myViewHolder.textTV.setText(list.get(position));
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is read back from the row's TextView, which bind set to
                // list.get(position), so it is the value currently displayed.
                if (context instanceof BookingAppointementActivity) {
                    ((BookingAppointementActivity) context).selectItem(myViewHolder.textTV.getText().toString());
                } else if (context instanceof DoctorAppointementListActivity) {
                    ((DoctorAppointementListActivity) context).selectItem(myViewHolder.textTV.getText().toString());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // This count has no null guard, so update() must receive a non-null list.
        return list.size();
    }

    public void update(ArrayList<String> list) {
        // Only the reference is swapped and no notify call follows, so the caller must refresh the
        // RecyclerView before the new list appears.
        this.list = list;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTV;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textTV = itemView.findViewById(R.id.textTV);
        }
    }
}
