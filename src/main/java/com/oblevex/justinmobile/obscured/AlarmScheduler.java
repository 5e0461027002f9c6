/*
 * Schedules and cancels repeating alarms that start a service: the service helpers build a
 * PendingIntent from the class and action and pass it to the alarm helpers.
 */
package com.oblevex.justinmobile.obscured;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmScheduler {

	public static void setRepeatingAlarm(Context ctx, int timer,
			PendingIntent pendingIntent) {
		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		// The trigger time is the current elapsed time, so the first alarm fires at once and then
		// every timer milliseconds, without waking a sleeping device.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), timer, pendingIntent);
	}

	public static void cancelAlarm(Context ctx, PendingIntent pendingIntent) {
		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public static void scheduleRepeatingService(Context ctx, int timer,
			Class<?> cls, String action) {
		Intent intent = new Intent(ctx, cls);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		setRepeatingAlarm(ctx, timer, pendingIntent);
	}

	public static void cancelService(Context ctx, Class<?> cls, String action) {
		Intent intent = new Intent(ctx, cls);
		intent.setAction(action);
		// Cancelling only matches the scheduled alarm if the class, action and request code 0 are
		// the same as in scheduleRepeatingService.
		PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		cancelAlarm(ctx, pendingIntent);
	}

}
