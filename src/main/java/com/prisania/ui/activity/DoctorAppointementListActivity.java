/*
 * Shows, and keeps current, the appointments whose doctor_id matches the id saved in this app's
 * shared preferences. onCreate attaches a database listener; on every change it rebuilds the list,
 * sorts it by appointment time with StringDateComparator, passes it to the adapter and shows or
 * hides the empty message. updateStatus opens a bottom dialog of status choices for one
 * appointment. selectItem then writes the chosen flag for that appointment, so it needs
 * selectOptionDialog to have run first, because that call sets both the appointment and the dialog
 * it dismisses.
 */
package com.prisania.ui.activity;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.prisania.R;
import com.prisania.customLayout.DividerItemDecoration;
import com.prisania.model.doctor.appointement.AppointementModel;
import com.prisania.ui.activity.adapter.DoctorAppointementAdapter;
import com.prisania.ui.activity.adapter.SelectItemAdapter;
import com.prisania.utils.AppController;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DoctorAppointementListActivity extends AppCompatActivity {
    RecyclerView appointementListRV;
    private DoctorAppointementAdapter.MyViewHolder myViewHolder;
    private SharedPreferences sharedPreference;
    private DoctorAppointementAdapter appointmentAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Replaced by a new list on every snapshot rather than cleared, so a list the adapter already
     * holds is not changed under it.
     */
    private ArrayList<AppointementModel> appointementList = new ArrayList<>();
    private FrameLayout progressPB;
    private String type;
    private DatabaseReference mDatabaseRefer;
    private Query nameQuery;
    private ValueEventListener appointmentsListener;
    private RelativeLayout noDataLL;
    /**
     * Shared by selectOptionDialog, which creates it, and selectItem, which dismisses it.
     */
    private DialogPlus dialog;
    private TextView noDataTV;
    private Toolbar includeToolbar;
    private ArrayList<String> list;
    /**
     * The appointment the open status dialog acts on; set in selectOptionDialog and read in
     * selectItem.
     */
    private AppointementModel appointementModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_list);
        initViews();
        // The doctor id saved under "doctor_id" here decides which appointments the query below
        // returns.
        sharedPreference = getSharedPreferences("shared_preference", MODE_PRIVATE);
        mDatabaseRefer = AppController.getInstance().getFirebaseDatabase().getReference();

        linearLayoutManager = new LinearLayoutManager(this);
        appointementListRV.setLayoutManager(linearLayoutManager);

        Drawable dividerDrawable = ContextCompat.getDrawable(this,
                R.drawable.divider);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration
                (this, dividerDrawable, 0);
        appointementListRV.addItemDecoration(dividerItemDecoration);

        appointmentAdapter = new DoctorAppointementAdapter(this);
        appointementListRV.setAdapter(appointmentAdapter);

        // Appointments are matched on their doctor_id child, so only this doctor's rows arrive in
        // each snapshot.
        nameQuery = mDatabaseRefer.child("appointments").orderByChild("doctor_id")
                .equalTo(sharedPreference.getString("doctor_id", ""));
        // Stays visible until the first answer or error comes back from the listener.
        progressPB.setVisibility(View.VISIBLE);
        // A value listener fires once with the current data and again after each change, so the
        // screen follows status edits made through selectItem.
        appointmentsListener = nameQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                appointementList = new ArrayList<>();
                // A child that cannot be mapped to AppointementModel is added as whatever getValue
                // returns.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    AppointementModel appointment = ds.getValue(AppointementModel.class);
                    appointementList.add(appointment);
                }
                // Sorting happens before the adapter sees the list, so rows always show earliest
                // time first.
                Collections.sort(appointementList,new StringDateComparator());
                if (appointementList.size() != 0) {
                    noDataLL.setVisibility(View.GONE);
                    appointmentAdapter.update(appointementList);
                } else {
                    noDataLL.setVisibility(View.VISIBLE);
                    noDataTV.setText("No Appointments Available.");
                    // The empty list still goes to the adapter so rows from an earlier snapshot
                    // disappear.
                    appointmentAdapter.update(appointementList);
                }
                progressPB.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure only the spinner goes; the last list and empty message stay as they
                // were.
                progressPB.setVisibility(View.GONE);
            }
        });


    }

    private void initViews() {
        appointementListRV = findViewById(R.id.appointementListRV);
        progressPB = findViewById(R.id.progressPB);
        noDataLL = findViewById(R.id.noDataLL);
        noDataTV = findViewById(R.id.noDataTV);

        includeToolbar = findViewById(R.id.includeToolbar);
        setSupportActionBar(includeToolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Drawable drawable = getResources().getDrawable(R.drawable.back_icon);
        drawable.setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        includeToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        includeToolbar.setTitle("Appointments");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item reports as handled; only the toolbar's up arrow does anything, closing the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Used to show the status options of the appointment
     */
    public void updateStatus(AppointementModel model) {

        // Four choices, built fresh on each call; selectItem compares against these same string
        // resources.
        list = new ArrayList<>();
        list.add(getResources().getString(R.string.confirmed));
        list.add(getResources().getString(R.string.complete));
        list.add(getResources().getString(R.string.cancel));
        list.add(getResources().getString(R.string.take_no_action));
        selectOptionDialog(list, model);
    }

    private void selectOptionDialog(ArrayList<String> list, AppointementModel model) {
        this.appointementModel=model;
        // Cancelable, so tapping outside closes it without calling selectItem.
        dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.dialog_select_option))
                .setCancelable(true)
                .setExpanded(true, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setGravity(Gravity.BOTTOM)
                .create();

        RecyclerView listRV = (RecyclerView) dialog.findViewById(R.id.listRV);
        TextView closeTV = (TextView) dialog.findViewById(R.id.closeTV);
        closeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        listRV.setLayoutManager(new LinearLayoutManager(this));

        Drawable dividerDrawable = ContextCompat.getDrawable(this,
                R.drawable.divider);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration
                (this, dividerDrawable, 16);
        listRV.addItemDecoration(dividerItemDecoration);
        SelectItemAdapter itemAdapter = new SelectItemAdapter(this);
        listRV.setAdapter(itemAdapter);
        // The adapter gets the option texts; a chosen row reaches selectItem with its text.
        itemAdapter.update(list);
        dialog.show();

    }

    /**
     * Matching is case-insensitive against the same resources used in updateStatus. Each choice
     * sets one separate boolean child to true and never resets the others, so an appointment can
     * end up both confirmed and canceled. The take-no-action choice matches no branch and only
     * closes the dialog.
     */
    public void selectItem(String str) {
        if (str.equalsIgnoreCase(getResources().getString(R.string.confirmed))) {

            mDatabaseRefer.child("appointments").child(appointementModel.getAppointment_id()).child("confirmed").setValue(true);

        } else if (str.equalsIgnoreCase(getResources().getString(R.string.complete))) {
            mDatabaseRefer.child("appointments").child(appointementModel.getAppointment_id()).child("completed").setValue(true);
        } else if (str.equalsIgnoreCase(getResources().getString(R.string.cancel))) {
            mDatabaseRefer.child("appointments").child(appointementModel.getAppointment_id()).child("canceled").setValue(true);
        }
        dialog.dismiss();
    }
    class StringDateComparator implements Comparator<AppointementModel> {

        /**
         * Pattern expects text such as "05 March 2020, 02:30 pm" and parses month names in the
         * device's default locale.
         */
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy, hh:mm a");

        public int compare(AppointementModel lhs, AppointementModel rhs) {
            try {
                // Example: "05 March 2020, 10:30 am" against "05 March 2020, 02:30 pm" compares
                // 10:30 with 14:30 and returns a negative value, so the morning slot comes first.
                return format.parse(lhs.getTime()).compareTo(format.parse(rhs.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A time that fails to parse sorts after every time that parses, and such times keep
            // their text order, so the answer is the same whichever side is asked first.
            boolean lhsParses = format.parse(lhs.getTime(), new ParsePosition(0)) != null;
            boolean rhsParses = format.parse(rhs.getTime(), new ParsePosition(0)) != null;
            return lhsParses != rhsParses ? (lhsParses ? -1 : 1) : lhs.getTime().compareTo(rhs.getTime());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener added in onCreate is removed with the screen, so it no longer fires.
        if (appointmentsListener != null) {
            nameQuery.removeEventListener(appointmentsListener);
        }
    }
}
