/*
 * Robolectric tests of the outgoing-call path. setUp turns the service setting on and creates
 * BolidService, which registers the call receiver. Each test then either sends a new-outgoing-call
 * ordered broadcast through call, or starts DialingWayDialog directly through dial. The assertions
 * read the number the receiver leaves as result data, the call or SMS the code starts, toasts, and
 * the settings it writes back. The expected numbers depend on the provider configuration present
 * when the test application starts.
 */
package beldazo.dotcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import beldazo.dotcall.languages.Language;
import beldazo.dotcall.system.SystemSettings;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.web.WebFastDialing;

import com.calnevan.bolid.Settle;
import com.calnevan.service.BolidService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 to 12: outgoing call interception, the dialing-way choice and provider call, fast dialing. */
@RunWith(RobolectricTestRunner.class)
public class DialingTest {
	Application app;
	SystemSettings settings;
	DialingConfigurations cfg;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = new SystemSettings(app);
		settings.setSetting("service", "true");
		cfg = new DialingConfigurations(settings);
		Language.setLocale(java.util.Locale.US);
		// Creating the service is what registers the receiver that call() reaches; without it
		// every broadcast would come back with the number unchanged.
		Robolectric.buildService(BolidService.class).create();
	}

	/** An outgoing call through the receiver the background service registers; the number it lets through. */
	private String call(String number) {
		// Stays "not delivered" only if the final receiver never runs. A null result means an
		// earlier receiver cancelled the call by clearing the result data.
		final String[] result = { "not delivered" };
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Ordered broadcasts are delivered on the main looper, so it must be idled before the
		// result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	private Activity dial(String number, int timeout) {
		Intent intent = new Intent(app, DialingWayDialog.class);
		intent.putExtra("number", number);
		// Dialing way 0 and the timeout are passed as the receiver passes them. In these tests a
		// timeout of -1 leads straight to the provider call and 0 to the choice dialog.
		intent.putExtra("dialing-way", 0);
		intent.putExtra("timeout", timeout);
		return Robolectric.buildActivity(DialingWayDialog.class, intent).setup().get();
	}

	@Test
	public void callsPassThroughWhenServiceOffAlreadyDialingOrUnknown() {
		settings.setSetting("service", "false");
		assertEquals("+4930123456", call("+4930123456"));
		settings.setSetting("service", "true");
		// A stored dialing flag of 1 lets one call pass untouched and is reset to 0.
		settings.setSetting("dialing", "1");
		assertEquals("+4930123456", call("+4930123456"));
		assertEquals("0", settings.getSetting("dialing"));
		// No number format accepts 112, so it passes through.
		assertEquals("112", call("112"));
		// not activated yet
		settings.setSetting("configuration", "");
		// With an empty configuration nothing is intercepted and no dialog starts.
		assertEquals("+4930123456", call("+4930123456"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void internationalNumberOpensTheDialingWayDialog() {
		// The receiver cancels the call by nulling the result and opens the dialog in its place,
		// with way 0 and timeout 0.
		assertNull(call("+4930123456"));
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(DialingWayDialog.class.getName(), dialog.getComponent().getClassName());
		assertEquals("+4930123456", dialog.getStringExtra("number"));
		assertEquals(0, dialog.getIntExtra("dialing-way", -100));
		assertEquals(0, dialog.getIntExtra("timeout", -100));
	}

	@Test
	public void localNumberWithoutAutoconnectGoesToGsm() {
		// A local_action of 0 lets the local number pass on to the phone, with a GSM toast instead
		// of a dialog.
		settings.setSetting("local_action", "0");
		assertEquals("030123456", call("030123456"));
		assertEquals("GSM", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void callThroughDialsTheDidWithTheFilledMask() {
		Activity dialog = dial("+4930123456", -1);
		Intent call = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The DID is followed by a comma pause, then the number with + replaced by 00, then the
		// mask's trailing #. The dialing flag becomes 1, so the receiver lets this call through.
		assertEquals("+49555010049,004930123456#", PhoneNumberUtils.getNumberFromIntent(call, app));
		assertEquals("1", settings.getSetting("dialing"));
	}

	@Test
	public void smsLocationSendsTheCallBackRequest() {
		settings.setSetting("location_id", "7");
		settings.setSetting("my_number", "89111234567");
		Activity dialog = dial("+74951234567", -1);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+7555010007", sms.getDestinationAddress());
		// The SMS goes to the location's DID and carries the caller's own number, a space, and the
		// converted called number; afterwards the dialog finishes.
		assertEquals("89111234567 0074951234567", sms.getText());
		assertEquals(Language.getText(cfg, 63), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void choiceDialogOffersProviderAndGsm() {
		Activity dialog = dial("+4930123456", 0);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the provider and item 1 is plain GSM, which dials the original number with the
		// plus escaped in the tel URI.
		assertEquals("Bolid", shadowOf(choice).getItems()[0].toString());
		shadowOf(choice).clickOnItem(1);
		Intent call = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:%2B4930123456", call.getDataString());
	}

	@Test
	public void fastDialingAsksTheProvider() throws Exception {
		settings.setSetting("fast_dialing", "true");
		settings.setSetting("login", "demo");
		settings.setSetting("password", "demo1234");
		Activity good = dial("+4930123456", -1);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Fast dialing runs a request behind a progress dialog, and Settle.until polls until that
		// dialog closes. With valid credentials the activity stays open and no further alert
		// replaces the progress dialog.
		Settle.until(() -> !progress.isShowing());
		assertFalse(good.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == progress);

		settings.setSetting("password", "wrong");
		Activity bad = dial("+4930123456", -1);
		// Wrong credentials end in an alert showing text 53. The activity finishes only once that
		// alert is dismissed and the looper has run.
		Settle.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Language.getText(cfg, 53), shadowOf(alert).getMessage().toString());
		assertFalse(bad.isFinishing());
		alert.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bad.isFinishing());

		// no active location: no dial string
		settings.setSetting("configuration", "");
		// WebFastDialing is built with nulls apart from the configuration, which is enough when
		// there is no active location.
		assertNull(new WebFastDialing(null, new DialingConfigurations(settings), null, null).getDialString("+4930123456"));
	}
}
