package com.lanvenor.muslimapp.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanvenor.muslimapp.AwqatActivity2;
import com.lanvenor.muslimapp.R;

import java.net.URLDecoder;

/**
 * Runs when a scheduled prayer alarm fires. It shows the notification if enabled, then asks the
 * running service (starting it if it is not running) to schedule the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        try{
            //Will be called by Android when it's time to send notification.
            //This is where you define the Notification object and send it to
            //android's Notification Manager.
            Log.d("hayneee", "ALarmReceiver onReceive");
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
            Intent intentMessage = new Intent(context, AwqatActivity2.class);
            intentMessage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intentMessage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            notification.setSmallIcon(R.drawable.notification_icon);
            notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            notification.setAutoCancel(true);

            Bundle bundle = intent.getExtras();
            // The default label is used when the extra is missing. The value is URL-decoded, so a
            // literal '+' in it becomes a space.
            String tickerTitle = bundle.getString("TickerTitle", "صلاة الفجر");
            tickerTitle = URLDecoder.decode(tickerTitle, "UTF-8");
            notification.setContentTitle("تطبيق المسلم");
            notification.setContentText(tickerTitle);
            notification.setTicker(tickerTitle);
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity( context,0, intentMessage,PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setContentIntent(pendingNotificationIntent);

            notification.setSound(Uri.parse("android.resource://"+context.getPackageName() + "/" + R.raw.iphone), AudioManager.STREAM_NOTIFICATION);
            notification.setVibrate(new long[]{1000});
            notification.setLights(Color.RED, 1000, 1000);

            // Sets an ID for the notification, so it can be updated
            int notify_Id = 1;
            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notifyNotification;
            // getNotification() is the pre-Jelly Bean way to obtain the Notification; build() is
            // used from API 16 on.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notifyNotification = notification.getNotification();
            } else
                notifyNotification = notification.build();

            // This preference only suppresses the display. The rescheduling below still runs, so
            // the alarm chain continues while notifications are off.
            SharedPreferences prefs = context.getSharedPreferences("MuslimPrefs", Context.MODE_PRIVATE);
            boolean isNotify = prefs.getBoolean("salah_notification", true);
            if(isNotify) {
                // Use the Notification Manager to show the notification
                nm.notify(notify_Id, notifyNotification);
            }

            // In a fresh process the service has not started yet: starting it works out the next
            // prayer from now and sets its alarm.
            if (NotificationService.instance == null) {
                context.startService(new Intent(context, NotificationService.class));
            } else {
                NotificationService.instance.setNextSalahAfterNotification();
                NotificationService.instance.notifyAtTime();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
