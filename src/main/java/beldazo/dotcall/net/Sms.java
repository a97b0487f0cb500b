package beldazo.dotcall.net;

import android.content.Context;
import android.telephony.SmsManager;

/**
 * SMS sending used by Call for the SMS call-back location type.
 */
public class Sms {
	
	public void onSmsSendingStatus(Context aContext, int aStreamId, int aSendingStatus){
		
	}
	
	public int synchroniusSmsSending(Context aContext, String aTo, String aMsg) 
	{
		// 0 once the text is handed to the platform, -1 when sending threw.
		try {
			SmsManager.getDefault().sendTextMessage(aTo, null, aMsg, null, null);
			return 0;
		} catch (Exception e) {
			return -1;
		}
  	}
}
