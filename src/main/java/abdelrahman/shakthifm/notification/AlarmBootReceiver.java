package abdelrahman.shakthifm.notification;

import abdelrahman.shakthifm.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Sets the daily reminder again after a reboot; MainActivity.startAlarm enables it. */
public class AlarmBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches this receiver leaves the alarm as it is.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            MainActivity.startAlarm(context);
        }
    }
}
