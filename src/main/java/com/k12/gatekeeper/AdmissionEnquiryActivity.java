/*
 * Shows a form for creating an admission enquiry or editing an existing one, and sends it to the
 * server as a multipart request together with a picture. onCreate wires the widgets and then
 * getBundleData, which picks the mode from the stored "mode" preference: register mode fills in
 * the saved phone number, and any other value means update mode, which fills the form from the
 * launching Intent's extras and fetches the stored picture in the background. loadSpinnerData then
 * fills the branch spinner and the parallel branchId list that the submit path indexes by spinner
 * position. The camera flow and the background fetch both write encodedImage, which isDataFilled
 * requires before uploadData runs.
 */
package com.k12.gatekeeper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.k12.gatekeeper.utils.AppConstants;
import com.k12.gatekeeper.utils.AppExecutors;
import com.k12.gatekeeper.utils.BitmapUtils;
import com.k12.gatekeeper.utils.NetworkUtils;
import com.k12.gatekeeper.utils.PinEntryEditText;
import com.k12.gatekeeper.utils.VolleyMultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionEnquiryActivity extends AppCompatActivity{
    private static final String TAG = AdmissionEnquiryActivity.class.getSimpleName();

    private EditText mEditTextNameAdmission, mEditTextEmailAdmission;
    private PinEntryEditText mEditTextContactAdmission;
    private TextView textAdmission;
    private Spinner spinnerAdmission;
    private Runnable runnable;
    private Button btnTakePicture;
    private ImageView mImageView;
    Button requestButton;
    ArrayList<String> branchNameList;
    ArrayList<String> branchIdList;
    private Thread thread;
    private ProgressBar progressBar;
    AppExecutors appExecutors;
    SharedPreferences preferences;

    private Bitmap image;

    private Spinner spinnerAdmissionYear;
    private String imageFilePath;
    private Uri imageUri;
    /**
     * First entry of the branch spinner. It stays as the "Branch School" prompt in register mode,
     * and in update mode getBundleData replaces it with the lead's current branch name.
     * isDataFilled rejects only the prompt text.
     */
    String compareValue = "Branch School";
    /**
     * Set by getBundleData to "register" or "update". It chooses the HTTP method, the URL shape,
     * and whether an id or a token goes into the request.
     */
    private String mode = "";
    /**
     * Branch ids kept in the same order as the spinner entries, so that the selected position
     * picks the id. It is created in widgetInitialize before getBundleData may add to it.
     */
    ArrayList<String> branchId;
    /**
     * Picture bytes sent as the "pic" part. It is null until a camera photo is decoded or the
     * stored picture has been fetched, and isDataFilled blocks submission while it is null.
     */
    private byte[] encodedImage;

    /**
     * Request code for the camera intent. onActivityResult handles only this code.
     */
    private final static int TAKE_PICTURE = 1;
    /**
     * Request code passed when asking for the camera and storage permissions.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Target file for the camera's full-size output. onActivityResult reads it back, so it must be
     * the file created for the current capture.
     */
    File photoFile = null;

    /**
     * The order matters: widgetInitialize creates branchId and the preferences that the request
     * headers read, and getBundleData sets compareValue and the first branchId entry before
     * loadSpinnerData builds the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admission_enquiry);
        initActionBar();
        widgetInitialize();
        // In update mode getBundleData hides this spinner again before it returns.
        progressBar.setVisibility(View.VISIBLE);
        getBundleData();


        // Shown again for the branch request, and hidden by either its success or its error
        // callback.
        progressBar.setVisibility(View.VISIBLE);
        loadSpinnerData("https://marketing.school.example/qbox/branch/");

    }

    /**
     * Turns on the up arrow so that onOptionsItemSelected receives android.R.id.home, and colours
     * the bar orange.
     */
    private void initActionBar() {
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
    }

    /**
     * Looks up the views, creates the lists and executors, and attaches the listeners. It also
     * shows the registration text only when the stored mode is "register".
     */
    private void widgetInitialize() {

        appExecutors = new AppExecutors();
        mEditTextNameAdmission      = findViewById(R.id.name_txt_admission);
        mEditTextEmailAdmission     = findViewById(R.id.email_txt_admission);
        mEditTextContactAdmission         = findViewById(R.id.contact_txt_admission);
        textAdmission   = findViewById(R.id.txt_admission);
        spinnerAdmission         = findViewById(R.id.branch_spinner_admission);
        btnTakePicture          = findViewById(R.id.btn_take_picture);
        mImageView              = findViewById(R.id.image_from_camera);
        requestButton           = findViewById(R.id.btn_request_admission);
        progressBar             = findViewById(R.id.progressBar);
        spinnerAdmissionYear    = findViewById(R.id.admission_year_spinner);

        branchNameList = new ArrayList<>();
        branchId = new ArrayList<>();

        // When a branch is picked, its text is set back to black. This undoes the red "None
        // selected" marking that isDataFilled places on the selected view.
        spinnerAdmission.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        requestButton.setOnClickListener(view -> {
            if (isDataFilled()==false) return;
            Log.d(TAG, "onClick: clicked zxcv");

            progressBar.setVisibility(View.VISIBLE);
            // The button stays disabled until the answer, or the error, re-enables it.
            requestButton.setEnabled(false);

            uploadData(AppConstants.REGISTER_USER,mEditTextContactAdmission.getText().toString());
        });

        // Holds the bearer token under TOKEN_PREF_KEY. The branch request and register-mode
        // submits read it when their headers or params are built.
        preferences = getSharedPreferences("userCredentials", Context.MODE_PRIVATE);

        // Same preference file and key that getBundleData uses to pick the mode. Any value other
        // than "register" hides the text.
        SharedPreferences sharedPreferences = getSharedPreferences("User Information", Context.MODE_PRIVATE);
        String modeRegister = sharedPreferences.getString("mode","");
        if(modeRegister.equals("register"))
        {
            textAdmission.setVisibility(View.VISIBLE);
        }else {
            textAdmission.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one multipart request from the current form state and queues it. The request's
     * callbacks finish the activity on success, or show an error toast and re-enable the submit
     * button on failure.
     */
    private void uploadData(String url,String contact)
    {
        // Updates go to the base URL with PUT, new enquiries POST with the contact number
        int id=0,method=0;
        if (mode.equals("update")) {
            // Update mode needs an "id" extra holding an integer string. A missing or non-numeric
            // value throws here, before any request is made.
            id = Integer.parseInt(this.getIntent().getExtras().getString("id"));
            method = Request.Method.PUT;
        }else {
            url +="?contact_no="+contact;
            method=Request.Method.POST;
        }
        // Copied into an effectively final local so that the anonymous request class can read it
        // in getParams.
        int finalId = id;
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(method, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // On success the activity opens MainActivity and finishes itself, so the
                        // form is not left on the back stack.
                        Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(AdmissionEnquiryActivity.this,MainActivity.class));
                        finish();
                        progressBar.setVisibility(View.GONE);
                        requestButton.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        // A 500 response shows "Invalid Credentials". Because Volley also reports
                        // such a response as a ServerError, the "Server error" toast below follows
                        // it.
                        if (networkResponse != null && networkResponse.statusCode == 500) {
                            Toast.makeText(AdmissionEnquiryActivity.this, "Invalid Credentials", Toast.LENGTH_SHORT).show();

                        }

                        // At most one of these type checks matches, and the checks run in order.
                        // TimeoutError and NoConnectionError are tested first, because the broader
                        // NetworkError check further down would also catch them.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(AdmissionEnquiryActivity.this, "No/Slow Internet Connection", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(AdmissionEnquiryActivity.this, "Authentication failure error", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof ServerError) {
                            Toast.makeText(AdmissionEnquiryActivity.this, "Server error", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof NetworkError) {
                            Toast.makeText(AdmissionEnquiryActivity.this, "No network connection", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof ParseError) {
                            Toast.makeText(AdmissionEnquiryActivity.this, "Please wait,parse error", Toast.LENGTH_SHORT).show();

                        }
                        Log.d(TAG, "onErrorResponse: ERROR" + error.toString());
                        progressBar.setVisibility(View.GONE);
                        requestButton.setEnabled(true);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Read when the request body is built, so the values reflect the form at send time
                // and not when the button was pressed.
                Map<String, String> params = new HashMap<>();

                params.put("lead_name", mEditTextNameAdmission.getText().toString());
                params.put("lead_email_id", mEditTextEmailAdmission.getText().toString());
                params.put("lead_contact_no", mEditTextContactAdmission.getText().toString());
                // The spinner position is used as the index into branchId. Position 0 gives "-1"
                // for the prompt or the lead's branch id in update mode, and later positions give
                // the fetched ids.
                params.put("branch", branchId.get(spinnerAdmission.getSelectedItemPosition()));
                params.put("academic_year", spinnerAdmissionYear.getSelectedItem() + "");
                if (mode.equals("update")) {
                    params.put("id", String.valueOf(finalId));
                }
                if (mode.equals("register")) {
                    // In register mode the token travels as a form field named "Authorization",
                    // not as an HTTP header.
                    params.put("Authorization", "Bearer " + preferences.getString("TOKEN_PREF_KEY", ""));
                }
                return params;
            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String,DataPart> params = new HashMap<>();

                long now = System.currentTimeMillis();
                // The file name is the current time in milliseconds with ".jpg", for example
                // "1700000000000.jpg". The bytes come from getByteArrayFromBitmap, which encodes
                // them as PNG.
                params.put("pic",new DataPart(now + ".jpg",encodedImage));
                Log.d(TAG, "getByteData: ENCODED IMAGE -- "+encodedImage);
                return params;
            }
        };

        RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
        // Waits up to 60000 ms per attempt, with Volley's default retry count and backoff
        // multiplier.
        requestQueue.add(volleyMultipartRequest).setRetryPolicy(
                new DefaultRetryPolicy(
                        60000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Chooses the mode and fills the form. In update mode every value comes from the launching
     * Intent's extras. Any exception, such as missing extras, ends in the catch block, which hides
     * the progress bar and leaves mode as it was when the exception was thrown.
     */
    private void getBundleData() {
        try{
            SharedPreferences sharedPreferences = getSharedPreferences("User Information", Context.MODE_PRIVATE);
            // With no stored mode the default "n/a" is used, which falls through to update mode.
            String currentMode = sharedPreferences.getString("mode",("n/a"));

            if(currentMode.equals("register")) {

                String pno=sharedPreferences.getString("phone","");
                mEditTextContactAdmission.setText(pno);
                // The contact field is locked only when a stored number was actually filled in, so
                // a user with no stored number can still type one.
                if(!mEditTextContactAdmission.getText().toString().isEmpty())
                {
                    mEditTextContactAdmission.setEnabled(false);
                }

                mode = "register";
            }
            else
            {

                // Mode is set before any extra is read. If reading the extras then fails, mode is
                // already "update" when the catch block runs.
                mode = "update";
                if(!isnull(this.getIntent().getExtras().getString("leadName")))
                {
                    mEditTextNameAdmission.setText(this.getIntent().getExtras().getString("leadName"));
                }

                if(!isnull(this.getIntent().getExtras().getString("leadEmail")))
                {
                    mEditTextEmailAdmission.setText(this.getIntent().getExtras().getString("leadEmail"));
                }
                if(!isnull(this.getIntent().getExtras().getString("leadContact")))
                {

                    mEditTextContactAdmission.setText(this.getIntent().getExtras().getString("leadContact"));
                }


                Log.d(TAG, "getBundleData: PIC FROM  BUNDLE -- " + this.getIntent().getExtras().getString("pic"));

                if(!mEditTextContactAdmission.getText().toString().isEmpty())
                {
                    mEditTextContactAdmission.setEnabled(false);
                }

                compareValue = this.getIntent().getExtras().getString("branchName");
                // In update mode this id is added before loadSpinnerData adds the fetched ids, so it
                // is the first entry in branchId and pairs with the lead's branch name.
                branchId.add(this.getIntent().getExtras().getString("branchId"));

                int year=0;
                // Maps the stored year to a spinner position: "2019-20" gives 1, "2020-21" gives
                // 2, and anything else gives 0, the first entry.
                if(this.getIntent().getExtras().getString("leadAcademicYear").equals("2019-20"))
                {
                    year=1;
                }else if(this.getIntent().getExtras().getString("leadAcademicYear").equals("2020-21"))
                {
                    year=2;
                }
                spinnerAdmissionYear.setSelection(year);
                // The server returns a missing picture as the text "null". In that case nothing is
                // shown and the button keeps its original text.
                if (!this.getIntent().getExtras().getString("pic").equals("null")) {
                    Glide.with(this)
                            .load(AppConstants.prodBase + this.getIntent().getExtras().getString("pic"))
                            .apply(new RequestOptions().placeholder(R.drawable.loading))
                            .into(mImageView);
                    mImageView.setVisibility(View.VISIBLE);
                    btnTakePicture.setText("Retake Picture");

                }

                Log.d(TAG, "getBundleData: EXECUTING THREAD-------------");
                // The stored picture is fetched off the main thread. encodedImage stays null until
                // it finishes, so a submit made before then is stopped by isDataFilled with "Take
                // picture". Its bytes are handed to the main thread, where a photo taken meanwhile
                // has already set encodedImage and is kept.
                appExecutors.diskIO().execute(() -> {
                    // Downloads the picture from the production base plus the stored path, decodes
                    // it, and re-encodes it through getByteArrayFromBitmap. An IOException is only
                    // printed, and encodedImage then stays null.
                    try (InputStream stored = new URL(AppConstants.prodBase + this.getIntent().getExtras().getString("pic")).openConnection().getInputStream()) {
                        Log.d(TAG, "getBundleData: IN THREAD");
                        image = BitmapFactory.decodeStream(stored);
                        byte[] storedImage = getByteArrayFromBitmap(image);
                        runOnUiThread(() -> {
                            if (encodedImage == null) encodedImage = storedImage;
                        });
                        Log.d(TAG, "getBundleData: ENCODED IN THREAD -- "+storedImage);
                    }catch (IOException ioe){System.out.println(ioe);

                    }
                });

                Log.d(TAG, "getBundleData: THREAD OVER");


                // Update mode hides the spinner here. onCreate shows it again for the branch
                // request.
                progressBar.setVisibility(View.GONE);
            }


        }catch(Exception e)
        {

            // Reached for any failure while the form is being filled, so a partly filled form may
            // remain on screen.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            Log.d(TAG, "getBundleData: CATCH MODE -- "+mode);
        }
    }

   
    /**
     * Treats only the literal text "null" as empty. The server sends absent values that way in
     * these extras.
     */
    private boolean isnull(String value) {
        if(value.equals("null"))
        {
            return true;
        }else return false;
    }


    /**
     * Shows the image at the given path, downsampled to about 70 by 70 through BitmapUtils. It
     * does nothing if the file does not exist, and only prints any exception.
     */
    private void getBitmap(String imagePath)
    {
        try {
            File file=new File(imagePath);
            if(file.exists())
            {
                mImageView.setImageBitmap(
                        BitmapUtils.decodeSampledBitmapFromFile(imagePath, 70, 70)

                );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as PNG to "uploadedImage.jpg" in the app's private files directory,
     * replacing any earlier file. The computed path is only logged.
     */
    private void saveImage(Bitmap bmp)
    {
        String pathString="";

        File file=new File(getApplicationContext().getFilesDir().getPath()+ "/uploadedImage.jpg");

        try(FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (IOException e) {
            e.printStackTrace();
        }

        pathString=getApplicationContext().getFilesDir().getPath()+ "/uploadedImage.jpg";
        Log.d(TAG, "saveImage: PROFILE PIC PATH -- "+pathString);
    }

    /**
     * Decodes URL-safe Base64 text into bytes and then into a Bitmap. BitmapFactory yields null if
     * the bytes are not an image.
     */
    private Bitmap base64ToBitmap(String encoded)
    {
        byte[] decodedBytes = Base64.decode(encoded.getBytes(), Base64.URL_SAFE);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Encodes the bitmap as PNG. Because PNG is lossless, the quality value 80 has no effect, and
     * the output size depends only on the pixels.
     */
    public  byte[] getByteArrayFromBitmap(Bitmap bitmap)
    {
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,80,byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Sends the same form fields as uploadData, but as a JSON body instead of multipart. It uses
     * the same method and URL rules: PUT with the id in update mode, and POST with contact_no
     * otherwise.
     */
    public void postVolleyData(String url,String contact)
    {
        int id=0,method=0;
        if (mode.equals("update")) {
            id = Integer.parseInt(this.getIntent().getExtras().getString("id"));
            method = Request.Method.PUT;
        }else {
            url +="?contact_no="+contact;
            method=Request.Method.POST;
        }
        JSONObject postData = new JSONObject();
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userCredentials", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("TOKEN_PREF_KEY", "");
        // Nothing is built or sent unless a token is stored. The method then returns silently and
        // leaves the progress bar as it is.
        if (token != null && !token.isEmpty()) {

            try {
                postData.put("lead_name", mEditTextNameAdmission.getText().toString());
                postData.put("lead_email_id", mEditTextEmailAdmission.getText().toString());
                postData.put("lead_contact_no", mEditTextContactAdmission.getText().toString());
                postData.put("branch", branchId.get(spinnerAdmission.getSelectedItemPosition()));
                postData.put("academic_year", spinnerAdmissionYear.getSelectedItem());
                if(mode.equals("update"))
                {
                    postData.put("id",id);
                }

                // The picture bytes are put into the JSON as they are, with no Base64 step.
                postData.put("pic",encodedImage);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "postVolleyData: sdf " + postData.toString());

            // The request body is passed as null because getBody below supplies the serialized
            // postData.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method,url,null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "onResponse: zxcv "+response.toString());
                    Toast.makeText(AdmissionEnquiryActivity.this,"Thank you for applying"
                            , Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(AdmissionEnquiryActivity.this, MainActivity.class));
                    finish();
                    progressBar.setVisibility(View.GONE);

                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    // Only register mode sends the bearer header. Update requests go out with the
                    // Content-Type header alone.
                    if(mode.equals("register"))
                    {
                        headers.put("Authorization", "Bearer " + preferences.getString("TOKEN_PREF_KEY", ""));
                    }
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    Log.d(TAG, "getBodyContentType: START");
                    return "application/json";
                }
                @Override
                public byte[] getBody() {
                    try {
                        // Serialized with the platform default charset. That is UTF-8 on Android,
                        // which matches the declared JSON content type.
                        return postData.toString().getBytes();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
            };
            RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
            requestQueue.add(jsonObjectRequest);

        }

    }


    /**
     * Checks the fields in a fixed order and flags only the first one that fails, so the user
     * fixes one problem per tap. It returns true only when every check passes.
     */
    private boolean isDataFilled() {

        // Until the branch list has loaded, the spinner has no item at all.
        Object checkValue = spinnerAdmission.getSelectedItem();

        if (mEditTextNameAdmission.getText().toString().isEmpty()) {
            mEditTextNameAdmission.setError(" This Field is Required");
        }
        else if(mEditTextContactAdmission.getText().toString().isEmpty())
        {
            mEditTextContactAdmission.setError(" This Field is Required");
        }

        else if (checkValue == null)
        {
            Toast.makeText(getApplicationContext(), "Select School", Toast.LENGTH_SHORT).show();
        }
        else if((checkValue.equals("Branch School"))    || spinnerAdmission.getSelectedItem().equals(""))
        {

            // Marks the prompt entry itself: the selected view turns red and reads "None
            // selected". The spinner listener turns it black again when a real branch is picked.
            // In update mode the first entry is the lead's branch, so this check passes.
            TextView errValue = (TextView) spinnerAdmission.getSelectedView();
            errValue.setError("None Selected");
            errValue.setTextColor(Color.RED);
            errValue.setText("None selected");
        }
        else if((spinnerAdmissionYear.getSelectedItem().toString().equals("Select year"))    || spinnerAdmissionYear.getSelectedItem().equals(""))
        {
            // Same marking for the year spinner when its "Select year" entry is still selected.
            TextView errValue = (TextView) spinnerAdmissionYear.getSelectedView();
            errValue.setError("None Selected");
            errValue.setTextColor(Color.RED);

            errValue.setText("None selected");
        }
        else if(encodedImage==null)
        {
            btnTakePicture.setError("Take picture");
            Toast.makeText(getApplicationContext(),"Take picture",Toast.LENGTH_SHORT).show();
        }else {
            if (TextUtils.isEmpty(mEditTextEmailAdmission.getText()) || Patterns.EMAIL_ADDRESS.matcher(mEditTextEmailAdmission.getText()).matches()) {
                return true;
            }
            else
            {
                mEditTextEmailAdmission.setError("Not a Valid Mail");
            }
        }

        return false;
    }


        /**
         * Needs both camera and storage permission. With them, it launches the camera app to write
         * into a new file; without them, it only asks for the permissions and takes no photo.
         */
        public void takeImageFromCamera(View view) throws IOException {

            btnTakePicture.setError(null);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && 
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==  PackageManager.PERMISSION_GRANTED ) {

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Goes on only if some app can handle the capture intent. Otherwise the tap does
                // nothing.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The authority is the package name plus ".provider". It must match a
                        // FileProvider declared by the app, or getUriForFile throws.
                        Uri photoURI = FileProvider.getUriForFile(this,
                                getApplicationContext().getPackageName() + ".provider",
                                photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, TAKE_PICTURE);
                    }
                }
            }
            else {
                // Both permissions are asked for together under CAMERA_REQUEST.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST);

            }
        }



    /**
     * Creates an empty .jpg file in the app-specific external pictures directory and records its
     * path in imageFilePath for the preview.
     */
    private File createImageFile() throws IOException {
        // Create an image file name

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile appends a random part after the "IMG_<time>_" prefix, so two captures in
        // the same second still get distinct files.
        File imageFile = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        imageFilePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Handles only a successful capture. It shows the photo, renames the button, and replaces
     * encodedImage, including bytes set earlier by the stored-picture fetch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            try{
                Glide.with(this).load(imageFilePath).into(mImageView);
                btnTakePicture.setText("Retake Picture");
                mImageView.setVisibility(View.VISIBLE);
                // Decodes the full-size photo without downsampling before it is PNG-encoded. Any
                // failure, including a null bitmap, shows "Failed to load".
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                encodedImage = getByteArrayFromBitmap(bitmap);
            }catch (Exception e){
                Toast.makeText(this,"Failed to load",Toast.LENGTH_SHORT).show();
                Log.e("Camera",e.toString());
            }
        }
    }
    /**
     * Decodes the file, encodes it as PNG, and returns standard Base64. Base64.DEFAULT inserts
     * line breaks into long output.
     */
    private String getBase64(File path) {
        Bitmap bm = BitmapFactory.decodeFile(path.getAbsolutePath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos); //bm is the bitmap object
        byte[] imageInByte = baos.toByteArray();

        return Base64.encodeToString(imageInByte, Base64.DEFAULT);
    }



    /**
     * Fetches the branch list with the bearer token, then builds the spinner entries and appends
     * the matching ids to branchId. It hides the progress bar on both success and failure.
     */
    public void loadSpinnerData(String url) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {

                    ArrayList<String> branchNames = new ArrayList<>();
                    // compareValue always takes position 0, whether it is the prompt or the lead's
                    // current branch.
                    branchNames.add(compareValue);
                    // Index 0 of branchId pairs with the first spinner entry, compareValue: "-1"
                    // for the prompt, or the lead's branch id that update mode has already added.
                    // getParams and postVolleyData look up branchId at the spinner's selected
                    // position, so every entry added to branchNames needs a matching branchId entry
                    // in the same order.
                    if (branchId.isEmpty()) branchId.add("-1");
                    for (int i = 0; i < response.length(); i++) {
                        Log.d(TAG, "onResponse: asdf " + response.toString());
                        Log.d(TAG, "onResponse: IN LOOP");
                        try {

                            // A malformed element is logged and skipped. Its name and its id are
                            // both left out, so the two lists stay aligned. For example, in update
                            // mode with compareValue "North" and branchId ["7"], a response of
                            // North/7 and South/9 gives the names [North, South] and the ids [7,
                            // 9].
                            JSONObject temp = response.getJSONObject(i);
                            Log.d(TAG, "onResponse: JSON OBJECT");

                            String branchName = temp.getString("branch_name");
                            Log.d(TAG, "onResponse: BRANCH SCHOOl");
                            Log.d(TAG, "onResponse: ");
                            // A branch with the same name as the first entry is skipped, so the
                            // lead's own branch is not listed twice.
                            if(!branchName.equals(compareValue)) {
                                Log.d(TAG, "onResponse: in if");
                                branchNames.add(branchName);
                                branchId.add(temp.getString("id"));
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "onResponse: CATCH ");
                            e.printStackTrace();
                        }

                    }
                    Log.d(TAG, "onResponse: LOOP ENDED");

                    // The adapter is set only after the loop has finished. Until then the spinner
                    // has no items, and isDataFilled reports "Select School".
                    branchNameList = branchNames;
                    Log.d(TAG, "onResponse: ASSIGNED");
                    ArrayAdapter<String> branchAdapter = new ArrayAdapter<>(AdmissionEnquiryActivity.this, R.layout.spinner_item, branchNameList);
                    Log.d(TAG, "onResponse: adding spinner");
                    spinnerAdmission.setAdapter(branchAdapter);
                    Log.d(TAG, "onResponse: adapter");

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }
        }, error -> {
            // On failure the spinner stays empty, and a submit is stopped by isDataFilled.
            progressBar.setVisibility(View.GONE);
            Log.e(TAG, "onErrorResponse: ", error);
            Toast.makeText(AdmissionEnquiryActivity.this, "No/Slow Internet Connection", Toast.LENGTH_SHORT).show();

        })
        {
            // Sends the token read from preferences, which widgetInitialize has set up before this
            // request is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", "Bearer " + preferences.getString("TOKEN_PREF_KEY", ""));
                return headers;
            }
        };

        RequestQueue requestQueue = NetworkUtils.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }


    /**
     * The up arrow opens AdmissionEnquirySearchActivity and closes this form, and the item is
     * still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemThatWasSelected = item.getItemId();
        if (menuItemThatWasSelected == android.R.id.home) {
            startActivity(new Intent(AdmissionEnquiryActivity.this,AdmissionEnquirySearchActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes to AdmissionEnquirySearchActivity instead of the default back action, because
     * super is not called.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(AdmissionEnquiryActivity.this,AdmissionEnquirySearchActivity.class));
        finish();
    }
}
