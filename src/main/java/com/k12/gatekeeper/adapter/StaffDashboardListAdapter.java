/*
 * Lists staff visit requests as cards and lets a pending one be opened for a decision.
 * onBindViewHolder fills a card from a StaffListPojo and then picks its status label in a fixed
 * order. That order calls isExpired, which compares the visiting time with the device clock. A
 * card click reads the label just set and starts StaffNotificationDashboardActivity with the row's
 * position, but only when the label says Pending. The list given to the constructor is used
 * directly for binding, counting and image paths.
 */
package com.k12.gatekeeper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k12.gatekeeper.R;
import com.k12.gatekeeper.StaffNotificationDashboardActivity;
import com.k12.gatekeeper.model.StaffListPojo;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StaffDashboardListAdapter extends RecyclerView.Adapter<StaffDashboardListAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Read directly on every bind and count. The position sent on click is an index into this same
     * list.
     */
    List<StaffListPojo> staffListData;


    /**
     * Caches the card's views when the row is created, so each later bind only writes values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mTextViewVisitorName, mTextviewPhonenumber, mTextviewVisitingTime, mCategory, mStatus;
        CircleImageView cImageView;
        CardView cardView;


        public MyViewHolder(View view) {
            super(view);

            mTextViewVisitorName = view.findViewById(R.id.visitor_name);
            mTextviewPhonenumber = view.findViewById(R.id.phone_number);
            mTextviewVisitingTime = view.findViewById(R.id.visiting_time);
            mCategory = view.findViewById(R.id.category);
            mStatus = view.findViewById(R.id.status);
            cImageView = view.findViewById(R.id.circular_image);
            cardView = view.findViewById(R.id.cardView);

        }
    }


    public StaffDashboardListAdapter(Context mContext, List<StaffListPojo> staffListData) {
        this.mContext = mContext;
        this.staffListData = staffListData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the card itself, while the parent
        // still supplies its layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_dashboard_cardview, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Position is within 0 to getItemCount() - 1, as the RecyclerView passes it.
        StaffListPojo staffDashboardListPojo = staffListData.get(position);
        holder.mTextViewVisitorName.setText(staffDashboardListPojo.getmTextVisitorName());
        holder.mTextviewPhonenumber.setText(staffDashboardListPojo.getmTextPhoneNumber());
        holder.mTextviewVisitingTime.setText(staffDashboardListPojo.getmTextVisitingTime());
        holder.mCategory.setText(staffDashboardListPojo.getmTextCategory());

        // Check order matters. An explicit "true" or "false" decision always wins, expiry is
        // tested next, and only then the word "null" for Pending. So an undecided request whose
        // time has passed shows Expired, never Pending. A recycled card is cleared first, so it
        // keeps nothing of the request it showed before.
        holder.mStatus.setText("");
        holder.mStatus.setTextColor(Color.BLACK);
        if(staffDashboardListPojo.getmTextStatus().equals("true")) {

            holder.mStatus.setText("Approved");
            holder.mStatus.setTextColor(Color.GREEN);
        } else if (staffDashboardListPojo.getmTextStatus().equals("false")) {

            holder.mStatus.setText("Not Approved");
            holder.mStatus.setTextColor(Color.RED);
        } else if (isExpired(staffDashboardListPojo.getmTextVisitingTime())) {

            holder.mStatus.setText("Expired");
            holder.mStatus.setTextColor(Color.RED);


        }else if (staffDashboardListPojo.getmTextStatus().equals("null")) {

            holder.mStatus.setText("Pending");

        }

        // A fresh listener replaces the old one on every bind, so a recycled card never opens the
        // request it showed before. It tests the label text rather than the model, so Expired and
        // decided rows do not open.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(holder.mStatus.getText().toString().trim().toLowerCase().equals("pending")){

                    // The activity is started from the context given to the constructor. The
                    // receiver reads the row index as an int extra under the key position.
                    Intent intent = new Intent(mContext, StaffNotificationDashboardActivity.class);
                    intent.putExtra("position", position);
                    // passing array index
                    mContext.startActivity(intent);

                }
            }
        });


        // Built from the service host plus the stored image path. Picasso shows no_image both
        // while the photo loads and when it fails, then scales the photo to fill the circle by
        // cropping around its centre.
        Picasso.get().load("https://visitor-app.example" + staffListData.get(position).getmImageView()).fit().centerCrop().placeholder(R.drawable.no_image).fit().centerCrop().error(R.drawable.no_image).fit().centerCrop().into(holder.cImageView);

    }

    @Override
    public int getItemCount() {
        return staffListData.size();
    }

    /**
     * Tells whether the visit is at least 30 minutes in the past. It reads a year-month-day date,
     * an hour:minute time and a marker token, rewrites both the visit and the device time as
     * month/day/year strings, and compares them. The splitting and parsing run before the try, so
     * a time with fewer than three tokens or non-numeric fields throws instead of returning false.
     * It is reached only for rows whose status is neither "true" nor "false".
     */
    private boolean isExpired(String time) {
        boolean value = false;
        final Calendar cal = Calendar.getInstance();
        int date = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String[] strArray = time.split("\\s+");
        String[] splitDate = strArray[0].split("\\-");
        int year1 = Integer.parseInt(splitDate[0]);
        int month1 = Integer.parseInt(splitDate[1]);
        int day = Integer.parseInt(splitDate[2]);
        String[] splitTime = strArray[1].split("\\:");
        int hour1 = Integer.parseInt(splitTime[0]);
        int minute1 = Integer.parseInt(splitTime[1]);
        // The marker is the third whitespace token, cut at its first "+" if there is one.
        String[] splitType = strArray[2].split("\\+");
        String type = splitType[0];
        // Only a marker starting with "P" shifts the hour: "03:15 PM" gives 15, while "03:15 AM"
        // stays 3. Twelve o'clock counts as 0 first, so "12:30 AM" gives 0 and "12:30 PM" 12.
        hour1 = hour1 % 12;
        if (type.startsWith("P")) {
            hour1 = hour1 + 12;
        }
        // Both dates are month/day/year, as the format below parses them. Fields are not
        // zero-padded, so a time of 03:07 PM becomes "15:7:00".
        String date1 = month1 + "/" + day + "/" + year1 + " " + hour1 + ":" + minute1 + ":" + "00";
        String date2 = month + "/" + date + "/" + year + " " + hour + ":" + minute + ":" + "00";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = simpleDateFormat.parse(date1);
            d2 = simpleDateFormat.parse(date2);
            // difference is the current time minus the visit time, in milliseconds. It is split
            // into whole days, leftover hours and leftover minutes, and Java's division keeps each
            // part's sign.
            long difference = d2.getTime() - d1.getTime();
            long diffSeconds = difference / 1000 % 60;
            long diffMinutes = difference / (60 * 1000) % 60;
            long diffHours = difference / (60 * 60 * 1000) % 24;
            long diffDays = difference / (24 * 60 * 60 * 1000);
            // A whole day or a leftover hour past the visit counts as expired; otherwise 30
            // minutes are needed. At 29 min 59 s past, diffMinutes is 29 and the result is false;
            // at 1 h 5 min, diffHours is 1 and it is true. A visit 10 minutes ahead gives
            // diffMinutes -10 and false.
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
            // A parse failure is logged and leaves value false, so the card falls through to the
            // Pending check.
            e.printStackTrace();
        }
        return value;
    }

}
