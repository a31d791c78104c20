/*
 * Checks the two ways MainActivity can start. Without the logged flag it shows the tile screen
 * with its action bar hidden, fetches and stores a token, and opens the employee form from tile 5.
 * With the flag set it goes straight to today's appointments.
 */
package com.k12.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends GateTestBase {

    @Test
    public void showsTheTilesAndStoresTheToken() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.getSupportActionBar().isShowing());
        awaitToken(main);

        main.findViewById(R.id.grid5text).performClick();
        assertEquals(K12EmployeeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedStaffGoStraightToTodaysAppointments() {
        // Robolectric gives each test a fresh application, so the flag written here does not reach
        // the other test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("logged", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(TodayAppointmentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
