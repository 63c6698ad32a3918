package com.prisania.ui.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisania.R;
import com.prisania.ui.activity.DoctorAppointementListActivity;

/**
 * The doctor's drawer on DoctorMainActivity: appointments and log out. It is set up like the
 * patient's NavigationFragment, whose drawer handling and log out it shares. Every item closes
 * the drawer before it acts.
 */
public class DoctorNavigationFragment extends NavigationFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_navigation, container, false);
        view.findViewById(R.id.appointmentsTV).setOnClickListener(this);
        view.findViewById(R.id.logoutTV).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        closeDrawer();
        switch (view.getId()) {
            case R.id.appointmentsTV:
                startActivity(new Intent(getActivity(), DoctorAppointementListActivity.class));
                break;
            case R.id.logoutTV:
                logout();
                break;
        }
    }
}
