/*
 * Renders a list of doctors for any Context. Each row shows the full name, hospital, fee and a
 * rating cut to at most three characters, plus a photo loaded with Glide over a placeholder chosen
 * by gender. Tapping a row opens DoctorProfileActivity with the whole DoctorModel passed as the
 * "doctor_profile" extra.
 */
package com.prisania.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prisania.R;
import com.prisania.model.doctor.DoctorModel;
import com.prisania.ui.activity.DoctorProfileActivity;
import com.prisania.utils.Utilities;

import java.util.ArrayList;

public class DoctorListAdapter extends RecyclerView.Adapter<DoctorListAdapter.MyViewHolder> {
    Context context;
    private ArrayList<DoctorModel> doctorList = new ArrayList<>();

    public DoctorListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_doctor_list_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {
        // First and last name are joined with a space and capitalized together before "Dr. " is
        // prefixed.
        myViewHolder.docNameTV.setText("Dr. " + Utilities.capitalize(doctorList.get(position).getFirstname() + " " + doctorList.get(position).getLastname()));
        myViewHolder.docHospitalTV.setText(doctorList.get(position).getHospital());
        // No space is inserted, so a fee of 500 shows as "INR500".
        myViewHolder.docFeesTV.setText("INR" + doctorList.get(position).getFee());
        // A missing ratings object or a missing average shows "0.0", and an average above 5.0 is
        // clamped to "5.0". Otherwise a decimal string of four or more characters is cut to its
        // first three, which truncates rather than rounds: 4.25 gives "4.2", 4.0 stays "4.0", and
        // exactly 5.0 is not above the clamp but still prints "5.0".
        if (doctorList.get(position).getRatings() != null) {
            if (doctorList.get(position).getRatings().getAverage() != null) {
                if (doctorList.get(position).getRatings().getAverage() > 5.0) {
                    myViewHolder.reviewTV.setText("5.0");
                } else if (doctorList.get(position).getRatings().getAverage().toString().length() >= 4) {
                    myViewHolder.reviewTV.setText(doctorList.get(position).getRatings().getAverage().toString().substring(0, 3));
                } else {
                    myViewHolder.reviewTV.setText(doctorList.get(position).getRatings().getAverage().toString());
                }
            } else {
                myViewHolder.reviewTV.setText("0.0");
            }
        } else {
            myViewHolder.reviewTV.setText("0.0");
        }
        // "Female" in any case gets the sample_her placeholder, and every other value, or none,
        // gets sample.
        if ("Female".equalsIgnoreCase(doctorList.get(position).getGender())) {
            // The placeholder shows while the image URL loads, and centerCrop fills the image
            // view.
            Glide.with(context).load(doctorList.get(position).getImage_url()).placeholder(R.drawable.sample_her).centerCrop().into(myViewHolder.docImageIV);
        } else {
            Glide.with(context).load(doctorList.get(position).getImage_url()).placeholder(R.drawable.sample).centerCrop().into(myViewHolder.docImageIV);
        }

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DoctorProfileActivity.class);
                intent.putExtra("doctor_profile", doctorList.get(position));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // This count has no null guard, so update() must be given a non-null list.
        return doctorList.size();
    }

    public void update(ArrayList<DoctorModel> doctorList) {
        this.doctorList = doctorList;
        this.notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView docNameTV, docHospitalTV, docFeesTV, reviewTV;
        ImageView docImageIV;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            docNameTV = itemView.findViewById(R.id.docNameTV);
            docHospitalTV = itemView.findViewById(R.id.docHospitalTV);
            docFeesTV = itemView.findViewById(R.id.docFeesTV);
            reviewTV = itemView.findViewById(R.id.reviewTV);

            docImageIV = itemView.findViewById(R.id.docImageIV);
        }
    }
}
