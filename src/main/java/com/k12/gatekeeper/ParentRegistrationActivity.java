/*
 * Collects a parent visitor's details, a camera photo and the school branch and staff member to
 * meet, checks them, and posts them as a multipart form to the register endpoint. On start the
 * branch list loads over Volley. Each branch selection posts that branch's id to fetch its staff
 * and rebuilds the second spinner, whose positions index the parallel id lists kept in fields. The
 * request button runs isDataFilled, then HTTPAsyncTask uploads on a worker thread and parses the
 * JSON reply on the main thread. A successful registration sends a notification post for the
 * chosen staff member, and a reply of "suc" to that opens the visitor dashboard.
 */
package com.k12.gatekeeper;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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

public class ParentRegistrationActivity extends AppCompatActivity {

    private static final String TAG = ParentRegistrationActivity.class.getSimpleName();
    private EditText mEditTextYourName, mEditTextEmail, mEditTextPurpose;
    private PinEntryEditText mEditTextContact;
    private Button btnTakePicture;
    /**
     * Request code passed to startActivityForResult and reused as the camera permission request
     * code; onActivityResult acts only on a result carrying this code.
     */
    private static final int CAMERA_REQUEST = 1888;
    private ImageView mImageView;
    /**
     * Base64 text of the PNG photo. It stays null until a picture is taken, and isDataFilled
     * refuses to submit while it is null.
     */
    private String encodedImage;
    private Spinner spinnerStaff, spinnerBranch;
    Button requestButton;
    /**
     * Parallel id lists: index 0 holds "-1" under the placeholder row, and index i holds the id
     * for spinner row i. whomToMeetId and staffId are filled with the same user_id values.
     */
    ArrayList<String> branchId, whomToMeetId, staffId;
    ProgressDialog progressDialog;
    /**
     * result is also written by uploadParentData on the worker thread; contactResponse keeps
     * register_response when the server sends it as a plain string.
     */
    String result = "", contactResponse = "";
    String id = "";
    /**
     * Holds the user_id of the last staff row read; each row overwrites it.
     */
    private String userId;
    /**
     * Set by checkBundle; non-null means the phone number arrived in the extras, which makes
     * isDataFilled skip the name and email checks.
     */
    Bundle bundle;
    /**
     * Placeholder inserted at position 0 of the branch list and compared against to detect that no
     * branch was chosen.
     */
    private final String compareValue = "Select School";//for spinner branch list
    private final String compareValueMeet = "Select whom to meet"; //For whom to meet list
    String registerResponse = "";
    String loginUser = "";
    /**
     * FCM token from shared preferences, or "" if none is stored; it is sent with the staff
     * notification.
     */
    private String token;
    /**
     * user_id from the register reply, sent later as user_detail_id.
     */
    private String userDetail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_registration);
        initActionBar();
        // Views must be bound before checkBundle, which hides and fills them.
        widgetInitialize();
        checkBundle();
        // Asynchronous; until the reply arrives the branch spinner has no adapter and no items.
        loadSpinnerData("https://school-visitor.example/visitant/branch_retrieve/");
        token = getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE).getString(getString(R.string.FCM_TOKEN), "");
    }

    private void checkBundle() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            mEditTextYourName.setVisibility(View.GONE);
            mEditTextEmail.setVisibility(View.GONE);
            // The phone is still put into the hidden field, so the upload sends it; the hidden
            // name and email fields are sent as typed, normally empty.
            mEditTextContact.setText(bundle.getString("phone"));
            mEditTextContact.setVisibility(View.GONE);
        }
    }

    private void initActionBar() {

        try {
            getSupportActionBar().setLogo(R.drawable.back_arrow);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // With home-as-up enabled, the toolbar arrow arrives in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));

    }

    private void widgetInitialize() {
        mEditTextYourName = findViewById(R.id.your_name_txt);
        mEditTextEmail = findViewById(R.id.email_txt);
        mEditTextContact = findViewById(R.id.contact_txt);
        mEditTextPurpose = findViewById(R.id.purpose_txt_area);
        btnTakePicture = findViewById(R.id.btn_take_picture);
        mImageView = findViewById(R.id.image_from_camera);
        requestButton = findViewById(R.id.btn_request);
        spinnerStaff = findViewById(R.id.whom_to_meet_spinner);
        spinnerBranch = findViewById(R.id.branch_spinner);

        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder row, drawn grey; real rows are drawn black.
                if (position == 0) {
                    ((TextView) view).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_grey));
                } else {
                    ((TextView) view).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                }
                // Runs on every selection, including the placeholder, whose id "-1" is posted too.
                // branchId is set by then, because this listener fires only after
                // loadSpinnerData's reply sets the adapter. Example: rows ["Select
                // School","A","B"] with ids ["-1","3","7"]; picking B posts id=7.
                loadSpinnerWhomToMeet("https://school-visitor.example/visitant/branch_record/", branchId.get(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Until a branch's staff arrive, the staff spinner shows only its placeholder, so
        // isDataFilled reads a non-null item and rejects it.
        ArrayList<String> emptyList = new ArrayList<>();
        emptyList.add(compareValueMeet);
        setStaffSpinnerAdapter(emptyList);


        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDataFilled()) {
                    // The argument is ignored, since doInBackground calls uploadParentData
                    // directly.
                    new HTTPAsyncTask().execute("");

                }
            }

        });
    }

    /**
     * Installs a fresh adapter and listener on every call; the new adapter puts the selection back
     * at position 0.
     */
    public void setStaffSpinnerAdapter(ArrayList<String> listData) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ParentRegistrationActivity.this, R.layout.spinner_item, listData);
        spinnerStaff.setAdapter(adapter);
        spinnerStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    ((TextView) view).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_grey));
                } else {
                    ((TextView) view).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Blocking network call, run from HTTPAsyncTask.doInBackground(). It returns the raw response
     * body, or "" on any exception. The client's connections are released either way.
     */
    public String uploadParentData() {
        String url = "https://school-visitor.example/visitant/visitorregister/";
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addTextBody("role", "parent");
            builder.addTextBody("name", mEditTextYourName.getText().toString());
            builder.addTextBody("email", mEditTextEmail.getText().toString());
            builder.addTextBody("phone", mEditTextContact.getText().toString());
            // The branch and whomtomeet parts send ids looked up by selected position, not the
            // names shown in the spinners.
            builder.addTextBody("branch", branchId.get(spinnerBranch.getSelectedItemPosition()));
            builder.addTextBody("purpose", mEditTextPurpose.getText().toString());
            builder.addTextBody("whomtomeet", whomToMeetId.get(spinnerStaff.getSelectedItemPosition()));
            // The photo goes as a Base64 text part, not as a binary file part.
            builder.addTextBody("file", encodedImage);
            httpPost.setEntity(builder.build());
            HttpResponse httpResponse = httpClient.execute(httpPost);

            HttpEntity entityResponse = httpResponse.getEntity();
            // Also kept in the result field.
            result = EntityUtils.toString(entityResponse);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs after either return, so the connection manager is shut down on success and on
            // failure.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Shows an error only for the first failing check, in field order, and returns true only when
     * every check passes. The email format is tested after all fields are non-empty. Name and
     * email are not asked of a visitor whose phone came in the extras, as checkBundle hides them.
     * Until the branch list has loaded, the branch spinner has no item at all.
     */
    private boolean isDataFilled() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ParentRegistrationActivity.this);
        builder.setTitle("Gate Keeper");
        // Stays null while the branch spinner has no adapter; the staff spinner always holds at
        // least its placeholder, so its item is non-null.
        Object branch = spinnerBranch.getSelectedItem();
        String staff = spinnerStaff.getSelectedItem().toString();
        if (bundle == null && mEditTextYourName.getText().toString().trim().equals("")) {
            mEditTextYourName.setError(" This Field is Required");

        } else if (bundle == null && mEditTextEmail.getText().toString().trim().equals("")) {
            mEditTextEmail.setError(" This Field is Required");

        } else if (mEditTextContact.getText().toString().trim().equals("")) {
            mEditTextContact.setError(" This Field is Required");

        } else if (branch == null) {
            Toast.makeText(getApplicationContext(), compareValue, Toast.LENGTH_SHORT).show();

        } else if (branch.equals(compareValue)) {
            // Only the displayed row is relabelled and turned red; the adapter item is unchanged,
            // so choosing a row again restores the normal text.
            TextView errorText = (TextView) spinnerBranch.getSelectedView();
            errorText.setError("None Selected");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText("None selected");//changes the selected item text to this

        } else if (staff.equals(compareValueMeet)) {
            TextView errorText = (TextView) spinnerStaff.getSelectedView();
            errorText.setError("None Selected");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText("None selected");//changes the selected item text to this

        } else if (mEditTextPurpose.getText().toString().trim().equals("")) {
            mEditTextPurpose.setError(" This Field is Required");

        } else if (encodedImage == null) {
            btnTakePicture.setError("Take your picture");
            Toast.makeText(getApplicationContext(), "Take your picture", Toast.LENGTH_SHORT).show();
        } else if (bundle == null && !AppConstants.isValidEmail(mEditTextEmail.getText().toString().trim())) {
            builder.setMessage("InValid Email Address.");
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else if (mEditTextContact.length() >= 10) {
            return true;
        } else {
            builder.setMessage("Enter 10 digits phone number");
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        return false;
    }

    //adding data to spinner branch list
    public void loadSpinnerData(String url) {

        // Builds a new request queue on each call through NetworkUtils.
        RequestQueue queue = NetworkUtils.newRequestQueue(this);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<String> branchList = new ArrayList<>();
                // The placeholder and its "-1" id go in first, so spinner position i and branchId
                // index i refer to the same branch.
                branchList.add(compareValue);
                branchId = new ArrayList<>();
                branchId.add("-1");
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject json = response.getJSONObject(i);
                        branchList.add(json.getString("branch_name"));
                        branchId.add(json.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(ParentRegistrationActivity.this, R.layout.spinner_item, branchList);
                spinnerBranch.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the branch spinner keeps no adapter, so isDataFilled shows the
                // select-school toast.
                Toast.makeText(ParentRegistrationActivity.this, "No/Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        queue.add(request);
    }


    //adding data to whom_to_retrieve spinner
    public void loadSpinnerWhomToMeet(String url, final String id) {

        RequestQueue queue = NetworkUtils.newRequestQueue(this);
        StringRequest postData = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both lists are rebuilt on every reply, each starting with the placeholder and
                // "-1".
                ArrayList<String> whomToMeetList = new ArrayList<>();
                whomToMeetList.add(compareValueMeet);
                whomToMeetId = new ArrayList<>();
                staffId = new ArrayList<>();
                staffId.add("-1");
                whomToMeetId.add("-1");
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        whomToMeetList.add(json.getString("role"));
                        whomToMeetId.add(json.getString("user_id"));
                        userId = json.getString("user_id");
                        staffId.add(userId);
                    }
                    // The new adapter moves the selection back to the placeholder, so a staff
                    // member must be chosen again after changing branch.
                    setStaffSpinnerAdapter(whomToMeetList);

                } catch (Exception e) {
                    e.printStackTrace();
                    // The rows whose ids were read stay, so spinner positions still index both id lists.
                    setStaffSpinnerAdapter(new ArrayList<>(whomToMeetList.subList(0, whomToMeetId.size())));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // The branch id captured at call time is sent as a form field.
                params.put("id", id);
                return params;
            }
        };
        queue.add(postData);
    }

    public void notificationPostData(String url, final String userid, final String userDetailId, final String tokenid, final String msg) {
        // The token is appended to the URL, and the tokenid argument goes in the form body as
        // well.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Only the exact reply "suc" opens the dashboard; any other reply leaves
                        // this screen open with no message.
                        if (response.equals("suc")) {
                            Intent ActivityVisitorMenu = new Intent(ParentRegistrationActivity.this, VisitorDashboardActivity.class);
                            startActivity(ActivityVisitorMenu);
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(ParentRegistrationActivity.this, "Error.." + error.getMessage(), Toast.LENGTH_SHORT).show();
                error.printStackTrace();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("user_detail_id", userDetailId);
                map.put("msg", msg);
                map.put("user_id", userid);
                map.put("fcm_token", tokenid);

                return map;
            }
        };
        RequestQueue requestQueue = NetworkUtils.newRequestQueue(ParentRegistrationActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Shows a progress dialog, runs the blocking upload on a worker thread, then decides the
     * message from the JSON reply.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                // The old reference is dropped first, so each run creates and shows a fresh
                // dialog.
                progressDialog = null;
            }

            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(ParentRegistrationActivity.this, "", "Please Wait...");
                // Cancelable, so the user can dismiss the dialog while the upload goes on.
                progressDialog.setCancelable(true);
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setCancelable(true);
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            return uploadParentData();
        }

        @Override
        protected void onPostExecute(String result) {

            // An empty result from uploadParentData() makes this constructor throw, so a failed
            // upload lands in the catch below, which reports it.
            try {
                JSONObject jsonObject = new JSONObject(result);

                // Fields are reset so values from an earlier attempt cannot affect this reply.
                registerResponse = "";
                boolean err = false;
                try {
                    // register_response is either an object with success and user_id or a plain
                    // string. A string makes getJSONObject throw, and err marks that form.
                    // Example: {"register_response":"Given contact number or user is already
                    // exist"} gives err = true.
                    JSONObject registerResult = jsonObject.getJSONObject("register_response");
                    registerResponse = registerResult.getString("success");
                    userDetail = "";
                    userDetail = registerResult.getString("user_id");
                } catch (JSONException e) {
                    err = true;
                }

                contactResponse = "";
                if (err) {
                    try {
                        contactResponse = jsonObject.getString("register_response");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                loginUser = "";
                try {
                    // login_user is optional; when missing it stays "".
                    loginUser = jsonObject.getString("login_user");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //success
                if (registerResponse.equals("success") && loginUser.equals("Required Staff is not logged in try another process.......")) {
                    Toast.makeText(getApplicationContext(), "Required Staff is not logged in", Toast.LENGTH_SHORT).show();
                } else if (registerResponse.equals("success")) {
                    Toast.makeText(getApplicationContext(), "Registration Successful", Toast.LENGTH_SHORT).show();

                    String url = "https://school-visitor.example/visitant/fcmPushNotiFication";
                    // Indexed by the selected staff row; isDataFilled rejected row 0, so at submit
                    // time a real user_id was chosen.
                    String userId = staffId.get(spinnerStaff.getSelectedItemPosition());
                    // The name is trimmed; when the phone came in the extras the hidden name field
                    // is normally empty.
                    String pushNotiMessage = "You have a parent to meet " + mEditTextYourName.getText().toString().trim();
                    notificationPostData(url, userId, userDetail, token, pushNotiMessage);

                } else if (contactResponse.equalsIgnoreCase("Given contact number or user is already exist")) {
                    Toast.makeText(getApplicationContext(), "Given Contact number already exists", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Registration Failed", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Registration Failed", Toast.LENGTH_SHORT).show();
            }

            // Dismissed after the outcome toast, whichever branch ran.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.setCancelable(true);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow opens MainActivity and finishes this screen, as the back button
                // does.
                startActivity(new Intent(ParentRegistrationActivity.this, MainActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //image capture


    public void takeImageFromCamera(View view) {
        // Clears the error that isDataFilled may have set on this button.
        btnTakePicture.setError(null);
        btnTakePicture.setText("Take your picture");
        if (ActivityCompat.checkSelfPermission(ParentRegistrationActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, CAMERA_REQUEST);
        } else {
            // This branch only asks for the permission; it does not start the camera.
            ActivityCompat.requestPermissions(ParentRegistrationActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // With no output URI given, ACTION_IMAGE_CAPTURE returns a small thumbnail bitmap in
            // the "data" extra.
            Bitmap mPhoto = (Bitmap) data.getExtras().get("data");
            mImageView.setImageBitmap(mPhoto);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality value 80.
            mPhoto.compress(Bitmap.CompressFormat.PNG, 80, bao);
            byte[] ba = bao.toByteArray();
            // Base64.DEFAULT inserts line breaks into the encoded text.
            encodedImage = Base64.encodeToString(ba, Base64.DEFAULT);
            btnTakePicture.setText("Retake your Picture");
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen instead of returning to the
        // previous activity.
        startActivity(new Intent(ParentRegistrationActivity.this, MainActivity.class));
        finish();
    }
}
