/*
 * Drives the two staff decision screens against the backend: NewAppointmentActivity for
 * appointments and StaffNotificationDashboardActivity for visits. Each test logs a staff member in
 * through default preferences and waits for the screen to show that member's record. It then
 * approves the record or sends a message, and checks the toast and the status text. Other cases
 * cover a missing network, a backend that is down, and an inline notification reply that reaches
 * the visit screen through NotificationReceiver.
 */
package com.k12.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

public class StaffDecisionTest extends GateTestBase {

    /**
     * Writes the login state the staff screens read; the tests expect a different record for each
     * erp and staff id pair.
     */
    static void staff(String erp, String staffId) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("logged", true).putString("erp", erp).putString("staffid", staffId).commit();
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theNewestAppointmentIsApproved() throws Exception {
        staff("ERP2001", "21");
        // Only create has run, so the progress dialog can be checked before the later lifecycle
        // steps and any looper idling let the request's answer arrive.
        ActivityController<NewAppointmentActivity> controller = Robolectric.buildActivity(NewAppointmentActivity.class).create();
        NewAppointmentActivity screen = controller.get();
        // the loader holds the screen until the appointment, whose id a decision sends, has arrived
        assertTrue(screen.progress.isShowing());
        controller.start().postCreate(null).resume().visible();
        // await idles the main looper, which delivers the answer; once the name is shown, the
        // loader is expected to be gone.
        await(() -> text(screen, R.id.name_notifi_apt).equals("Rohit Das"));
        assertFalse(screen.progress.isShowing());
        assertEquals("Pending", text(screen, R.id.status_notifi_apt));
        screen.findViewById(R.id.btn_approve_apt).performClick();
        await(() -> latestToast() != null);
        assertEquals("Notification sent", latestToast());
        assertEquals("Approved", text(screen, R.id.status_notifi_apt));
    }

    @Test
    public void withoutANetworkTheLoaderGivesWayToTheAlert() {
        staff("ERP2001", "21");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network sends the screen down its offline path, which must dismiss the
        // loader and show the alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NewAppointmentActivity screen = Robolectric.buildActivity(NewAppointmentActivity.class).setup().get();
        assertFalse(screen.progress.isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your internet connection", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aDecisionThatCannotBeSentIsReported() throws Exception {
        // Both screens load a record under their own login before the backend goes down, so each
        // has a decision that can then fail to send.
        staff("ERP3001", "31");
        StaffNotificationDashboardActivity visit = Robolectric.buildActivity(StaffNotificationDashboardActivity.class).setup().get();
        await(() -> text(visit, R.id.name_notifi).equals("Anil Gupta"));
        staff("ERP2001", "21");
        NewAppointmentActivity appointment = Robolectric.buildActivity(NewAppointmentActivity.class).setup().get();
        await(() -> text(appointment, R.id.name_notifi_apt).equals("Rohit Das"));
        // The backend is started once per JVM and shared, so the finally block brings it back up
        // for later tests.
        Backend.setDown(true);
        try {
            visit.findViewById(R.id.btn_approve).performClick();
            await(() -> "Notification not sent".equals(latestToast()));
            // Without the reset, the second await would pass at once on the first screen's toast.
            ShadowToast.reset();
            appointment.findViewById(R.id.btn_approve_apt).performClick();
            await(() -> "Notification not sent".equals(latestToast()));
        } finally {
            Backend.setDown(false);
        }
    }

    @Test
    public void anAppointmentIsAnsweredWithAMessage() throws Exception {
        staff("ERP1001", "11");
        NewAppointmentActivity screen = Robolectric.buildActivity(NewAppointmentActivity.class).setup().get();
        await(() -> text(screen, R.id.name_notifi_apt).equals("Neha Kapoor"));
        screen.findViewById(R.id.btn_send_message_apt).performClick();
        // The message dialog opened by the tap is taken as the latest dialog; the text goes into
        // the screen's input field and the negative button sends it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        screen.input.setText("Please come next week");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> latestToast() != null);
        assertEquals("Notification sent", latestToast());
    }

    @Test
    public void aVisitIsApprovedAndTheVisitorNotified() throws Exception {
        staff("ERP3001", "31");
        StaffNotificationDashboardActivity screen = Robolectric.buildActivity(StaffNotificationDashboardActivity.class).setup().get();
        await(() -> text(screen, R.id.name_notifi).equals("Anil Gupta"));
        screen.findViewById(R.id.btn_approve).performClick();
        await(() -> latestToast() != null);
        // Visits answer with a capital S in Sent, unlike appointments.
        assertEquals("Notification Sent", latestToast());
        assertEquals("Approved", text(screen, R.id.status_notifi));

        // A fresh instance reloads the visit, which shows the approval was stored by the backend
        // and not only shown on screen.
        StaffNotificationDashboardActivity again = Robolectric.buildActivity(StaffNotificationDashboardActivity.class).setup().get();
        await(() -> text(again, R.id.status_notifi).equals("Approved"));
    }

    @Test
    public void aNotificationReplyOpensTheDecisionScreenWhichSendsIt() throws Exception {
        staff("ERP3001", "31");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with id 7 so the receiver has one to cancel; the reply intent
        // names the same id.
        notifications.notify(7, new NotificationCompat.Builder(app, "visits").setSmallIcon(R.drawable.no_image).build());

        // The RemoteInput result under key_message carries the typed reply, as an inline
        // notification reply would.
        Intent reply = new Intent(app, NotificationReceiver.class).putExtra("notificationId", 7).putExtra("action", 3);
        Bundle typed = new Bundle();
        typed.putCharSequence("key_message", "Please wait at the front desk");
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_message").build()}, reply, typed);
        new NotificationReceiver().onReceive(app, reply);

        // After onReceive the test expects the notification to be cancelled, the shade closed
        // through ACTION_CLOSE_SYSTEM_DIALOGS, and the visit screen started with the reply as its
        // message extra.
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction())));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(StaffNotificationDashboardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Please wait at the front desk", opened.getStringExtra("message"));

        // Started with that intent, the screen is expected to send the message on its own once the
        // visit has loaded.
        StaffNotificationDashboardActivity screen = Robolectric.buildActivity(StaffNotificationDashboardActivity.class, opened).setup().get();
        await(() -> latestToast() != null);
        assertEquals("Notification Sent", latestToast());
        assertEquals("Anil Gupta", text(screen, R.id.name_notifi));
    }
}
