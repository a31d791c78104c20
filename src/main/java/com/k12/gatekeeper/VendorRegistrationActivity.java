/*
 * Registers a vendor visit: the screen collects name, email, phone, purpose, a camera photo and a
 * chosen branch and staff member, then posts them to a server. On creation the branch list is
 * fetched with Volley, and each branch choice posts that branch's id to fetch its staff, which
 * refills the staff spinner. The lists branchId, whomToMeetId and staffId hold ids at the same
 * positions as the spinner items, with "-1" at position 0 for the placeholder. A request-button
 * tap runs isDataFilled, then HTTPAsyncTask sends a multipart form off the UI thread through
 * uploadVendorData. On success onPostExecute sends a notification request, and a "suc" reply opens
 * the visitor dashboard.
 */
package com.k12.gatekeeper;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.k12.gatekeeper.utils.AppConstants;
import com.k12.gatekeeper.utils.NetworkUtils;
import com.k12.gatekeeper.utils.PinEntryEditText;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared between UI callbacks, Volley response listeners and HTTPAsyncTask,
 * and all of those run their field updates on the main thread except uploadVendorData, which only
 * reads the form and writes result.
 */
public class VendorRegistrationActivity extends AppCompatActivity {

    private static final String TAG = VendorRegistrationActivity.class.getSimpleName();


    private EditText mEditTextYourName;
    private EditText mEditTextEmail;
    private EditText mEditTextPurpose;

    /**
     * isDataFilled requires at least 10 characters here, and uploadVendorData sends its text as
     * "phone".
     */
    private PinEntryEditText mEditTextContact;

    private Button btnTakePicture;
    private ImageView mimageView;
    /**
     * Null until a photo is taken, which isDataFilled treats as missing. After that it holds the
     * Base64 text of the PNG and is sent as the "file" field.
     */
    private String encodedImage;

    private Spinner spinnerBranch, spinnerStaff;

    /**
     * Shown in onPreExecute and dismissed in onPostExecute of each upload.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the branch id at the same index as its name in spinnerBranch. It stays null until the
     * first branch response arrives.
     */
    private ArrayList<String> branchId;
    /**
     * whomToMeetId and staffId are filled with the same user_id values, index-aligned with
     * spinnerStaff. The first is sent with the upload, and the second picks who is notified.
     */
    private ArrayList<String> whomToMeetId;
    private ArrayList<String> staffId;

    private String id = "";
    private Button buttonRequest;

    /**
     * Both placeholders appear at position 0 of their spinners, and isDataFilled compares the
     * selection against them. compareValue is also the toast text when no branches have loaded.
     */
    private String compareValue = "Select School";
    private String compareValueMeet = "Select whom to meet";

    /**
     * Used both as the camera request code and as the permission request code.
     */
    private static final int CAMERA_REQUEST = 1888;

    /**
     * These response fields are reset and refilled in each onPostExecute run.
     */
    private String registerResponse = "";
    private String loginUser = "";
    private String result = "", contactResponse = "";
    private String userDetail;
    /**
     * token is read from preferences in onCreate. userId ends up holding the last staff user_id
     * read from a staff response.
     */
    private String token, userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_registration);
        initActionBar();
        widgetInitialize();
        // Views must already be bound, because this request's response sets spinnerBranch's
        // adapter.
        loadSpinnerData("https://gatekeeper.example/visitant/branch_retrieve/");

        // A missing token reads as "", and that value is still sent with the notification.
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), MODE_PRIVATE);
        token = sharedPrefs.getString(getString(R.string.FCM_TOKEN), "");

    }

    private void initActionBar() {
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        // Enabling home-as-up is what makes the bar's arrow reach onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
    }

    private void widgetInitialize() {


        mEditTextYourName = findViewById(R.id.your_name_txt_vendor);
        mEditTextEmail = findViewById(R.id.email_txt_vendor);
        mEditTextContact = findViewById(R.id.contact_txt_vendor);
        mEditTextPurpose = findViewById(R.id.purpose_txt_area_vendor);

        btnTakePicture = findViewById(R.id.btn_take_picture_vendor);
        mimageView = findViewById(R.id.image_from_camera_vendor);

        spinnerBranch = findViewById(R.id.branch_spinner_vendor);
        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is drawn in the hint colour and real choices in black.
                if (position == 0) {
                    ((TextView) view).setTextColor
                            (ContextCompat.getColor(getApplicationContext(), R.color.light_grey));// color of hint when spinner is closed
                } else {
                    ((TextView) view).setTextColor
                            (ContextCompat.getColor(getApplicationContext(), R.color.black));
                }
                // Position 0 is the "Select School" placeholder, which maps to the "-1" entry in
                // branchId, so picking it still requests staff with id "-1". Setting spinnerBranch's
                // adapter also fires this listener for position 0, which fills spinnerStaff with the
                // placeholder-headed list from the server.
                loadSpinnerWhomToMeet("https://gatekeeper.example/visitant/branch_record/", branchId.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerStaff = findViewById(R.id.whom_to_meet_spinner_vendor);
        // spinnerStaff starts with only its placeholder until a branch's staff list arrives.
        ArrayList<String> whomToMeetList = new ArrayList<>();
        whomToMeetList.add(compareValueMeet);
        setStaffSpinnerAdapter(whomToMeetList);

        buttonRequest = findViewById(R.id.btn_request_vendor);
        // Nothing is sent unless every check in isDataFilled passes. Each passing tap starts a new
        // HTTPAsyncTask.
        buttonRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDataFilled()) {
                    new HTTPAsyncTask().execute("");
                }
            }
        });
    }

    /**
     * Swaps in a new adapter and attaches the colour listener again. Setting an adapter moves the
     * selection back to position 0, so after a branch change the staff must be chosen again.
     */
    public void setStaffSpinnerAdapter(ArrayList<String> arrayList) {
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(VendorRegistrationActivity.this, R.layout.spinner_item, arrayList);
        spinnerStaff.setAdapter(dataAdapter1);
        spinnerStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    ((TextView) view).setTextColor
                            (ContextCompat.getColor(getApplicationContext(), R.color.light_grey));// color of hint when spinner is closed
                } else {
                    ((TextView) view).setTextColor
                            (ContextCompat.getColor(getApplicationContext(), R.color.black));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * This performs blocking network I/O. It is called from HTTPAsyncTask.doInBackground so it
     * does not run on the UI thread. It returns the raw response body, or "" if anything throws.
     * The client's connections are released either way.
     */
    public String uploadVendorData() {

        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost postRequest = new HttpPost("https://gatekeeper.example/visitant/visitorregister/");

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // Browser-compatible mode writes the part headers the way a web form would.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            // The role is fixed to "vendor" for this screen.
            builder.addTextBody("role", "vendor");
            builder.addTextBody("name", mEditTextYourName.getText().toString());
            builder.addTextBody("email", mEditTextEmail.getText().toString());
            builder.addTextBody("phone", mEditTextContact.getText().toString());
            // isDataFilled has already rejected position 0, so this looks up a real branch id
            // rather than "-1".
            builder.addTextBody("branch", branchId.get(spinnerBranch.getSelectedItemPosition()));
            builder.addTextBody("purpose", mEditTextPurpose.getText().toString());
            builder.addTextBody("whomtomeet", whomToMeetId.get(spinnerStaff.getSelectedItemPosition()));
            // The photo goes as a text part holding Base64, not as a binary file part.
            builder.addTextBody("file", encodedImage);

            postRequest.setEntity(builder.build());

            HttpResponse response = httpClient.execute(postRequest);

            HttpEntity resultEntity = response.getEntity();
            // The body is also kept in the result field, though the task receives it as its return
            // value.
            result = EntityUtils.toString(resultEntity);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // This runs after the return value is computed, on both the success and failure paths.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * The checks run in a fixed order and only the first failing field is flagged. It returns true
     * only when every check passes. Emptiness of the email and contact fields is checked before
     * their format and length. Until the branch list has loaded, spinnerBranch has no item at all.
     */
    private boolean isDataFilled() {
        // The dialog is shown only for the email-format and phone-length checks, while the other
        // checks mark the field or toast.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VendorRegistrationActivity.this);
        dialogBuilder.setTitle("Gate Keeper");
        Object school = spinnerBranch.getSelectedItem();
        // From widgetInitialize onward spinnerStaff holds at least its placeholder, so a selected
        // item exists here.
        String whomToMeet = spinnerStaff.getSelectedItem().toString();

        if (mEditTextYourName.getText().toString().trim().equals("")) {
            mEditTextYourName.setError(" This Field is Required");
        } else if (mEditTextEmail.getText().toString().trim().equals("")) {
            mEditTextEmail.setError(" This Field is Required");
        } else if (mEditTextContact.getText().toString().trim().equals("")) {
            mEditTextContact.setError(" This Field is Required");
        } else if (school == null) {
            Toast.makeText(getApplicationContext(), compareValue, Toast.LENGTH_SHORT).show();
        } else if (school.equals(compareValue)) {
            // Only the shown row text changes, and the adapter still holds the placeholder, so the
            // next tap fails the same way.
            TextView errorText = (TextView) spinnerBranch.getSelectedView();
            errorText.setError("None Selected");
            errorText.setTextColor(Color.RED); //just to highlight that this is an error
            errorText.setText("None selected");
        } else if (whomToMeet.equals(compareValueMeet)) {
            TextView errorText = (TextView) spinnerStaff.getSelectedView();
            errorText.setError("None Selected");
            errorText.setTextColor(Color.RED); //just to highlight that this is an error
            errorText.setText("None selected");
        } else if (mEditTextPurpose.getText().toString().trim().equals("")) {
            mEditTextPurpose.setError(" This Field is Required");
        } else if (encodedImage == null) {
            btnTakePicture.setError("Take your picture");
            Toast.makeText(getApplicationContext(), "Take your picture", Toast.LENGTH_SHORT).show();
        } else if (!AppConstants.isValidEmail(mEditTextEmail.getText().toString().trim())) {
            dialogBuilder.setMessage("InValid Email Address.");
            dialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        } else if (mEditTextContact.length() < 10) {
            dialogBuilder.setMessage("Enter 10 digits phone number");
            dialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        } else
            return true;
        return false;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground calls the blocking
     * upload in between.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            if (progressDialog != null)
                progressDialog = null;
            if (progressDialog == null) {
                // Cancelable lets the user close the dialog with back. The upload still runs, and
                // onPostExecute then finds it not showing.
                progressDialog = ProgressDialog.show(VendorRegistrationActivity.this, "", "Please Wait...");
                progressDialog.setCancelable(true);
            } else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    progressDialog.setCancelable(true);
                }
            }

        }

        @Override
        protected String doInBackground(String... params) {
            // The string passed to execute is not used.
            return uploadVendorData();
        }

        @Override
        protected void onPostExecute(String result) {
            // The success shape read here is
            // {"register_response":{"success":"success","user_id":"42"}}. If register_response is
            // a plain string instead, getJSONObject throws and the string is read into
            // contactResponse below.
            try {

                // uploadVendorData returns "" on any failure. Parsing "" throws JSONException, so
                // the outer catch reports the failure.
                JSONObject register_response = new JSONObject(result);

                // Check if register is success or failed.
                registerResponse = "";
                boolean failed = false;
                try {
                    JSONObject registerResult = register_response.getJSONObject("register_response");
                    // registerResponse is set before user_id is read. If "success" is present but
                    // "user_id" is missing, registerResponse keeps "success", userDetail stays ""
                    // and failed becomes true.
                    registerResponse = registerResult.getString("success");
                    userDetail = "";
                    userDetail = registerResult.getString("user_id");
                } catch (JSONException e) {
                    failed = true;
                }

                contactResponse = "";
                if (failed) {
                    try {
                        contactResponse = register_response.getString("register_response");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loginUser = "";
                try {
                    // login_user is optional. When absent it stays "" and only the plain success
                    // branch can match.
                    loginUser = register_response.getString("login_user");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // This check comes before plain success, so a staff-not-logged-in reply shows its
                // toast and sends no notification.
                if (registerResponse.equals("success") && loginUser.equals("Required Staff is not logged in try another process.......")) {
                    Toast.makeText(getApplicationContext(), "Required Staff is not logged in", Toast.LENGTH_SHORT).show();
                } else if (registerResponse.equals("success")) {
                    Toast.makeText(getApplicationContext(), "Registration Successful", Toast.LENGTH_SHORT).show();
                    // The staff id at spinnerStaff's position identifies who is notified. userDetail
                    // is the new visitor's user_id from the register response.
                    notificationPostData("https://gatekeeper.example/visitant/fcmPushNotiFication", staffId.get(spinnerStaff.getSelectedItemPosition()),
                            userDetail, token, "You have a visitor to meet");
                } else if (contactResponse.equalsIgnoreCase("Given contact number or user is already exist")) {
                    Toast.makeText(getApplicationContext(), "Given Contact number already exists", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Registration Failed", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Registration Failed", Toast.LENGTH_SHORT).show();
            }
            // Runs after every outcome, including the outer catch.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.setCancelable(true);
            }
        }
    }

    /**
     * Fetches branches by GET and builds the names and branchId side by side. For example,
     * [{"id":"7","branch_name":"North"}] gives items [Select School, North] and ids [-1, 7], and
     * picking position 1 loads staff for "7".
     */
    public void loadSpinnerData(String url) {

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        List<String> branches = new ArrayList<String>();
                        branches.add(compareValue);

                        branchId = new ArrayList<>();

                        // "-1" pairs with the compareValue placeholder so that spinner positions
                        // index branchId directly.
                        branchId.add("-1");

                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject jsonObj = response.getJSONObject(i);
                                branches.add(jsonObj.getString("branch_name"));


                                branchId.add(jsonObj.getString("id"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(VendorRegistrationActivity.this, R.layout.spinner_item, branches);
                        spinnerBranch.setAdapter(dataAdapter);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(VendorRegistrationActivity.this, "No/Slow Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // This header is sent even though the GET carries no body.
                headers.put("Content-Type", "application/json; charset=UTF-8");

                return headers;
            }
        };

        // Each call creates its own Volley queue. A failed load is reported and leaves the spinner
        // with its previous contents.
        RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
        requestQueue.add(jsArrayRequest);
    }

    /**
     * Posts the branch id as form field "id" and fills spinnerStaff from the JSON array that comes
     * back. When the request fails, the staff spinner keeps its previous list.
     */
    public void loadSpinnerWhomToMeet(String url, final String id) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<String> whomToMeetList = new ArrayList<String>();
                whomToMeetList.add(compareValueMeet);

                // The id lists are replaced only when a response arrives, so until then the old
                // lists stay paired with the old spinner items.
                whomToMeetId = new ArrayList<>();
                staffId = new ArrayList<>();

                // Both id lists start with "-1" so they stay aligned with the compareValueMeet
                // placeholder at spinnerStaff position 0. Both receive the same user_id for each row.
                staffId.add("-1");
                whomToMeetId.add("-1");

                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        // The "role" text is what appears in spinnerStaff, while the matching user_id
                        // is stored at the same index.
                        whomToMeetList.add(jsonObj.getString("role"));

                        whomToMeetId.add(jsonObj.getString("user_id"));
                        // This is overwritten on every row.
                        userId = jsonObj.getString("user_id");
                        staffId.add(userId);
                    }

                    setStaffSpinnerAdapter(whomToMeetList);

                } catch (Exception e) {
                    e.printStackTrace();
                    // The rows whose ids were read stay, so spinnerStaff positions still index both id lists.
                    setStaffSpinnerAdapter(new ArrayList<>(whomToMeetList.subList(0, whomToMeetId.size())));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:

                params.put("id", id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<String, String>();
            }
        };

        RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the notification form for a finished registration. A reply of exactly "suc" opens
     * VisitorDashboardActivity without finishing this screen, and any other reply or error leaves
     * the user on the form.
     */
    public void notificationPostData(String url, final String userid, final String userDetailId, final String tokenid, final String msg) {

        // The request URL is url followed by the token field, which is the same value
        // onPostExecute passes in as tokenid.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.equals("suc")) {
                    Intent visitorDashboard = new Intent(VendorRegistrationActivity.this, VisitorDashboardActivity.class);
                    startActivity(visitorDashboard);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("user_detail_id", userDetailId);
                params.put("msg", msg);
                params.put("user_id", userid);
                params.put("fcm_token", tokenid);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<>();
            }
        };

        RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Home opens MainActivity and closes this screen, and the item is still passed to super.
        if (itemId == android.R.id.home) {
            Intent mainActivity = new Intent(VendorRegistrationActivity.this, MainActivity.class);
            startActivity(mainActivity);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears any earlier photo error before trying the camera.
     */
    public void takeImageFromCamera(View view) {

        btnTakePicture.setError(null);
        // The label returns to "Take your picture" here and changes to "Retake" only when a
        // capture succeeds, so a cancelled retake leaves this label even though an earlier photo
        // is kept.
        btnTakePicture.setText("Take your picture");
        // Without permission this method only asks for it and does not open the camera.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);

        } else {
            ActivityCompat.requestPermissions(VendorRegistrationActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled captures leave encodedImage unchanged.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // Without an output URI, the capture intent returns a small thumbnail bitmap in the
            // "data" extra.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            mimageView.setImageBitmap(photo);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 80 has no effect on the output.
            photo.compress(Bitmap.CompressFormat.PNG, 80, baos);
            byte[] byteArrayImage = baos.toByteArray();
            // DEFAULT inserts line breaks into the Base64 text, and that text is sent as is.
            encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            btnTakePicture.setText("Retake your Picture");
            mimageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and closes this screen rather than returning to whatever
        // came before.
        Intent go = new Intent(VendorRegistrationActivity.this, MainActivity.class);
        startActivity(go);
        finish();
    }
}
