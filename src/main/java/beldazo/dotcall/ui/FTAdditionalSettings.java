/*
 * Binds the account section of the settings screen to the active location and saves what the user
 * types or toggles into the system settings. reloadConfiguration fills the login and password
 * fields and shows the verify-account button, check-balance button and fast-dialing box only when
 * the location has a non-empty URL for each. A button click saves the fields, opens a progress
 * dialog and runs the web request on a new thread. That thread reports back only by sending a
 * result code to iUiHandler, which closes the progress dialog and shows a result alert. Each
 * progress dialog field stays non-null while its request runs, which blocks a second request of
 * that kind.
 */
package beldazo.dotcall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.calnevan.bolid.R;

import beldazo.dotcall.dotCall;
import beldazo.dotcall.languages.Language;
import beldazo.dotcall.system.configuration.Location;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.web.WebBalanceGetter;

//
// FTAdditionalSettings view
//
public class FTAdditionalSettings implements View.OnKeyListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, DialogInterface.OnDismissListener{	
	
	//
	// Attributes:
	//
	private Activity iActivity;
	/**
	 * Shared with the other settings views; its iSystemSettings holds the persisted login,
	 * password and fast_dialing values.
	 */
	private DialingConfigurations iCfg;
	
	// URL's balance getter/checker dialog
	private ProgressDialog iBalanceGetterDialog;
	// URL's account checker dialog
	private ProgressDialog iAccountCheckerDialog;
	// Balance
	private String iBalance;
	/**
	 * Written by the balance thread just before it sends code 2, so case 2 of the handler reads
	 * the values of that request.
	 */
	private String iCurrency;
	
	
	//
	// Constructor
	//
	public FTAdditionalSettings(dotCall aActivity, DialingConfigurations aCfg) {
		iActivity = aActivity;
		iCfg = aCfg;
		// Both fields share one key listener, and onKey saves both values whichever field the key
		// came from.
		iActivity.findViewById(R.id.settingsLogin).setOnKeyListener(this);
		iActivity.findViewById(R.id.settingsPassword).setOnKeyListener(this);
		((CheckBox) iActivity.findViewById(R.id.settingsFastDialing)).setOnCheckedChangeListener(this);
		// The constructor calls this itself, so the fields and buttons match the active location
		// as soon as the object exists.
		reloadConfiguration();
	}
	
	
	//
	// Reload configuration
	//
	public void reloadConfiguration() {
		// With no active location nothing in the section is touched, and views keep their earlier
		// state.
		Location location = iCfg.getActiveLocation();
		if (location != null)
		{
			EditText loginField = (EditText) iActivity.findViewById(R.id.settingsLogin);
			EditText passwordField = (EditText) iActivity.findViewById(R.id.settingsPassword);
			// Stored credentials are loaded into the fields only for login and password
			// credentials.
			if(location.getWebCredentialsType() == Location.WebCredentionsType.LOGIN_PASSWORD)
			{
				// For any other credential type the fields keep whatever text they already had.
				String loginStr = iCfg.iSystemSettings.getSetting("login"); // load login from system settings
				loginField.setText(loginStr);
				String passwordStr = iCfg.iSystemSettings.getSetting("password"); // load password from system settings
				passwordField.setText(passwordStr);
			}
			
			Button verifyAccountButton = (Button) iActivity.findViewById(R.id.settingsVerifyAccount);
			if (location.getUrlVerifyAccount() != null && location.getUrlVerifyAccount().length() > 0)
			{
				verifyAccountButton.setVisibility(View.VISIBLE);
				// The listener is attached only when the button is shown, so a hidden button never
				// starts a request.
				verifyAccountButton.setOnClickListener(this);
			}
			else
			{
				verifyAccountButton.setVisibility(View.GONE);
			}
			
			Button checkBalanceButton = (Button) iActivity.findViewById(R.id.settingsCheckBalance);
			if (location.getUrlBalanceChecker() != null && location.getUrlBalanceChecker().length() > 0)
			{
				checkBalanceButton.setVisibility(View.VISIBLE);
				checkBalanceButton.setOnClickListener(this);
			}
			else
			{
				checkBalanceButton.setVisibility(View.GONE);
			}
			
			CheckBox fastDialing = (CheckBox) iActivity.findViewById(R.id.settingsFastDialing);
			if ( location.getUrlFastDialing() != null && location.getUrlFastDialing().length() > 0)
			{
				fastDialing.setVisibility(View.VISIBLE);	
				// Only the exact text "true" checks the box; any other stored value leaves it
				// unchecked.
				if (iCfg.iSystemSettings.getSetting("fast_dialing").compareTo("true") == 0)
					fastDialing.setChecked(true);
				else
					fastDialing.setChecked(false);
			}
			else
			{
				fastDialing.setVisibility(View.GONE);
			}
		}
	}
	
	
	//
	// onKey
	//
	public boolean onKey(View aView, int aKey, KeyEvent aEvent) {
		boolean ret = false;
		if (aView != null && aEvent != null)
		{
			EditText loginField = (EditText) iActivity.findViewById(R.id.settingsLogin);
			EditText passwordField = (EditText) iActivity.findViewById(R.id.settingsPassword);
			if (aEvent.getAction() == KeyEvent.ACTION_UP)
			{
				// Returning true marks every key release in these fields as handled.
				ret = true;
				String loginFieldStr = loginField.getText().toString();
				// Both values are written on every key release, so the stored login and password
				// track the fields one keystroke at a time.
				iCfg.iSystemSettings.setSetting("login", loginFieldStr);
				String passwordFieldStr = passwordField.getText().toString();
				iCfg.iSystemSettings.setSetting("password", passwordFieldStr);
			}
		}
		return ret;
	}
	
	
	//
	// onCheckedChanged
	//
	public void onCheckedChanged(CompoundButton aCompoundButton, boolean aIsChecked) {
		CheckBox fastDialing = (CheckBox) iActivity.findViewById(R.id.settingsFastDialing);
		// The listener is only registered on the fast-dialing box, and this check keeps any other
		// button from writing the setting.
		if(fastDialing.equals(aCompoundButton))
		{
			iCfg.iSystemSettings.setSetting("fast_dialing", aIsChecked ? "true" : "false");
		}
	}
	
	
	//
	// onClick
	//
	public void onClick(View aView) {
		EditText loginField = (EditText) iActivity.findViewById(R.id.settingsLogin);
		EditText passwordField = (EditText) iActivity.findViewById(R.id.settingsPassword);
		String loginFieldStr = loginField.getText().toString();
		// The fields are saved before either check starts, so the settings hold the text on screen
		// even if no key was released after the last edit.
		iCfg.iSystemSettings.setSetting("login", loginFieldStr);
		String passwordFieldStr = passwordField.getText().toString();
		iCfg.iSystemSettings.setSetting("password", passwordFieldStr);
		
		Button checkBalanceButton = (Button) iActivity.findViewById(R.id.settingsCheckBalance);
		Button verifyAccountButton = (Button) iActivity.findViewById(R.id.settingsVerifyAccount);
		if (aView.equals(checkBalanceButton)) {
			// check balance:
			if (iBalanceGetterDialog == null)
			{
				// A non-null dialog means a balance check is still running; clicks meanwhile do
				// nothing.
				iBalanceGetterDialog = ProgressDialog.show(iCfg.iSystemSettings.iContext, Language.getText(iCfg, 46), Language.getText(iCfg, 47));
				iBalanceGetterDialog.setOnDismissListener(this);
				iBalanceGetterDialog.show();
				
				new Thread(new Runnable() {
					public void run() {
						Location location = iCfg.getActiveLocation();
						if (location != null)
						{
						// process and get URL
						String url = location.getUrlBalanceChecker();
						// The configured URL is expanded by processParamsInSendingString with an
						// empty second argument before it is requested.
						url = iCfg.processParamsInSendingString( url, "", false);
						WebBalanceGetter webBalance = new WebBalanceGetter(url);
						// Status 0 maps to code 2, a negative status to code 3 and a positive
						// status to code 4.
						int status = webBalance.getBalance();
						if (status == 0)
						{
							iBalance = webBalance.getBalanceValue();
							iCurrency = webBalance.getCurrencyValue();
							// The values are stored before the message is sent, so the handler
							// never shows a balance from an earlier request.
							iUiHandler.sendEmptyMessage(2);
						}
						else if (status < 0)
						{
							iUiHandler.sendEmptyMessage(3);
						}
						else if (status > 0)
						{
							iUiHandler.sendEmptyMessage(4);
						}
						}
					}
				}).start();
			}
			
		} else if (aView.equals(verifyAccountButton)) {
			// verify account:
			if (iAccountCheckerDialog == null)
			{
				iAccountCheckerDialog = ProgressDialog.show(iCfg.iSystemSettings.iContext, Language.getText(iCfg, 48), Language.getText(iCfg, 49));
				iAccountCheckerDialog.setOnDismissListener(this);
				iAccountCheckerDialog.show();
				
				new Thread(new Runnable() {
					public void run() {
						Location location = iCfg.getActiveLocation();
						if (location != null)
						{
						// process and get URL
						String url = location.getUrlVerifyAccount();
						url = iCfg.processParamsInSendingString( url, "", false);
						WebBalanceGetter webBalance = new WebBalanceGetter(url);
						// The verify URL is fetched with the same getter; status 0 maps to code 0,
						// negative to code 1 and positive to code 5.
						int status = webBalance.getBalance();
						if (status == 0)
						{
							iUiHandler.sendEmptyMessage(0);
						}
						else if (status < 0)
						{
							iUiHandler.sendEmptyMessage(1);
						}
						else if (status > 0)
						{
							iUiHandler.sendEmptyMessage(5);
						}
						}				
					}
				}).start();
			}	
		}
	}
	
	
	//
	// onDismiss
	//
	public void onDismiss(DialogInterface dialog) {
		// Whichever progress dialog is closed, its field is cleared so the matching button can
		// start a new request.
		if (dialog == iAccountCheckerDialog)
		{
			// Close account checker dialog:
			try {
			// The call sits in a try block, so an exception from closing the dialog is ignored.
			iAccountCheckerDialog.dismiss();
			} catch (Exception e) { }
			iAccountCheckerDialog = null;
		}
		if (dialog == iBalanceGetterDialog)
		{	
			// Close balance checker dialog:
			try {
			iBalanceGetterDialog.dismiss();
			} catch (Exception e) { }
			iBalanceGetterDialog = null;
		}
	}
	
	
	//
	// UI handler
	//
	public Handler iUiHandler = new Handler() {
		
		// Codes 0, 1 and 5 end an account check and clear iAccountCheckerDialog, while codes 2, 3
		// and 4 end a balance check and clear iBalanceGetterDialog.
		public void handleMessage(Message msg) {
			switch(msg.what) {
			
			case 0:
				// Verify account check success:
				try {
				// Each case is wrapped in try, so a failure from a missing dialog or context only
				// skips the alert.
				iAccountCheckerDialog.dismiss();
				iAccountCheckerDialog = null;
			
				AlertDialog.Builder builder = new AlertDialog.Builder(iCfg.iSystemSettings.iContext);
				builder.setTitle(Language.getText(iCfg, 50));
				builder.setMessage(Language.getText(iCfg, 51));
				builder.show();
				} catch (Exception e) { }
				break;
			
			case 1:
				// Verify account check failed:
				try {
				iAccountCheckerDialog.dismiss();
				iAccountCheckerDialog = null;
			
				AlertDialog.Builder builder = new AlertDialog.Builder(iCfg.iSystemSettings.iContext);
				builder.setTitle(Language.getText(iCfg, 52));
				builder.setMessage(Language.getText(iCfg, 53));
				builder.show();
				} catch (Exception e) { }
				break;	
				
			case 2:
				// balance checked success:
				try {
				iBalanceGetterDialog.dismiss();
				iBalanceGetterDialog = null;
			
				AlertDialog.Builder builder = new AlertDialog.Builder(iCfg.iSystemSettings.iContext);
				builder.setTitle(Language.getText(iCfg, 50));
				// The message is the prefix text followed by the balance, a space, the currency
				// and a period, for example a balance of 12.50 in EUR shows as the prefix plus
				// "12.50 EUR.".
				builder.setMessage(Language.getText(iCfg, 54) + iBalance + " " + iCurrency + ".");
				builder.show();
				} catch (Exception e) { }
				break;
				
			case 3:
				// balance checked failed:
				try {
				iBalanceGetterDialog.dismiss();
				iBalanceGetterDialog = null;
			
				AlertDialog.Builder builder = new AlertDialog.Builder(iCfg.iSystemSettings.iContext);
				builder.setTitle(Language.getText(iCfg, 52));
				builder.setMessage(Language.getText(iCfg, 53));
				builder.show();	
				} catch (Exception e) { }
				break;
				
			case 4:
				// balance checked failed:
				try {
				iBalanceGetterDialog.dismiss();
				iBalanceGetterDialog = null;
			
				AlertDialog.Builder builder = new AlertDialog.Builder(iCfg.iSystemSettings.iContext);
				builder.setTitle(Language.getText(iCfg, 52));
				// Codes 4 and 5 come from a positive status and share their message, which differs
				// from the one used for a negative status.
				builder.setMessage(Language.getText(iCfg, 66));
				builder.show();	
				} catch (Exception e) { }
				break;
				
			case 5:
				// Verify account check failed:
				try {
				iAccountCheckerDialog.dismiss();
				iAccountCheckerDialog = null;
			
				AlertDialog.Builder builder = new AlertDialog.Builder(iCfg.iSystemSettings.iContext);
				builder.setTitle(Language.getText(iCfg, 52));
				builder.setMessage(Language.getText(iCfg, 66));
				builder.show();
				} catch (Exception e) { }
				break;	

			}

		}
	};
	
	
} // end of FTAdditionalSettings
