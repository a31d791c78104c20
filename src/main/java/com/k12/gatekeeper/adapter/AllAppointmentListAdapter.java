/*
 * Shows every appointment as a card in a RecyclerView. The constructor keeps the caller's list.
 * onCreateViewHolder inflates all_appointment_cardview, and the holder caches its views once.
 * onBindViewHolder then copies one AppointmentNotificationListPojo into those views, turns the
 * status text into a coloured Accepted, Rejected or Pending label, and has Picasso load the
 * visitor photo. The list is read again on every bind and count, so edits to it appear only after
 * the caller notifies the adapter.
 */
package com.k12.gatekeeper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.k12.gatekeeper.R;
import com.k12.gatekeeper.model.AppointmentNotificationListPojo;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AllAppointmentListAdapter extends RecyclerView.Adapter<AllAppointmentListAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Stored by reference, not copied, so getItemCount and onBindViewHolder read the caller's list
     * directly. It must not be null.
     */
    List<AppointmentNotificationListPojo> AppointmentListData;

    int gridCnt = 0;

    /**
     * Looks up each card view once, when the row is created, so binding only sets values and never
     * searches the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mTextViewVisitorName, mTextviewPhonenumber, mTextviewVisitingTime, mCategory, mStatus;
        Button mBtnCompleted;
        CircleImageView cImageView;
        CardView cardView;


        public MyViewHolder(View view) {
            super(view);

            mTextViewVisitorName = view.findViewById(R.id.visitor_name_today);
            mTextviewPhonenumber = view.findViewById(R.id.phone_number_today);
            mTextviewVisitingTime = view.findViewById(R.id.visiting_time_today);
            mCategory = view.findViewById(R.id.category_today);
            mStatus = view.findViewById(R.id.status_today);
            cImageView = view.findViewById(R.id.circular_image_today);
            cardView = view.findViewById(R.id.cardView_today);

        }
    }


    public AllAppointmentListAdapter(Context mContext, List<AppointmentNotificationListPojo> AppointmentListData) {
        this.mContext = mContext;
        this.AppointmentListData = AppointmentListData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false. The card gets the RecyclerView's
        // layout params, and the RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.all_appointment_cardview, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The RecyclerView passes a position from 0 to getItemCount() - 1, so it indexes the list
        // directly.
        AppointmentNotificationListPojo appNotificationListPojo = AppointmentListData.get(position);
        holder.mTextViewVisitorName.setText(appNotificationListPojo.getmTxtVisitorName());
        holder.mTextviewPhonenumber.setText(appNotificationListPojo.getmTxtPhoneNumber());
        holder.mTextviewVisitingTime.setText(appNotificationListPojo.getmTxtVisitingTime());
        holder.mCategory.setText(appNotificationListPojo.getmTxtCategory());

        // Status arrives as text, not a boolean: "true", "false", or the word "null" for an
        // undecided request. A status field that is itself a Java null throws here. A recycled
        // card is cleared first, so it keeps nothing of the appointment it showed before.
        holder.mStatus.setText("");
        holder.mStatus.setTextColor(Color.BLACK);
        if(appNotificationListPojo.getmTxtStatus().equals("true")){

            holder.mStatus.setText("Accepted");
            holder.mStatus.setTextColor(Color.GREEN);

        }else if(appNotificationListPojo.getmTxtStatus().equals("false")){

            holder.mStatus.setText("Rejected");
            holder.mStatus.setTextColor(Color.RED);

        }else if(appNotificationListPojo.getmTxtStatus().equals("null")) {

            // Pending keeps the black set above, unlike the coloured Accepted and Rejected. Any
            // other status text leaves the label empty.
            holder.mStatus.setText("Pending");

        }


        // The stored image path is appended to the service host to form the URL. Picasso shows
        // no_image while loading and when the load fails, and scales the photo to fill the
        // circular view by cropping around its centre.
        Picasso.get().load("https://visitor-app.example" + appNotificationListPojo.getmImageviewVisitor()).fit().centerCrop().placeholder(R.drawable.no_image).fit().centerCrop().error(R.drawable.no_image).fit().centerCrop().into(holder.cImageView);

    }

    @Override
    public int getItemCount() {
        return AppointmentListData.size();
    }

    private boolean isExpired(String time) {
        boolean value = false;
        final Calendar cal = Calendar.getInstance();
        int date = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // The splitting and parseInt calls run before the try. A time with fewer than three
        // whitespace-separated tokens, or non-numeric fields, throws instead of returning false.
        String[] strArray = time.split("\\s+");
        String[] splitDate = strArray[0].split("\\-");
        int year1 = Integer.parseInt(splitDate[0]);
        int month1 = Integer.parseInt(splitDate[1]);
        int day = Integer.parseInt(splitDate[2]);
        String[] splitTime = strArray[1].split("\\:");
        int hour1 = Integer.parseInt(splitTime[0]);
        int minute1 = Integer.parseInt(splitTime[1]);
        String[] splitType = strArray[2].split("\\+");
        String type = splitType[0];
        if (type.startsWith("P")) {
            hour1 = hour1 + 12;
        }
        String date1 = year1 + "/" + month1 + "/" + day + " " + hour1 + ":" + minute1 + ":" + "00";
        String date2 = date + "/" + month + "/" + year + " " + hour + ":" + minute + ":" + "00";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = simpleDateFormat.parse(date1);
            d2 = simpleDateFormat.parse(date2);
            long difference = d2.getTime() - d1.getTime();
            long diffSeconds = difference / 1000 % 60;
            long diffMinutes = difference / (60 * 1000) % 60;
            long diffHours = difference / (60 * 60 * 1000) % 24;
            long diffDays = difference / (24 * 60 * 60 * 1000);
            // A whole day or a leftover hour counts as true; otherwise 30 minutes or more is
            // needed. A gap of 29 min 59 s gives diffMinutes 29 and false, and 30 min gives true.
            // A negative difference makes every part zero or below, so the result is false.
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
