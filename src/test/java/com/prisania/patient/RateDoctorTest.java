/*
 * Tests the patient's doctor-rating flow. The drawer opens a list of the signed-in patient's
 * appointments that are still open to rating. The rating screen stores each rating, averaged,
 * under doctors/<id>/ratings and marks the appointment rated. The list must then drop that row.
 * rateFirst drives one pass through list and screen, and each test seeds appointments before
 * opening the list.
 */
package com.prisania.patient;

import static com.prisania.TestSupport.newEmail;
import static com.prisania.TestSupport.snapshot;
import static com.prisania.TestSupport.next;
import static com.prisania.TestSupport.tap;
import static com.prisania.TestSupport.text;
import static com.prisania.TestSupport.toast;
import static com.prisania.patient.AppointmentListTest.appointment;
import static com.prisania.patient.AppointmentListTest.drawer;
import static com.prisania.patient.AppointmentListTest.rows;
import static com.prisania.patient.AppointmentListTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;

import com.google.firebase.database.FirebaseDatabase;
import com.prisania.R;
import com.prisania.TestSupport;
import com.prisania.model.doctor.Ratings;
import com.prisania.ui.activity.MainActivity;
import com.prisania.ui.activity.RateDoctorActivity;
import com.prisania.ui.activity.RateListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Rating a doctor from the patient drawer: the list of completed, unrated appointments, and the
 * rating screen that folds each rating into doctors/<id>/ratings.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDoctorTest {

    /**
     * Tolerance for float scores, needed because means such as 10/3 are not exact.
     */
    private static final float D = 1e-4f;

    @Before
    public void setUp() {
        // Clears shared state first, so accounts and appointments from another test do not leak
        // into these lists.
        TestSupport.reset();
    }

    /**
     * Taps the list's first row and rates it: the five bars, then "yes" (true) or "no" for the
     * four questions the app scores.
     */
    private static void rateFirst(RateListActivity list, float[] bars, boolean... yes) {
        // Reads the rows before the tap. getChildAt(0) then needs at least one row on screen, or
        // the tap gets null.
        rows(list);
        tap(((RecyclerView) list.findViewById(R.id.appointementListRV)).getChildAt(0));
        // The tap must have started RateDoctorActivity, and next returns it.
        RateDoctorActivity rate = next(list, RateDoctorActivity.class);
        // The five bars in the same order as bars[]. bars needs five values and yes needs at least
        // four.
        int[] barIds = {R.id.comfortRB, R.id.friendlyRB, R.id.sensitiveRB, R.id.enviourmentRB, R.id.staffRB};
        for (int i = 0; i < barIds.length; i++) {
            ((RatingBar) rate.findViewById(barIds[i])).setRating(bars[i]);
        }
        int[][] answers = {{R.id.yes, R.id.no}, {R.id.yes1, R.id.no1}, {R.id.yes2, R.id.no2}, {R.id.yes3, R.id.no3}};
        for (int i = 0; i < answers.length; i++) {
            // Index 0 is the "yes" view and index 1 the "no" view. The asserts below show yes
            // scores 5 and no scores 0.
            tap(rate, answers[i][yes[i] ? 0 : 1]);
        }
        tap(rate, R.id.saveTV);
        assertEquals("You have successfully rated this appointment", toast());
        // The save both confirms with a toast and closes the screen, returning to the list.
        assertTrue(rate.isFinishing());
    }

    @Test
    public void ratingADoctorFoldsIntoHisRatingsAndLeavesTheRateList() throws Exception {
        MainActivity main = TestSupport.patientAtHome("lina", "park", newEmail("lina"));
        String me = uid(main);
        // The four appointments differ one way each. k2 differs in one flag, k3 is another
        // patient's, and k4 is marked rated below, so only k1 is listed.
        appointment("k1", me, "doc1", "ada cole", "02 March 2031, 10:00 AM", true, true, false);
        appointment("k2", me, "doc2", "eva moss", "03 March 2031, 10:00 AM", true, false, false);
        appointment("k3", "someone-else", "doc1", "ada cole", "04 March 2031, 10:00 AM", true, true, false);
        appointment("k4", me, "doc1", "ada cole", "05 March 2031, 10:00 AM", true, true, false);
        // Written after k4 exists, so the list must honour a rated flag set later.
        FirebaseDatabase.getInstance().getReference().child("appointments/k4/rated").setValue(true);

        RateListActivity list = drawer(main, R.id.rateDoctorTV, RateListActivity.class);
        assertEquals(Collections.singletonList("02 March 2031, 10:00 AM | Dr. ada cole | Completed"), rows(list));

        rateFirst(list, new float[]{4, 2, 5, 3, 1}, true, false, true, false);

        Ratings ratings = snapshot("doctors/doc1/ratings").getValue(Ratings.class);
        assertEquals(1, ratings.getCount(), D);
        assertEquals(4, ratings.getComfort(), D);
        assertEquals(2, ratings.getFriendly(), D);
        assertEquals(5, ratings.getSensitive(), D);
        assertEquals(3, ratings.getEnvironment(), D);
        assertEquals(1, ratings.getStaff(), D);
        assertEquals(5, ratings.getUnsolicited(), D);
        assertEquals(0, ratings.getCondescending(), D);
        assertEquals(5, ratings.getVisit_again(), D);
        assertEquals(0, ratings.getPrivacy(), D);
        // The average is over all nine scores: 4+2+5+3+1 from the bars plus 5+0+5+0 from the
        // answers, which is 25/9.
        assertEquals(25 / 9.0, ratings.getAverage(), D);
        assertEquals(Boolean.TRUE, snapshot("appointments/k1/rated").getValue());
        // The same list refreshes without reopening, since k1 is now rated.
        assertEquals(Collections.emptyList(), rows(list));
        assertTrue(text(list, R.id.noDataTV).startsWith("No List Available."));
    }

    @Test
    public void eachScoreStaysTheMeanOverSeveralRatingsWithANo() throws Exception {
        MainActivity main = TestSupport.patientAtHome("rosa", "lind", newEmail("rosa"));
        String me = uid(main);
        for (String key : new String[]{"k1", "k2", "k3"}) {
            appointment(key, me, "doc1", "ada cole", "02 March 2031, 10:00 AM", true, true, false);
        }
        RateListActivity list = drawer(main, R.id.rateDoctorTV, RateListActivity.class);

        // Each pass rates whichever row is then first, and that row then drops out of the list.
        rateFirst(list, new float[]{4, 2, 5, 3, 1}, true, false, true, false);
        rateFirst(list, new float[]{2, 4, 5, 1, 3}, false, true, true, false);
        rateFirst(list, new float[]{3, 3, 2, 5, 5}, true, true, false, false);

        Ratings ratings = snapshot("doctors/doc1/ratings").getValue(Ratings.class);
        assertEquals(3, ratings.getCount(), D);
        // Each score is the mean of the three passes. For example, comfort is (4+2+3)/3=3 and
        // sensitive is (5+5+2)/3=4.
        assertEquals(3, ratings.getComfort(), D);
        assertEquals(3, ratings.getFriendly(), D);
        assertEquals(4, ratings.getSensitive(), D);
        assertEquals(3, ratings.getEnvironment(), D);
        assertEquals(3, ratings.getStaff(), D);
        // The first question was answered yes, no, yes, giving (5+0+5)/3.
        assertEquals(10 / 3f, ratings.getUnsolicited(), D);
        assertEquals(10 / 3f, ratings.getCondescending(), D);
        assertEquals(10 / 3f, ratings.getVisit_again(), D);
        assertEquals(0, ratings.getPrivacy(), D);
        // The nine means sum to 3+3+4+3+3+10/3·3+0=26, and 26/9 is the average.
        assertEquals(26 / 9.0, ratings.getAverage(), D);
        assertEquals(Collections.emptyList(), rows(list));

        TestSupport.destroy(list);
        appointment("k4", me, "doc1", "ada cole", "02 March 2031, 10:00 AM", true, true, false);
        // After destroy, a new unrated appointment must not reach the old list.
        assertEquals("a closed list follows no more changes", Collections.emptyList(), rows(list));
    }
}
