/*
 * Registers a CallReceiver for boot-completed and outgoing-call broadcasts for as long as the
 * service lives, and unregisters it in onDestroy. Binding is not offered, because onBind returns
 * null.
 */
package beldazo.dotcall;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class Service extends android.app.Service {
	CallReceiver iCallReceiver;
	
	public void onDestroy() {
		super.onDestroy();
		// The null check and the reset keep a second onDestroy from unregistering the same
		// receiver again.
		if (iCallReceiver != null) {
			unregisterReceiver(iCallReceiver);
			iCallReceiver = null;
		}
	}

	public void onCreate() {
		super.onCreate();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.intent.action.BOOT_COMPLETED");
        intentfilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		iCallReceiver = new CallReceiver();
        registerReceiver(iCallReceiver, intentfilter);
	}

	public void onStart(android.content.Intent intent, int startid) {
		super.onStart(intent, startid);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
}
