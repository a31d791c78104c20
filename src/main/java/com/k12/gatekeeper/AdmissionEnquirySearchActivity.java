/*
 * Takes the contact number from the pin field, trims it, and appends it to the enquiry URL in an
 * authorized GET. The JSON array in the reply decides which screen opens next. When several leads
 * match, only the first array element is used. The response listener writes the mode to
 * preferences and applies it, and only then starts AdmissionEnquiryActivity and finishes. A
 * network failure shows a toast and leaves this screen open.
 */
package com.k12.gatekeeper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.k12.gatekeeper.utils.AppConstants;
import com.k12.gatekeeper.utils.NetworkUtils;
import com.k12.gatekeeper.utils.PinEntryEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up an admission lead by contact number. A found lead opens AdmissionEnquiryActivity in
 * "update" mode with the lead in the extras; otherwise it opens in "register" mode with the typed
 * number. The mode and phone go through the "User Information" preferences, which
 * AdmissionEnquiryActivity reads.
 */
public class AdmissionEnquirySearchActivity extends AppCompatActivity {

    /**
     * Pin-style field for the contact number. Its trimmed text is both the search key and, when
     * nothing is found, the phone handed to registration.
     */
    private PinEntryEditText mEditTextContactSearch;
    Button btnSearchAdmission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admission_enquiry_search);
        initActionBar();
        widgetInitialize();
    }

    private void initActionBar() {
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
    }

    private void widgetInitialize() {
        mEditTextContactSearch = findViewById(R.id.contact_txt_search);
        btnSearchAdmission = findViewById(R.id.btn_search_admission);
        btnSearchAdmission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a field of only spaces counts as empty. The same trimmed
                // value is what searchLead receives, so a number typed with surrounding spaces is
                // searched without them.
                if (mEditTextContactSearch.getText().toString().trim().equals("")) {
                    mEditTextContactSearch.setError(" This Field is Required");
                    return;
                }
                searchLead(mEditTextContactSearch.getText().toString().trim());
            }
        });
    }

    private void searchLead(final String contact) {
        // The contact is appended directly to the enquiry URL as the lookup key. The null argument
        // sends no request body, and the reply is parsed as a JSON array.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, AppConstants.GATEKEEPER_ENQUIRY_FORM_URL + contact, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        SharedPreferences.Editor editor = getSharedPreferences("User Information", Context.MODE_PRIVATE).edit();
                        Intent admissionEnquiry = new Intent(AdmissionEnquirySearchActivity.this, AdmissionEnquiryActivity.class);
                        // An empty array means no lead matched, so the else branch registers. With
                        // several matches only element 0 is passed on.
                        if (response.length() > 0) {
                            try {
                                JSONObject lead = response.getJSONObject(0);
                                admissionEnquiry.putExtra("id", lead.getString("id"));
                                admissionEnquiry.putExtra("leadName", lead.getString("lead_name"));
                                admissionEnquiry.putExtra("leadEmail", lead.getString("lead_email_id"));
                                admissionEnquiry.putExtra("leadContact", lead.getString("lead_contact_no"));
                                admissionEnquiry.putExtra("branchName", lead.getString("branch_name"));
                                admissionEnquiry.putExtra("branchId", lead.getString("branch"));
                                admissionEnquiry.putExtra("leadAcademicYear", lead.getString("academic_year"));
                                // A JSON null pic gives the text "null", which AdmissionEnquiryActivity
                                // treats as no picture.
                                admissionEnquiry.putExtra("pic", lead.getString("pic"));
                            } catch (JSONException e) {
                                // Returning here skips the mode write and the screen change. A
                                // lead missing any of the read keys therefore leaves the user on
                                // this search screen with no message.
                                e.printStackTrace();
                                return;
                            }
                            // Update mode writes no "phone", so a value kept from an earlier
                            // register search stays in the preferences.
                            editor.putString("mode", "update");
                        } else {
                            editor.putString("mode", "register");
                            editor.putString("phone", contact);
                        }
                        // The mode is applied before startActivity, so the in-memory preferences
                        // already hold it when the next screen opens. The disk write happens in
                        // the background.
                        editor.apply();
                        startActivity(admissionEnquiry);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including an HTTP error status, lands here with the same
                // toast, and the screen stays open for another try.
                Toast.makeText(getApplicationContext(), getString(R.string.str_network_check), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when the request is sent. The token is read from the
                // separate "userCredentials" file each time, and an absent key leaves only the
                // "Bearer " prefix.
                headers.put("Authorization", "Bearer " + getSharedPreferences("userCredentials", Context.MODE_PRIVATE).getString("TOKEN_PREF_KEY", ""));
                return headers;
            }
        };
        NetworkUtils.newRequestQueue(this).add(jsonArrayRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to MainActivity explicitly rather than relying on the back stack. Other items
        // fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(AdmissionEnquirySearchActivity.this, MainActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(AdmissionEnquirySearchActivity.this, MainActivity.class));
        finish();
    }
}
