package net.ixrimex.dailynichirenwisdom.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import java.util.Calendar;

import net.ixrimex.dailynichirenwisdom.R;

public class AlarmReceiver extends WakefulBroadcastReceiver
    {
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    int requestCode = 7;

    //stops the set alarm
    public void cancelAlarm(Context context)
        {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);

        //check if alarm is set

        Intent upIntent = new Intent(context, AlarmReceiver.class);
        // This lookup uses the requestCode the alarm is created with.
        boolean alarmSet = (PendingIntent.getBroadcast(context, requestCode, upIntent, PendingIntent.FLAG_NO_CREATE) != null);

        // The boot receiver is disabled and the "alarm off" toast is shown only when that lookup
        // finds a match.
        if(alarmSet)
            {
        //disable boot receiver class
        ComponentName receiver = new ComponentName(context, AlarmBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

            Toast toast = Toast.makeText(context,
                        context.getResources().getString(R.string.alarmOff),
                        Toast.LENGTH_LONG);
                    toast.show();
            }
        }


        //enables the alarm, shows a Toast with the selected time if enabling
        public void setAlarm(Context context, int hour, int minute, boolean enabling)
            {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);

            // The same requestCode and target class must be used here and in cancelAlarm, or
            // cancel would not match this PendingIntent.
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            Calendar systemTime = Calendar.getInstance();
            systemTime.setTimeInMillis(System.currentTimeMillis());
            //if selected time is less than system time (ie alarm is tomorrow) add one day.
            if(calendar.before(systemTime))
                {
                    // For example, choosing 07:30 at 09:00 schedules the first alarm for 07:30 the
                    // next day, so it does not fire at once for a past time.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

            // Inexact repeating lets the system batch wakeups, so delivery can drift from the
            // chosen minute; it then repeats every 24 hours.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

            String time = hour + ":";
            // Minutes are zero-padded and hours are not, so 7 and 5 show as "7:05".
            if(minute < 10)
                {
                time += "0" + minute;
                } else time += minute;


            if (enabling)
                {
                //show toast with the selected time
                Toast toast = Toast.makeText(context,
                        context.getResources().getString(R.string.alarmOn) + " " + time,
                        Toast.LENGTH_LONG);
                toast.show();
                }
            //enable boot receiver class
                ComponentName receiver = new ComponentName(context, AlarmBootReceiver.class);
                PackageManager pm = context.getPackageManager();

                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);

            }

        @Override
        public void onReceive(Context context, Intent intent)
            {
            Intent desiredService = new Intent(context, AlarmService.class);
            // The wakeful start holds a wake lock until AlarmService calls completeWakefulIntent.
            startWakefulService(context, desiredService);

            }
    }
