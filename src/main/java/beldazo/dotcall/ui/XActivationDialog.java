/*
 * Shows the activation screen, where the user enters a numeric code to fetch and save the dialing
 * configuration. On Activate it hides itself, shows a progress dialog and builds the activation
 * URL on a new thread. The URL carries the code, platform and device IMEI, and the thread parses
 * and saves the configuration that comes back. The thread always ends by sending message 1 to the
 * app's iActivityHandler, whatever the outcome. If the progress dialog is dismissed while the
 * configuration is still invalid, the app finishes.
 */
package beldazo.dotcall.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.calnevan.bolid.R;

import beldazo.dotcall.dotCall;
import beldazo.dotcall.languages.Language;
import beldazo.dotcall.system.Config;
import beldazo.dotcall.system.CurrentSystem;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.utils.URLEncoder;
import beldazo.dotcall.web.WebDIDsUpdater;

//
// ActivationDialog class
//
public class XActivationDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {	
		
	//
	// Attributes:
	//
	private dotCall iApp;
	private DialingConfigurations iCfg;
	
	// Progress dialog
	public ProgressDialog iProgressDialog;
	/**
	 * Left by the worker thread: 0 on success, -1 if encoding the code or saving the configuration
	 * failed, otherwise the updater's own status.
	 */
	public int iResponseStatus = 0;
	private String iDeviceId;
	private EditText iActivationCodeField;
	
	
	
	//
	// Constructor
	//
	public XActivationDialog(dotCall aApp, DialingConfigurations aCfg) {
		super(aApp);
		iApp = aApp;
		// The constructor registers this dialog on the app object before the rest of setup runs.
		iApp.iActivationDialog = this; // store reference
		iCfg = aCfg;
		
		setTitle( Language.getText(iCfg, 65) ); // title
		setContentView(R.layout.activation);
		iActivationCodeField = (EditText) findViewById(R.id.activationCode);
		iActivationCodeField.setFilters(new InputFilter[] { new ActivationCodeInputFilter() });
		findViewById(R.id.activate).setOnClickListener(this);
	}
	
	
	//
	// OnClick
	//
	public void onClick(View aView) {
		// Create progress dialog:
		iProgressDialog = ProgressDialog.show(aView.getContext(), Language.getText(iCfg, 32), Language.getText(iCfg, 33));
		
		// The IMEI is read on the clicking thread and then used by the worker thread through
		// iDeviceId.
		iDeviceId = CurrentSystem.getIMEI(aView.getContext());
		
		// Start thread:
		new Thread(new Runnable() {
			public void run() {
			String activationCode = iActivationCodeField.getText().toString();
			// Format URL:
			String url = null;
			try {
				url = Config.activationURL + "?protocol=1.0&activation=" + URLEncoder.encode(activationCode);
			}
			catch (Exception e) {
				// When the code cannot be encoded the URL stays null and no request is made, but
				// message 1 is still sent below.
				iResponseStatus = -1;
			}
			if (url != null) {
				try {
				// If encoding the platform or IMEI fails, the URL is still requested without the
				// parts not yet added.
				url += "&platform=" + URLEncoder.encode("Android OS" + CurrentSystem.getOS());
				url += "&imei=" + URLEncoder.encode(iDeviceId);
				} catch (Exception e) {}
				WebDIDsUpdater web = new WebDIDsUpdater(iCfg, url);
				iResponseStatus = web.updateDIDs();
				if (iResponseStatus == 0) {
					String content = web.getDIDsContent();
					// A received document that fails to parse and save turns status 0 into -1.
					if ( iCfg.parseAndSaveConfiguration(content) )
						iResponseStatus = 0;
					else
						iResponseStatus = -1;
					
					if (iResponseStatus == 0 )
					{
						// Recalculate default location -> calculate location_id:
						String locationId = iCfg.getDefaultLocation();			
						iCfg.iSystemSettings.setSetting("location_id", locationId);
						
						int autoconnectedInternational = iCfg.getInternationalAutoconnect();
						int autoconnectedLocal = iCfg.getLocalAutoconnect();
						
						// Out-of-range values fall back to fixed values: an international value
						// above 1 becomes 0 and a local value above 2 becomes 1, so a local value
						// of 5 is stored as "1". Values of 0 or less are stored as they are.
						if (autoconnectedInternational > 1) {
							autoconnectedInternational = 0; // default
						}
						if (autoconnectedLocal > 2) {
							autoconnectedLocal = 1; // default
						}
						iCfg.iSystemSettings.setSetting("inter_action", "" + autoconnectedInternational);
						iCfg.iSystemSettings.setSetting("local_action", "" + autoconnectedLocal);
						
						iCfg.iSystemSettings.setSetting("by_default","0");
					}
				}
				
			}	
			// The message is sent on every path, including failures, so the handler must read
			// iResponseStatus to tell success from failure.
			iApp.iActivityHandler.sendEmptyMessage(1);	
			}
		}).start();
		
		// Hide this dialog
		hide();
		
		// Display progress dialog:
		iProgressDialog.setOnDismissListener(this);
		// This listener is what ties closing the progress dialog to the validity check in
		// onDismiss.
		iProgressDialog.show();	
	}
	
	
	//
	// onDismiss
	//
	public void onDismiss(DialogInterface arg0) {
		// The check runs when the progress dialog closes, so a failed activation ends the app
		// rather than leaving it with no configuration.
		if (iCfg.isValid() == false)
		{
			// If configuration is still invalid - finish app
			iApp.finish();
		}
	}
	
	
	//
	// ActivationCodeInputFilter
	//
	private class ActivationCodeInputFilter implements InputFilter {
		
		//
		// filter
		//
		public CharSequence filter(CharSequence aSource, int aStart, int aEnd, Spanned aDest, int aDstart, int aDend) {
			if(aEnd > aStart) {
				String destTxt = aDest.toString();
				String resultingTxt = destTxt.substring(0, aDstart) + aSource.subSequence(aStart, aEnd) + destTxt.substring(aDend);
				// Same rule as the PIN filter: the whole resulting text may contain only digits
				// and dots, otherwise the insertion is replaced by an empty string.
				if (!resultingTxt.matches ("[0123456789\\.]*")){
					return aSource instanceof Spanned ? new SpannableString("") : "";	
				}
			}
			return null;
		}
		
	} // end of ActivationCodeInputFilter
	
	
} // end of ActivationDialog class
