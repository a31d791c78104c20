/*
 * Collects a visit registration for the k12Emp role: the form's text fields, a branch picked from
 * a spinner that a GET request fills, and a camera photo kept as Base64 text. onCreate wires the
 * views, applies any launch extras and starts the branch load. The request button runs
 * isDataFilled and, only if every check passes, HTTPAsyncTask, which posts everything as a
 * multipart form off the main thread and reads register_response from the JSON reply. branchId is
 * filled in step with the spinner items, and encodedImagek12 stays empty until onActivityResult
 * stores a photo. Back and the action-bar home item both start MainActivity and finish this
 * screen.
 */
package com.k12.gatekeeper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.k12.gatekeeper.utils.AppConstants;
import com.k12.gatekeeper.utils.NetworkUtils;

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

public class K12EmployeeActivity extends AppCompatActivity {

    private static final String TAG = "msg";
    private EditText mEditTextContactk12, mEditTextNamek12, mEditTextPurposek12, mEditTextEmailk12;
    Button btnRequestk12, btnTakePicturek12;
    ImageView mimageView;
    AlertDialog dialog;
    AlertDialog.Builder builder;
    String result = "", registerResponse = "";
    /**
     * Base64 text of the latest photo; it is empty until onActivityResult sets it, and each new
     * photo replaces it. isDataFilled refuses to submit while it is empty or null.
     */
    String encodedImagek12 = "";
    ProgressDialog progressDialog;
    /**
     * Server ids in spinner order, with "-1" at index 0 for the placeholder; null until the branch
     * list has loaded. uploadK12EmployeeData picks the entry at the spinner's selected position.
     */
    ArrayList<String> branchId;
    /**
     * The launch extras; non-null turns on the mode set up by checkBundle, in which isDataFilled
     * skips the name and email checks.
     */
    Bundle bundle;
    private Spinner spinnerk12;
    /**
     * Request code for the camera intent; onActivityResult acts only on results that carry it.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Used both for the runtime permission request and for opening the app settings screen;
     * onActivityResult does nothing for this code.
     */
    public static final int REQUEST_PERMISSION_FOR_CAMERA = 3030;
    /**
     * Placeholder text for spinner position 0. isDataFilled compares the selected item against it
     * to tell that no branch was chosen, and shows it as a toast while the spinner has no items.
     */
    String compareValue = "Select School";
    /**
     * Set to true once a camera grant arrives in onRequestPermissionsResult; while it is false, a
     * denial can bring up askPermissionDialog.
     */
    private boolean hasPermission;
    /**
     * Choice made in askPermissionDialog: 0 for none, 1 for Allow, 2 for Cancel.
     */
    private int isClicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k12_employee);
        initActionBar();
        // widgetInitialize has to run before checkBundle and loadSpinnerData, because both use the
        // view fields it assigns.
        widgetInitialize();
        checkBundle();

        loadSpinnerData("https://visitors.example/visitant/branch_retrieve/");

    }

    private void initActionBar() {
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));

    }

    private void widgetInitialize() {
        mEditTextNamek12 = findViewById(R.id.name_txt_k12);
        mEditTextEmailk12 = findViewById(R.id.email_txt_k12);
        mEditTextContactk12 = findViewById(R.id.contact_txt_k12);
        mEditTextPurposek12 = findViewById(R.id.purpose_txt_area_k12);
        btnTakePicturek12 = findViewById(R.id.btn_take_picture_k12);
        btnRequestk12 = findViewById(R.id.btn_request_k12);
        mimageView = findViewById(R.id.image_from_camera_k12);
        spinnerk12 = findViewById(R.id.branch_spinner_k12);

        spinnerk12.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder that loadSpinnerData inserts, so it is drawn grey
                // and every real branch is drawn black.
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
        // Shared builder, reused by askPermissionDialog; isDataFilled builds a separate one of its
        // own.
        builder = new AlertDialog.Builder(this);

        btnRequestk12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDataFilled())
                    return;
                // The string argument is not read by doInBackground.
                new HTTPAsyncTask().execute("");
            }
        });


    }

    private void checkBundle() {
        bundle = getIntent().getExtras();
        // Any extras at all hide name and email. Only the phone is taken from them, under the
        // "phone" key, into the contact field; that field is hidden but is still validated and
        // uploaded.
        if (bundle != null) {
            mEditTextNamek12.setVisibility(View.GONE);
            mEditTextEmailk12.setVisibility(View.GONE);
            mEditTextContactk12.setText(bundle.getString("phone"));
            mEditTextContactk12.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the AsyncTask worker thread and blocks until the server answers. Any exception is
     * printed and an empty string is returned, and the same text is kept in result. The client's
     * connections are released either way.
     */
    public String uploadK12EmployeeData() {
        String url = "https://visitors.example/visitant/visitorregister/";
        String responseStr = "";
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            // BROWSER_COMPATIBLE writes the part headers the way a browser form submit does.
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            String role = "k12Emp";
            multipartEntityBuilder.addTextBody("role", role);
            multipartEntityBuilder.addTextBody("name", mEditTextNamek12.getText().toString());
            multipartEntityBuilder.addTextBody("email", mEditTextEmailk12.getText().toString());
            multipartEntityBuilder.addTextBody("phone", mEditTextContactk12.getText().toString());
            // The id is looked up by spinner position, so it relies on branchId being aligned with
            // the adapter built in loadSpinnerData. For example, with ids ["-1", "7", "9"] and
            // position 2 selected, the part holds "9".
            multipartEntityBuilder.addTextBody("branch", branchId.get(spinnerk12.getSelectedItemPosition()));
            multipartEntityBuilder.addTextBody("purpose", mEditTextPurposek12.getText().toString());
            // The photo goes as a plain text part that holds Base64, not as a binary file part.
            multipartEntityBuilder.addTextBody("file", encodedImagek12);

            httpPost.setEntity(multipartEntityBuilder.build());
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            // The whole reply body is read into a string here; onPostExecute parses it later on
            // the main thread.
            responseStr = EntityUtils.toString(resEntity);
            result = responseStr;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return responseStr;
    }

    /**
     * Fetches the branch list with Volley and rebuilds the spinner adapter when it arrives. The
     * request is asynchronous, so the spinner has no items until onResponse runs on the main
     * thread.
     */
    public void loadSpinnerData(String url) {
        JsonArrayRequest stringRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Index 0 is the placeholder entry; branchId stays aligned with the spinner positions
                        List<String> branchNames = new ArrayList<>();
                        branchNames.add(compareValue);

                        branchId = new ArrayList<>();
                        branchId.add("-1");

                        // Each entry adds a name and an id. For example, entries {id 7,
                        // branch_name A} and {id 9, branch_name B} give names [Select School, A,
                        // B] against ids [-1, 7, 9].
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                branchNames.add(obj.getString("branch_name"));
                                branchId.add(obj.getString("id"));

                            } catch (JSONException e) {
                                // The entry is logged and the loop goes on with the next one.
                                e.printStackTrace();
                            }
                        }
                        // ArrayAdapter needs each row of R.layout.spinner_item to be a TextView,
                        // which the selection listener and isDataFilled rely on when they cast the
                        // selected view.
                        ArrayAdapter<String> branchNameAdapter = new ArrayAdapter<String>(K12EmployeeActivity.this, R.layout.spinner_item, branchNames);
                        spinnerk12.setAdapter(branchNameAdapter);
                    }
                }, new Response.ErrorListener() {
            // A load failure is reported; the spinner stays empty and branchId stays null.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(K12EmployeeActivity.this, "No/Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        NetworkUtils.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Checks run in this order and stop at the first failure, which marks its own field. Emptiness
     * is checked before the email format and the phone length. Name and email are not asked of an
     * employee whose phone came in the extras, as checkBundle hides them. Until the branch list
     * has loaded, the spinner has no item at all.
     */
    private boolean isDataFilled() {
        // Only the email and phone failures show a dialog from this builder; the other failures
        // mark their field or show a toast.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Gate Keeper");
        Object spinSelection = spinnerk12.getSelectedItem();

        // Each branch returns at once, so only the first problem found is marked. For example, an
        // empty name together with an empty purpose marks only the name.
        if (bundle == null && mEditTextNamek12.getText().toString().trim().equals("")) {
            mEditTextNamek12.setError(" This Field is Required");
            return false;
        } else if (bundle == null && mEditTextEmailk12.getText().toString().trim().equals("")) {
            mEditTextEmailk12.setError(" This Field is Required");
            return false;
        } else if (mEditTextContactk12.getText().toString().trim().equals("")) {
            mEditTextContactk12.setError(" This Field is Required");
            return false;
        } else if (spinSelection == null) {
            Toast.makeText(getApplicationContext(), compareValue, Toast.LENGTH_SHORT).show();
            return false;
        } else if (spinSelection.equals(compareValue)) {
            TextView selectedTextView = (TextView) spinnerk12.getSelectedView();
            selectedTextView.setError("None Selected");
            selectedTextView.setTextColor(Color.RED);
            selectedTextView.setText("None selected");
            return false;
        } else if (mEditTextPurposek12.getText().toString().trim().equals("")) {
            mEditTextPurposek12.setError(" This Field is Required");
            return false;
        } else if (encodedImagek12 == null || encodedImagek12.isEmpty()) {
            btnTakePicturek12.setError("Take your picture");
            Toast.makeText(getApplicationContext(), "Take your picture", Toast.LENGTH_SHORT).show();
            return false;
        } else if (bundle == null && !AppConstants.isValidEmail(mEditTextEmailk12.getText().toString().trim())) {

            builder.setMessage("InValid Email Address.");
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
            return false;
        } else if (mEditTextContactk12.length() >= 10)
            return true;
        else {
            builder.setMessage("Enter 10 digits phone number");
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like onBackPressed: it starts MainActivity and finishes this
        // activity.
        if (item.getItemId() == android.R.id.home) {
            Intent mainActivity = new Intent(K12EmployeeActivity.this, MainActivity.class);
            startActivity(mainActivity);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the blocking upload off the main thread. onPreExecute and onPostExecute run on the
     * main thread around it, showing and then hiding a progress dialog.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null)
                progressDialog = null;
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(K12EmployeeActivity.this, "", "Please Wait...");
                // Cancelable, so back can hide the dialog while the upload goes on.
                progressDialog.setCancelable(true);
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setCancelable(true);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The reply must be a JSON object with a register_response string. Any value other
                // than the two texts matched below falls through to the generic failure toast.
                JSONObject obj = new JSONObject(result);
                registerResponse = obj.getString("register_response");
                // Success opens MainActivity. Both failure outcomes leave the user on this form,
                // with its fields still filled.
                if (registerResponse.equals("success")) {
                    Toast.makeText(getApplicationContext(), "Registration Successful", Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(K12EmployeeActivity.this, MainActivity.class);
                    startActivity(in);
                } else if (registerResponse.equals("Given contact number or user is already exist")) {
                    Toast.makeText(getApplicationContext(), "Given Contact number already exists", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Registration Failed", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                // An empty result from a failed upload is not JSON, so it is reported here.
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), "Registration Failed", Toast.LENGTH_SHORT).show();
            }
            // The check is needed because the user may already have cancelled the dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.setCancelable(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread; its return value reaches onPostExecute as result.
            return uploadK12EmployeeData();
        }
    }

    /**
     * Clears an earlier "Take your picture" error and resets the label. It then opens the camera
     * if the permission is held; otherwise it only asks for the permission, and the camera opens
     * on a later tap.
     */
    public void takeImageFromCamera(View view) {
        btnTakePicturek12.setError(null);
        btnTakePicturek12.setText("Take your picture");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // ACTION_IMAGE_CAPTURE without an output Uri returns a small bitmap in the result's
            // "data" extra, which onActivityResult reads.
            Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(camera_intent, CAMERA_REQUEST);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_FOR_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant only records hasPermission; it does not open the camera.
        if (requestCode == REQUEST_PERMISSION_FOR_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else if (Build.VERSION.SDK_INT >= 23 && !shouldShowRequestPermissionRationale(permissions[0])) {
                if (!hasPermission) {
                    askPermissionDialog();
                    // A value of 1 opens this app's details page in Settings; a value of 2 asks
                    // again and closes the dialog. Each path resets isClicked to 0.
                    if (isClicked == 1) {
                        isClicked = 0;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_FOR_CAMERA);
                    } else if (isClicked == 2) {
                        isClicked = 0;
                        askPermission();
                        dialog.dismiss();
                    }
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.CAMERA}, REQUEST_PERMISSION_FOR_CAMERA);
            }
        }
    }

    /**
     * Builds the dialog from the shared builder and keeps it in dialog, so
     * onRequestPermissionsResult can dismiss it. Allow records 1 in isClicked and asks again;
     * Cancel records 2.
     */
    private void askPermissionDialog() {
        builder.setMessage("Kindly allow storage permission for proper functioning of the app")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isClicked = 1;
                        askPermission();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isClicked = 2;
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    private void askPermission() {
        // Runtime permission requests exist only from API 23; on older versions the call is
        // skipped.
        if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_FOR_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result is handled. Cancelling leaves the earlier photo and
        // encodedImagek12 as they were.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            mimageView.setImageBitmap(photo);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored. The bytes then become Base64
            // text, and DEFAULT inserts line breaks into it.
            photo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream .toByteArray();
            encodedImagek12 = Base64.encodeToString(byteArray, Base64.DEFAULT);
            btnTakePicturek12.setText("Retake your Picture");
            mimageView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity finishes itself when it opens this screen, so back starts a new instance of
        // it rather than returning to one.
        Intent mainActivity = new Intent(K12EmployeeActivity.this, MainActivity.class);
        startActivity(mainActivity);
        finish();
    }
}
