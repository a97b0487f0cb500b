/*
 * Robolectric tests of the front end, run against the BolidApp statics. Each test starts
 * StartActivity, LogInActivity, the services or broadcasts, then checks settings, started or
 * stopped services, dialogs, toasts, notifications and alarms. The application carries state
 * between tests only through its static fields, so setUp resets SERVICE_ENABLE and myBalance. The
 * balance text comes from the provider's answer for the valid account, and Settle.until polls for
 * it because update fetches it on a worker thread.
 */
package com.calnevan.bolid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import beldazo.dotcall.CallReceiver;

import com.calnevan.adapters.CountryAdapter;
import com.calnevan.app.BolidApp;
import com.calnevan.notifications.AlarmService;
import com.calnevan.notifications.OnAlarmReceiver;
import com.calnevan.service.BolidService;
import com.calnevan.supportclasses.Country;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 9: the start screen, log-in, dialogs, enable switch, notification, boot and service. */
@RunWith(RobolectricTestRunner.class)
public class FrontEndTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the statics of a fresh process
		BolidApp.SERVICE_ENABLE = false;
		BolidApp.myBalance = null;
	}

	private void credentials(String login, String password, String phone) {
		// Writes the three account settings that the screens and update read.
		BolidApp.settings.setSetting("login", login);
		BolidApp.settings.setSetting("password", password);
		BolidApp.settings.setSetting("my_number", phone);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int icon(View parent, int id) {
		// Compares drawables by the resource id they were created from.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String nextStartedService() {
		return shadowOf(app).getNextStartedService().getComponent().getClassName();
	}

	@Test
	public void startWithoutCredentialsOpensLogInAndClosesWhenStillMissing() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Without a stored login the start screen asks for one through startActivityForResult. A
		// cancelled result leaves the login missing, and the screen finishes.
		Intent login = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(start).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(start.isFinishing());
	}

	@Test
	public void backFromLogInWithCredentialsStartsServiceAndShowsBalance() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent login = shadowOf(start).getNextStartedActivityForResult().intent;
		credentials("demo", "demo1234", "+491701234567");
		shadowOf(start).receiveResult(login, Activity.RESULT_OK, null);
		// Returning with credentials turns back_service on, starts the service and begins the
		// balance update.
		assertEquals("true", BolidApp.settings.getSetting("back_service"));
		assertEquals(BolidService.class.getName(), nextStartedService());
		View screen = start.getWindow().getDecorView();
		// The balance arrives from update's worker thread, so the test polls for it.
		Settle.until(() -> text(screen, R.id.tvSABalance).equals("12.50 EUR"));
		assertEquals("Germany", text(screen, R.id.tvSACountry));
		assertEquals(R.drawable.mark_checked, icon(screen, R.id.ivSAEnable));
		assertFalse(start.isFinishing());
	}

	@Test
	public void logInChecksInputAndAccount() {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etLoginUser)).setText("demo");
		((EditText) login.findViewById(R.id.etLoginPass)).setText("demo1234");
		((EditText) login.findViewById(R.id.etLoginPhone)).setText("12345");
		login.findViewById(R.id.buttonLogin).performClick();
		// The phone is checked first and 12345 is refused. Then a two-letter login gets the login
		// and password message, and each failed check shows one toast.
		assertEquals(app.getString(R.string.incorrect_phone_number), ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.etLoginUser)).setText("ab");
		((EditText) login.findViewById(R.id.etLoginPhone)).setText("+491701234567");
		login.findViewById(R.id.buttonLogin).performClick();
		assertEquals(app.getString(R.string.alert_login_incorrect_pass), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());

		((EditText) login.findViewById(R.id.etLoginUser)).setText("demo");
		((EditText) login.findViewById(R.id.etLoginPass)).setText("wrong-password");
		// The input passes the local checks but the account check fails: a third toast appears,
		// nothing is saved and the activity stays open.
		login.findViewById(R.id.buttonLogin).performClick();
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("", BolidApp.settings.getSetting("login"));
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.etLoginPass)).setText("demo1234");
		login.findViewById(R.id.buttonLogin).performClick();
		// A valid account saves the login and phone and closes the screen.
		assertTrue(login.isFinishing());
		assertEquals("demo", BolidApp.settings.getSetting("login"));
		assertEquals("+491701234567", BolidApp.settings.getSetting("my_number"));
	}

	@Test
	public void providerPagesOpenInTheBrowser() {
		credentials("demo", "demo1234", "+491701234567");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNull(shadowOf(start).getNextStartedActivity());
		// Every page URL ends with the Android API level.
		String api = "&android=" + BolidApp.ANDROID_API_VER;
		String site = "http://www.dialer-service.example/app/";
		assertEquals(site + "start.php?&e=demo" + api, browse(start, R.id.rlSATopUpBalance));
		assertEquals(site + "beldazo_rates.php?&android=" + BolidApp.ANDROID_API_VER, browse(start, R.id.rlSACallRates));
		// Login, password and phone are sent as e, p and n, the phone without its plus. Reserved
		// characters in the password are percent-encoded, & as %26 and # as %23.
		assertEquals(site + "beldazo_send_sms.php?&e=demo&p=demo1234&n=491701234567" + api, browse(start, R.id.rlSASms));
		credentials("demo", "pa&ss#1", "+491701234567");
		assertEquals(site + "beldazo_send_sms.php?&e=demo&p=pa%26ss%231&n=491701234567" + api, browse(start, R.id.rlSASms));

		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		assertEquals(site + "beldazo_register.php?&p=android" + api, browse(login, R.id.rlLoginRegisterBut));
		assertEquals(site + "beldazo_rates.php?&android=" + BolidApp.ANDROID_API_VER, browse(login, R.id.tvLoginRegisterTv));
		assertEquals("http://www.dialer-service.example/forgot?&p=android", browse(login, R.id.tvLoginForget));
	}

	private static String browse(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void accountDialogSavesPhoneAndLogsOut() throws Exception {
		credentials("demo", "demo1234", "+491701234567");
		// update is called directly so the balance is known before the account dialog opens.
		BolidApp.update();
		Settle.until(() -> BolidApp.myBalance != null);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.rlSAUserAcc).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("12.50 EUR", text(dialog.getWindow().getDecorView(), R.id.tvUABalance));
		EditText phone = dialog.findViewById(R.id.etUAPhone);
		assertEquals("+491701234567", phone.getText().toString());
		phone.setText("12345");
		dialog.findViewById(R.id.buttonUASave).performClick();
		// An invalid phone keeps the dialog open with a toast; a valid one is saved and closes the
		// dialog.
		assertEquals(app.getString(R.string.incorrect_phone_number), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		phone.setText("+491709999999");
		dialog.findViewById(R.id.buttonUASave).performClick();
		assertEquals("+491709999999", BolidApp.settings.getSetting("my_number"));
		assertFalse(dialog.isShowing());

		// The service is launched first so the test can see logging out stop it, clear login and
		// password, and return to the log-in screen.
		BolidApp.launchService();
		start.findViewById(R.id.rlSAUserAcc).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonUALogOut).performClick();
		assertEquals("", BolidApp.settings.getSetting("login"));
		assertEquals("", BolidApp.settings.getSetting("password"));
		assertFalse(BolidApp.SERVICE_ENABLE);
		assertEquals(BolidService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LogInActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void countryDialogTapMakesTheLocationCurrent() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.rlSACountry).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.lvCountry);
		CountryAdapter adapter = (CountryAdapter) list.getAdapter();
		assertEquals(15, adapter.getCount());
		// first start: the configuration's default location, Germany, is checked
		assertEquals("49", BolidApp.settings.getSetting("location_id"));
		int france = 0, germany = 0;
		while (!((Country) adapter.getItem(france)).getName().equals("France"))
			france++;
		while (!((Country) adapter.getItem(germany)).getName().equals("Germany"))
			germany++;
		assertEquals(View.VISIBLE, adapter.getView(germany, null, list).findViewById(R.id.ivRowChecked).getVisibility());
		View row = adapter.getView(france, null, list);
		// France's row shows flag_33, matching its id 33, and has no check mark yet.
		assertEquals(R.drawable.flag_33, icon(row, R.id.ivRowFlag));
		assertEquals(View.GONE, row.findViewById(R.id.ivRowChecked).getVisibility());
		// Tapping a row closes the dialog, stores the id, makes that location active and updates
		// the country text.
		row.findViewById(R.id.rlRowCountry).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("33", BolidApp.settings.getSetting("location_id"));
		assertEquals("France", BolidApp.iCfg.getActiveLocation().getName());
		assertEquals("France", text(start.getWindow().getDecorView(), R.id.tvSACountry));

		start.findViewById(R.id.rlSACountry).performClick();
		CountryAdapter again = (CountryAdapter) ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvCountry)).getAdapter();
		// The reopened dialog checks France, and a new StartActivity reads the stored location.
		assertEquals(View.VISIBLE, again.getView(france, null, list).findViewById(R.id.ivRowChecked).getVisibility());
		StartActivity reopened = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("France", text(reopened.getWindow().getDecorView(), R.id.tvSACountry));
	}

	@Test
	public void enableSwitchStartsAndStopsTheService() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		View screen = start.getWindow().getDecorView();
		assertEquals(R.drawable.mark_unchecked, icon(screen, R.id.ivSAEnable));
		// The switch starts the service, stores service as true, shows the checked mark and
		// schedules an alarm aimed at OnAlarmReceiver.
		start.findViewById(R.id.rlSAEnable).performClick();
		idle();
		assertTrue(BolidApp.SERVICE_ENABLE);
		assertEquals("true", BolidApp.settings.getSetting("service"));
		assertEquals(BolidService.class.getName(), nextStartedService());
		assertEquals(R.drawable.mark_checked, icon(screen, R.id.ivSAEnable));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(OnAlarmReceiver.class.getName(), alarm.getComponent().getClassName());

		// Pressing again stops the service and sends AlarmService a kill request, which later
		// clears the notification.
		start.findViewById(R.id.rlSAEnable).performClick();
		idle();
		assertFalse(BolidApp.SERVICE_ENABLE);
		assertEquals("false", BolidApp.settings.getSetting("service"));
		assertEquals(BolidService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent kill = shadowOf(app).getNextStartedService();
		assertEquals("kill", kill.getStringExtra("name"));
		assertEquals(R.drawable.mark_unchecked, icon(screen, R.id.ivSAEnable));
	}

	@Test
	public void balanceNotificationIsPostedToggledAndRemoved() throws Exception {
		credentials("demo", "demo1234", "+491701234567");
		BolidApp.update();
		Settle.until(() -> BolidApp.myBalance != null);
		BolidApp.launchService();
		// Cleared so that the next started service is the one the alarm causes.
		shadowOf(app).clearStartedServices();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Firing the alarm runs OnAlarmReceiver, which starts AlarmService with the balance
		// request; the test then runs that service by hand.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		idle();
		Intent post = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), post.getComponent().getClassName());
		Robolectric.buildIntentService(AlarmService.class, post).create().handleIntent();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(AlarmService.NOTIFICATION_ID);
		assertEquals("12.50 EUR", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification shows the balance and is marked ongoing.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// Its first action disables the service and removes the notification.
		Intent toggle = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		Robolectric.buildIntentService(AlarmService.class, toggle).create().handleIntent();
		assertFalse(BolidApp.SERVICE_ENABLE);
		assertNull(shadowOf(manager).getNotification(AlarmService.NOTIFICATION_ID));

		// Handling the balance request again while disabled starts a kill request instead, and
		// handling that leaves no notification.
		Robolectric.buildIntentService(AlarmService.class, post).create().handleIntent();
		Intent kill = shadowOf(app).getNextStartedService();
		assertEquals("kill", kill.getStringExtra("name"));
		Robolectric.buildIntentService(AlarmService.class, kill).create().handleIntent();
		assertNull(shadowOf(manager).getNotification(AlarmService.NOTIFICATION_ID));
	}

	@Test
	public void bootStartsTheServiceUnlessDisabled() {
		// The boot broadcast starts the service unless back_service is false.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(BolidService.class.getName(), nextStartedService());
		BolidApp.settings.setSetting("back_service", "false");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void serviceKeepsCallReceiverRegisteredWhileItRuns() {
		// Creating the service registers CallReceiver and destroying it unregisters it.
		ServiceController<BolidService> service = Robolectric.buildService(BolidService.class).create();
		assertTrue(callReceiverRegistered());
		service.destroy();
		assertFalse(callReceiverRegistered());
	}

	/**
	 * Scans the receivers the shadow application holds for a CallReceiver.
	 */
	private boolean callReceiverRegistered() {
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			if (wrapper.broadcastReceiver instanceof CallReceiver)
				return true;
		return false;
	}
}
