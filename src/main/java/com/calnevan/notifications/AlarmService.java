/*
 * Posts or removes an ongoing status notification that shows the balance held in
 * BolidApp.myBalance. WakeIntentService passes every non-snooze intent to doReminderWork on its
 * worker thread and releases the shared wake lock afterwards. An intent whose "name" extra equals
 * "kill" cancels the notification; any other rebuilds it with a tap action that opens
 * StartActivity and a button whose pending intent sends SNOOZE_ACTION back to this service.
 * setNotification schedules a wake-up alarm 10 ms ahead, aimed at OnAlarmReceiver.
 */
package com.calnevan.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calnevan.app.BolidApp;
import com.calnevan.bolid.R;
import com.calnevan.bolid.StartActivity;

public class AlarmService extends WakeIntentService {
	public final String TAG = "ALServ";
	
	public AlarmService() {
		super("AlarmService");
	}

	/**
	 * The same id is used to post, replace and cancel the notification, here and in
	 * WakeIntentService's snooze handling.
	 */
	public static final int NOTIFICATION_ID =9378881;
	/**
	 * Extra key put as true on the intent that the notification opens.
	 */
	public static final String START_ACTIVITY_FROM_INTENT = "START_ACTIVITY_FROM_INTENT";

	@Override
	void doReminderWork(Intent intent) {
		// The intent must carry extras, because getExtras() is read without a null check.
		Log.i("ALARMS",""+intent.getExtras().getString("name")); 
		if(intent.getExtras().getString("name")!=null && intent.getExtras().getString("name").equals ( "kill" ) ) {
			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService ( Context.NOTIFICATION_SERVICE );
			mNotificationManager.cancel(NOTIFICATION_ID);
		} else		
		{
			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService ( Context.NOTIFICATION_SERVICE );
			Intent notificationIntent = new Intent ( this , StartActivity.class );
			notificationIntent.putExtra( START_ACTIVITY_FROM_INTENT, true);
			// FLAG_UPDATE_CURRENT keeps a single pending intent for request code 0 and refreshes
			// its extras on each post.
			PendingIntent pi = PendingIntent.getActivity ( this , 0 , notificationIntent , PendingIntent.FLAG_UPDATE_CURRENT );
			Log.i(TAG,"SET NOTY BALANCE "+BolidApp.myBalance);
			String title = getResources().getString(R.string.app_name);
			String status=getString(R.string.status);
			// The status text is later passed to String.format with "none", so any format
			// specifier in these strings is filled with that word.
			status=status+" "+ getString(R.string.working);
			
			
			
			// SNOOZE_ACTION is caught by WakeIntentService.onHandleIntent before doReminderWork,
			// so the button toggles the service instead of rebuilding the notification.
			Intent intentForSnooze = new Intent ( getApplicationContext () , AlarmService.class );
			intentForSnooze.setAction(SNOOZE_ACTION);
			
			// Ongoing and not auto-cancelled, so it stays until it is cancelled by
			// NOTIFICATION_ID; request code 1221 keeps the button's pending intent apart from the
			// tap intent's 0.
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder( this )
					.setSmallIcon( R.drawable.ic_launcher )
					.setContentTitle( title )
					.setContentText( BolidApp.myBalance )
					.setWhen( System.currentTimeMillis() )
					.setTicker( title)
					.setLights( Color.RED , 3000 , 3000 )
					.setContentIntent( pi )
					.setAutoCancel( false )
					.setOngoing(true)
					.addAction( android.R.drawable.ic_lock_power_off, String.format(status, "none"), PendingIntent.getService ( getApplicationContext () , 1221 , intentForSnooze , PendingIntent.FLAG_UPDATE_CURRENT ) );

			// When expanded, the notification shows the balance as a single inbox line under the
			// title.
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.setBigContentTitle( title );
			inboxStyle.addLine( BolidApp.myBalance );
			mBuilder.setStyle( inboxStyle );
			mNotificationManager = (NotificationManager) this
					.getSystemService ( Context.NOTIFICATION_SERVICE );
			// Posting under the fixed id replaces any earlier notification instead of adding a
			// second one.
			mNotificationManager.notify( NOTIFICATION_ID , mBuilder.build() );

		} }
			
	
	/**
	 * Each call builds an equal broadcast intent with request code 0, so it gets the same pending
	 * intent, and AlarmManager.set replaces any alarm still pending for it.
	 */
	public static void setNotification(Context context) {
		
		Intent i = new Intent(context, OnAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10, pi);
		
	}
}
