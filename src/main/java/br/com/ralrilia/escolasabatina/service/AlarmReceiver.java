package br.com.ralrilia.escolasabatina.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.activity.MainActivity;
import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.Utils;

/**
 * Receives the reminder alarm and posts the daily lesson notification. Id 0 is always used, so a
 * new reminder replaces one still showing.
 */
public class AlarmReceiver extends BroadcastReceiver  {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A reminder turned off after it was scheduled posts nothing.
        if (!Utils.readFromPreferences(context, Constants.ALARM_ACTIVED, false)) return;

        NotificationManager notManager;
        Notification notification;

        Intent repeatingIntent = new Intent(context, MainActivity.class);

        // The back stack lets Back return through MainActivity's declared parents instead of
        // leaving the app. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack to use the back button instead exit of application
        stackBuilder.addParentStack(MainActivity.class);

        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(repeatingIntent);

        // Get a PendingIntent containing the entire back stack
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        //Create Notification using NotificationCompat.Builder
        notification = new NotificationCompat.Builder(context)
                .setContentTitle("CPB Escola Sabatina")
                .setContentText("Está na hora de estudar sua lição diária!")
                .setTicker("")
                .setSmallIcon(R.drawable.ic_launcher_new)
                .setContentIntent(pendingIntent)
                .build();

        //Get Notification Manager
        notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //Build the notification and issues it with notification manager.
        notManager.notify(0, notification);
    }

}
