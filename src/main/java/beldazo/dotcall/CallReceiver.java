package beldazo.dotcall;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import beldazo.dotcall.languages.Language;
import beldazo.dotcall.system.SystemSettings;
import beldazo.dotcall.system.configuration.Prefix;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;

/**
 * Intercepts outgoing calls and, per the dialing settings, lets them through, hands them to the
 * provider dialog, or passes them to GSM.
 */
public class CallReceiver extends BroadcastReceiver {

	DialingConfigurations iCfg;
	
	/**
	 * Any exception from isValid counts as an invalid configuration.
	 */
	private boolean validateConfiguration() {
		boolean status = false;
		try {
			if (iCfg.isValid()) status = true;
		} catch (Exception ea) {
		}
		return status;
	}
	
	public void onReceive(Context aContext, Intent aIntent) {
		// A fresh configuration is built for every broadcast and set back to null on each path.
		iCfg = new DialingConfigurations(new SystemSettings(aContext));
		
		String intentAction = aIntent.getAction();
		if ( intentAction.equals("android.intent.action.BOOT_COMPLETED") ) {
			
			// On boot the configuration is only checked; no call is handled.
			validateConfiguration();
			iCfg = null;
		} else if ( intentAction.equals("android.intent.action.NEW_OUTGOING_CALL") ) {
			// Start Call Interceptor:
        	try {
	        	String calledNumber = null;
	        	String encNumber = getResultData();
	        	if (encNumber != null) {
	        		calledNumber = Uri.decode(encNumber);
	        	}
	        	// The call is cancelled by default; every path that lets it through sets the
	        	// number back. An exception after this point leaves it cancelled.
	        	setResultData(null);
	        	
	        	// SERVICE AVAILABLE:
	        	String isServiceEnabled = iCfg.iSystemSettings.getSetting("service");
	        	// Service disabled or not configured
	        	if ( isServiceEnabled == null || 
	        		 isServiceEnabled.length() == 0 || 
	        		 isServiceEnabled.compareTo("false") == 0 ) {
	        		setResultData(calledNumber);
	        		Log.v("dotCall", "Service disabled.");
	        		iCfg = null;
	        		return;
	        	}

	        	boolean bAlreadyDial = false;
	        	// CALL IN DIAL:
	        	String alreadyDial = iCfg.iSystemSettings.getSetting("dialing");
	        	// already in dialing, i.e. the initial call is passed through
	        	if ( alreadyDial != null && alreadyDial.compareTo("1") == 0 ) {
	        		// SET DIAL TO FALSE FOR FUTURE CALLS
	        		bAlreadyDial = true;
	        		// DialingWayDialog sets "dialing" to "1" before placing its own call; clearing
	        		// it here lets exactly that one call through unprocessed.
	        		iCfg.iSystemSettings.setSetting("dialing", "0");
	        		Log.v("dotCall", "Aready in dial to: " + calledNumber);
	        		setResultData(calledNumber);
	        	}
	        	// PROCESS CALL:
	        	if ( calledNumber != null && calledNumber.length() > 0 && !bAlreadyDial ) {
	        		Log.v("dotCall", "Number encoded and not in dialing. Process call.");
	        		if (validateConfiguration()) {
		        		Log.v("dotCall", "Valid configuration.");
			        	int dialingWay = 0;
			           	int timeout = 0;
			           	boolean deactivate = false;
			           	boolean now = false;
	       	
						Log.v("dotCall", "Status bar notified.");
						// A null prefix means the number is not handled, so it goes through
						// unchanged.
						Prefix prefix = iCfg.getActiveLocation().getAcceptablePrefixForPhoneNumber(calledNumber);
	
						if (prefix != null) {
				            // Checking ways for Activation
							Log.v("dotCall", "Prefix found: " + prefix.getPrefix());
						   	// An international prefix always uses dialingWay 0 with the international
						   	// autoconnect setting; a local one uses the default way with the local
						   	// setting. Other types keep way 0 and timeout 0, which opens the dialog.
						   	switch (prefix.getType()) {
						   		case Prefix.PrefixType.INTERNATIONAL_TYPE :
						   			// dialing by number without prefix:
						   			dialingWay = 0;
						   			// Unknown setting values keep timeout 0, the same as the
						   			// window choice.
						   			int typeOfDialing = iCfg.getInternationalAutoconnect();
						   				switch (typeOfDialing) {
						   					case 0: // window
						   						timeout = 0;
						   						break;
						   					case 1: // yes
						   						now = true;
						   						break;
						   					case 2: // in 5 sec
						   						timeout = 5;
						   						break;
						   					case 3:// in 10 sec			   			
						   						timeout = 10;
						   						break;			   	
						   					case 4: // in 15 sec
						   						timeout = 15;
						   						break;
						   				}
						   				break;
						   			case Prefix.PrefixType.LOCAL_TYPE: // dialing by correct prefix
						   				dialingWay = iCfg.getByDefaultDialingWay();
								       	typeOfDialing = iCfg.getLocalAutoconnect();
									    switch (typeOfDialing) {
									    	case 0: // no: call over GSM directly
									    		deactivate = true;
									    		break;
									    	case 1: // active window
									    		timeout = 0;
									    		break;
									    	case 2: // yes
									    		now = true;
									    		break;
									    	case 3: // in 5 sec
									    		timeout = 5;
									    		break;
									    	case 4: // in 10 sec
									    		timeout = 10;
									    		break;
									    	case 5: // in 15 sec
									    		timeout = 15;
									    		break;
									    }
									    break;
						   	}
				            // "Deactivate"
				            if (deactivate == true) {
				            	// Timeout -1 makes DialingWayDialog dial at once without a choice;
				            	// deactivate also forces way 1, the GSM route.
				            	timeout = -1;
				            	dialingWay = 1;
				            } else if (now == true) {
				            	// "Now"
				            	timeout = -1;		            	
				            }
				           	// Do processing:
				           	processCall(aContext, dialingWay, timeout, calledNumber);
			           	} else {
			           		// Prefix is not supported in system settings - do not process call
			           		setResultData(calledNumber);			           		
			           	}
	        		} else {
	        			// Not activated or configured yet - do not process call
	        			setResultData(calledNumber);
	        		}
	        	}
        	} catch (Exception ea) {
        		Log.e("dotCall", "onReceive. Exception: " + ea.getMessage());
        	}
        	iCfg = null;
  		} else {
  			iCfg = null;
  		}
	}
	
	/**
	 * Way 0 always opens the dialog; way 1 opens it only for a positive timeout. Everything else,
	 * e.g. way 1 with timeout 0 or -1, goes to GSM.
	 */
	public void processCall(Context aContext, int dialingWay, int timeout, String number) {
		Log.v("dotCall", "ProcessCall dialing-way:" + dialingWay + " timeout:" + timeout + " calledNumber:" + number);
		// based on dialing way start activity as dialog:
		if ( (dialingWay == 0) || (dialingWay == 1 && timeout > 0) ) {
	    	try {
	    		Log.v("dotCall", "startActivity DialingWayDialog (provider)");
			    Intent dialingDialog = new Intent(aContext, DialingWayDialog.class);
			    // NEW_TASK is needed to start an activity from a receiver context.
			    dialingDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	dialingDialog.putExtra("number", number);
		    	dialingDialog.putExtra("dialing-way", dialingWay);
		    	dialingDialog.putExtra("timeout", timeout);
		    	aContext.startActivity(dialingDialog); 
		    	Log.v("dotCall", "activity DialingWayDialog started (provider)");
		    } catch (Exception e) {
		    	// IF WARNING DIALOG WILL NOT BE STARTED SYSTEM ALERT
		    	Log.e("dotCall", "activity DialingWayDialog not started (provider). Exception:" + e.getMessage());
		    	AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
				builder.setTitle(Language.getText(iCfg, 52));
				builder.setMessage("" + iCfg.getBrandName() + Language.getText(iCfg, 59));
				AlertDialog alert = builder.create();   	
				alert.show();
		    }
		} else {
			
			try {
				Log.v("dotCall", "CallReceiver: GSM call");
				// Returning the number as result data lets the system place the original call.
				setResultData(number);
				Toast.makeText(aContext, Language.getText(iCfg, 58), Toast.LENGTH_SHORT).show();
			} catch (Exception ea) {
				Log.e("dotCall", "DialingWayDialog. Call without processing. Exception:" + ea.getMessage());
				AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
				builder.setTitle(Language.getText(iCfg, 52));
				builder.setMessage("" + iCfg.getBrandName() + Language.getText(iCfg, 59));
				AlertDialog alert = builder.create();   	
				alert.show();	
			}
		}
	}
	
}
