/*
 * Shows today's appointments as cards, each with a button that marks the visit completed.
 * onBindViewHolder fills a card from an AppointmentNotificationListPojo, appends the row's user id
 * to userId, and styles the button by status. A "true" row shows a green, non-clickable
 * Appointment Completed label. A "false" row gets the button's own look back plus a click
 * listener. That listener acts only through TodayAppointmentActivity: it calls the activity's two
 * post methods, then sets PrefsUtils.CURRENT_ID from userId. The visitor photo is loaded with
 * Picasso.
 */
package com.k12.gatekeeper.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyLog;
import com.k12.gatekeeper.R;
import com.k12.gatekeeper.TodayAppointmentActivity;
import com.k12.gatekeeper.model.AppointmentNotificationListPojo;
import com.k12.gatekeeper.utils.PrefsUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodayAppointmentListAdapter extends RecyclerView.Adapter<TodayAppointmentListAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Kept by reference and read on every bind and count, so it must not be null.
     */
    List<AppointmentNotificationListPojo> AppointmentListData;
    /**
     * Filled in onBindViewHolder and read back with the adapter position when the completion
     * button is clicked.
     */
    List<String> userId = new ArrayList<>();

    int gridCnt = 0;

    /**
     * Caches the card views, and the button's initial look, once per created row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mTextViewVisitorName, mTextviewPhonenumber, mTextviewVisitingTime, mCategory, mStatus;
        Button mBtnCompleted;
        CircleImageView cImageView;
        CardView cardView;
        // The button's own look, which a completed row replaces and an open row brings back.
        Drawable buttonBackground;
        ColorStateList buttonTextColors;


        public MyViewHolder(View view) {
            super(view);

            mTextViewVisitorName = view.findViewById(R.id.visitor_name_today);
            mTextviewPhonenumber = view.findViewById(R.id.phone_number_today);
            mTextviewVisitingTime = view.findViewById(R.id.visiting_time_today);
            mCategory = view.findViewById(R.id.category_today);
            cImageView = view.findViewById(R.id.circular_image_today);
            mBtnCompleted = view.findViewById(R.id.completed_today);
            cardView = view.findViewById(R.id.cardView_today);
            // Read in the constructor, before any bind touches the button, so these hold the look
            // that comes from the inflated layout.
            buttonBackground = mBtnCompleted.getBackground();
            buttonTextColors = mBtnCompleted.getTextColors();

        }
    }


    public TodayAppointmentListAdapter(Context mContext, List<AppointmentNotificationListPojo> AppointmentListData) {
        this.mContext = mContext;
        this.AppointmentListData = AppointmentListData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the card itself, while the
        // parent still supplies its layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.today_appointment_cardview, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        System.out.println("i" + position);

        // Position is within 0 to getItemCount() - 1, as the RecyclerView passes it.
        AppointmentNotificationListPojo appNotificationListPojo = AppointmentListData.get(position);
        holder.mTextViewVisitorName.setText(appNotificationListPojo.getmTxtVisitorName());
        holder.mTextviewPhonenumber.setText(appNotificationListPojo.getmTxtPhoneNumber());
        holder.mTextviewVisitingTime.setText(appNotificationListPojo.getmTxtVisitingTime());
        holder.mCategory.setText(appNotificationListPojo.getmTxtCategory());
        // Records the id of the row being bound. The completion click later looks it up with
        // userId.get(position).
        userId.add(appNotificationListPojo.getUserId());

        // Only the exact texts "true" and "false" change the button, and a status that is a Java
        // null throws here. A completed appointment turns the button into a plain dark green label
        // with no background and makes it non-clickable.
        if(appNotificationListPojo.getmTxtStatus().equals("true")){

            holder.mBtnCompleted.setText("Appointment Completed");
            holder.mBtnCompleted.setClickable(false);
            holder.mBtnCompleted.setBackgroundColor(Color.TRANSPARENT);
            holder.mBtnCompleted.setTextColor(ContextCompat.getColor(mContext,R.color.DkGreen));

        }

        else if (appNotificationListPojo.getmTxtStatus().equals("false")) {

            // An open appointment. Restoring the saved background and text colours undoes what the
            // completed branch may have done to this button when the holder showed another row.
            holder.mBtnCompleted.setText("Completed");
            holder.mBtnCompleted.setBackground(holder.buttonBackground);
            holder.mBtnCompleted.setTextColor(holder.buttonTextColors);
            // A new listener replaces any earlier one on each bind and captures this bind's
            // position.
            holder.mBtnCompleted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The click does nothing unless the adapter was created with a
                    // TodayAppointmentActivity as its context. It posts the completion, then
                    // reloads today's list, and only after that stores the id in
                    // PrefsUtils.CURRENT_ID.
                    if (mContext instanceof TodayAppointmentActivity) {
                        ((TodayAppointmentActivity) mContext).postCompletedData("https://visitor-app.example/appointment/complete_appointment");
                        ((TodayAppointmentActivity) mContext).postVolleyData("https://visitor-app.example/appointment/view_scheduled_today_appointment");
                        try {
                            // A non-numeric id is logged and leaves CURRENT_ID unchanged. Only
                            // NumberFormatException is caught, so a position outside userId still
                            // throws.
                            PrefsUtils.CURRENT_ID = Integer.valueOf(userId.get(position));
                        } catch (NumberFormatException e) {
                            Log.e(VolleyLog.TAG, "onClick: ", e);
                        }
                        // Runs after the try, so an id that failed to parse is still logged here.
                        Log.d(VolleyLog.TAG, "onClick: button position " + userId.get(position));
                        System.out.println("button position" + userId.get(position));

                    }
                }
            });

        }


        // The stored image path is appended to the service host to form the URL. Picasso shows
        // no_image while loading and on failure, and crops the photo around its centre to fill the
        // circle.
        Picasso.get().load("https://visitor-app.example" + appNotificationListPojo.getmImageviewVisitor()).fit().centerCrop().placeholder(R.drawable.no_image).fit().centerCrop().error(R.drawable.no_image).fit().centerCrop().into(holder.cImageView);

    }

    @Override
    public int getItemCount() {
        return AppointmentListData.size();
    }

    /**
     * Reads a visiting time made of a year-month-day date, an hour:minute time and a marker token,
     * and compares it with the device clock. It reports whether the visit is at least 30 minutes
     * in the past.
     */
    private boolean isExpired(String time) {
        boolean value = false;
        final Calendar cal = Calendar.getInstance();
        int date = cal.get(Calendar.DATE);                              // Current Date
        int month = cal.get(Calendar.MONTH) + 1;                        // Current Month
        int year = cal.get(Calendar.YEAR);                              // Current Year
        int hour = cal.get(Calendar.HOUR_OF_DAY);                       // Current Hour
        int minute = cal.get(Calendar.MINUTE);                          // Current Minute
        // The splitting and parseInt calls run before the try. A time missing any of its three
        // whitespace-separated parts, or with non-numeric date or time fields, throws instead of
        // returning false.
        String[] strArray = time.split("\\s+");                   // split the visiting time on whitespace
        String[] splitDate = strArray[0].split("\\-");      // After splitting storing in array index 0 and again splitting on "-" and store in new array
        int year1 = Integer.parseInt(splitDate[0]);
        int month1 = Integer.parseInt(splitDate[1]);
        int day = Integer.parseInt(splitDate[2]);
        String[] splitTime = strArray[1].split("\\:");       // After splitting storing in array index 1 and again splitting on ":" and store in new array
        int hour1 = Integer.parseInt(splitTime[0]);
        int minute1 = Integer.parseInt(splitTime[1]);
        String[] splitType = strArray[2].split("\\+");        // After splitting storing in array index 2 and again splitting on "+" and store in new array
        String type = splitType[0];                                         // for getting type = PM OR AM
        if (type.startsWith("P")) {                                        // Taking 12 hour format into 24 hour format
            hour1 = hour1 + 12;                                             // Converting into 24 hour and adding 12 hours like 3PM = 3+12 = 15 hour
        }
        String date1 = year1 + "/" + month1 + "/" + day + " " + hour1 + ":" + minute1 + ":" + "00";          // input visiting time
        String date2 = date + "/" + month + "/" + year + " " + hour + ":" + minute + ":" + "00";   // current system date
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = simpleDateFormat.parse(date1);
            d2 = simpleDateFormat.parse(date2);
            long difference = d2.getTime() - d1.getTime();                       //difference millisec
            long diffSeconds = difference / 1000 % 60;                          // difference seconds
            long diffMinutes = difference / (60 * 1000) % 60;                   // difference mins
            long diffHours = difference / (60 * 60 * 1000) % 24;               // difference hours
            long diffDays = difference / (24 * 60 * 60 * 1000);
            // A whole day or a leftover hour counts as expired; otherwise 30 minutes or more does.
            // A gap of 29 min 59 s gives diffMinutes 29 and false, 30 min gives true, and a
            // negative gap leaves every part zero or below, so it gives false.
            if (diffDays > 0) {
                value = true;
            } else {
                if (diffHours > 0) {
                    value = true;
                } else {
                    if (diffMinutes > 29) {
                        value = true;
                    } else {
                        value = false;
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the method returns the initial false.
            e.printStackTrace();
        }
        return value;
    }

}
