package com.k12.gatekeeper.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.k12.gatekeeper.MainActivity;
import com.k12.gatekeeper.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared part of the two QR code screens: the scan button takes a photo with the camera, the QR
 * code in the returned thumbnail is read, and its text is posted as "qr_code" to the screen's URL;
 * the screen handles the answer. A photo without a readable QR code only shows a toast. Up and
 * back return to MainActivity, which finished itself when it opened the screen.
 */
public abstract class QrScanActivity extends AppCompatActivity {

    private static final int CAMERA_REQUEST = 1888;
    Button btnScanQrCode;

    /* The screen's layout, holding the scan button btn_scan_qr_code */
    protected abstract int getLayoutId();

    /* Where the code read from the photo is posted */
    protected abstract String getQrCodeUrl();

    /* Handles the server's JSON answer to the posted code */
    protected abstract void onQrCodeAnswer(JSONObject answer) throws JSONException;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initActionBar();
        widgetInitialize();
    }

    private void initActionBar() {
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
    }

    private void widgetInitialize() {
        btnScanQrCode = findViewById(R.id.btn_scan_qr_code);
        btnScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQrCode();
            }
        });
    }

    /**
     * Without the camera permission it is asked for, and the user has to tap again.
     */
    private void scanQrCode() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    /**
     * Without EXTRA_OUTPUT the camera returns a small thumbnail bitmap in the "data" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            String qrCode = decode((Bitmap) data.getExtras().get("data"));
            if (qrCode == null) {
                Toast.makeText(getApplicationContext(), "No QR code found, scan again", Toast.LENGTH_SHORT).show();
            } else {
                postQrCode(qrCode);
            }
        }
    }

    /**
     * Returns the text of the QR code in the bitmap, or null when none can be read in it.
     */
    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // The thumbnail is small, so the reader tries harder.
            return new QRCodeReader().decode(binaryBitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void postQrCode(final String qrCode) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getQrCodeUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    onQrCodeAnswer(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.str_network_check), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("qr_code", qrCode);
                return params;
            }
        };
        NetworkUtils.newRequestQueue(this).add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
