/*
 * Handles a tap on a notification action. It cancels that notification, collapses the shade and
 * opens StaffNotificationDashboardActivity, passing the action code and, when the user typed an
 * inline reply, its text as "message".
 */
package com.k12.gatekeeper;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String KEY_MESSAGE = "key_message";
    private static final String TAG = "msg";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both values default to 0 when missing, so a missing id cancels notification 0 and the
        // dashboard receives action 0.
        int notificationId = intent.getIntExtra("notificationId", 0);
        int action = intent.getIntExtra("action", 0);

        Bundle results = RemoteInput.getResultsFromIntent(intent);

        intent.getStringExtra("message");
        Intent mainIntent = new Intent(context, StaffNotificationDashboardActivity.class);
        mainIntent.putExtra("action", action);
        // NEW_TASK is required because the activity is started from a receiver's context, not from
        // an activity.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The inline reply is read under key_message. No "message" extra is added when there was
        // no remote input or it held no text for that key.
        if (results != null) {
            CharSequence message = results.getCharSequence(KEY_MESSAGE);
            if (message != null) {
                mainIntent.putExtra("message", message.toString());
            }
        }
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        // collapse the notification shade before opening the dashboard
        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeIntent);
        context.startActivity(mainIntent);
    }
}
