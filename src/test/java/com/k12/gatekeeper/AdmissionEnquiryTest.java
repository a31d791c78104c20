/*
 * Robolectric tests of the admission enquiry flow, from the number search to the submitted form,
 * against the backend that GateTestBase starts. The helpers run in the order the app needs.
 * search() waits for MainActivity's stored token, open() waits for the branch spinner to fill,
 * takePicture() answers the camera through the FileProvider, and submit() expects a success toast
 * and a return to MainActivity. Several tests search the same number again after submitting and
 * read what the server kept from the extras of the form intent.
 */
package com.k12.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.OutputStream;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.Backend;

public class AdmissionEnquiryTest extends GateTestBase {

    @Before
    public void cameraApp() {
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions granted, the photo button goes straight to the camera intent
        // instead of asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // The shadow package manager knows no activities by default; this entry lets the capture
        // intent resolve to a camera.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // the host creates the manifest's FileProvider, through which the camera writes the photo;
        // each test is a new app process with its own files, so FileProvider's static roots start empty
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
        // The provider is looked up by its manifest authority with GET_META_DATA, so FileProvider
        // can read its path configuration.
        Robolectric.buildContentProvider(FileProvider.class)
                .create(app.getPackageManager().resolveContentProvider("com.k12.gatekeeper.provider", PackageManager.GET_META_DATA));
    }

    /** Searches the number on the search screen once MainActivity holds its token; returns the form's intent. */
    static Intent search(String number) throws Exception {
        // setup() runs create, start and resume, which sends MainActivity's token request.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitToken(main);
        AdmissionEnquirySearchActivity search = Robolectric.buildActivity(AdmissionEnquirySearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.contact_txt_search)).setText(number);
        search.findViewById(R.id.btn_search_admission).performClick();
        // The search answer arrives asynchronously. peek leaves the intent queued, so the get on
        // the next line returns that same intent.
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        return shadowOf(search).getNextStartedActivity();
    }

    static AdmissionEnquiryActivity open(Intent intent) throws Exception {
        AdmissionEnquiryActivity form = Robolectric.buildActivity(AdmissionEnquiryActivity.class, intent).setup().get();
        Spinner branches = form.findViewById(R.id.branch_spinner_admission);
        // More than one entry means the branch list has arrived, and a selected view means the
        // spinner has laid it out, so later setSelection calls act on loaded data.
        await(() -> branches.getCount() > 1 && branches.getSelectedView() != null);
        return form;
    }

    /** Taps the photo button; the camera writes its picture where EXTRA_OUTPUT says. */
    static void takePicture(AdmissionEnquiryActivity form) throws Exception {
        form.findViewById(R.id.btn_take_picture).performClick();
        // Consumes the camera intent that the click started; its EXTRA_OUTPUT is the FileProvider
        // URI.
        Intent camera = shadowOf(form).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = form.getContentResolver().openOutputStream(output)) {
            // Writes the 48 by 48 photo as a JPEG at quality 90 into the URI the form chose.
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With EXTRA_OUTPUT set, the camera returns no data intent, so null is passed and the form
        // has to read the file itself.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    static void submit(AdmissionEnquiryActivity form) throws Exception {
        form.findViewById(R.id.btn_request_admission).performClick();
        // Waits for any toast, then requires it to be the success text, so a failure toast ends
        // the test here rather than timing out.
        await(() -> latestToast() != null);
        assertEquals("success", latestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewEnquiryIsRegisteredForTheSearchedNumber() throws Exception {
        // An unknown number opens the form with the contact field already filled from the search.
        AdmissionEnquiryActivity form = open(search("9822200001"));
        assertEquals("9822200001", ((EditText) form.findViewById(R.id.contact_txt_admission)).getText().toString());
        ((EditText) form.findViewById(R.id.name_txt_admission)).setText("Isha Bose");
        ((EditText) form.findViewById(R.id.email_txt_admission)).setText("isha@example.com");
        ((Spinner) form.findViewById(R.id.branch_spinner_admission)).setSelection(1);
        ((Spinner) form.findViewById(R.id.admission_year_spinner)).setSelection(2);
        // The picture is required; without it submission stops, as
        // anEnquiryWithoutAPictureIsStopped shows.
        takePicture(form);
        submit(form);

        // Searching again now finds the lead. Spinner positions 1 and 2 come back as the branch
        // and year names asserted below.
        Intent found = search("9822200001");
        assertEquals("Isha Bose", found.getStringExtra("leadName"));
        assertEquals("North Campus", found.getStringExtra("branchName"));
        assertEquals("2020-21", found.getStringExtra("leadAcademicYear"));
    }

    @Test
    public void anUpdatedLeadGetsTheBranchThatWasChosen() throws Exception {
        // In update mode the spinner's first entry is the lead's current branch, as asserted
        // below.
        AdmissionEnquiryActivity form = open(search("9876500001"));
        Spinner branches = form.findViewById(R.id.branch_spinner_admission);
        assertEquals("South Campus", branches.getItemAtPosition(0));
        // No photo is taken in this test, and without one the form stops with the Take picture
        // toast, so it waits until the form has set encodedImage itself.
        await(() -> ReflectionHelpers.getField(form, "encodedImage") != null);
        // Position 2 holds the branch asserted on the next line.
        branches.setSelection(2);
        assertEquals("East Campus", branches.getSelectedItem());
        submit(form);

        Intent found = search("9876500001");
        // The stored id 3 differs from spinner position 2, so the id must come from the branch
        // data and not from the index.
        assertEquals("3", found.getStringExtra("branchId"));
        assertEquals("East Campus", found.getStringExtra("branchName"));
    }

    @Test
    public void anEnquiryWithoutAPictureIsStopped() throws Exception {
        AdmissionEnquiryActivity form = open(search("9822200002"));
        ((EditText) form.findViewById(R.id.name_txt_admission)).setText("Isha Bose");
        ((Spinner) form.findViewById(R.id.branch_spinner_admission)).setSelection(1);
        ((Spinner) form.findViewById(R.id.admission_year_spinner)).setSelection(1);
        form.findViewById(R.id.btn_request_admission).performClick();
        // The check happens during the click itself, so no await is needed, and no activity is
        // started.
        assertEquals("Take picture", latestToast());
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void requestBeforeTheBranchesHaveLoadedAsksForASchool() throws Exception {
        // tapped at once: the branch list is still on its way, so the branch spinner is empty
        AdmissionEnquiryActivity form = Robolectric.buildActivity(AdmissionEnquiryActivity.class, search("9822200003")).create().get();
        ((EditText) form.findViewById(R.id.name_txt_admission)).setText("Isha Bose");
        form.findViewById(R.id.btn_request_admission).performClick();
        // No picture was taken either, so the empty school choice is reported before the missing
        // picture.
        assertEquals("Select School", latestToast());
    }

    @Test
    public void anEnquiryTheServerCouldNotTakeCanBeSentAgain() throws Exception {
        AdmissionEnquiryActivity form = open(search("9822200004"));
        ((EditText) form.findViewById(R.id.name_txt_admission)).setText("Isha Bose");
        ((Spinner) form.findViewById(R.id.branch_spinner_admission)).setSelection(1);
        ((Spinner) form.findViewById(R.id.admission_year_spinner)).setSelection(1);
        takePicture(form);
        // The backend is shared by the whole JVM, so the finally block must turn failures off
        // again for the tests that follow.
        Backend.setDown(true);
        try {
            form.findViewById(R.id.btn_request_admission).performClick();
            // Waits for this exact text, because any toast at all would satisfy a plain null
            // check.
            await(() -> "Server error".equals(latestToast()));
        } finally {
            Backend.setDown(false);
        }
        // The button is enabled again after the failure, which is what lets the same form be sent
        // a second time.
        assertTrue(form.findViewById(R.id.btn_request_admission).isEnabled());
        // submit() waits for any toast, so the old Server error toast would end its wait at once
        // and fail the success assertion.
        ShadowToast.reset();
        submit(form);
    }
}
