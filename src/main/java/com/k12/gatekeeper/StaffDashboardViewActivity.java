/*
 * Reads the stored erp once in onCreate and posts it as form field "erp" to the staff records URL.
 * It builds one StaffListPojo per element of the JSON array reply. The adapter is attached only
 * after every element parses. So one record with a missing key leaves the screen showing whatever
 * it showed before. Failures are logged under the "msg" tag and reported with a connection toast.
 */
package com.k12.gatekeeper;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.k12.gatekeeper.adapter.StaffDashboardListAdapter;
import com.k12.gatekeeper.model.StaffListPojo;
import com.k12.gatekeeper.utils.AppConstants;
import com.k12.gatekeeper.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visit records of the logged-in staff member (stored "erp"). Cards keep the response order,
 * so a card's position is the record index StaffNotificationDashboardActivity reads. Back and home
 * open TodayAppointmentActivity.
 */
public class StaffDashboardViewActivity extends AppCompatActivity {
    private static final String TAG = "msg";
    /**
     * Holds the rows of the latest reply and is reset at the start of each reply. It can be partly
     * filled when parsing stops early, but that partial list is never given to an adapter.
     */
    ArrayList<StaffListPojo> staffListData = new ArrayList<>();
    String erp = "";
    RecyclerView recyclerView;
    StaffDashboardListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_dashboard_view);
        // An unset "erp" gives an empty value that is still posted.
        erp = PreferenceManager.getDefaultSharedPreferences(this).getString("erp", "");
        initActionBar();
        widgetInitialize();
        postVolleyData(AppConstants.STAFF_RECORDS_URL);
    }

    private void initActionBar() {
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
    }

    private void widgetInitialize() {
        recyclerView = findViewById(R.id.recycler_view_staff);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void postVolleyData(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Starting a fresh list keeps rows from an earlier reply out of this one.
                staffListData = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Adding in loop order means a reply of three records yields cards 0, 1 and 2
                    // for elements 0, 1 and 2.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        StaffListPojo pojo = new StaffListPojo();
                        pojo.setmTextVisitorName(jobj.getString("visitor"));
                        pojo.setmTextPhoneNumber(jobj.getString("phone"));
                        pojo.setmTextVisitingTime(jobj.getString("timing"));
                        pojo.setmTextCategory(jobj.getString("enquiry_category"));
                        // A JSON null becomes the text "null", which the adapter shows as Pending.
                        pojo.setmTextStatus(jobj.getString("is_approve"));
                        // The image value is stored as text; turning it into a picture is left to
                        // the adapter.
                        pojo.setmImageView(jobj.getString("image"));
                        staffListData.add(pojo);
                    }
                    // A new adapter per successful reply rebinds all cards from the new list.
                    mAdapter = new StaffDashboardListAdapter(StaffDashboardViewActivity.this, staffListData);
                    recyclerView.setAdapter(mAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logging first keeps the stack trace for diagnosis before the generic toast.
                Log.e(TAG, "onErrorResponse: ", error);
                Toast.makeText(getApplicationContext(), "No/Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when encoding the POST body, reading erp as it was set in
                // onCreate.
                Map<String, String> params = new HashMap<>();
                params.put("erp", erp);
                return params;
            }
        };
        RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up and back both reopen TodayAppointmentActivity and finish this screen.
            startActivity(new Intent(this, TodayAppointmentActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, TodayAppointmentActivity.class));
        finish();
    }
}
