/*
 * Validates both fields on a tap, then posts erp and password as form fields to the staff login
 * URL. A JSON reply whose "response" is "success" writes the login keys in one apply call and
 * moves on. Any other "response" shows Invalid Credentials. Unparseable JSON shows Login failed,
 * and a Volley error shows the connection toast. The stored erp and staffid come from the server's
 * reply, not from the typed text.
 */
package com.k12.gatekeeper;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.k12.gatekeeper.utils.AppConstants;
import com.k12.gatekeeper.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Staff login by erp and password. A successful login stores "logged", "erp" and "staffid" in the
 * default preferences, which MainActivity and the staff screens read, and opens
 * TodayAppointmentActivity. Back and home return to MainActivity.
 */
public class StaffLoginActivity extends AppCompatActivity {
    private static final String TAG = "msg";
    /**
     * The erp field is trimmed wherever it is read; the password field is used exactly as typed.
     */
    EditText mEditTextErp, mEditTextPassword;
    Button mBtnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_login);
        initActionBar();
        widgetInitialize();
    }

    private void initActionBar() {
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
    }

    private void widgetInitialize() {
        mEditTextErp = findViewById(R.id.erp_txt_staff);
        mEditTextPassword = findViewById(R.id.password_txt_staff);
        mBtnLogin = findViewById(R.id.btn_login_staff);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false check returns without a request, leaving the inline error on the first
                // empty field.
                if (isDataFilled()) {
                    postLoginData(AppConstants.STAFF_LOGIN_URL);
                }
            }
        });
    }

    // Only the first empty field gets an error per tap.
    private boolean isDataFilled() {
        if (mEditTextErp.getText().toString().trim().isEmpty()) {
            mEditTextErp.setError(" This Field is Required");
        } else if (mEditTextPassword.getText().toString().isEmpty()) {
            mEditTextPassword.setError(" This Field is Required");
        } else {
            return true;
        }
        return false;
    }

    private void postLoginData(String url) {
        // Both values are captured at tap time into finals, so edits made while the request is
        // pending do not change what getParams sends.
        final String erp = mEditTextErp.getText().toString().trim();
        final String password = mEditTextPassword.getText().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("response").equals("success")) {
                        // All three keys go through a single editor and apply. No reader in this
                        // process therefore sees "logged" true without the matching erp and
                        // staffid.
                        PreferenceManager.getDefaultSharedPreferences(StaffLoginActivity.this).edit()
                                .putBoolean("logged", true)
                                .putString("erp", json.getString("erp"))
                                .putString("staffid", json.getString("staffid"))
                                .apply();
                        // Finishing after the start keeps the login screen off the stack under the
                        // appointments screen.
                        startActivity(new Intent(StaffLoginActivity.this, TodayAppointmentActivity.class));
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Invalid Credentials", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply lacking "response", or a success reply lacking erp or staffid, ends
                    // here. In the latter case nothing is stored, because the exception is thrown
                    // while the arguments are built, before apply.
                    Log.e(TAG, "onResponse: ", e);
                    Toast.makeText(getApplicationContext(), "Login failed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The Volley error is not logged here, only reported by toast.
                Toast.makeText(getApplicationContext(), "No/Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("erp", erp);
                params.put("password", password);
                return params;
            }
        };
        RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and back both reopen MainActivity and finish this screen.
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
