/*
 * Shows one visitor's details to a staff user and lets them approve, disapprove or send a
 * free-text message about that visit. On creation it reads the launch extras, sets up the action
 * bar and widgets, loads the stored preferences and then posts the "erp" value to fetch visitor
 * records. The response fills the record list, stores the visitor and record ids, and chooses
 * which entry to show from the extras. Each approval or message action posts the new status for
 * the stored record and asks the server to notify the visitor, using the ids from the last load
 * and the stored FCM token.
 */
package com.k12.gatekeeper;

import android.app.AlertDialog;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.k12.gatekeeper.model.StaffNotificationListPojo;
import com.k12.gatekeeper.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffNotificationDashboardActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Rebuilt from scratch on every successful response, so its size always equals the length of
     * the last parsed JSON array.
     */
    ArrayList<StaffNotificationListPojo> staffNotificationData = new ArrayList<>();
    TextView mTextCategory,mTextVisitingTime,mTextPhonenumber,mTextVisitorName,mTextStatus;

    Button mBtnApprove,mButtonSendmsg;
    Button mBtnDisapprove;
    /**
     * Entry currently shown; setData and setBundleData both overwrite it.
     */
    StaffNotificationListPojo snlp;
    String erp="";
    EditText input;
    Bundle bundle;
    /**
     * Empty until the first response is parsed, so an action taken before that posts an empty
     * record id.
     */
    String visitorRecordId="";
    CircleImageView cImageVisitor;
    String txtinput="";
    /**
     * Read from a private preferences file whose name and key come from string resources; it is
     * passed to notificationPostData and also appended to that method's URL.
     */
    private String token = "";
    String staffUserId="";
    String visitorId="";
    String message;
    /**
     * Index of the entry to show. Whenever extras exist, the parse step replaces it with the
     * extras' "position", and any value at or above the array length makes the parse read entries
     * in order.
     */
    int position=9867453;
    private static final String TAG = "msg";


    @Override

    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_notification_dashboard);
        // Extras are null when the screen is opened without them; every later use checks for null
        // first.
        this.bundle = getIntent().getExtras();
        if (this.bundle != null&& this.bundle.containsKey("status"))
        {
            position=this.bundle.getInt("position");
        }

        // Widgets must be bound before the request below, because the response handlers write to
        // mTextStatus, which only widgetInitialize assigns.
        initActionBar();
        widgetInitialize();
        initPreferences();


        // The request runs asynchronously, so the views stay empty until onResponse fills them.
        postVolleyData("https://visitors.example/visitant/staffrecords/");



    }

    // if data sending from notification interface
    public void getNotificationBundleData() {

        // A missing "action" key reads as 0, which matches no case, so nothing is sent.
        int action = this.bundle.getInt("action");
        this.message = this.bundle.getString("message");
        switch (action) {
            case 1:
                doAction(1);
                break;
            case 2:
                doAction(2);
                break;

            case 3:
                // Action 3 forwards the text delivered in the extras as the message. It runs only
                // after parsing, so visitorRecordId and visitorId are already set.
                postApproveData("https://visitors.example/visitant/visitant_aprooval_via_android/","message_status",message);
                notificationPostData("https://visitors.example/visitant/approval_notification",visitorId,token,message);
                break;

        }
    }
    //getting shared preference values
    private void initPreferences()
    {
        // Sent as "erp" with every request; an empty string is sent when the preference was never
        // stored.
        erp= PreferenceManager.getDefaultSharedPreferences(this)
                .getString("erp","");

        // Loaded into a field, but none of the requests below reads it.
        staffUserId= PreferenceManager.getDefaultSharedPreferences(this)
                .getString("staffid", "");
        token = getApplicationContext()
                .getSharedPreferences(getString(R.string.FCM_PREF), MODE_PRIVATE)
                .getString(getString(R.string.FCM_TOKEN), "");
    }

    private void initActionBar()
    {
        // This assumes the activity's theme provides a support action bar, since
        // getSupportActionBar returns null otherwise.
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
    }

    // setting data on widgets
    private void setData()
    {

        System.out.println("staff.size() = " + staffNotificationData.size());

        // Each pass reads entry 0 and rewrites the same views, so the screen ends up showing the
        // first entry. An empty list leaves the views untouched.
        for (int i = 0; i < staffNotificationData.size(); i++) {
            snlp = staffNotificationData.get(0);
            mTextVisitorName = findViewById(R.id.name_notifi);
            mTextVisitorName.setText(snlp.getmTxtVisitorName());
            mTextPhonenumber = findViewById(R.id.phoneno_notifi);
            mTextPhonenumber.setText(snlp.getmTxtPhoneNumber());
            mTextVisitingTime = findViewById(R.id.timing_notifi);
            mTextVisitingTime.setText(snlp.getmTxtVisitingTime());
            mTextCategory = findViewById(R.id.catogory_notifi);
            mTextCategory.setText(snlp.getmTxtCategory());
            // Only the strings "true", "false" and "null" change the label; any other value leaves
            // the previous status text in place.
            if (snlp.getmTxtStatus().equals("true"))
            {
                mTextStatus.setText("Approved");
            }
            else if (snlp.getmTxtStatus().equals("false"))
            {
                mTextStatus.setText("Not Approved");
            }
            else if (snlp.getmTxtStatus().equals("null"))
            {
                mTextStatus.setText("Pending");
            }
            cImageVisitor = findViewById(R.id.circular_image_noti);
            // The stored image path is appended to the host, so it is expected to start with a
            // slash. The same placeholder is used while loading and on error.
            Picasso.get().load("https://visitors.example" + snlp.getmImageviewVisitor()).fit().centerCrop()
                    .placeholder(R.drawable.no_image)
                    .fit().centerCrop()
                    .error(R.drawable.no_image)
                    .fit()
                    .centerCrop()
                    .into(cImageVisitor);

        }
    }

    private void setBundleData()
    {


        // The position must be below the list size, or get throws IndexOutOfBoundsException. With
        // three entries, only positions 0 to 2 are valid.
        this.position=this.bundle.getInt("position");
        snlp = staffNotificationData.get(this.position);
        mTextVisitorName.setText(snlp.getmTxtVisitorName());

        mTextPhonenumber.setText(snlp.getmTxtPhoneNumber());

        mTextVisitingTime.setText(snlp.getmTxtVisitingTime());

        mTextCategory.setText(snlp.getmTxtCategory());

        if (snlp.getmTxtStatus().equals("true"))
        {
            mTextStatus.setText("Approved");
        }
        else if (snlp.getmTxtStatus().equals("false"))
        {
            mTextStatus.setText("Not Approved");
        }
        else if (snlp.getmTxtStatus().equals("null"))
        {
            mTextStatus.setText("Pending");
        }
        // Unlike the text views, the image view is looked up again here because widgetInitialize
        // does not bind it.
        cImageVisitor = findViewById(R.id.circular_image_noti);
        Picasso.get().load("https://visitors.example"+snlp.getmImageviewVisitor()).fit().centerCrop()
                .placeholder(R.drawable.no_image)
                .fit().centerCrop()
                .error(R.drawable.no_image)
                .fit()
                .centerCrop()
                .into(cImageVisitor);


    }

    //initializing widges
    private void widgetInitialize()
    {
        mTextCategory=findViewById(R.id.catogory_notifi);
        mTextVisitingTime=findViewById(R.id.timing_notifi);
        mTextPhonenumber=findViewById(R.id.phoneno_notifi);
        mTextVisitorName=findViewById(R.id.name_notifi);
        mTextStatus=findViewById(R.id.status_notifi);
        mBtnApprove=findViewById(R.id.btn_approve);
        mBtnApprove.setOnClickListener(this);
        mBtnDisapprove=findViewById(R.id.btn_dis_approve);
        mBtnDisapprove.setOnClickListener(this);
        mButtonSendmsg=findViewById(R.id.btn_send_message);
        // The message button opens a dialog rather than using the shared onClick, so it needs its
        // own listener.
        mButtonSendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(StaffNotificationDashboardActivity.this);
                builder.setTitle("Send Message");
                builder.setMessage("Enter Message");

                // Kept in a field so the SEND handler can read the text after the dialog closes.
                input = new EditText(StaffNotificationDashboardActivity.this);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                builder.setView(input);

                builder.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Trimmed text is sent even when empty. "message_status" marks this as a
                        // message rather than an approval.
                        txtinput=input.getText().toString().trim();
                        postApproveData("https://visitors.example/visitant/visitant_aprooval_via_android/","message_status",txtinput);
                        notificationPostData("https://visitors.example/visitant/approval_notification",visitorId,token,txtinput);

                    }

                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; nothing is posted.
                        dialog.cancel();
                    }
                });
                builder.show();

            }
        });




    }
    //post volley data and parsing data
    public void postVolleyData(final String url)
    {
        // Posts the "erp" preference and fills the screen from a JSON array response. A failed or
        // unreadable load is reported, and each call builds its own request queue.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Replacing the list instead of clearing it keeps entries from an earlier
                        // load out of this one.
                        staffNotificationData=new ArrayList<>();
                        try {
                            JSONArray jsonArray= new JSONArray(response);
                            for (int i=0;i<jsonArray.length();i++)
                            {

                                // Bundle.getInt returns 0 for a missing key, so extras without
                                // "position" make every pass read entry 0.
                                position=bundle != null ? bundle.getInt("position") : position;
                                // Picks which JSON entry to parse. With 5 entries and position
                                // 9867453 (or 5), the passes read entries 0 to 4. With position 2,
                                // every one of the 5 passes reads entry 2.
                                JSONObject jobj=jsonArray.getJSONObject(position>=jsonArray.length()?i:position);
                                StaffNotificationListPojo staffNotifiPojo=new StaffNotificationListPojo();

                                staffNotifiPojo.setmTxtVisitorName(jobj.getString("visitor"));
                                staffNotifiPojo.setmTxtPhoneNumber(jobj.getString("phone"));
                                staffNotifiPojo.setmTxtVisitingTime(jobj.getString("timing"));
                                staffNotifiPojo.setmTxtCategory(jobj.getString("enquiry_category"));
                                staffNotifiPojo.setmTxtStatus(jobj.getString("is_approve"));
                                staffNotifiPojo.setmImageviewVisitor(jobj.getString("image"));
                                // Only the entry read in the first pass supplies the ids that all
                                // later actions send.
                                if (i==0) {
                                    visitorId = jobj.getString("visitor_id");
                                }
                                if (i==0){
                                    visitorRecordId= jobj.getString("vistor_records_id");
                                }
                                staffNotificationData.add(staffNotifiPojo);
                            }

                            // "status" in the extras shows the entry at the given position.
                            // "action" runs that action and then shows the first entry. Anything
                            // else shows the first entry.
                            if(bundle != null&& bundle.containsKey("status"))
                            {
                                setBundleData();
                            }
                            else if (bundle != null && bundle.containsKey("action"))
                            {
                                getNotificationBundleData();
                                setData();

                            }
                            else {

                                setData() ;

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Visitor details not loaded", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, including server error codes, is reported with this same
                // message.
                Toast.makeText(getApplicationContext(), "No/Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // below line we have defined headers;
                Map<String, String> params = new HashMap<>();

                // No extra headers are added.
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // below line we are creating a map for storing
                // our values in key and value pair.
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends this map as a form-encoded POST body.
                params.put("erp", erp);
                return params;
            }
        };

        RequestQueue queue = NetworkUtils.newRequestQueue(this);
        queue.add(stringRequest);


    }

    /**
     * Sends a status or message for the current visitor record. The response must be a JSON object
     * with a "response" field, and only "success" counts as delivered; a network error is reported
     * like a refusal.
     */
    public void postApproveData(final String url,final String msg,final String txt)
    {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json=new JSONObject(response);
                            String result = json.getString("response");
                            if (result.equals("success"))
                            {

                                // Success is only logged; the user sees no confirmation from this
                                // request.
                                Log.d(TAG, "onResponse: reached in seccess xxx" );

                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Notification not sent",
                                        Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            // An unparseable response is only printed, with no message to the
                            // user.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Notification not sent", Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {

                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // below line we are creating a map for storing
                // our values in key and value pair.

                Map<String, String> params = new HashMap<String, String>();
                params.put("erp", erp);
                // Both ids come from the last parse, so this field and visitorId in the
                // notification request refer to the same loaded entry.
                params.put("vistor_records", visitorRecordId);
                // msg carries "Approved", "Not Approved" or "message_status", and txt carries the
                // free text, which is empty for approve and disapprove.
                params.put("msg", msg);
                params.put("txt", txt);

                return params;
            }
        };
        RequestQueue queue = NetworkUtils.newRequestQueue(this);
        queue.add(stringRequest);
    }

    public void  notificationPostData (String url, final String visitorId, final String tokenId, final String msg)
    {

        // The URL gets the token field appended, and the same token is also sent in the body as
        // fcm_token.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the exact body "suc" shows a confirmation. Any other body and any error
                // (below, only printed) pass silently.
                if(response.equals("suc"))
                {
                    Toast.makeText(getApplicationContext(), "Notification Sent", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // below line we have defined headers;
                Map<String, String> params = new HashMap<>();

                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // below line we are creating a map for storing
                // our values in key and value pair.
                Map<String, String> params = new HashMap<String, String>();
                params.put("fcm_token", tokenId);
                params.put("msg", msg);
                params.put("visitor_id", visitorId);

                return params;
            }
        };
        RequestQueue queue = NetworkUtils.newRequestQueue(this);
        queue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home starts the staff dashboard and finishes this screen, so it does not remain on
            // the back stack.
            Intent dashIntent = new Intent(this, StaffDashboardViewActivity.class);
            startActivity(dashIntent);
            finish();
        }
        // The superclass is still called after navigating.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced entirely, because super is never called.
        Intent dashIntent = new Intent(this, StaffDashboardViewActivity.class);
        startActivity(dashIntent);
        finish();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }



    @Override
    public void onClick(View view)
    {
        // Only the approve and disapprove ids are handled; the message button has its own
        // listener.
        switch (view.getId()) {
            case R.id.btn_approve:

                doAction(1);

                break;
            case R.id.btn_dis_approve:
                doAction(2);
                break;

        }
    }

    //Actions of Approve and disapprove button


    //does the approve and disapprove button work
    private void doAction(int action)
    {
        // Both requests go out independently, and the buttons and status label change at once
        // without waiting for either reply. They are not restored if a request fails.
        switch (action) {

            case 1:
                postApproveData("https://visitors.example/visitant/visitant_aprooval_via_android/","Approved","");
                notificationPostData("https://visitors.example/visitant/approval_notification",visitorId,token,"Approved, you can come in");
                // Approve is left visible but made unclickable, and the other two buttons are
                // hidden, which blocks a second decision for this visit.
                mBtnApprove.setClickable(false);
                mBtnDisapprove.setVisibility(View.INVISIBLE);
                mButtonSendmsg.setVisibility(View.INVISIBLE);
                mBtnApprove.setText("Approved");
                mTextStatus.setText("Approved");
                break;
            case 2:
                postApproveData("https://visitors.example/visitant/visitant_aprooval_via_android/","Not Approved","");
                notificationPostData("https://visitors.example/visitant/approval_notification",visitorId,token,"Not Approved");
                // This mirrors the approve case: disapprove stays visible but inert, and the other
                // two buttons are hidden.
                mBtnApprove.setVisibility(View.INVISIBLE);
                mButtonSendmsg.setVisibility(View.INVISIBLE);
                mBtnDisapprove.setClickable(false);
                mBtnDisapprove.setText("Disapproved");
                mTextStatus.setText("DiaApproved");
                break;

        }
    }

}
