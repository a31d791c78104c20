package com.k12.gatekeeper;

import android.support.v7.app.AppCompatActivity;

public class TodayAppointmentActivity extends AppCompatActivity {
    public void postVolleyData(String url) {
    }

    public void postCompletedData(String url) {
    }
}
