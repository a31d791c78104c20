/*
 * Shows one pending appointment to a staff member and lets them approve it, disapprove it or
 * answer it with a message. onCreate reads the stored staff id, builds the views and buttons,
 * shows a non-cancelable loader and posts the staff id to the view endpoint. postVolleyData parses
 * the returned array into NotificationAppointmentData, keeps an appointment id in the id field and
 * calls setData to fill the views. The approve, disapprove and message actions all go through
 * postApproveData, which posts that shared id, so they depend on the view response having arrived
 * first. Back and up both open TodayAppointmentActivity and finish this screen.
 */
package com.k12.gatekeeper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.k12.gatekeeper.model.AppointmentNotificationListPojo;
import com.k12.gatekeeper.utils.AppConstants;
import com.k12.gatekeeper.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAppointmentActivity extends AppCompatActivity {
    private static final String TAG = "msg";
    /**
     * Replaced by a fresh list on every view response; setData reads whatever it holds at that
     * moment.
     */
    ArrayList<AppointmentNotificationListPojo> NotificationAppointmentData = new ArrayList<>();
    String erp = "", visitorRecordId = "", txtinput = "";
    private String token = "";
    String staffUserId = "", visitorId = "";
    /**
     * Replaced only when the launching extras contain a "status" key, and then with their
     * "position" int, which is 0 if that key is absent.
     */
    int position = 9867453;
    /**
     * Holds the appointment id sent with each decision. It is empty until a view response is
     * parsed, and after parsing it holds the id of the last array element.
     */
    private String id = "";
    EditText input;
    ProgressDialog progress;
    Bundle bundle;
    AppointmentNotificationListPojo anlp;
    Button mBtnApprove, mBtnDisapprove, mButtonSendmsg;
    TextView mTextVisitorName, mTextStatus, mTextPhonenumber, mTextVisitingTime, mTextCategory;
    CircleImageView cImageVisitor;
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_appointment);
        // Preferences must be read before the request is built, because its getParams sends
        // staffUserId.
        initPreferences();
        bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("status")) {
            position = bundle.getInt("position");
        }
        initActionBar();
        // This must run before setData or doAction, since both write to mTextStatus and only this
        // method looks it up.
        widgetInitialize();
        //set the loader until the data set the array list
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Please Wait... Your Internet might be slow");
        progress.setCancelable(false);
        progress.show();
        postVolleyData("https://gatekeeper.school.example/appointment/view_appointment");
    }

    private void initPreferences() {
        //Retriving the value from the shared preferences named erp #is contain erp value
        erp = PreferenceManager.getDefaultSharedPreferences(this).getString("erp", "");
        Log.d(TAG, "erp" + erp);
        //Retriving the value from the shared preferences named staffid #is contain staffID value
        staffUserId = PreferenceManager.getDefaultSharedPreferences(this).getString("staffid", "");
        Log.d(TAG, "initPreferences: " + staffUserId);

        // The token comes from a separate private preference file whose name and key are string
        // resources; only whether it is empty is logged.
        token = getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), MODE_PRIVATE)
                .getString(getString(R.string.FCM_TOKEN), "");
        Log.d(TAG, "token present: " + !token.isEmpty());

    }

    private void initActionBar() {
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
    }

    /**
     * Each iteration looks up the same views again and overwrites them, so with several
     * appointments the screen ends up showing the last one, the same entry whose id postVolleyData
     * keeps. An empty list leaves the layout's defaults.
     */
    private void setData() {
        System.out.println("staff.size() = " + NotificationAppointmentData.size());
        for (int i = 0; i < NotificationAppointmentData.size(); i++) {
            anlp = NotificationAppointmentData.get(i);

            mTextVisitorName = findViewById(R.id.name_notifi_apt);
            mTextVisitorName.setText(anlp.getmTxtVisitorName());

            mTextPhonenumber = findViewById(R.id.phoneno_notifi_apt);
            mTextPhonenumber.setText(anlp.getmTxtPhoneNumber());

            mTextVisitingTime = findViewById(R.id.timing_notifi_apt);
            mTextVisitingTime.setText(anlp.getmTxtVisitingTime());

            mTextCategory = findViewById(R.id.catogory_notifi_apt);
            mTextCategory.setText(anlp.getmTxtCategory());

            // The status arrives as text: "true" shows Approved, "false" shows Not Approved and
            // "null" shows Pending. Any other value leaves the status view unchanged.
            if (anlp.getmTxtStatus().equals("true"))
                mTextStatus.setText("Approved");
            else if (anlp.getmTxtStatus().equals("false"))
                mTextStatus.setText("Not Approved");
            else if (anlp.getmTxtStatus().equals("null"))
                mTextStatus.setText("Pending");

            cImageVisitor=findViewById(R.id.circular_image_noti_apt);
            // The image path from the response is appended to the server host. The no_image
            // drawable shows while the image loads and stays if the load fails.
            Picasso.get().load("https://gatekeeper.school.example" + anlp.getmImageviewVisitor())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.no_image)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image)
                    .fit()
                    .centerCrop()
                    .into(cImageVisitor);

        }
    }

    private void widgetInitialize() {
        mTextCategory = findViewById(R.id.catogory_notifi_apt);
        mTextVisitingTime = findViewById(R.id.timing_notifi_apt);
        mTextPhonenumber = findViewById(R.id.phoneno_notifi_apt);
        mTextVisitorName = findViewById(R.id.name_notifi_apt);
        mTextStatus = findViewById(R.id.status_notifi_apt);
        mBtnApprove = findViewById(R.id.btn_approve_apt);
        mBtnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Approve and disapprove share doAction, as codes 1 and 2.
                doAction(1);
            }
        });
        mBtnDisapprove = findViewById(R.id.btn_dis_approve_apt);
        mBtnDisapprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAction(2);
            }
        });
        mButtonSendmsg = findViewById(R.id.btn_send_message_apt);
        mButtonSendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's EditText is kept in the input field so that the button handlers can
                // read it. ACCEPT posts the trimmed text with accepted "True" and REJECT posts it
                // with "False", both for the current id. Unlike doAction, neither button changes
                // the buttons or the status view.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewAppointmentActivity.this);
                builder.setTitle("Send Message");

                builder.setMessage("Enter Message");
                input = new EditText(NewAppointmentActivity.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                builder.setView(input).setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        txtinput = input.getText().toString().trim();

                        postApproveData("https://gatekeeper.school.example/appointment/appointment_approval", txtinput, "True");
                    }

                }).setNegativeButton("REJECT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        txtinput = input.getText().toString().trim();

                        postApproveData("https://gatekeeper.school.example/appointment/appointment_approval", txtinput, "False");

                    }
                });
                builder.show();
            }
        });

    }

    /**
     * The loader from onCreate stays until the appointment has arrived or failed, so no decision is
     * posted before its id is known. Without a network it gives way to the alert.
     */
    public void postVolleyData(String strUrl) {
        if (NetworkUtils.isNetworkAvailable(NewAppointmentActivity.this)) {

            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, strUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The loader is dismissed on both success and error, before any parsing, so a
                    // parse failure still releases the screen.
                    progress.dismiss();
                    Log.d(TAG, "onResponse: " + response);
                    NotificationAppointmentData = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Visitor fields come from the nested appointment_user object, and its
                            // "email" value fills the phone-number view.
                            JSONObject visitor_user = jsonObject.getJSONObject("appointment_user");
                            AppointmentNotificationListPojo pojo = new AppointmentNotificationListPojo();
                            pojo.setmTxtVisitorName(visitor_user.getString("name"));
                            pojo.setmTxtPhoneNumber(visitor_user.getString("email"));
                            pojo.setmTxtVisitingTime(jsonObject.getString("appointment_time"));
                            pojo.setmTxtCategory(jsonObject.getString("purpose"));
                            pojo.setmTxtStatus(jsonObject.getString("appointment_accepted"));
                            pojo.setmImageviewVisitor(visitor_user.getString("image_upload"));
                            NotificationAppointmentData.add(pojo);
                            id = jsonObject.getString("id");


                        }
                        // A JSONException anywhere, including a missing key in any one element,
                        // skips setData entirely. The views then stay unfilled, even for elements
                        // parsed before the failure.
                        setData();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                }
            }

            ) {
                //This is for Headers If You Needed
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Returns an empty map, so no extra headers are added.
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The staff id from preferences is sent as the form field "id". When none was
                    // stored, it is the empty string.
                    params.put("id", staffUserId);
                    Log.d(TAG, "getParams: " + params);

                    return params;
                }
            };
            // Each call asks NetworkUtils for a new queue rather than reusing one.
            RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
            requestQueue.add(stringRequest);
        } else {
            // Without a network no request is made. The loader closes and an alert is shown,
            // leaving the screen unfilled and id empty.
            progress.dismiss();
            AppConstants.showAlert(this, getResources().getString(R.string.str_status), getResources().getString(R.string.str_network_check));
        }

    }

    /**
     * Posts a decision for the current id. Success is judged only by the "successfully updated"
     * text in the body. A network error is reported like a refusal.
     */
    public void postApproveData(String strUrl, final String msg, final String accepted) {

        // There is no connectivity check here; a failed or unreachable request goes to the error
        // listener.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: postapprovedata" + response);

                // The length guard keeps substring(17, 38) from throwing on bodies shorter than 38
                // characters. The slice is only logged.
                if (response.length() >= 38) {
                    Log.d(TAG, "onResponse: " + response.substring(17, 38));
                }
                if (response.contains("successfully updated")) {
                    Log.d(TAG, "onResponse: reached in success");
                    Toast.makeText(getApplicationContext(), "Notification sent", Toast.LENGTH_SHORT).show();


                } else {
                    Toast.makeText(getApplicationContext(), "Notification not sent", Toast.LENGTH_SHORT).show();


                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Notification not sent", Toast.LENGTH_SHORT).show();
            }
        }

        ) {
            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();


                // Sends the id kept by the view response; it is empty if no view response has set
                // it yet.
                params.put("id", id);
                params.put("message", msg);
                params.put("accepted", accepted);
                Log.d(TAG, "getParams: params" + params);


                return params;
            }
        };
        RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
        requestQueue.add(stringRequest);


    }

    /**
     * Code 1 approves, code 2 disapproves, and any other value does nothing. The buttons and
     * status text change right after the request is queued, without waiting for its result. The
     * other actions are hidden and the pressed button is made unclickable, so the screen offers no
     * second decision through these buttons.
     */
    private void doAction(int action) {
        switch (action) {
            case 1:
                postApproveData("https://gatekeeper.school.example/appointment/appointment_approval", "Approved", "True");


                mBtnApprove.setClickable(false);
                mBtnDisapprove.setVisibility(View.INVISIBLE);
                mButtonSendmsg.setVisibility(View.INVISIBLE);
                mBtnApprove.setText("Approved");
                mTextStatus.setText("Approved");
                break;
            case 2:

                postApproveData("https://gatekeeper.school.example/appointment/appointment_approval", "Not Approved", "False");

                mBtnApprove.setVisibility(View.INVISIBLE);
                mButtonSendmsg.setVisibility(View.INVISIBLE);
                mBtnDisapprove.setClickable(false);
                mBtnDisapprove.setText("Disapproved");
                mTextStatus.setText("DiaApproved");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up opens TodayAppointmentActivity explicitly and finishes this screen, rather than
        // returning to whatever launched it. The call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(NewAppointmentActivity.this, TodayAppointmentActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like up. super is not called, so the default back handling does not also
        // run.
        startActivity(new Intent(NewAppointmentActivity.this, TodayAppointmentActivity.class));
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
