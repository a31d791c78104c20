/*
 * Robolectric tests for the kiosk's main-screen tiles. Each test clicks a tile on a fresh
 * MainActivity, builds the screen from the intent it started, and drives that screen against the
 * backend from GateTestBase. Scanner tests grant the camera permission first and answer the camera
 * with a bitmap drawn from a ZXing QR matrix, so the scan screens decode real QR pixels. Admission
 * tests wait for the stored token before searching. Outcomes are read from started intents,
 * SharedPreferences, field errors and toasts.
 */
package com.k12.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class KioskScreensTest extends GateTestBase {

    /** Clicks a MainActivity tile and starts the screen it opens, as the app does. */
    private <T extends Activity> T openTile(int tileId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tileId).performClick();
        // Consumes the intent, so it checks exactly the screen this tile opens.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started intent passes its extras on, as a real launch would.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private <T extends Activity> T openScanner(int tileId, Class<T> screen) {
        // Granted before the screen opens, so the scan button takes the camera branch instead of
        // requesting permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return openTile(tileId, screen);
    }

    /** Taps the scan button and answers the camera with a photo of a QR code of the text. */
    private static void scan(Activity scanner, int buttonId, String text) throws Exception {
        // The click comes first so that the camera intent is the next started activity, which
        // returnPhoto consumes.
        scanner.findViewById(buttonId).performClick();
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Each module becomes one fully opaque black pixel and each gap a white one,
                // filling the 200 by 200 bitmap that returnPhoto sends as the data extra.
                qr.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        returnPhoto(scanner, qr);
    }

    private static String nextStartedClass(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // peek leaves the intent queued, so repeated calls in await loops keep seeing it.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Opens the admission tile once MainActivity holds its token, and searches for the number. */
    private AdmissionEnquirySearchActivity searchAdmission(String number) throws Exception {
        AdmissionEnquirySearchActivity search = openTile(R.id.grid3text, AdmissionEnquirySearchActivity.class);
        // The token is in app-wide SharedPreferences, so waiting through the search activity's
        // context sees what MainActivity stored.
        awaitToken(search);
        ((EditText) search.findViewById(R.id.contact_txt_search)).setText(number);
        search.findViewById(R.id.btn_search_admission).performClick();
        // Returns without waiting; each caller awaits the outcome it expects.
        return search;
    }

    @Test
    public void admissionSearchOfKnownLeadOpensFormInUpdateMode() throws Exception {
        AdmissionEnquirySearchActivity search = searchAdmission("9876500001");
        await(() -> nextStartedClass(search) != null);
        Intent form = shadowOf(search).getNextStartedActivity();
        assertEquals(AdmissionEnquiryActivity.class.getName(), form.getComponent().getClassName());
        // Update mode is recorded under mode in the User Information preferences.
        assertEquals("update", search.getSharedPreferences("User Information", Context.MODE_PRIVATE).getString("mode", ""));
        assertEquals("1", form.getStringExtra("id"));
        assertEquals("Rahul Verma", form.getStringExtra("leadName"));
        assertEquals("rahul@example.com", form.getStringExtra("leadEmail"));
        assertEquals("9876500001", form.getStringExtra("leadContact"));
        // the branch extras are checked by AdmissionEnquiryTest, whose update changes the branch
        assertEquals("2019-20", form.getStringExtra("leadAcademicYear"));
        // The pic extra is a server-side path, not image data.
        assertEquals("/media/leads/1.png", form.getStringExtra("pic"));
    }

    @Test
    public void admissionSearchOfUnknownNumberOpensFormInRegisterMode() throws Exception {
        AdmissionEnquirySearchActivity search = searchAdmission("9111111111");
        await(() -> nextStartedClass(search) != null);
        assertEquals(AdmissionEnquiryActivity.class.getName(), nextStartedClass(search));
        SharedPreferences info = search.getSharedPreferences("User Information", Context.MODE_PRIVATE);
        assertEquals("register", info.getString("mode", ""));
        // Register mode also stores the searched number under phone.
        assertEquals("9111111111", info.getString("phone", ""));
    }

    @Test
    public void admissionSearchWithoutNumberMarksTheField() throws Exception {
        AdmissionEnquirySearchActivity search = searchAdmission("");
        // The error text begins with a space. String.valueOf turns a missing error into the text
        // null, so the assertion fails instead of throwing.
        assertEquals(" This Field is Required", String.valueOf(((EditText) search.findViewById(R.id.contact_txt_search)).getError()));
        // Validation fails during the click, so nothing is started.
        assertNull(nextStartedClass(search));
    }

    @Test
    public void visitorQrCodeOpensVisitorDashboard() throws Exception {
        ScannedBarcodeActivity scanner = openScanner(R.id.grid4text, ScannedBarcodeActivity.class);
        scan(scanner, R.id.btn_scan_qr_code, stub.Backend.qrCodeFor("9000000001"));
        // Stops on either a navigation or a toast; the toast text goes into the failure message,
        // so a refused code does not wait the whole timeout.
        await(() -> nextStartedClass(scanner) != null || latestToast() != null);
        assertEquals("toast: " + latestToast(), VisitorDashboardActivity.class.getName(), nextStartedClass(scanner));
    }

    @Test
    public void photoWithoutQrCodeAsksToScanAgain() throws Exception {
        ScannedBarcodeActivity scanner = openScanner(R.id.grid4text, ScannedBarcodeActivity.class);
        scanner.findViewById(R.id.btn_scan_qr_code).performClick();
        // The plain single-colour photo holds no QR code, and the toast is shown right away, so no
        // await is needed.
        returnPhoto(scanner);
        assertEquals("No QR code found, scan again", latestToast());
    }

    @Test
    public void appointmentQrCodeOfAcceptedAppointmentIsAccepted() throws Exception {
        AppointmentQrCodeActivity scanner = openScanner(R.id.grid8text, AppointmentQrCodeActivity.class);
        // The code carries appointment number 101, which the backend holds as accepted.
        scan(scanner, R.id.btn_scan_qr_code, stub.Backend.appointmentQrCode(101));
        await(() -> latestToast() != null);
        // Compares the whole toast text, so any change to its wording fails this test.
        assertEquals("Appointment accepted for Sunita Iyer", latestToast());
    }

    @Test
    public void forgotQrCodeIsSentToRegisteredNumber() throws Exception {
        ForgotQrCodeActivity forgot = openTile(R.id.grid7text, ForgotQrCodeActivity.class);
        ((EditText) forgot.findViewById(R.id.contact_txt_forgot)).setText("9000000002");
        forgot.findViewById(R.id.btn_send_forgot).performClick();
        await(() -> latestToast() != null);
        assertEquals("QR code sent to your registered number", latestToast());
    }

    @Test
    public void forgotQrCodeWithoutNumberMarksTheField() {
        ForgotQrCodeActivity forgot = openTile(R.id.grid7text, ForgotQrCodeActivity.class);
        forgot.findViewById(R.id.btn_send_forgot).performClick();
        // Empty input is rejected during the click, before any request is made.
        assertEquals(" This Field is Required", String.valueOf(((EditText) forgot.findViewById(R.id.contact_txt_forgot)).getError()));
    }

    @Test
    public void visitorDashboardButtonReturnsToMain() {
        // Built directly without an intent, since the dashboard reads no extras.
        VisitorDashboardActivity dashboard = Robolectric.buildActivity(VisitorDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btn_visitor_done).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedClass(dashboard));
        assertTrue(dashboard.isFinishing());
    }
}
