/*
 * IntentService base that handles each intent on its worker thread and then releases one hold on a
 * process-wide partial wake lock. Snooze intents are handled here by rescheduling the alarm,
 * cancelling the notification and switching the background service off or on through BolidApp.
 * Every other intent goes to the subclass's doReminderWork. Each release in onHandleIntent is
 * meant to match an earlier acquireStaticLock call.
 */
package com.calnevan.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.calnevan.app.BolidApp;

abstract public class WakeIntentService extends IntentService {
	abstract void doReminderWork(Intent intent);

	public static final String LOCK_NAME_STATIC = "com.android.voodootv.static";
	public static final String SNOOZE_ACTION = "SNOOZE_ACTION_FOR_NOTIFICATION";
	/**
	 * Created lazily and shared by all instances; getLock is synchronized, so the lock is created
	 * only once.
	 */
	private static PowerManager.WakeLock lockStatic = null;


	public static void acquireStaticLock(Context context) {
		getLock(context).acquire();
	}

	synchronized private static PowerManager.WakeLock getLock(Context context) {
		if (null == lockStatic) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
			// Reference counted: every acquire needs its own release, and a release beyond the
			// acquires throws a RuntimeException, which is caught below.
			lockStatic.setReferenceCounted(true);
		}

		return (lockStatic);
	}

	public WakeIntentService(String name) {
		super(name);
	}

	@Override
	final protected void onHandleIntent(Intent intent) {
		try {
				if (intent != null && intent.getAction() != null && intent.getAction().equals(SNOOZE_ACTION)) {
					
					AlarmService.setNotification ( getApplicationContext() );
					
					NotificationManager mNotificationManager = (NotificationManager) getApplicationContext ()
							.getSystemService ( Context.NOTIFICATION_SERVICE );
					mNotificationManager.cancel(AlarmService.NOTIFICATION_ID);
					
					// SERVICE_ENABLE chooses the direction of the toggle: a running service is
					// stopped together with its notification, and otherwise it is launched.
					if (BolidApp.SERVICE_ENABLE) {
						BolidApp.killServiceAndNoty();
					} else
						BolidApp.launchService ();
					

				} else
					doReminderWork(intent);
		} finally {
			try {
				// Runs in finally, so the hold is dropped even when the work throws.
				getLock(this).release();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
