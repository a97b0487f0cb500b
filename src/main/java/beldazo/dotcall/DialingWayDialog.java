/*
 * Shows a choice between calling through the provider and a plain GSM call for the number passed
 * in the intent extras, or places one of them at once when the timeout extra is -1. The provider
 * path either sends a fast-dialing web request behind a progress dialog, whose status comes back
 * on another thread through onFastDialingFinish, or sets the shared "dialing" setting to "1" and
 * starts a Call. The GSM path also sets "dialing" to "1" and opens the system call activity,
 * finishing once its result arrives. Error alerts and cancelled dialogs end the activity through
 * the dismiss and cancel listeners.
 */
package beldazo.dotcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import beldazo.dotcall.languages.Language;
import beldazo.dotcall.net.Call;
import beldazo.dotcall.system.Config;
import beldazo.dotcall.system.SystemSettings;
import beldazo.dotcall.system.configuration.Location;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.web.WebFastDialing;
import beldazo.dotcall.web.WebFastDialingInterface;

/**
 * The activity is its own listener for the choice list, for cancel and dismiss events and for the
 * fast-dialing callbacks, so every dialog it opens reports back here.
 */
public class DialingWayDialog extends Activity
							  implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener, WebFastDialingInterface {
    /**
     * Dialog which shows alert about activation:
     * GSM/Fast dial call warning, error alert for network or server errors.
     */

	private DialingConfigurations iCfg;
	/**
	 * Set only when the "number" extra is non-empty; without it onCreate shows no dialog.
	 */
	private String iNumber = null;
	/**
	 * 0 selects the provider and 1 a GSM call when onCreate dials at once.
	 */
	private int iDialingWay = -100;
	/**
	 * -1 means dial at once without asking; 0 and positive values open the choice dialog.
	 */
	private int iTimeout = -100;
	/**
	 * Fast-dialing URL template from the active location, filled in with the number before the
	 * request is sent.
	 */
	private String iFastDialingUrl;
	/**
	 * Labels of the choice list: index 0 is the provider brand name and index 1 the GSM text;
	 * onClick maps position 0 to callProvider and any other position to callGsm.
	 */
	private String[] iItems;
	/**
	 * Shown while fast dialing runs; onFastDialingResponse dismisses it and clears the field.
	 */
	private ProgressDialog iFastDialingDialog;


	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        Log.v("dotCall", "Get extras");
    	Bundle extras = getIntent().getExtras();
    	
    	Log.v("dotCall", "Create DialingConfigurations");
    	iCfg = new DialingConfigurations(new SystemSettings(this));
	    	
    	// Both reads of the extra must find a non-empty string; otherwise nothing is shown.
    	if (extras != null && extras.getString("number") != null && extras.getString("number").length() > 0) {
        	iCfg = new DialingConfigurations(new SystemSettings(this));
    		
    		iNumber = extras.getString("number");

    		try {
    			// Bundle.getInt returns 0 for a missing key, so an absent extra selects the
    			// provider way.
    			iDialingWay = extras.getInt("dialing-way");
    		} catch (Exception ea) {
    			
    		}
    		
    		try {
    			iTimeout = extras.getInt("timeout");
    		} catch (Exception ea) {
    			
    		}

    		
    		// Timeout -1 skips the dialog: way 0 goes to callProvider and way 1 to callGsm, while
    		// any other way falls through to the dialog. For example, CallReceiver's "now" choice
    		// with way 0 arrives here as way 0 and timeout -1 and calls the provider. Timeouts of
    		// 5, 10 or 15 show the same dialog as 0, with no countdown.
    		if (iTimeout == -1) {
    			
    			
    			switch (iDialingWay) {
    				case 0:
    	    			callProvider();
    	    			return;
    				case 1:
    	    			callGsm();
    	    			return;
    			}
    		}
    		
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(Language.getText(iCfg, 60));
    	
			iItems = new String[2];
			iItems[0] = iCfg.getBrandName();
			iItems[1] = Language.getText(iCfg, 58);
					
	    	// This activity is the click listener, so picking an entry calls onClick with its
	    	// index.
	    	builder.setItems(iItems, this);
	    	
	    	AlertDialog alert = builder.create(); 
	    	// Cancelling the list, for example with the back key, finishes the activity through
	    	// onCancel.
	    	alert.setOnCancelListener(this);
	    	alert.show();	
	    	
    	}
    }
    
    private void callProvider() {
    	// check for "Fast Dialing"
    	try {
    		Location location = iCfg.getActiveLocation();
	    	String fastDialing = iCfg.iSystemSettings.getSetting("fast_dialing");
	     	iFastDialingUrl = iCfg.getActiveLocation().getUrlFastDialing();
	     	
	     	
	     	// Fast dialing needs a call-through location, the fast_dialing setting exactly "true"
	     	// and a non-empty URL; otherwise, or on any exception, the direct provider call below
	     	// runs.
	     	if (location != null && location.getType() == Location.ConfigurationType.CALLTHROUGH && 
	     		fastDialing != null && fastDialing.compareTo("true") == 0 && 
	     		iFastDialingUrl != null && iFastDialingUrl.length() > 0) {
	     		// Blocks the calling thread for 300 ms before the progress dialog appears.
	     		Thread.sleep(300);
	        	// Cancelling this dialog also runs onCancel and finishes the activity.
	        	iFastDialingDialog = ProgressDialog.show(
	    	    	DialingWayDialog.this, 
	    	    	iCfg.getBrandName(), 
	    	    	Language.getText(iCfg, 61));
	        	// The progress dialog stays up until onFastDialingResponse dismisses it or the user
	        	// cancels it, which finishes the activity.
	        	iFastDialingDialog.setOnCancelListener(this);
	        	String url = iCfg.processParamsInSendingString(
	    	           iFastDialingUrl, 
	    	           iNumber, 
	    	           false);
	        	// WebFastDialing reports back through onFastDialingFinish; the return skips the
	        	// direct provider call.
	        	new WebFastDialing(this, iCfg, url, iNumber).startFastDialing();
	    	    return;
	     	}
    	} catch (Exception ea) {
    		// Any failure while setting up fast dialing falls through to the direct provider call
    		// below.
    		Log.e("dotCall", "DialingWayDialog:CallProvider FastDialing Exception: " + ea.getMessage());
    	}
    	
    	try {
    		// CALL PROVIDER AND REJECT ORIGINAL ACTIVITY:
    		Log.v("dotCall", "DialingWayDialog:CallProvider Call");
    		
    		// SET DIAL TO TRUE TO REJECT SYSTEM CALL ACTIVITY
	    	iCfg.iSystemSettings.setSetting("dialing", "1");
    		// Setting "dialing" to "1" first makes CallReceiver pass the next outgoing call
    		// through unchanged and reset the flag to "0".
    		Toast.makeText(this, iCfg.getBrandName(), Toast.LENGTH_SHORT).show();
    		// If building or starting the call throws, the catch below resets "dialing" to "0" and
    		// shows the error alert.
    		Call call = new Call(iCfg, iNumber);
    		call.startCall(this);

    		// Every timeout, -1 included, takes the same branch; only an SMS call-back location
    		// finishes the activity here.
    		switch (iTimeout) {
	 			case (-1) :
	 			default :

	 				try {
		 				// Finish activity:
		 				if (iCfg.getActiveLocation().getType() == Location.ConfigurationType.SMS_CALLBACK) finish();
	 				} catch (Exception ea) {
	 					Log.e("dotCall", "DialingWayDialog:callProvider reject activity after sms-callback Exception:" + ea.getMessage());
	 				}
	 				break;
    		}
    	} catch (Exception ea) {
     		// CALL EXCEPTION
     		Log.e("dotCall", "DialingWayDialog. Exception:" + ea.getMessage() + ". During Provider call to " + iNumber);
    		// SET DIAL TO FALSE TO KILL CALL EVENT
    		iCfg.iSystemSettings.setSetting("dialing", "0");

    		// Connection Error dialog:
    		AlertDialog.Builder builder = new AlertDialog.Builder(DialingWayDialog.this);
	    	// Dismissing this alert finishes the activity through onDismiss.
	    	builder.setTitle(Language.getText(iCfg, 52));
    		builder.setMessage("" + iCfg.getBrandName() + Language.getText(iCfg, 59));
	     	AlertDialog alert = builder.create();
	     	alert.setOnDismissListener(DialingWayDialog.this);
	     	alert.show();
    	}
    }

    /**
     * Returns 0 once the call activity has been started, or -2 after a failure, when an error
     * alert is shown instead.
     */
    private int callGsm() {
    	int status = 0;
    	try {
    		// Uri.encode escapes characters that would break the tel: URI; for example "*100#"
    		// becomes "tel:*100%23".
    		String callURL = "tel:" + Uri.encode(iNumber);
    		Toast.makeText(this, Language.getText(iCfg, 58), Toast.LENGTH_SHORT).show();
	        Intent intent = new Intent (Intent.ACTION_CALL, Uri.parse(callURL));
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		// With "dialing" at "1", CallReceiver lets the call this intent starts go through and
    		// resets the flag.
    		iCfg.iSystemSettings.setSetting("dialing", "1");
	        // The request code lets onActivityResult recognise this call and finish the activity.
	        startActivityForResult(intent, Config.ACTIVITY_CALL_RESULT_ID);  			

	 		switch (iTimeout) {
	 			case (-1) :
	 			default :
	 				break;
	 		}
    	} catch (Exception ea) {
	        // CALL EXCEPTION
	        Log.e("dotCall", "DialingWayDialog. Exception: " + ea.getMessage() + ". During GSM call to " + iNumber);
    		// SET DIAL TO FALSE TO KILL CALL EVENT
    		iCfg.iSystemSettings.setSetting("dialing", "0");
        	    	
        	// Connection Error dialog:
    		AlertDialog.Builder builder = new AlertDialog.Builder(DialingWayDialog.this);
	    	builder.setTitle(Language.getText(iCfg, 52));
    		builder.setMessage("" + iCfg.getBrandName() + Language.getText(iCfg, 59));
	     	AlertDialog alert = builder.create();
	     	alert.setOnDismissListener(DialingWayDialog.this);
	     	alert.show();
        	// Only this failure path changes the status from 0.
        	status = -2;
    	}
    	
    	return status;
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any result code for the call request finishes the activity; other request codes leave it
    	// open.
    	if (requestCode == Config.ACTIVITY_CALL_RESULT_ID) {
    		Log.v("dotCall", "DialingWayDialog call activity result. ResultCode:" + resultCode);
    		// finish dialing window:
	    	this.finish();
    	}
    }
    
    public void onDestroy() {
    	iCfg = null;
    	Log.v("dotCall", "DialingWayDialog destroy");
    	super.onDestroy();
    }
    
	/**
	 * Listener for the error alerts: closing one ends the activity.
	 */
	public void onDismiss(DialogInterface dialog) {
		Log.v("dotCall", "DialingWayDialog warning alerts dismiss");
		try {
	    	this.finish();	
		} catch (Exception ea) {

		}
	}

	/**
	 * Status 0 only dismisses the progress dialog, with no alert and without finishing the
	 * activity. A negative status shows the network-error alert and a positive one the login
	 * alert; dismissing either finishes the activity.
	 */
	public void onFastDialingResponse (int aStatus) {
		// Status < 0 - Network error		
		// Status == 0 - All is ok.
		// Status > 0 - Login or password error	
		iFastDialingDialog.dismiss();
		iFastDialingDialog = null;
		Log.e("dotCall", "DialingWayDialog:onFastDialingResponse Error:" + aStatus);
		if (aStatus < 0) {
			// network error			
			AlertDialog.Builder builder = new AlertDialog.Builder(DialingWayDialog.this);
			builder.setTitle(Language.getText(iCfg, 52));
			builder.setMessage(Language.getText(iCfg, 53));
			AlertDialog alert = builder.create();
			alert.setOnDismissListener(this);  	
			alert.show();	
			Log.e("dotCall", "DialingWayDialog:onFastDialingResponse network error alert");
		} else if (aStatus > 0) {
			// login or password error
			AlertDialog.Builder builder = new AlertDialog.Builder(DialingWayDialog.this);
			builder.setTitle(Language.getText(iCfg, 52));
			builder.setMessage(Language.getText(iCfg, 66));
			AlertDialog alert = builder.create();
			alert.setOnDismissListener(this);  	
			alert.show();
			Log.e("dotCall", "DialingWayDialog:onFastDialingResponse login+password alert");					
		}
	}

	/**
	 * No work is needed when fast dialing starts.
	 */
	public void onFastDialingStart() {
	}

	/**
	 * WebFastDialing reports its status from its own thread; the dialogs change on the UI thread.
	 */
	public void onFastDialingFinish(final String resultString) {
		// The callback arrives on WebFastDialing's thread, so the dialog work is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// A result string that is not an integer makes parseInt throw
				// NumberFormatException inside run.
				onFastDialingResponse(Integer.parseInt(resultString));
			}
		});
	}

	public void onCancel(DialogInterface dialog) {
		Log.v("dotCall", "DialingWayDialog dialog cancel");
		try {
	    	this.finish();	
		} catch (Exception ea) {
		}
	}

	public void onClick(DialogInterface dialog, int item) {
		if (item == 0) {
			callProvider();
		} else {
			callGsm();
		}
	}
}
