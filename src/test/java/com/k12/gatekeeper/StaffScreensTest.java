/*
 * Exercises the staff side of the app: login and what it writes to default preferences, the lists
 * of today's and all appointments, the visitor list with its statuses, the options menu, and how
 * the adapter rebinds recycled cards. Helpers log a member in by writing preferences directly and
 * read card text from a RecyclerView after forcing a layout. Cards are found by visitor name
 * rather than by position, because other tests may add visits to the backend's lists.
 */
package com.k12.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.k12.gatekeeper.adapter.AllAppointmentListAdapter;
import com.k12.gatekeeper.model.AppointmentNotificationListPojo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class StaffScreensTest extends GateTestBase {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void logIn(String staffId, String erp) {
        prefs().edit().putBoolean("logged", true).putString("staffid", staffId).putString("erp", erp).commit();
    }

    /** The intent the activity started last, checked to name the expected screen. */
    private static Intent started(Activity activity, Class<?> screen) {
        // next is null when nothing was started; comparing null with the expected name then fails
        // as a readable mismatch instead of a NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** A card's view text; the list is laid out first so that its cards exist as children. */
    private static String text(RecyclerView rv, int position, int id) {
        // Robolectric does not lay views out by itself. A 0 spec (UNSPECIFIED) and a 1000 by 4000
        // box let the list bind its first cards; a position outside that box has no holder, so its
        // text is null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static int cardOf(RecyclerView rv, int nameId, String name) {
        // The adapter is checked at each step because it may still be unset; -1 means no card
        // carries the name.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            if (name.equals(text(rv, i, nameId))) return i;
        }
        return -1;
    }

    /** Waits until the list holds at least size cards (other tests may add visits), then returns the position of the card naming name. */
    private int awaitCard(RecyclerView rv, int size, int nameId, String name) throws Exception {
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= size);
        int position = cardOf(rv, nameId, name);
        assertTrue(name + " listed", position >= 0);
        return position;
    }

    private static void fillLogin(Activity login, String erp, String password) {
        ((EditText) login.findViewById(R.id.erp_txt_staff)).setText(erp);
        ((EditText) login.findViewById(R.id.password_txt_staff)).setText(password);
        login.findViewById(R.id.btn_login_staff).performClick();
    }

    @Test
    public void staffTileLogsInAndOpensTodaysAppointments() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.grid6text).performClick();
        // The intent the tile started is reused to build the login screen, so that screen gets the
        // same extras it would get in the app.
        Intent next = started(main, StaffLoginActivity.class);
        StaffLoginActivity login = Robolectric.buildActivity(StaffLoginActivity.class, next).setup().get();

        fillLogin(login, "ERP2001", "south2001");
        // The screen finishes only after the backend accepts the login, so isFinishing marks the
        // moment the request has returned.
        await(login::isFinishing);
        assertTrue(prefs().getBoolean("logged", false));
        assertEquals("ERP2001", prefs().getString("erp", ""));
        assertEquals("21", prefs().getString("staffid", ""));
        started(login, TodayAppointmentActivity.class);
    }

    @Test
    public void wrongStaffCredentialsAreRefused() throws Exception {
        StaffLoginActivity login = Robolectric.buildActivity(StaffLoginActivity.class).setup().get();
        fillLogin(login, "", "");
        // Empty fields are refused before any request is sent, so the error appears without await;
        // the leading space is part of the expected text.
        assertEquals(" This Field is Required", String.valueOf(((EditText) login.findViewById(R.id.erp_txt_staff)).getError()));

        fillLogin(login, "ERP2001", "wrong");
        await(() -> "Invalid Credentials".equals(latestToast()));
        assertFalse(login.isFinishing());
        // A refused login must leave neither key behind in preferences.
        assertFalse(prefs().contains("logged"));
        assertFalse(prefs().contains("staffid"));
    }

    @Test
    public void todaysListMarksAnAppointmentCompleted() throws Exception {
        // With the logged flag set, MainActivity forwards to today's list, and that intent is
        // reused to build the list screen.
        logIn("11", "ERP1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = started(main, TodayAppointmentActivity.class);
        TodayAppointmentActivity today = Robolectric.buildActivity(TodayAppointmentActivity.class, next).setup().get();

        RecyclerView rv = today.findViewById(R.id.recycler_view_today);
        awaitCard(rv, 2, R.id.visitor_name_today, "Sunita Iyer");
        int vikram = awaitCard(rv, 2, R.id.visitor_name_today, "Vikram Joshi");
        assertEquals("Completed", text(rv, vikram, R.id.completed_today));

        rv.findViewHolderForAdapterPosition(vikram).itemView.findViewById(R.id.completed_today).performClick();
        // The card is found again by name rather than by the earlier position, so a reordered list
        // cannot make the test read another visitor's card.
        await(() -> "Appointment Completed".equals(
                text(rv, cardOf(rv, R.id.visitor_name_today, "Vikram Joshi"), R.id.completed_today)));
    }

    @Test
    public void optionsMenuOpensStaffScreensAndLogsOut() {
        logIn("11", "ERP1001");
        TodayAppointmentActivity today = Robolectric.buildActivity(TodayAppointmentActivity.class).setup().get();
        // RoboMenu lets the menu be inflated without a window and its items passed to
        // onOptionsItemSelected. Each item must start its screen in turn; the last one, logout,
        // also clears the flag and finishes the screen.
        RoboMenu menu = new RoboMenu(today);
        assertTrue(today.onCreateOptionsMenu(menu));
        int[] items = {R.id.menu_visitor_list, R.id.menu_all_appointment, R.id.menu_new_appointment, R.id.menu_logout};
        Class<?>[] screens = {StaffDashboardViewActivity.class, AllAppointmentActivity.class,
                NewAppointmentActivity.class, MainActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(today.onOptionsItemSelected(menu.findItem(items[i])));
            started(today, screens[i]);
        }
        // With true as the default, this passes only if logout wrote false, not if it removed the
        // key.
        assertFalse(prefs().getBoolean("logged", true));
        assertTrue(today.isFinishing());
    }

    @Test
    public void visitorListOpensPendingCardsDecisionScreen() throws Exception {
        logIn("11", "ERP1001");
        StaffDashboardViewActivity dashboard = Robolectric.buildActivity(StaffDashboardViewActivity.class).setup().get();
        RecyclerView rv = dashboard.findViewById(R.id.recycler_view_staff);
        int meera = awaitCard(rv, 4, R.id.visitor_name, "Meera Nair");
        assertEquals("Pending", text(rv, meera, R.id.status));
        // a visit timed an hour ago has expired; a decided one keeps its decision
        assertEquals("Expired", text(rv, cardOf(rv, R.id.visitor_name, "Karan Shah"), R.id.status));
        assertEquals("Approved", text(rv, cardOf(rv, R.id.visitor_name, "Divya Menon"), R.id.status));
        // timed in a 12 o'clock hour, AM or PM, more than half an hour ago
        assertEquals("Expired", text(rv, cardOf(rv, R.id.visitor_name, "Noor Ali"), R.id.status));

        rv.findViewHolderForAdapterPosition(meera).itemView.performClick();
        Intent next = started(dashboard, StaffNotificationDashboardActivity.class);
        // The tapped card's adapter position is passed on as the position extra.
        assertEquals(meera, next.getIntExtra("position", -1));
    }

    @Test
    public void allAppointmentsShowAcceptedStatus() throws Exception {
        logIn("11", "ERP1001");
        AllAppointmentActivity all = Robolectric.buildActivity(AllAppointmentActivity.class).setup().get();
        RecyclerView rv = all.findViewById(R.id.recycler_view_all);
        int sunita = awaitCard(rv, 3, R.id.visitor_name_today, "Sunita Iyer");
        assertEquals("Accepted", text(rv, sunita, R.id.status_today));
    }

    @Test
    public void aRecycledAppointmentCardShowsOnlyItsOwnStatus() {
        // One appointment with status text true and one with the text null, bound in turn to one
        // holder, expose any state left from an earlier bind.
        List<AppointmentNotificationListPojo> appointments = new ArrayList<>();
        for (String status : new String[]{"true", "null"}) {
            AppointmentNotificationListPojo appointment = new AppointmentNotificationListPojo();
            appointment.setmTxtStatus(status);
            appointments.add(appointment);
        }
        AllAppointmentListAdapter adapter = new AllAppointmentListAdapter(RuntimeEnvironment.getApplication(), appointments);
        FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication());
        AllAppointmentListAdapter.MyViewHolder fresh = adapter.onCreateViewHolder(list, 0);
        // The fresh holder shows the second item's pending look; the recycled holder must match
        // its text colour after it is rebound from the accepted item.
        adapter.onBindViewHolder(fresh, 1);
        AllAppointmentListAdapter.MyViewHolder recycled = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(recycled, 0);
        assertEquals("Accepted", ((TextView) recycled.itemView.findViewById(R.id.status_today)).getText().toString());
        adapter.onBindViewHolder(recycled, 1);
        TextView status = recycled.itemView.findViewById(R.id.status_today);
        assertEquals("Pending", status.getText().toString());
        assertEquals(((TextView) fresh.itemView.findViewById(R.id.status_today)).getCurrentTextColor(), status.getCurrentTextColor());
    }
}
