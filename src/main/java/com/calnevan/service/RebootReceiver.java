/*
 * On boot completed it shows a toast and starts BolidService, unless the stored "back_service"
 * setting turns it off or the service is already running. The running check compares class names
 * against the system's list of running services.
 */
package com.calnevan.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calnevan.app.BolidApp;

public class RebootReceiver extends BroadcastReceiver {
	public String TAG = "CALLRES";
	public final String BOOT_INTENT = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (BOOT_INTENT.equals(intent.getAction())) {
			Toast.makeText(context, "RELAUNCHED", Toast.LENGTH_LONG).show();
			// check if already exist not create new
			String launch = BolidApp.settings.getSetting("back_service");
			boolean service_enable = true;
			// Only values longer than two characters are parsed, so a short or empty setting keeps
			// the service enabled. "true", in any case, enables it, while "false" or any other
			// longer text, such as "yes", disables it.
			if (launch.length() > 2)
				service_enable = Boolean.parseBoolean(launch);
			// if enable handle service if not launch
			if (service_enable && !isMyServiceRunning(BolidService.class, context)) {

				Intent sInt = new Intent(context, BolidService.class);
				context.startService(sInt);

			}
		}
	}

	private static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no cap on the list, so every running service is checked by class
		// name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
