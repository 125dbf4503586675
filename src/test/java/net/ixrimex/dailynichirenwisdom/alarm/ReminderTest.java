/*
 * Robolectric tests for the daily reminder: the settings switch and time pickers on MainActivity,
 * the AlarmReceiver to AlarmService notification chain, and restoring after boot. Alarms are read
 * from the shadow AlarmManager, and the saved state is read from the preferences file named by
 * preference_file_key. Settings tests start MainActivity and open its config tab first.
 */
package net.ixrimex.dailynichirenwisdom.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.widget.TextView;

import com.codetroopers.betterpickers.radialtimepicker.RadialPickerLayout;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import java.util.Calendar;

import net.ixrimex.dailynichirenwisdom.MainActivity;
import net.ixrimex.dailynichirenwisdom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    private void startOnSettings() {
        activity = Robolectric.setupActivity(MainActivity.class);
        click(R.id.configTabLayout);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Checks the next scheduled alarm: an RTC_WAKEUP alarm repeating every INTERVAL_DAY that fires
     * AlarmReceiver at the given local hour and minute. The trigger must lie in the future, so a
     * time already past today has to fall on the next day.
     */
    private void assertDailyAlarmAt(int hour, int minute) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    /**
     * Returns whether AlarmBootReceiver is enabled in the package manager; switching the reminder
     * on and off flips it.
     */
    private int bootReceiverState() {
        return context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context, AlarmBootReceiver.class));
    }

    private String timeLabel() {
        return ((TextView) activity.findViewById(R.id.alarmHourTextView)).getText().toString();
    }

    @Test
    public void reminderOnSchedulesDailyAlarmAndOffCancelsIt() {
        startOnSettings();
        click(R.id.alarmOnCheck);
        // With no saved time, switching on schedules 8:00 and saves that hour along with alarmOn.
        assertDailyAlarmAt(8, 0);
        assertEquals(context.getString(R.string.alarmOn) + " 8:00", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        assertTrue(prefs().getBoolean("alarmOn", false));
        assertEquals(8, prefs().getInt(MainActivity.alarmHourKey, -1));

        click(R.id.alarmOnCheck);
        // Switching off cancels the alarm, shows the off toast, disables the boot receiver and
        // stores false.
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(context.getString(R.string.alarmOff), ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        assertFalse(prefs().getBoolean("alarmOn", true));
    }

    @Test
    public void radialPickerSavesShowsAndReschedulesTheTime() {
        startOnSettings();
        click(R.id.alarmOnCheck);
        // Tapping the time label opens the radial picker under the tag timePickerDialogFragment.
        click(R.id.alarmHourTextView);

        RadialTimePickerDialogFragment picker = (RadialTimePickerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("timePickerDialogFragment");
        ((RadialPickerLayout) picker.getView().findViewById(
                com.codetroopers.betterpickers.R.id.time_picker)).setTime(7, 5);
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();

        // The minute is zero-padded, so 7 and 5 show as 7:05. Because the reminder is on, the new
        // time is also rescheduled.
        assertEquals("7:05", timeLabel());
        assertEquals(7, prefs().getInt(MainActivity.alarmHourKey, -1));
        assertEquals(5, prefs().getInt(MainActivity.alarmMinKey, -1));
        assertDailyAlarmAt(7, 5);
    }

    /**
     * At ldpi the label opens the platform TimePickerDialog inside a framework DialogFragment
     * tagged timePicker.
     */
    @Test
    @Config(qualifiers = "ldpi")
    public void lowDensityUsesPlatformPickerAndKeepsTheTimeWhenSettingsAreRebuilt() {
        startOnSettings();
        click(R.id.alarmHourTextView);
        android.app.DialogFragment fragment = (android.app.DialogFragment)
                activity.getFragmentManager().findFragmentByTag("timePicker");
        TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
        dialog.updateTime(21, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("21:30", timeLabel());
        assertEquals(21, prefs().getInt(MainActivity.alarmHourKey, -1));
        // The reminder was never switched on, so saving a time schedules nothing.
        assertNull(alarms().peekNextScheduledAlarm());

        // Leaving and reopening the settings tab rebuilds it, and the label must come back from
        // the saved time.
        click(R.id.quotesTabLayout);
        click(R.id.configTabLayout);
        assertEquals("21:30", timeLabel());
    }

    @Test
    public void alarmStartsServiceThatPostsNotificationAndReleasesWakeLock() {
        // The receiver starts AlarmService and acquires a wake lock, which is still held until the
        // service has run.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // onHandleIntent is called directly, so the notification is posted before the next line.
        Robolectric.setupService(AlarmService.class).onHandleIntent(started);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with id 1. Its tap intent opens MainActivity with fromNotif
        // set, and the wake lock is released afterwards.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(R.drawable.lotus_icon_72, notification.getSmallIcon().getResId());
        assertEquals("NichirenApp", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Consulta aliento diario", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromNotif", false));
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void bootRestoresTheAlarmAtTheSavedTimeOnly() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new AlarmBootReceiver().onReceive(context, boot);
        // Unlike the settings screen, boot with no saved time schedules nothing and does not fall
        // back to 8:00.
        assertNull(alarms().peekNextScheduledAlarm());

        // commit() writes synchronously, so the next receiver call reads 6:45.
        prefs().edit().putInt(MainActivity.alarmHourKey, 6).putInt(MainActivity.alarmMinKey, 45).commit();
        new AlarmBootReceiver().onReceive(context, boot);
        assertDailyAlarmAt(6, 45);
    }
}
