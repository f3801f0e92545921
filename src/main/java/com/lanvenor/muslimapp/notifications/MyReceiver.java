/*
 * Starts NotificationService on every broadcast this receiver gets, without checking the action,
 * so the service recomputes the next prayer and sets its alarm.
 */
package com.lanvenor.muslimapp.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("hayneee", "My Receiver, ON RECEIVE");
        Intent serviceIntent = new Intent(context, NotificationService.class);
        context.startService(serviceIntent);
    }
}
