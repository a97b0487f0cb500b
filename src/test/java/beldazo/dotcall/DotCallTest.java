/*
 * Robolectric tests of the dotCall activity. The activity's setup finishes later, so start builds
 * it and waits until either the activation dialog shows or the brand field is filled. alertAfter
 * waits for the next alert that is not a progress dialog, so the answer to each request can be
 * read in turn. activate empties the stored configuration to force the dialog, types a code and
 * clicks activate. The assertions compare texts with Language.getText under the US locale and read
 * the settings the activity writes.
 */
package beldazo.dotcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import beldazo.dotcall.languages.Language;
import beldazo.dotcall.system.SystemSettings;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.ui.XActivationDialog;

import com.calnevan.bolid.R;
import com.calnevan.bolid.Settle;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 to 16: activation, the dotCall menu and keys, the settings pages. */
@RunWith(RobolectricTestRunner.class)
public class DotCallTest {
	SystemSettings settings;
	DialingConfigurations cfg;
	/**
	 * Kept so the tests can reach the activity started last, and destroy it so its settings are
	 * stored.
	 */
	ActivityController<dotCall> controller;

	@Before
	public void setUp() {
		settings = new SystemSettings(RuntimeEnvironment.getApplication());
		cfg = new DialingConfigurations(settings);
		Language.setLocale(Locale.US);
	}

	/** Starts the activity and waits for its delayed setup: the settings page or the activation dialog. */
	private dotCall start() throws Exception {
		controller = Robolectric.buildActivity(dotCall.class).setup();
		dotCall activity = controller.get();
		// Polls until one of the two end states of the delayed setup appears.
		Settle.until(() -> ShadowDialog.getLatestDialog() instanceof XActivationDialog
				|| ((TextView) activity.findViewById(R.id.settingsBrand)).length() > 0);
		return activity;
	}

	/** The alert that follows a request started after the alert given. */
	private static AlertDialog alertAfter(AlertDialog before) throws Exception {
		// Comparing with the previous alert skips stale dialogs. Skipping ProgressDialog, which is
		// itself an AlertDialog, avoids reading the waiting indicator as the answer.
		Settle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog alert) {
		return shadowOf(alert).getMessage().toString();
	}

	private AlertDialog activate(String code) throws Exception {
		settings.setSetting("configuration", "");
		start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(R.id.activationCode);
		// The code field refuses text that contains a letter, so it stays empty.
		field.setText("12a");
		assertEquals("", field.getText().toString());
		field.setText(code);
		dialog.findViewById(R.id.activate).performClick();
		// Passing null as the previous alert accepts the first alert that appears.
		return alertAfter(null);
	}

	@Test
	public void activationWithAKnownCodeStoresTheConfiguration() throws Exception {
		AlertDialog result = activate("1234.5678");
		// Text 34 reports success: the location id becomes 49, the new configuration is valid and
		// the settings page shows the brand.
		assertEquals(Language.getText(cfg, 34), message(result));
		assertEquals("49", settings.getSetting("location_id"));
		assertTrue(new DialingConfigurations(settings).isValid());
		assertEquals("Bolid", ((TextView) controller.get().findViewById(R.id.settingsBrand)).getText().toString());
	}

	@Test
	public void activationWithAnUnknownCodeFailsAndCancellingCloses() throws Exception {
		AlertDialog result = activate("9999");
		// Text 36 reports failure, and cancelling that alert finishes the activity once the looper
		// runs.
		assertEquals(Language.getText(cfg, 36), message(result));
		assertFalse(controller.get().isFinishing());
		result.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void menuShowsAboutReactivatesAndCloses() throws Exception {
		dotCall activity = start();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The menu order is 0 closes, 1 shows About, 2 reopens activation.
		assertEquals("About", menu.getItem(1).getTitle().toString());
		activity.onOptionsItemSelected(menu.getItem(1));
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith(
				"dotCall v1.0\nCalls over the provider's local access numbers.\n\nDeveloped by"));
		activity.onOptionsItemSelected(menu.getItem(2));
		assertTrue(ShadowDialog.getLatestDialog() instanceof XActivationDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		activity.onOptionsItemSelected(menu.getItem(0));
		assertTrue(activity.isFinishing());

		dotCall other = start();
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}

	@Test
	public void settingsPageChoosesLocationAndKeepsItsPin() throws Exception {
		dotCall activity = start();
		assertEquals("Calls over the provider's local access numbers.",
				((TextView) activity.findViewById(R.id.settingsAbout)).getText().toString());
		assertNotNull(((ImageView) activity.findViewById(R.id.settingsLogo)).getDrawable());
		Spinner locations = activity.findViewById(R.id.settingsLocation);
		// Each location name sorts strictly before the next, so the spinner is sorted and holds no
		// duplicates.
		assertEquals("Austria", locations.getItemAtPosition(0));
		for (int i = 1; i < locations.getCount(); i++)
			assertTrue(locations.getItemAtPosition(i - 1).toString().compareTo(locations.getItemAtPosition(i).toString()) < 0);
		assertEquals("Germany", locations.getSelectedItem());
		EditText pin = activity.findViewById(R.id.settingsPin);
		// Germany is preselected and shows no PIN field.
		assertEquals(View.GONE, pin.getVisibility());

		// Finds Czech Republic by scanning the names rather than relying on a fixed position.
		int czech = 0;
		while (!locations.getItemAtPosition(czech).equals("Czech Republic"))
			czech++;
		locations.setSelection(czech);
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing it stores id 420 and shows the PIN field, since that location needs a PIN.
		assertEquals("420", settings.getSetting("location_id"));
		assertEquals(View.VISIBLE, pin.getVisibility());
		pin.setText("12a");
		assertEquals("", pin.getText().toString());
		// The key events pass through the field's input handling: digits and the period are kept,
		// giving 31.41.
		for (int key : new int[] { KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_1 }) {
			pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("31.41", pin.getText().toString());
		// Destroying the activity stores the pins as id|value, here 1|31.41, which ties the value
		// to pin rule 1.
		controller.destroy();
		assertEquals("1|31.41", settings.getSetting("pins"));
	}

	@Test
	public void additionalSettingsCheckTheAccountAndStoreWhatIsTyped() throws Exception {
		settings.setSetting("login", "demo");
		settings.setSetting("password", "demo1234");
		dotCall activity = start();
		EditText password = activity.findViewById(R.id.settingsPassword);
		assertEquals("demo", ((EditText) activity.findViewById(R.id.settingsLogin)).getText().toString());
		assertEquals("demo1234", password.getText().toString());

		activity.findViewById(R.id.settingsCheckBalance).performClick();
		AlertDialog balance = alertAfter(null);
		// The balance check shows text 54 followed by the amount and currency; the account check
		// shows text 51.
		assertEquals(Language.getText(cfg, 54) + "12.50 EUR.", message(balance));
		activity.findViewById(R.id.settingsVerifyAccount).performClick();
		AlertDialog verified = alertAfter(balance);
		assertEquals(Language.getText(cfg, 51), message(verified));

		password.setText("wrong");
		// The key-up event is sent so the activity stores the typed password, which the next line
		// checks.
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_G));
		assertEquals("wrong", settings.getSetting("password"));
		activity.findViewById(R.id.settingsCheckBalance).performClick();
		AlertDialog wrongBalance = alertAfter(verified);
		// With the wrong password, both the balance and the account request answer with text 66.
		assertEquals(Language.getText(cfg, 66), message(wrongBalance));
		activity.findViewById(R.id.settingsVerifyAccount).performClick();
		assertEquals(Language.getText(cfg, 66), message(alertAfter(wrongBalance)));

		activity.findViewById(R.id.settingsFastDialing).performClick();
		// Clicking the fast dialing control from its initial state stores true.
		assertEquals("true", settings.getSetting("fast_dialing"));
	}
}
