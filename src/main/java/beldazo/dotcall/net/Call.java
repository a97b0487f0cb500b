/*
 * Places a call to one phone number in the way the active location of the dialing configuration
 * prescribes. startCall reads that location's type and takes one of two paths. For call-through,
 * it launches the platform dialer with the location's DID followed by the prepared dialing string.
 * For SMS call-back, it texts the dialing string to the DID and toasts the outcome. Both paths
 * write the dialing flag in system settings: call-through stores "1" before launching the dialer
 * for a result, and SMS call-back or a failed launch stores "0".
 */
package beldazo.dotcall.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import beldazo.dotcall.languages.Language;
import beldazo.dotcall.system.Config;
import beldazo.dotcall.system.CurrentSystem;
import beldazo.dotcall.system.configuration.Location;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.utils.StringManipulator;

public class Call{
	
	private String _phoneNumber;
	/**
	 * Supplies the active location, the per-number sending string and the shared system settings
	 * used by every path.
	 */
	private DialingConfigurations iCfg;
	private AlertDialog iDialogRequestSending;
	/**
	 * new String throws a NullPointerException for a null number, so a Call can only be built with
	 * a non-null phone number.
	 */
	public Call( DialingConfigurations aCfg, String phoneNumber ){
		iCfg=aCfg;
		_phoneNumber= new String(phoneNumber);
		
	}
	
	//generate call through dial string  
	private String generateCallThroughDialString(String phoneNumber){
		
		String callURL="";
		Location location = iCfg.getActiveLocation();
		if( location==null ){
			Log.e(Language.getText(iCfg, 0),"generateCallThroughDialString no active location"); //DON'T SHOW MESSAGE
		}else{
			 String did=location.getDID();
			 String delimiter = CurrentSystem.getDelimiterSymoldForCalls();
			 String dialingString=iCfg.getSendingString(phoneNumber);
			 
			 //Magic dialing string - replace pause markers with the delimiter
			 String prepared = StringManipulator.replaceAllSubStrings(
					 			StringManipulator.replaceAllSubStrings(dialingString,
					 			"pp" ,delimiter  ) ,
					 			"p",delimiter );
		 
		     // Double pause markers are replaced before single ones so that "pp" becomes one
		     // delimiter, not two; for example "123p456pp" becomes "123,456," and then loses its
		     // trailing delimiter to give "123,456".
		     dialingString = StringManipulator.removeSubStringFromEnd(prepared ,delimiter );
		     		
			 // With a DID of "5550100" and the string above, the result is "5550100,123,456",
			 // where the comma acts as a dialer pause before the digits.
			 callURL = did+delimiter+dialingString;
			 Log.v(Language.getText(iCfg, 0),"generateCallThroughDialString DialString:"+callURL);  //DON'T SHOW MESSAGE
		}
		return callURL;	
	}
	
	//make call through the DID HW
	private int startCallThrough(Activity aActivity){	
		Log.v("dotCall","Call:startCallThrough");
		int ret=-1;
		try{
			String callURL = generateCallThroughDialString(_phoneNumber);
			// Uri.encode percent-encodes the commas and other reserved characters, so the whole
			// string survives Uri.parse as the number part of a tel: URI.
			callURL="tel:"+Uri.encode(callURL);
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(callURL));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			//registered for call result
			iCfg.iSystemSettings.setSetting(Config.SETTINGS_DIALING, "1"  );
	        
	        // The flag is written before this launch so it is already "1" when a result for
	        // ACTIVITY_CALL_RESULT_ID arrives; if anything above throws, the catch puts it back to
	        // "0" and -1 is returned.
	        aActivity.startActivityForResult(intent, Config.ACTIVITY_CALL_RESULT_ID);			
			ret=0;
		}catch(Exception e){
			Log.e("dotCall","Call:startCallThrough Exception:"+e.getMessage());
			iCfg.iSystemSettings.setSetting(Config.SETTINGS_DIALING, "0"  );
		}		
		return ret;
	}
	
	//send SMS
	private int startSmsCallBack(Activity aActivity){
		Log.v("dotCall","Call:startSmsCallBack");
		// No dialer activity is started on this path, so the flag is cleared instead of set.
		iCfg.iSystemSettings.setSetting(Config.SETTINGS_DIALING, "0"  );
		
		//short pause before sending
		try{
			// Blocks the calling thread for 500 ms; an interrupt only cuts the pause short and is
			// ignored.
			Thread.sleep(500);
		}catch(InterruptedException e){}
		
		int ret=-1; //error
		try{
		Location location = iCfg.getActiveLocation();
		if (location!=null && _phoneNumber!=null){
			String did=location.getDID();
			String dialingString=iCfg.getSendingString(_phoneNumber);
			
			Sms sms=new Sms();
			// Sms returns 0 once the text is handed to the platform and -1 if sending threw, and
			// the toast below reports exactly that status.
			ret = sms.synchroniusSmsSending(aActivity, did, dialingString );
			
			toastSmsCallBackStatus(ret);
			
		}else{
			// A missing location or number leaves ret at -1 and shows no toast.
			Log.e("dotCall","Call:startSmsCallBack Location:"+location+" number:"+_phoneNumber );
		}
		}catch(Exception e){
			Log.e("dotCall","Call:startSmsCallBack Exception:"+e.getMessage() );	
		}
		
		return ret;
	}
	
	//start cal Operation 
	public int startCall(Activity aActivity) throws Exception{
		Log.v("dotCall","Call:startCall");
		int retVal=-1;
		int controlResult=0;
		// Throws if there is no active location. Only call-through and SMS call-back are handled;
		// any other type leaves -1, and startCall throws.
		int locationType=iCfg.getActiveLocation().getType();
		switch(locationType){
		case Location.ConfigurationType.CALLTHROUGH:
			retVal = startCallThrough(aActivity);
			break;
		
		case Location.ConfigurationType.SMS_CALLBACK:
			retVal = startSmsCallBack(aActivity);
			break;
		}
		
		// Only 0 counts as accepted, so a successful startCall always returns 0 and every failure
		// surfaces as an exception.
		if(retVal!=controlResult){
			Log.e("dotCall","Call:startCall Call was not accepted. Error: "+retVal);
			throw new Exception("Call was not accepted. Error: "+retVal);
		} 
		
		return retVal;
	}
	
/**
 * SMS callback status feedback
 */
	public void toastSmsCallBackStatus(int aSendingStatus){
		Log.v("dotCall","Call:toastSmsCallBackStatus");
		// Uses the context held by system settings rather than an Activity, picking text 63 for
		// status 0 and text 64 for any other status.
		Toast.makeText(iCfg.iSystemSettings.iContext, Language.getText(iCfg, aSendingStatus == 0 ? 63 : 64), Toast.LENGTH_LONG).show();
	}
		
	

}
