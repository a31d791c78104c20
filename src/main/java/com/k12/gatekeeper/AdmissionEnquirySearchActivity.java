package com.k12.gatekeeper;

import android.support.v7.app.AppCompatActivity;

public class AdmissionEnquirySearchActivity extends AppCompatActivity {
}
