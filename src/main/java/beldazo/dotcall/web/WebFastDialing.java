package beldazo.dotcall.web;

import android.util.Log;

import beldazo.dotcall.net.WebSender;
import beldazo.dotcall.system.CurrentSystem;
import beldazo.dotcall.system.configuration.Location;
import beldazo.dotcall.system.configuration.Prefix;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.utils.StringManipulator;

/**
 * This class make fast dialing: sends a fast dialing request to the web
 * server in a separate thread and can build the string to dial for the
 * input phone number using the active location of the XML configurations.
 *
 */
public class WebFastDialing implements Runnable{

	private String iPhoneNumber = null;
	private WebFastDialingInterface iInterface = null;
	private DialingConfigurations iCfg = null;
	private String iURL = null;
	/**
	 * -1000 means run has set no result. 0 means HTTP 200 with an active location, and 1 means no
	 * active location. Other failures leave -1000.
	 */
	private int iStatus = -1000;
	/**
	 * Stays 400 unless a send returns 0, so a failed send never reads as 200.
	 */
	private int iHttpCode = 400;
	private WebSender iWebSender = null;
	
	public WebFastDialing(WebFastDialingInterface aInterface, DialingConfigurations aCfg, String url, String aPhoneNumber) {
		iPhoneNumber = aPhoneNumber;
		iInterface = aInterface;
		iCfg = aCfg;
		iURL = url;
		iStatus = -1000;
		iHttpCode = 400;
	}
	
	/**
	 * Return string to dial for the destination phone number, with the
	 * system call delimiter in place of "p" pauses and no trailing delimiters.
	 * @param aPhoneNumber	This parameter set to valid phone number in international
	 *                      format.
	 * @return string to dial or null if the number is not acceptable for the
	 *                      active location.
	 */
	public String getDialString(String aPhoneNumber) {
		Location location = iCfg.getActiveLocation();
		boolean status = location != null && location.isPhoneNumberAcceptable(aPhoneNumber);
		if(status) {
			Prefix acceptablePrefix = location.getAcceptablePrefixForPhoneNumber(aPhoneNumber);
			if(acceptablePrefix != null) {
				String delimiter = CurrentSystem.getDelimiterSymoldForCalls();
				String dialString = iCfg.getSendingString(aPhoneNumber);
				// "pp" is replaced before "p" so that a double pause becomes one delimiter.
				// Example with ",": "12pp3p" gives "12,3," and then "12,3" after the trailing
				// strip.
				dialString = StringManipulator.replaceAllSubStrings(dialString, "pp", delimiter);
				dialString = StringManipulator.replaceAllSubStrings(dialString, "p", delimiter);
				dialString = StringManipulator.removeSubStringFromEnd(dialString, delimiter);
				return dialString;
			}
		}
		return null;
	}
	
	/**
	 * Sending web URL request to web server using "http GET" method.
	 * This function returns only after operation is completed
	 *
	 * @return
	 * 			0			means no error during sending   
	 * 
	 * @return
	 * 			-1			exception in the whole operation
	 * 			
	 * @return
	 * 			other		error code returned by the web sender
	 */
	private int initFastDialingRequest() {
		iHttpCode = 400;		
		int status = 0;	
		try { 
			iWebSender = new WebSender();
			status = iWebSender.sendURL(iURL);
			if ( status == 0 ) {
				iHttpCode = iWebSender.getHttpCode();
			}
		} catch ( Exception e ) {
				status = -1;
		}
		return status;
	}
		
	public void startFastDialing() {
		try {
			// The request runs on its own thread, so this returns at once and iStatus is written
			// later by that thread.
			Thread fastDial = new Thread(this);
			fastDial.start();
		} catch(Exception e) { 
			String dialString = getDialString(iPhoneNumber);
		}
	}

	@Override
	public void run() {
		// Starts at -1 so that an exception during the request skips the success branch.
		int status = -1;
		try {
			status = initFastDialingRequest();
		} catch( Exception e ) {
		}
		try {
			if( status == 0 &&
				iHttpCode == 200) {
				Location location = iCfg.getActiveLocation();
				if(location != null) {
					String did = location.getDID();
					try {
							iStatus = 0;
					} catch(Exception e) {
							iStatus = -2;
					}
				} else {
					iStatus = 1;
				}
			}
		} catch(Exception e) {
			Log.e("dotCall", "WebFastDialing:Run Error:" + e.getMessage());
		}
		iInterface.onFastDialingFinish(String.valueOf(iStatus));
	}
}
