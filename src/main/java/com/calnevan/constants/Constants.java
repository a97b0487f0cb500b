/*
 * Fixed web endpoint strings for top-up, SMS, call rates, fast dialing and registration, shared as
 * static constants; the registration one already carries a platform query parameter.
 */
package com.calnevan.constants;

public class Constants {
	public static final String URL_TOP_UP="http://www.callservice.example/app/start.php";
	public final static String URL_SMS = "http://www.callservice.example/app/beldazo_send_sms.php";
	public final static String URL_CALL_RATES = "http://www.callservice.example/app/beldazo_rates.php";
	public final static String URL_FAST_DIALING="http://www.callservice.example/app/beldazo_fast_dialing.php";
	
	public final static String URL_REGISTER = "http://www.callservice.example/app/beldazo_register.php?&p=android";

}
