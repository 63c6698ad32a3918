/*
 * Clears the database and session, then launches the app the way a launcher does and checks two
 * things: the first screen is the login activity, and its credential fields, login button and the
 * sign-up, forgot-password and doctor links are all visible.
 */
package com.prisania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.prisania.ui.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts as a launcher starts it and shows the login form. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Runs before the test, so no database contents or signed-in user left by another test
        // reach the launch.
        TestSupport.reset();
    }

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Activity activity = Start.launch();

        assertTrue(activity instanceof LoginActivity);
        for (int id : new int[]{R.id.usernameET, R.id.passwordET, R.id.loginLL, R.id.signupTV,
                R.id.forgotPasswordTV, R.id.loginDocTV}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
