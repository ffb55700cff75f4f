/*
 * Checks the daily reminder set on launch: a repeating RTC_WAKEUP alarm at 20:10 local time, aimed
 * at AlarmReceiver1. The first trigger falls today or tomorrow depending on the hour. The launch
 * must also enable AlarmBootReceiver, so that a boot broadcast sets the alarm again. Firing the
 * alarm's PendingIntent checks the notification it posts. The current hour is controlled by
 * changing the JVM's default time zone, not the clock, and the zone is restored after each test.
 */
package abdelrahman.shakthifm.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abdelrahman.shakthifm.MainActivity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Saved so that restoreZone can undo launchAtHour's change; the default zone is JVM-wide and
     * would otherwise leak into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Launches the app in a time zone where the hour now is the given one; returns its one alarm. */
    private ScheduledAlarm launchAtHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is kept in the range -12..+11. For example, hour 9 at 15 UTC gives
        // (9-15+36)%24-12 = 30%24-12 = -6, so GMT-6, where it is 9:00. The +36 keeps the dividend
        // positive, since hour minus utcHour is never below -23.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (hour - utcHour + 36) % 24 - 12)));
        Robolectric.buildActivity(MainActivity.class).setup();
        return onlyAlarm();
    }

    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // Fails if the launch scheduled no alarm or more than one.
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    /**
     * Both calendars use the default zone that launchAtHour set, so day, hour and minute are
     * compared as local time there.
     */
    private static void assertAt2010(ScheduledAlarm alarm, int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(10, at.get(Calendar.MINUTE));
    }

    @Test
    public void launchSetsADailyReminderAt2010AndEnablesTheBootReceiver() {
        // 9:00 is before 20:10, so the first trigger is today.
        ScheduledAlarm alarm = launchAtHour(9);

        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertAt2010(alarm, 0);
        assertEquals(AlarmReceiver1.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, AlarmBootReceiver.class)));
    }

    @Test
    public void startedAfter2010TheReminderStartsTomorrow() {
        // 21:00 is past 20:10, so the first trigger is the next day.
        assertAt2010(launchAtHour(21), 1);
    }

    @Test
    public void theAlarmPostsTheReminderThatOpensTheApp() throws Exception {
        launchAtHour(9).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf(MainActivity.getNotificationManager(context)).getNotification(100);

        assertEquals("Shakthi FM", reminder.extras.getString(Notification.EXTRA_TITLE));
        // The text may be any one of three, so the test accepts each of them rather than a fixed
        // one.
        assertTrue(Arrays.asList("Check Out the lastest news on Shakthi FM", "Do you want to hear some music ?",
                "Listen to music, news & much more!").contains(reminder.extras.getString(Notification.EXTRA_TEXT)));
        assertNotEquals(0, reminder.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void afterARebootTheReminderIsSetAgain() {
        // Cancelling first proves that the alarm found afterwards was set by the boot broadcast.
        alarmManager.cancel(launchAtHour(9).operation);
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, so it must be idled before the
        // alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertAt2010(onlyAlarm(), 0);
    }
}
