/*
 * Loads today's appointments by posting the stored staff id, parses them with the shared
 * parseAppointments helper under the "is_completed" key, and binds a TodayAppointmentListAdapter.
 * The adapter calls back into postCompletedData when Completed is tapped. A successful completion
 * calls postVolleyData again, which builds a new adapter from the fresh reply.
 * AllAppointmentActivity reuses parseAppointments with its own status key. The completion id
 * travels through the static PrefsUtils.CURRENT_ID rather than a parameter, which is why that
 * request is queued through a main-looper post.
 */
package com.k12.gatekeeper;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.k12.gatekeeper.adapter.TodayAppointmentListAdapter;
import com.k12.gatekeeper.model.AppointmentNotificationListPojo;
import com.k12.gatekeeper.utils.AppConstants;
import com.k12.gatekeeper.utils.NetworkUtils;
import com.k12.gatekeeper.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's appointments of the logged-in staff member (stored "staffid"), each with a Completed
 * button. Its options menu opens the other staff screens and logs out.
 */
public class TodayAppointmentActivity extends AppCompatActivity {
    private static final String TAG = "msg";
    /**
     * Replaced by each successful parse; on a JSON error the previous list and adapter stay in
     * place.
     */
    ArrayList<AppointmentNotificationListPojo> appointmentListData = new ArrayList<>();
    String staffUserId = "";
    RecyclerView recyclerView;
    TodayAppointmentListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_appointment);
        // Read once per creation, so a change of login takes effect only when the screen is
        // created again.
        staffUserId = PreferenceManager.getDefaultSharedPreferences(this).getString("staffid", "");
        initActionBar();
        widgetInitialize();
        postVolleyData(AppConstants.VIEW_SCHEDULED_TODAY_APPOINTMENT);
    }

    private void initActionBar() {
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
    }

    private void widgetInitialize() {
        recyclerView = findViewById(R.id.recycler_view_today);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Parses an appointment array into list rows, in response order. The row status is the
     * appointment's statusKey value as text ("true", "false", or "null" for a JSON null).
     */
    static ArrayList<AppointmentNotificationListPojo> parseAppointments(String response, String statusKey) throws JSONException {
        // An empty array gives an empty list, not an error. Any element missing "appointment_user"
        // or one of the read keys throws and discards the whole list.
        ArrayList<AppointmentNotificationListPojo> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Visitor fields come from the nested appointment_user object, while time, purpose,
            // status and id come from the appointment itself.
            JSONObject visitor_user = jsonObject.getJSONObject("appointment_user");
            AppointmentNotificationListPojo pojo = new AppointmentNotificationListPojo();
            pojo.setmTxtVisitorName(visitor_user.getString("name"));
            // The phone-number view shows the visitor's "email" value, as in NewAppointmentActivity.
            pojo.setmTxtPhoneNumber(visitor_user.getString("email"));
            pojo.setmTxtVisitingTime(jsonObject.getString("appointment_time"));
            pojo.setmTxtCategory(jsonObject.getString("purpose"));
            pojo.setmTxtStatus(jsonObject.getString(statusKey));
            pojo.setmImageviewVisitor(visitor_user.getString("image_upload"));
            // The appointment's own id, not the visitor's, is stored as the row's user id.
            pojo.setUserId(jsonObject.getString("id"));
            list.add(pojo);
        }
        return list;
    }

    // Each load gets a new adapter, so the adapter's per-bind id list starts empty again.
    public void postVolleyData(String url) {
        // Used both on creation and after a completion; each call builds its own request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw reply is logged in full at debug level before parsing.
                Log.d(TAG, "onResponse: " + response);
                try {
                    // "is_completed" is a boolean, so the status is "true" or "false".
                    appointmentListData = parseAppointments(response, "is_completed");
                    mAdapter = new TodayAppointmentListAdapter(TodayAppointmentActivity.this, appointmentListData);
                    recyclerView.setAdapter(mAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: ", error);
                Toast.makeText(getApplicationContext(), "No/Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley reads staffUserId when encoding the body, which for this screen is the
                // value from onCreate.
                params.put("id", staffUserId);
                return params;
            }
        };
        RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Marks the appointment in PrefsUtils.CURRENT_ID completed. The adapter sets that id only after
     * calling this, so the id is read in getParams and the request is queued once the click handler
     * has returned. A success reloads today's list, which the adapter's own reload may have fetched
     * before the completion.
     */
    public void postCompletedData(String url) {
        // Final so the posted Runnable can reach it.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("response").equals("success")) {
                        Toast.makeText(getApplicationContext(), "Appointment Completed", Toast.LENGTH_SHORT).show();
                        // The reload reuses postVolleyData, so the list and adapter are rebuilt
                        // from the server's state after the completion.
                        postVolleyData(AppConstants.VIEW_SCHEDULED_TODAY_APPOINTMENT);
                    } else {
                        // Any response other than "success" is treated as not completed, with no
                        // retry.
                        Toast.makeText(getApplicationContext(), "Appointment not completed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed completion does not reload, so the row stays as last shown.
                Toast.makeText(getApplicationContext(), "No/Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // String.valueOf accepts whatever type CURRENT_ID has. The value sent is the one
                // held when Volley encodes the body, not when this method was called.
                params.put("id", String.valueOf(PrefsUtils.CURRENT_ID));
                return params;
            }
        };
        final RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
        // Without the post, the request could reach getParams before the adapter stores the tapped
        // appointment's id, sending the id of an earlier tap.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                requestQueue.add(stringRequest);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the inflated menu.
        getMenuInflater().inflate(R.menu.menu_today_appointment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up only finishes, so the user lands on whatever screen is below this one in the
                // task, or leaves the app if there is none.
                finish();
                return true;
            case R.id.menu_visitor_list:
                // Each staff-screen item finishes this activity after starting the next.
                // StaffDashboardViewActivity and AllAppointmentActivity reopen it on back and Up.
                startActivity(new Intent(this, StaffDashboardViewActivity.class));
                finish();
                return true;
            case R.id.menu_all_appointment:
                startActivity(new Intent(this, AllAppointmentActivity.class));
                finish();
                return true;
            case R.id.menu_new_appointment:
                startActivity(new Intent(this, NewAppointmentActivity.class));
                finish();
                return true;
            case R.id.menu_logout:
                // MainActivity shows its tiles again only while "logged" is false.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("logged", false).apply();
                // The preference write is applied before MainActivity starts, so it already reads
                // "logged" as false. The stored erp and staffid are left in place.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
