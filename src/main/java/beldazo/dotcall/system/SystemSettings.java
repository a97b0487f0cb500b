/*
 * Stores and reads string settings in the private preference file named by Config.STORAGE_NAME.
 * initSettings must run before the settings are relied on: it writes defaults on first run and
 * resets the service and dialing flags when the stored version differs from the installed one.
 */
package beldazo.dotcall.system;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemSettings {
	private SharedPreferences iSharedSettings = null;
	public Context iContext=null;
		
	
	//open the shared settings storage
	public SystemSettings(Context aContext){
		iContext=aContext;
		iSharedSettings=aContext.getSharedPreferences(Config.STORAGE_NAME,Context.MODE_PRIVATE);
		
	}
	
	public void initSettings(){
		String lastVer = getSetting(Config.SETTINGS_VERSION);
		// getSetting returns "" for a missing key, so an absent version marks a first run.
		if( lastVer.compareTo("")==0 ){
			//let's decide that we dealing with first run
			String ver = Config.getAppVersion(iContext);
			setSetting(Config.SETTINGS_VERSION, ver );
			setSetting(Config.SETTINGS_LOCATION_ID,"-1");  		
			setSetting(Config.SETTINGS_CONFIGURATION_CONTENT, "");
			
			
			setSetting(Config.SETTINGS_ENABLE_SERVICE, "false");
			setSetting(Config.SETTINGS_INTERNATIONAL_AUTOCONNECT, "0");
			setSetting(Config.SETTINGS_LOCAL_AUTOCONNECT, "0");
			
			setSetting(Config.SETTINGS_DIALING, "0"  );
		}else{
			//if there was update reset the current Settings 
			if( lastVer.compareTo( Config.getAppVersion(iContext) )!=0  ){
				String ver = Config.getAppVersion(iContext);
				setSetting(Config.SETTINGS_VERSION, ver );
				setSetting(Config.SETTINGS_ENABLE_SERVICE, "false");
				setSetting(Config.SETTINGS_DIALING, "0"  );
			}
		}
	}
	
	
	public void setSetting(String key,String value){
		SharedPreferences.Editor ed=iSharedSettings.edit();
		ed.putString(key, value);
		// commit writes synchronously, so each setSetting call blocks until this one key is saved.
		ed.commit();
	}
	
	//get configuration setting
	public String getSetting(String key){
		return iSharedSettings.getString(key, "");		
	}
	
	
	
}
