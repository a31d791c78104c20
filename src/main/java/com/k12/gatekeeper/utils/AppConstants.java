/*
 * Gathers endpoint addresses, one SharedPreferences file for string key/value pairs, and small
 * dialog, toast and email helpers, all static and needing a caller's Context. All three preference
 * methods reopen the file named by PREF_KEY. A value written by saveInSharedPreferences is read
 * back by getSharedPreferencesValue under the same key until clearSharedPreferences empties the
 * whole file.
 */
package com.k12.gatekeeper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.k12.gatekeeper.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Constants
 * @extend Object
 * */
public class AppConstants {

    /**
     * A key name only; callers pass it to the preference methods, since nothing in this class
     * stores under it.
     */
    public static final String TOKEN_PREF_KEY = "TOKEN_PREF_KEY";
    /**
     * Name of the single file all three preference methods open; renaming it leaves values saved
     * under the old name unreachable.
     */
    public static final String PREF_KEY = "userCredentials";
    /**
     * Reassigned on every preference call, so it holds only the last opened file and never needs
     * setup first.
     */
    private static SharedPreferences userCredentials;

    /**
     * Public and non-final, so any caller may change it; it starts false each time the class is
     * loaded.
     */
    public static boolean isExist = false;

    /**
     * Non-final, but the URL constants below read prodBase once at class initialisation.
     * Reassigning it later does not change LOGIN_URL or the others built from it.
     */
    public static String localBase = "http://203.0.113.10/qbox";
    public static String prodBase = "https://leads-api.example/qbox";
    /**
     * Never assigned here, so it is null until a caller sets it.
     */
    public static String hostAddress;
    public static final String LOGIN_URL = prodBase + "/login/";
    public static final String REGISTER_USER = prodBase + "/gatekeeper_enquiry_form/";
    /**
     * Ends in a query parameter with nothing after the equals sign, so callers must append the
     * value; OTP_VERIFICATION works the same way.
     */
    public static final String GATEKEEPER_ENQUIRY_FORM_URL = prodBase + "/gatekeeper_enquiry_form/?contact_no=";
    public static final String BRANCH_UPDATED_URL = prodBase +"/branch/";
    public static final String BRANCH_SUBMIT_URL = prodBase + "/GateKeeperEnquiryForm/";
    /**
     * Written as full addresses rather than built from prodBase, so changing the base strings
     * leaves them unchanged.
     */
    public static final String VISITOR_REGISTER_URL = "https://visits-api.example/visitant/visitorregister/";
    public static final String STAFF_LOGIN_URL = "https://visits-api.example/visitant/login/";
    public static final String STAFF_RECORDS_URL = "https://visits-api.example/visitant/staffrecords/";
    public static final String VISITANT_LOGIN_URL = "https://visits-api.example/visitant/visitant_login/";
    public static final String BRANCH_RECORD_URL = "https://visits-api.example/visitant/branch_record/";
    public static final String BRANCH_RETRIEVE_URL = "https://visits-api.example/visitant/branch_retrieve/";
    public static final String FORGOT_QRCODE_URL = "https://visits-api.example/visitant/forgot_qrcode/";
    public static final String VISITOR_LOGIN_URL = "https://visits-api.example/visitant/vistor_data_after_android_login/";
    /**
     * This and the appointment addresses lack the trailing slash most others have, so callers
     * adding path parts must supply one.
     */
    public static final String APP_SERVER_URL = "https://visits-api.example/visitant/fcmPushNotiFication";
    public static final String APPROVE_NOTIFICATION_URL = "https://visits-api.example/visitant/approval_notification";


    public static final String APPROVE_URL     =      "https://visits-api.example/visitant/visitant_aprooval_via_android/";
    public static final String OTP_VERIFICATION = prodBase + "/lead_otp_verification/?lead_contact_no=";
    /**
     * Null until a caller assigns it; this class never saves it to the preference file.
     */
    public static String accessToken;
    public static final String APPOINTMENT_APPROVAL = "https://visits-api.example/appointment/appointment_approval";
    public static final String QR_VERIFICATIONS = "https://visits-api.example/appointment/qr_verifications";
    public static final String COMPLETE_APPOINTMENT = "https://visits-api.example/appointment/complete_appointment";
    public static final String VIEW_APPOINTMENT = "https://visits-api.example/appointment/view_appointment";
    public static final String VIEW_SCHEDULED_TODAY_APPOINTMENT = "https://visits-api.example/appointment/view_scheduled_today_appointment";
    public static final String ALL_APPOINTMENT  =  "https://visits-api.example/appointment/all_appointment";


    /* Constructors of this class */
    private AppConstants() {

    }


    /*
     * *
     *  Method is responsible for saving the SharedPrefernce value
     *
     *  @param string key  the value is stored under
     *  @param string value to store in sharedPreference.
     **/
    public static void saveInSharedPreferences(Context context, String key, String value) {
        userCredentials     =      context.getSharedPreferences(AppConstants.PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = userCredentials.edit();
        mEditor.putString(key,value);
        // apply updates the in-memory copy at once and writes to disk in the background, so an
        // immediate read sees the new value.
        mEditor.apply();
    }


    /*
     * *
     *  Method is responsible for clear the SharedPrefernce value
     *
     * */
    public static void clearSharedPreferences(Context context) {
        // Clearing removes every key in the file, including anything stored under TOKEN_PREF_KEY.
        userCredentials     =      context.getSharedPreferences(AppConstants.PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = userCredentials.edit();
        mEditor.clear();
        // commit writes synchronously and blocks the calling thread; its boolean result is ignored
        // here.
        mEditor.commit();
    }

    /*
     * *
     *  Method is responsible for getting the SharedPrefernce value
     *
     *  @param string key  the stored value is looked up by, null if absent
     **/
    public static String getSharedPreferencesValue(Context context, String key) {
        userCredentials     =      context.getSharedPreferences(AppConstants.PREF_KEY, Context.MODE_PRIVATE);
        // Returns null both for a key never saved and after clearSharedPreferences.
        return userCredentials.getString(key, null);
    }

    public static void showAlert(Context context, String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelMessage(null);
        // The listener does nothing; pressing the button still dismisses the dialog.
        alertDialog.setButton(context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    public static boolean isValidEmail(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        // CASE_INSENSITIVE lets [A-Z] accept lower-case endings too; the pattern is recompiled on
        // each call.
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        // A null email makes matcher throw NullPointerException.
        Matcher matcher = pattern.matcher(email);
        // matches requires the whole string to fit, so surrounding spaces make it fail.
        return matcher.matches();
    }
}
