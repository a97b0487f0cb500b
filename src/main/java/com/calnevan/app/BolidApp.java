/*
 * Builds the shared settings and dialing configuration once per process in onCreate, seeding the
 * configuration from a raw resource when none is stored, and then calls update. All other code
 * reaches this state through static fields, so onCreate must have run before any static method
 * here is used. update reports the balance and country to the start screen by broadcast.
 * launchService and killServiceAndNoty set the same two settings and the SERVICE_ENABLE flag in
 * opposite directions, and each tells the screen.
 */
package com.calnevan.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calnevan.bolid.R;
import com.calnevan.bolid.StartActivity;
import com.calnevan.notifications.AlarmService;
import com.calnevan.notifications.WakeIntentService;
import com.calnevan.service.BolidService;

import beldazo.dotcall.system.Config;
import beldazo.dotcall.system.SystemSettings;
import beldazo.dotcall.system.configuration.Location;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.web.WebBalanceGetter;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The application: holds the settings, the dialing configuration and the front end's state, and
 * starts or stops the background service with its notification.
 */
public class BolidApp extends Application {
	public static SystemSettings settings;
	public static DialingConfigurations iCfg;
	public static boolean SERVICE_ENABLE = false;
	public static String myBalance;
	public static String countryName;
	public static final int ANDROID_API_VER = Build.VERSION.SDK_INT;
	/**
	 * Set to the application in onCreate; the static methods start services and send broadcasts
	 * through it.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		settings = new SystemSettings(this);
		settings.initSettings();
		iCfg = new DialingConfigurations(settings);
		// first start: the provider configuration shipped with the app
		if (!iCfg.isValid()) {
			InputStream in = getResources().openRawResource(R.raw.configuration);
			// The \\A delimiter makes next() return the whole stream as one token. The default
			// location is chosen only when parsing and saving succeeded.
			if (iCfg.parseAndSaveConfiguration(new Scanner(in, "UTF-8").useDelimiter("\\A").next()))
				iCfg.setCurrentLocationId(iCfg.getDefaultLocation());
		}
		if (iCfg.getActiveLocation() != null)
			countryName = iCfg.getActiveLocation().getName();
		update();
	}

	/**
	 * Gets the balance off the UI thread and tells the start screen the balance and country;
	 * launches the service when back_service is "true".
	 */
	public static void update() {
		new Thread(new Runnable() {
			public void run() {
				Location location = iCfg.getActiveLocation();
				if (location != null && location.getUrlBalanceChecker() != null) {
					String url = iCfg.processParamsInSendingString(location.getUrlBalanceChecker(), "", false);
					WebBalanceGetter webBalance = new WebBalanceGetter(url);
					// A result of 0 counts as success; any other result leaves myBalance unchanged
					// and sends no balance broadcast.
					if (webBalance.getBalance() == 0) {
						myBalance = webBalance.getBalanceValue() + " " + webBalance.getCurrencyValue();
						Intent balance = new Intent(StartActivity.ACTION_UI_BALANCE);
						balance.putExtra("balance", myBalance);
						context.sendBroadcast(balance);
					}
				}
				// The country broadcast is sent even without a location and carries whatever
				// countryName holds, possibly null.
				Intent country = new Intent(StartActivity.ACTION_UI_COUNTRY);
				country.putExtra("country", countryName);
				context.sendBroadcast(country);
			}
		}).start();
		// This runs on the calling thread right after the worker starts, so the service may launch
		// before the balance arrives.
		if ("true".equals(settings.getSetting(Config.SERVISE_ENABLE)))
			launchService();
	}

	public static void launchService() {
		context.startService(new Intent(context, BolidService.class));
		SERVICE_ENABLE = true;
		settings.setSetting(Config.SERVISE_ENABLE, "true");
		settings.setSetting(Config.SETTINGS_ENABLE_SERVICE, "true");
		AlarmService.setNotification(context);
		context.sendBroadcast(new Intent(StartActivity.ACTION_UI_ENABLE_SERVICE));
	}

	public static void killServiceAndNoty() {
		context.stopService(new Intent(context, BolidService.class));
		SERVICE_ENABLE = false;
		settings.setSetting(Config.SERVISE_ENABLE, "false");
		settings.setSetting(Config.SETTINGS_ENABLE_SERVICE, "false");
		// The wake lock is taken before AlarmService gets the kill request, in the same way
		// OnAlarmReceiver does for the balance request.
		WakeIntentService.acquireStaticLock(context);
		Intent kill = new Intent(context, AlarmService.class);
		kill.putExtra("name", "kill");
		context.startService(kill);
		context.sendBroadcast(new Intent(StartActivity.ACTION_UI_DISABLE_SERVICE));
	}
}
