/*
 * A kiosk screen that offers only a way out. The done button, the action bar's up item and the
 * back key each start a new MainActivity and then finish this activity, so the dashboard is not
 * left on the back stack behind the main screen.
 */
package com.k12.gatekeeper;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * Shown to a visitor once the staff are notified, or after a QR code login. It only tells the
 * visitor to wait for approval. The button, up and back reopen MainActivity.
 */
public class VisitorDashboardActivity extends AppCompatActivity {

    /**
     * Bound in widgetInitialize; stays null until onCreate has set the layout.
     */
    Button btnVisitorDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before widgetInitialize runs, or findViewById returns null and
        // setOnClickListener throws.
        setContentView(R.layout.activity_visitor_dashboard);
        initActionBar();
        widgetInitialize();
    }

    private void initActionBar() {
        getSupportActionBar().setLogo(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
    }

    private void widgetInitialize() {
        btnVisitorDone = findViewById(R.id.btn_visitor_done);
        btnVisitorDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VisitorDashboardActivity.this, MainActivity.class));
                // Finishing right after the start keeps back on MainActivity from returning here;
                // visitorDashboardButtonReturnsToMain checks isFinishing().
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(VisitorDashboardActivity.this, MainActivity.class));
            finish();
        }
        // The up item still falls through to the superclass, and that result is returned in both
        // cases.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back behaviour of only finishing is replaced by the
        // same restart the button does.
        startActivity(new Intent(VisitorDashboardActivity.this, MainActivity.class));
        finish();
    }
}
