/*
 * Shows a home grid of tiles, each opening one registration or scanner screen. If the "logged"
 * flag in the default preferences is set, it goes straight to TodayAppointmentActivity instead.
 * Every onCreate also posts a login request and saves the returned token under TOKEN_PREF_KEY in
 * the "userCredentials" preferences. The two scanner tiles need the camera permission first. Each
 * asks with its own request code, so onRequestPermissionsResult knows which screen to open once
 * the permission is granted. Back sends the user to the device home screen rather than to an
 * earlier activity.
 */
package com.k12.gatekeeper;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.k12.gatekeeper.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    ConstraintLayout constraintLyt, constraintLytVendor, constraintLytAdmission, constraintLytQrCode
            , constraintLytk12, constraintLytStaff, constraintLytforgotQrcode, constraintLytApntQrcode;
    /**
     * Request codes that tell onRequestPermissionsResult which scanner screen a camera request was
     * made for.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    private static final int REQUEST_CAMERA_PERMISSION_APPOINTMENT = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // getSupportActionBar can return null when the theme has no action bar; the try keeps that
        // from stopping onCreate.
        try {
            this.getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkLogInStatus();
        // This runs even when checkLogInStatus has just finished the activity, so the login
        // request is queued either way.
        getAccessToken();
    }

    /**
     * Posts the username and password set below as a JSON body and stores personal_info.token from
     * the reply. If the reply lacks that path, the error is logged and nothing is stored; a
     * network error is only logged.
     */
    private void getAccessToken() {
        JSONObject jsonP = new JSONObject();
        try {
            jsonP.put("username", "admin");
            jsonP.put("password", "PASSWORD_PLACEHOLDER");
        } catch (JSONException e) {
            Log.e(TAG, "getAccessToken: ", e);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/qbox/login/", jsonP,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Saved in the "userCredentials" file, not in the default preferences
                            // that checkLogInStatus reads. apply writes the value asynchronously.
                            getApplicationContext().getSharedPreferences("userCredentials", MODE_PRIVATE)
                                    .edit().putString("TOKEN_PREF_KEY", response.getJSONObject("personal_info").getString("token")).apply();
                            Log.d(TAG, "onResponse: asdf ");
                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: ", e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: asdf ", error);
            }
        });

        NetworkUtils.newRequestQueue(this).add(jsonObjectRequest);
    }

    private void checkLogInStatus() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing "logged" key counts as false, so the tiles are shown until the flag is set.
        if (!pref.getBoolean("logged", false)) {
            widgetInitialize();
        } else {
            // The tiles get no listeners here, so this activity is finished and back from the
            // appointments does not land on dead tiles.
            Intent intent = new Intent(this, TodayAppointmentActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Every tile except the parent one finishes this activity after starting its screen; the
     * parent tile keeps it on the back stack. This is why K12EmployeeActivity starts a new
     * MainActivity on back.
     */
    private void widgetInitialize() {
        constraintLyt = findViewById(R.id.grid1text);
        constraintLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent parentRegisterActivity = new Intent(MainActivity.this, ParentRegistrationActivity.class);
                startActivity(parentRegisterActivity);
            }
        });
        constraintLytVendor = findViewById(R.id.grid2text);
        constraintLytVendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent vendorRegisterActivity = new Intent(MainActivity.this, VendorRegistrationActivity.class);
                startActivity(vendorRegisterActivity);
                finish();
            }
        });
        constraintLytAdmission = findViewById(R.id.grid3text);
        constraintLytAdmission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent schoolPickerActivity = new Intent(MainActivity.this, AdmissionEnquirySearchActivity.class);
                startActivity(schoolPickerActivity);
                finish();
            }
        });
        constraintLytQrCode = findViewById(R.id.grid4text);
        constraintLytQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scannedBarcodeActivity = new Intent(MainActivity.this, ScannedBarcodeActivity.class);
                // With the permission held, the scanner opens at once; otherwise it opens from
                // onRequestPermissionsResult after the grant.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(scannedBarcodeActivity);
                    finish();
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }
        });
        constraintLytk12 = findViewById(R.id.grid5text);
        constraintLytk12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent k12empActivity = new Intent(MainActivity.this, K12EmployeeActivity.class);
                startActivity(k12empActivity);
                finish();
            }
        });

        constraintLytStaff = findViewById(R.id.grid6text);
        constraintLytStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent staffLoginActivity = new Intent(MainActivity.this, StaffLoginActivity.class);
                startActivity(staffLoginActivity);
                finish();
            }
        });

        constraintLytforgotQrcode = findViewById(R.id.grid7text);
        constraintLytforgotQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgotQrCodeactivity = new Intent(MainActivity.this, ForgotQrCodeActivity.class);
                startActivity(forgotQrCodeactivity);
                finish();
            }
        });

        constraintLytApntQrcode = findViewById(R.id.grid8text);
        constraintLytApntQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appntQrCodeActivity = new Intent(MainActivity.this, AppointmentQrCodeActivity.class);
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(appntQrCodeActivity);
                    finish();
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION_APPOINTMENT);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {
                // An empty grantResults means the request was interrupted, and it is treated like
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MainActivity.this, ScannedBarcodeActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Same handling as above, for the appointment QR screen.
            case REQUEST_CAMERA_PERMISSION_APPOINTMENT: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MainActivity.this, AppointmentQrCodeActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Starts the device home screen with ACTION_MAIN and CATEGORY_HOME. NEW_TASK places it
        // outside this task, and finishing leaves no instance of this activity to come back to.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }
}
