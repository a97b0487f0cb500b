/*
 * Wraps platform queries the rest of the app needs: display size, an integer SDK level, the device
 * identifier, opening a URL in the browser, and the delimiter used in call-through dial strings.
 * Every method is static and holds no state.
 */
package beldazo.dotcall.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

public class CurrentSystem {
	
	//get height of the display
	public static int getDisplayHeight(Activity aActivity){
		return aActivity.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	//get width of the display
	public static int getDisplayWidth(Activity aActivity){
		return aActivity.getWindowManager().getDefaultDisplay().getWidth();
	}
	
	//get OS version
	public static int getOS(){
		// Parses the legacy SDK string; "7" gives 7, while a non-numeric value such as "2.1" falls
		// back to 7 and any other unparsable value gives 1.
		String osStr=Build.VERSION.SDK;
		int OS=1;
		try{
		OS=Integer.valueOf(osStr);
		}catch(Exception e){ 
			OS=1; //don't support below 1
			if(osStr.indexOf("2.")==0){
				OS=7;
			}
		}
			return OS;
	}
	
	//IMEI
	public static String getIMEI(Context aContext){
	   String deviceId = null;		
	   try{	
		   TelephonyManager telephonyManager = (TelephonyManager)aContext.getSystemService(Context.TELEPHONY_SERVICE);
		   // Any exception, such as a missing telephony service or permission, is swallowed and
		   // null is returned.
		   deviceId = telephonyManager.getDeviceId();
	   }catch(Exception e){
	   }
	   return deviceId;
	}
	
	//Call to open and handling native Web browser
	public static void openUrlInBrowser(Activity aActivity, String url){
		 // A failure to start the browser, for example when no activity handles the URL, is
		 // ignored without feedback.
		 try{ 		
		    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    aActivity.startActivity(myIntent);
		 }catch(Exception e){
		 }
	}
	
	public static String getDelimiterSymoldForCalls(){
		// The comma is the dialer's pause character; Call uses it to join the DID and the number
		// and to replace pause markers.
		return ",";
	}
	
}
