/*
 * Turns each alarm into a balance request to AlarmService, taking the static wake lock first so
 * the device stays awake until the service runs.
 */
package com.calnevan.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm AlarmService.setNotification sets: holds the wake lock that AlarmService
 * releases and has it post the balance notification.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WakeIntentService.acquireStaticLock(context);
		Intent alarm = new Intent(context, AlarmService.class);
		alarm.putExtra("name", "balance");
		context.startService(alarm);
	}
}
