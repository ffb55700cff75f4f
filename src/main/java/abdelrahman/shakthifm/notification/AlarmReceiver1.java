/*
 * Turns an alarm broadcast into a notification: onReceive wraps a MainActivity launch in a
 * PendingIntent, buildLocalNotification sets the title, icon, sound and one of three texts, and
 * the result is posted with MainActivity.ALARM_TYPE_RTC as the notification id, so each new alarm
 * replaces the last one.
 */
package abdelrahman.shakthifm.notification;

import abdelrahman.shakthifm.MainActivity;
import abdelrahman.shakthifm.R;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class AlarmReceiver1 extends BroadcastReceiver {
    /**
     * Low is inclusive and High exclusive, so nextInt(3) gives 0 to 2 and adding 1 gives 1 to 3;
     * the pick happens once, when the receiver is created.
     */
    int Low = 1;
    int High = 4;
    Random r = new Random();
    // picks which of the notification texts is shown (1..3)
    int messageInteger = r.nextInt(High-Low) + Low;

    @Override
	
    public void onReceive(Context context, Intent intent) {
        // build notification
        Intent openMainActivity= new Intent(context, MainActivity.class);
        // Activities above an existing MainActivity are closed, so no copy is stacked on top.
        openMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // An existing PendingIntent with this request code is kept but takes this intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, MainActivity.ALARM_TYPE_RTC, openMainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = buildLocalNotification(context, contentIntent);

        Notification n  = builder.build();

        MainActivity.getNotificationManager(context).notify(MainActivity.ALARM_TYPE_RTC, n);

    }

    public NotificationCompat.Builder buildLocalNotification(Context context, PendingIntent contentIntent){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setContentTitle("Shakthi FM");
        if (messageInteger == 1) {
            builder.setContentText("Check Out the lastest news on Shakthi FM");
        }else if (messageInteger == 2) {
            builder.setContentText("Do you want to hear some music ?");
        }else if (messageInteger == 3) {
            builder.setContentText("Listen to music, news & much more!");
        }else {
            builder.setContentText("Listen to music, news & much more!");

        }
        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);
        return builder;
    }
}
