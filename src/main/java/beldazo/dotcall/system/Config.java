/*
 * Holds the application's fixed constants: the preference storage name, the activation address,
 * analytics key and event names, the call result request code and the keys under which settings
 * are stored. getAppVersion reads the version name from the installed package, and SystemSettings
 * compares it with the stored version to detect a first run or an upgrade.
 */
package beldazo.dotcall.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Config { 

/**
 * Name of the private SharedPreferences file that SystemSettings opens; changing it makes earlier
 * stored settings unreachable.
 */
public static final String STORAGE_NAME="BeldaZo";

	/**
	 * Activation URL. Request sent to this url. 
	 */
	public static final String activationURL="http://activation.example/activation";
	public static final String FLURRY_API_CODE="FLURRY_API_KEY_PLACEHOLDER";
	/**
	 * Event names that are sent as plain strings, so renaming one changes what is recorded rather
	 * than any code path.
	 */
	public static final String FLURRY_EVENT_CALL_PROVIDER_IMMEDIATELY="provider_immediately";
	public static final String FLURRY_EVENT_REACTIVATE="reactivate";
	
	public static final String FLURRY_EVENT_SERVICE_DISABLED="service_disabled";
	public static final String FLURRY_EVENT_CALL_GSM_IMMEDIATELY="gsm_immediately";
	public static final String FLURRY_EVENT_CALL_CALLTHROUGH="ct";
	public static final String FLURRY_EVENT_CALL_CALLTHROUGH_FASTDIALING="ct-fd";
	public static final String FLURRY_EVENT_CALL_SMS_CALLBACK="sms-cb";
	public static final String FLURRY_EVENT_CALL_GSM_OFF="gsm_off";
	public static final String FLURRY_EVENT_CALL_PROVIDER_OFF="provider_off";
	public static final String FLURRY_EVENT_ABOUT="about";
	
	
	

	/**
	 * Request code used when starting the call activity.
	 */
	public static final int		ACTIVITY_CALL_RESULT_ID = 2937294;  
	
	//Keys for setting in xml
	public static final String SETTINGS_ENABLE_SERVICE 		="service"; //true/false
	/**
	 * The settings keys below are stored as strings, so booleans and numbers are written as text
	 * such as "false", "0" or "-1".
	 */
	public static final String SETTINGS_MYNUMBER 		="my_number";  // own phone number
	public static final String SETTINGS_PINS 			="pins"; 
	public static final String SETTINGS_LOGIN 			="login";  
	public static final String SETTINGS_PASSWORD 		="password";
	
	/**
	 * Reset to an empty string on first run only; an upgrade keeps the stored configuration.
	 */
	public static final String SETTINGS_CONFIGURATION_CONTENT="configuration";
	
	public static final String SETTINGS_FAST_DIALING 		="fast_dialing";
	public static final String SETTINGS_BY_DEFAULT 		="by_default";
	public static final String SETTINGS_VERSION ="version";
	/**
	 * Both autoconnect settings start as "0" on first run.
	 */
	public static final String SETTINGS_LOCAL_AUTOCONNECT ="local_action";  
	public static final String SETTINGS_INTERNATIONAL_AUTOCONNECT ="inter_action";
	/**
	 * Starts as "-1" on first run.
	 */
	public static final String SETTINGS_LOCATION_ID ="location_id"; 
	/**
	 * Call stores "1" just before launching a call-through dialer and "0" on SMS call-back or a
	 * failed launch; initSettings resets it to "0" on first run and after an upgrade.
	 */
	public static final String SETTINGS_DIALING ="dialing";  
	public static final String SERVISE_ENABLE ="back_service";
	
	
	
	//get app version from Manifest
	static public String getAppVersion(Context aContext){
		// Returned unchanged when the package lookup throws NameNotFoundException, which is then
		// swallowed.
		String ret = "1.x";
		PackageManager pckManager = aContext.getPackageManager();
		PackageInfo pckInfo;
		try {
			pckInfo = pckManager.getPackageInfo(aContext.getPackageName(), 0);
			ret = pckInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return ret;
	}
	
	
}
