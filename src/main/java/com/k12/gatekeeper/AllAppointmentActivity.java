/*
 * Reads the stored staff id once in onCreate and posts it as form field "id" to the
 * all-appointments URL. It turns the JSON reply into rows through
 * TodayAppointmentActivity.parseAppointments, using the "appointment_accepted" key as each row's
 * status. The list is loaded once per screen, and a reply replaces both the list and the adapter.
 * Parse errors are only logged and leave the list as it was.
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
import com.k12.gatekeeper.adapter.AllAppointmentListAdapter;
import com.k12.gatekeeper.model.AppointmentNotificationListPojo;
import com.k12.gatekeeper.utils.AppConstants;
import com.k12.gatekeeper.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Every appointment of the logged-in staff member (stored "staffid") as read-only cards showing
 * whether each was accepted. Back and home open TodayAppointmentActivity.
 */
public class AllAppointmentActivity extends AppCompatActivity {
    private static final String TAG = "msg";
    /**
     * Replaced as a whole by each parsed reply rather than appended to, so it holds exactly the
     * rows of the last successful parse.
     */
    ArrayList<AppointmentNotificationListPojo> appointmentListData = new ArrayList<>();
    String staffUserId = "";
    RecyclerView recyclerView;
    AllAppointmentListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_appointment);
        // An unset "staffid" yields an empty id, which is still posted; the request is not
        // skipped.
        staffUserId = PreferenceManager.getDefaultSharedPreferences(this).getString("staffid", "");
        initActionBar();
        widgetInitialize();
        postVolleyData(AppConstants.ALL_APPOINTMENT);
    }

    private void initActionBar() {
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
    }

    private void widgetInitialize() {
        recyclerView = findViewById(R.id.recycler_view_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void postVolleyData(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The status is "true", "false" or "null" for an undecided appointment.
                    appointmentListData = TodayAppointmentActivity.parseAppointments(response, "appointment_accepted");
                    // A new adapter per reply makes the RecyclerView rebind from scratch. When
                    // parseAppointments throws, neither the field nor the adapter changes.
                    mAdapter = new AllAppointmentListAdapter(AllAppointmentActivity.this, appointmentListData);
                    recyclerView.setAdapter(mAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is logged with its stack trace under the shared "msg" tag before the
                // user sees the generic connection toast.
                Log.e(TAG, "onErrorResponse: ", error);
                Toast.makeText(getApplicationContext(), "No/Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map into the POST body when the request is sent, so
                // staffUserId is read then, not when the request is built.
                Map<String, String> params = new HashMap<>();
                params.put("id", staffUserId);
                return params;
            }
        };
        RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both Up and back reopen TodayAppointmentActivity and finish this one. This matches how
        // TodayAppointmentActivity finishes itself when it opens this screen.
        if (item.getItemId() == android.R.id.home) {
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
