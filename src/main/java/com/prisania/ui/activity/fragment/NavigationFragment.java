package com.prisania.ui.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisania.R;
import com.prisania.ui.activity.AppointementsListActivity;
import com.prisania.ui.activity.EditUserProfileActivity;
import com.prisania.ui.activity.LoginActivity;
import com.prisania.ui.activity.RateListActivity;
import com.prisania.ui.activity.UserProfileActivity;
import com.prisania.utils.AppController;

/**
 * The patient's drawer on MainActivity: my appointments, rate a doctor, profile, edit profile and
 * log out. The host declares it as the drawer child of its DrawerLayout and calls setUp once its
 * toolbar is in place. Every item closes the drawer before it acts.
 */
public class NavigationFragment extends Fragment implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private View containerView;
    private ActionBarDrawerToggle drawerToggle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        view.findViewById(R.id.myAppointmentsTV).setOnClickListener(this);
        view.findViewById(R.id.rateDoctorTV).setOnClickListener(this);
        view.findViewById(R.id.profileTV).setOnClickListener(this);
        view.findViewById(R.id.editProfileTV).setOnClickListener(this);
        view.findViewById(R.id.logoutTV).setOnClickListener(this);
        return view;
    }

    /**
     * Ties the drawer to the toolbar: the toolbar's button shows the drawer icon and opens or
     * closes the drawer. fragmentId is the id this fragment has in the host's layout, whose view
     * is the drawer that the items close.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        // 0 for both descriptions keeps the toolbar's own navigation description.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @Override
    public void onClick(View view) {
        closeDrawer();
        switch (view.getId()) {
            case R.id.myAppointmentsTV:
                startActivity(new Intent(getActivity(), AppointementsListActivity.class));
                break;
            case R.id.rateDoctorTV:
                startActivity(new Intent(getActivity(), RateListActivity.class));
                break;
            case R.id.profileTV: {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                // The profile screen loads patients/<patient_id>; this is the signed-in patient.
                intent.putExtra("patient_id", getActivity()
                        .getSharedPreferences("shared_preference", Context.MODE_PRIVATE)
                        .getString("uid", ""));
                startActivity(intent);
            }
            break;
            case R.id.editProfileTV:
                startActivity(new Intent(getActivity(), EditUserProfileActivity.class));
                break;
            case R.id.logoutTV:
                logout();
                break;
        }
    }

    protected void closeDrawer() {
        drawerLayout.closeDrawer(containerView);
    }

    /**
     * Signs out, forgets the whole saved session and starts the login screen on a fresh task, so
     * Back cannot return to the signed-in screens.
     */
    protected void logout() {
        AppController.getInstance().getFirebaseAuth().signOut();
        getActivity().getSharedPreferences("shared_preference", Context.MODE_PRIVATE)
                .edit().clear().apply();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
