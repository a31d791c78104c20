package com.k12.gatekeeper;

import android.widget.Toast;

import com.k12.gatekeeper.utils.AppConstants;
import com.k12.gatekeeper.utils.QrScanActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appointment check at the gate: the QR code of an appointment is photographed with the camera,
 * read, and posted to the server. A toast says whether it belongs to an accepted appointment.
 */
public class AppointmentQrCodeActivity extends QrScanActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appointment_qr_code;
    }

    @Override
    protected String getQrCodeUrl() {
        return AppConstants.QR_VERIFICATIONS;
    }

    @Override
    protected void onQrCodeAnswer(JSONObject answer) throws JSONException {
        if (answer.getString("response").equals("success")) {
            Toast.makeText(getApplicationContext(), "Appointment accepted for " + answer.getString("name"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), answer.getString("response"), Toast.LENGTH_SHORT).show();
        }
    }
}
