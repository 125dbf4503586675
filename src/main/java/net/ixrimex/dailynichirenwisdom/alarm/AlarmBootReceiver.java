package net.ixrimex.dailynichirenwisdom.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import net.ixrimex.dailynichirenwisdom.MainActivity;
import net.ixrimex.dailynichirenwisdom.R;

public class AlarmBootReceiver extends BroadcastReceiver
    {
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        private SharedPreferences preferences;
        @Override
        public void onReceive(Context context, Intent intent)
            {
            String action = intent.getAction();
            // Alarms set through AlarmManager do not survive a reboot, so the saved daily time is
            // rescheduled here.
            if (action.equals("android.intent.action.BOOT_COMPLETED"))
                {
                int hour;
                int minute;

                preferences = context.getSharedPreferences(
                    context.getString(R.string.preference_file_key),
                    Context.MODE_PRIVATE);
                // -1 marks a time that was never saved; both keys must be present before the alarm
                // is restored.
                hour = preferences.getInt(MainActivity.alarmHourKey,-1);
                minute = preferences.getInt(MainActivity.alarmMinKey,-1);

                if (hour != -1 && minute != -1)
                    {
                    // Passing true shows the "alarm on" toast with the restored time after every
                    // reboot.
                    alarmReceiver.setAlarm(context, hour, minute, true);
                    }

                }



            }

        }
