package com.k12.gatekeeper;

import android.content.Intent;
import android.widget.Toast;

import com.k12.gatekeeper.utils.AppConstants;
import com.k12.gatekeeper.utils.QrScanActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visitor login at the gate: the visitor's QR code is photographed with the camera, read, and
 * posted to the server. A known visitor goes on to VisitorDashboardActivity.
 */
public class ScannedBarcodeActivity extends QrScanActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scanned_barcode;
    }

    @Override
    protected String getQrCodeUrl() {
        return AppConstants.VISITANT_LOGIN_URL;
    }

    @Override
    protected void onQrCodeAnswer(JSONObject answer) throws JSONException {
        if (answer.getString("response").equals("success")) {
            startActivity(new Intent(ScannedBarcodeActivity.this, VisitorDashboardActivity.class));
            finish();
        } else {
            Toast.makeText(getApplicationContext(), answer.getString("response"), Toast.LENGTH_SHORT).show();
        }
    }
}
