/*
 * Validates the trimmed contact number and posts it as form field "phone" to the forgot-QR URL.
 * Whatever the "response" text in the JSON reply says, it is shown as a toast. The screen stays
 * open after a reply, so the user can resend or correct the number. Up and back go to
 * MainActivity.
 */
package com.k12.gatekeeper;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.k12.gatekeeper.utils.AppConstants;
import com.k12.gatekeeper.utils.NetworkUtils;
import com.k12.gatekeeper.utils.PinEntryEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visitor who lost the QR code types the contact number, and the server sends the code again
 * to that number if it is registered. The server's answer is shown as a toast.
 */
public class ForgotQrCodeActivity extends AppCompatActivity {

    /**
     * Pin-style field holding the contact number; its trimmed text is what the server receives.
     */
    private PinEntryEditText mEditTextContactForgot;
    Button btnSendForgot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_qr_code);
        initActionBar();
        widgetInitialize();
    }

    private void initActionBar() {
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
    }

    private void widgetInitialize() {
        mEditTextContactForgot = findViewById(R.id.contact_txt_forgot);
        btnSendForgot = findViewById(R.id.btn_send_forgot);
        btnSendForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field holding only spaces trims to empty and is rejected with an inline error
                // instead of a request.
                if (mEditTextContactForgot.getText().toString().trim().equals("")) {
                    mEditTextContactForgot.setError(" This Field is Required");
                    return;
                }
                sendQrCode(mEditTextContactForgot.getText().toString().trim());
            }
        });
    }

    /**
     * The phone is final so the anonymous getParams override can read it when Volley builds the
     * body at send time.
     */
    private void sendQrCode(final String phone) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.FORGOT_QRCODE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Success and failure alike are shown through the same "response" field. A
                    // reply that is not JSON, or that lacks that key, is only logged, so the user
                    // sees nothing.
                    JSONObject obj = new JSONObject(response);
                    Toast.makeText(getApplicationContext(), obj.getString("response"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors both land here with the shared network-check string.
                Toast.makeText(getApplicationContext(), getString(R.string.str_network_check), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                return params;
            }
        };
        // No authorization header is added to this request, unlike the lead search screen.
        NetworkUtils.newRequestQueue(this).add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and back both reopen MainActivity and finish this screen rather than popping the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(ForgotQrCodeActivity.this, MainActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(ForgotQrCodeActivity.this, MainActivity.class));
        finish();
    }
}
