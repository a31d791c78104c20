/*
 * Runs the parent, vendor and employee registration forms end to end. Each id array lists a form's
 * eight controls in the same order, so one fill and one submit serve all three; 0 marks the
 * employee form's missing staff spinner. fill waits for the branch and staff lists, picks rows by
 * position, types the fields and answers the camera with a thumbnail. submit taps the request
 * button and returns the toast. The tests check that toast, the next screen, or the field error or
 * dialog left by a failed check.
 */
package com.k12.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VisitorRegistrationTest extends GateTestBase {
    // name, email, contact, purpose, branch spinner, whom-to-meet spinner, picture button, request button
    static final int[] PARENT = {R.id.your_name_txt, R.id.email_txt, R.id.contact_txt, R.id.purpose_txt_area,
            R.id.branch_spinner, R.id.whom_to_meet_spinner, R.id.btn_take_picture, R.id.btn_request};
    static final int[] VENDOR = {R.id.your_name_txt_vendor, R.id.email_txt_vendor, R.id.contact_txt_vendor,
            R.id.purpose_txt_area_vendor, R.id.branch_spinner_vendor, R.id.whom_to_meet_spinner_vendor,
            R.id.btn_take_picture_vendor, R.id.btn_request_vendor};
    static final int[] K12 = {R.id.name_txt_k12, R.id.email_txt_k12, R.id.contact_txt_k12, R.id.purpose_txt_area_k12,
            R.id.branch_spinner_k12, 0, R.id.btn_take_picture_k12, R.id.btn_request_k12};

    @Before
    public void grantCamera() {
        // This lets the picture button start the camera intent that returnPhoto answers, with no
        // permission prompt in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Opens the form and fills it as a visitor does: branch and staff by position, photo if asked. */
    static <T extends Activity> T fill(Class<T> screen, int[] ids, String name, String email, String phone,
                                       int branch, int staff, boolean photo) throws Exception {
        return fill(screen, null, ids, name, email, phone, branch, staff, photo);
    }

    static <T extends Activity> T fill(Class<T> screen, Intent intent, int[] ids, String name, String email, String phone,
                                       int branch, int staff, boolean photo) throws Exception {
        // Only create runs first, so both spinners and the staff spinner's first adapter can be
        // captured before the rest of the lifecycle starts.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        T form = controller.get();
        Spinner branches = form.findViewById(ids[4]);
        Spinner meet = ids[5] == 0 ? null : form.findViewById(ids[5]);
        Adapter prompt = meet == null ? null : meet.getAdapter();
        controller.start().postCreate(null).resume().visible();
        // A count above 1 is taken to mean the branch list has arrived.
        await(() -> branches.getCount() > 1);
        if (meet != null) {
            // the prompt row loads its own (empty) staff list first; wait for it so it cannot overwrite the real one
            await(() -> meet.getAdapter() != prompt);
            select(branches, branch);
            // Choosing a branch is followed by its staff list, which is likewise taken as loaded
            // once it has more than one row.
            await(() -> meet.getCount() > 1);
            select(meet, staff);
        } else {
            select(branches, branch);
        }
        ((EditText) form.findViewById(ids[0])).setText(name);
        ((EditText) form.findViewById(ids[1])).setText(email);
        ((EditText) form.findViewById(ids[2])).setText(phone);
        ((EditText) form.findViewById(ids[3])).setText("Meeting about the term");
        // The new button label shows that the form accepted the returned photo.
        if (photo) {
            form.findViewById(ids[6]).performClick();
            returnPhoto(form);
            assertEquals("Retake your Picture", ((Button) form.findViewById(ids[6])).getText().toString());
        }
        // While idling the looper, this confirms the chosen branch is still selected before the
        // form is handed back.
        await(() -> branches.getSelectedItemPosition() == branch);
        return form;
    }

    /** Picks a row once the spinner is laid out, as a tap can only happen then. */
    static void select(Spinner spinner, int position) throws Exception {
        await(() -> spinner.getSelectedView() != null);
        spinner.setSelection(position);
    }

    static String submit(Activity form, int[] ids) throws Exception {
        form.findViewById(ids[7]).performClick();
        // This returns whatever toast is latest, so a test that submits twice resets ShadowToast
        // in between.
        await(() -> latestToast() != null);
        return latestToast();
    }

    static String nextScreen(Activity form) throws Exception {
        // peek leaves the intent in place while waiting; get then takes it.
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void parentRegistersAndTheStaffMemberIsNotified() throws Exception {
        // Branch and staff are picked by position, and true answers the camera so the photo check
        // passes.
        Activity form = fill(ParentRegistrationActivity.class, PARENT, "Lata Menon", "lata@example.com", "9811100001", 1, 1, true);
        assertEquals("Registration Successful", submit(form, PARENT));
        assertEquals(VisitorDashboardActivity.class.getName(), nextScreen(form));
    }

    @Test
    public void vendorRegistersAndTheStaffMemberIsNotified() throws Exception {
        Activity form = fill(VendorRegistrationActivity.class, VENDOR, "Books Co", "sales@books.example.com", "9811100002", 1, 1, true);
        assertEquals("Registration Successful", submit(form, VENDOR));
        assertEquals(VisitorDashboardActivity.class.getName(), nextScreen(form));
    }

    @Test
    public void k12EmployeeRegistersAndReturnsToTheTiles() throws Exception {
        // The staff argument is unused here; on success this form returns to the tile screen
        // instead of the visitor dashboard.
        Activity form = fill(K12EmployeeActivity.class, K12, "Ravi Iyer", "ravi@k12.example.com", "9811100003", 2, 0, true);
        assertEquals("Registration Successful", submit(form, K12));
        assertEquals(MainActivity.class.getName(), nextScreen(form));
    }

    @Test
    public void aVisitorWhosePhoneIsKnownRegistersWithoutNameAndEmail() throws Exception {
        // With a phone extra the form is expected to hide the name field and accept an empty name
        // and email.
        Intent parent = new Intent(RuntimeEnvironment.getApplication(), ParentRegistrationActivity.class).putExtra("phone", "9000000004");
        Activity form = fill(ParentRegistrationActivity.class, parent, PARENT, "", "", "9000000004", 1, 1, true);
        assertEquals(View.GONE, form.findViewById(R.id.your_name_txt).getVisibility());
        assertEquals("Registration Successful", submit(form, PARENT));
        assertEquals(VisitorDashboardActivity.class.getName(), nextScreen(form));

        // The reset makes submit wait for the employee form's own toast.
        ShadowToast.reset();
        Intent employee = new Intent(RuntimeEnvironment.getApplication(), K12EmployeeActivity.class).putExtra("phone", "9000000003");
        form = fill(K12EmployeeActivity.class, employee, K12, "", "", "9000000003", 2, 0, true);
        assertEquals("Registration Successful", submit(form, K12));
    }

    @Test
    public void requestBeforeTheSchoolsHaveLoadedAsksForASchool() throws Exception {
        Class<?>[] screens = {ParentRegistrationActivity.class, VendorRegistrationActivity.class, K12EmployeeActivity.class};
        int[][] forms = {PARENT, VENDOR, K12};
        for (int i = 0; i < screens.length; i++) {
            ShadowToast.reset();
            // tapped at once: the branch list is still on its way, so the school spinner is empty
            Activity form = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).create().get();
            ((EditText) form.findViewById(forms[i][0])).setText("Lata Menon");
            ((EditText) form.findViewById(forms[i][1])).setText("lata@example.com");
            ((EditText) form.findViewById(forms[i][2])).setText("9811100007");
            // Nothing idles the looper before this tap, so the toast must already be there when
            // performClick returns.
            form.findViewById(forms[i][7]).performClick();
            assertEquals("Select School", latestToast());
        }
    }

    @Test
    public void parentFormStopsAtTheFirstFailingCheckInFieldOrder() throws Exception {
        // The email field having no error shows that the checks stopped at the name.
        Activity form = fill(ParentRegistrationActivity.class, PARENT, "", "", "", 1, 1, true);
        form.findViewById(R.id.btn_request).performClick();
        assertEquals(" This Field is Required", ((EditText) form.findViewById(R.id.your_name_txt)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.email_txt)).getError());

        ((EditText) form.findViewById(R.id.your_name_txt)).setText("Lata Menon");
        ((EditText) form.findViewById(R.id.email_txt)).setText("not-an-email");
        ((EditText) form.findViewById(R.id.contact_txt)).setText("98111");
        // Once a name is present, the bad email is reported in a dialog; the short phone number is
        // not checked yet.
        form.findViewById(R.id.btn_request).performClick();
        assertEquals("InValid Email Address.", dialogMessage());

        ((EditText) form.findViewById(R.id.email_txt)).setText("lata@example.com");
        form.findViewById(R.id.btn_request).performClick();
        // With a valid email, the 5-digit phone now fails; none of the three taps started a
        // screen.
        assertEquals("Enter 10 digits phone number", dialogMessage());
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    private static String dialogMessage() {
        // Reads the message view of the latest dialog, where the email and phone checks report
        // their problems.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void vendorWithoutAPhotoIsAskedToTakeOne() throws Exception {
        // false skips the camera, leaving the form complete except for the photo.
        Activity form = fill(VendorRegistrationActivity.class, VENDOR, "Books Co", "sales@books.example.com", "9811100004", 1, 1, false);
        assertEquals("Take your picture", submit(form, VENDOR));
    }

    @Test
    public void k12EmployeeWithoutAnEmailIsStopped() throws Exception {
        // The employee form also requires an email and flags it with the same message.
        Activity form = fill(K12EmployeeActivity.class, K12, "Ravi Iyer", "", "9811100005", 2, 0, true);
        form.findViewById(R.id.btn_request_k12).performClick();
        assertEquals(" This Field is Required", ((EditText) form.findViewById(R.id.email_txt_k12)).getError().toString());
    }

    @Test
    public void aRegisteredPhoneIsRefused() throws Exception {
        // The backend already has this phone number, so registration is refused with its message.
        Activity form = fill(ParentRegistrationActivity.class, PARENT, "Meera Nair", "meera@example.com", "9000000001", 1, 1, true);
        assertEquals("Given Contact number already exists", submit(form, PARENT));
    }

    @Test
    public void staffWhoAreNotLoggedInAreNotNotified() throws Exception {
        Activity form = fill(ParentRegistrationActivity.class, PARENT, "Gita Rao", "gita@example.com", "9811100006", 1, 2, true);
        // Staff row 2 is expected to be the class teacher, whom the backend reports as not logged
        // in, so the form stays open.
        assertEquals("Class Teacher", ((Spinner) form.findViewById(R.id.whom_to_meet_spinner)).getSelectedItem());
        assertEquals("Required Staff is not logged in", submit(form, PARENT));
        assertNull(shadowOf(form).peekNextStartedActivity());
    }
}
