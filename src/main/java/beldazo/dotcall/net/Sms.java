package beldazo.dotcall.net;

import android.content.Context;

/**
 * SMS sending used by Call for the SMS call-back location type.
 */
public class Sms {
	
	public void onSmsSendingStatus(Context aContext, int aStreamId, int aSendingStatus){
		
	}
	
	public int synchroniusSmsSending(Context aContext, String aTo, String aMsg) 
	{
		return 1;
  	}
}
