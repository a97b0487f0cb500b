/*
 * Parses a dialing configuration JSON string into brand text, a decoded logo, PIN definitions and
 * a list of calling locations. It also answers which PIN, if any, a location needs. The
 * constructor stores the raw string and parses it at once, so every getter reflects that string,
 * and a failure on a required key propagates out of the constructor. Pins is built before
 * Locations and receives the shared DialingConfigurations, so it can restore stored PIN values
 * from system settings.
 */
package beldazo.dotcall.system.configuration;

import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.utils.Base64Coder;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConfiguration {
	private DialingConfigurations iCfg;
	private String iJsonString;
	private String iBrand;
	private String iAbout;
	private byte[] iLogo;
	private Locations iLocations;
	private Pins iPins;
	private int iInternationalCallsAction;
	private int iLocalCallsAction;
	private String iDefaultLocation;
	private String[] iLocationsPriority;
	
	public JsonConfiguration(DialingConfigurations aCfg, String aJsonString) throws Exception {
		iCfg = aCfg;
		iJsonString = aJsonString;
		parse();
	}
	
	/**
	 * The keys "name", "about", "logo" and "configurations" are required, and their lookups throw
	 * out of this method. The keys "pins", the two action codes and "default-location" are
	 * optional, as is logo decoding; they fall back to no pins, 0, an empty string and a null
	 * logo.
	 */
	public void parse() throws Exception {
        JSONObject jsonData = new JSONObject(iJsonString);        
        iBrand = jsonData.getString("name");
        iAbout = jsonData.getString("about");
        String logoStr = jsonData.getString("logo");
        // A missing or non-array "pins" leaves this null, so Pins gets no definitions and also
        // skips loading stored PIN values.
        JSONArray jsonPins = null;
        try {
        	jsonPins = jsonData.getJSONArray("pins");
        } catch (Exception e) { }
        iPins = new Pins(iCfg, jsonPins);
        try {
        	iInternationalCallsAction = jsonData.getInt("inter-action");
        } catch (Exception e) {
        	iInternationalCallsAction = 0;
        }
        try {
        	iLocalCallsAction = jsonData.getInt("local-action");
        } catch (Exception e) {
        	iLocalCallsAction = 0;
        }
        try {
        	iDefaultLocation = jsonData.getString("default-location");
        } catch (Exception e) {
        	iDefaultLocation = "";
        }
        try {
        	iLogo = Base64Coder.decode(logoStr.toCharArray());
        } catch (Exception e) {
        	iLogo = null;
        }        
        JSONArray locationsJson = jsonData.getJSONArray("configurations");
        iLocations = new Locations(locationsJson);
	}
	
	public String getBrand() {
		return iBrand;
	}
	
	public String getAbout() {
		return iAbout;
	}

	public byte[] getLogo() {
		return iLogo;
	}
	
	public Locations getLocations() {
		return iLocations;
	}
	
	public String getJsonConfiguration() {
		return iJsonString;
	}
	
	public Pins getPins() {
		return iPins;
	}
	
	public String getDefaultLocation() {
		return iDefaultLocation;
	}
	
	public int getInternationalCallsAction() {
		return iInternationalCallsAction;
	}
	
	public int getLocalCallsAction() {
		return iLocalCallsAction;
	}
	
	/**
	 * Returns null when no location has this ID, when its pin-id is negative (-1 when the key was
	 * absent), or when no Pin carries that ID.
	 */
	public Pin getPinForLocationWithId(String aLocationId) {
		Pin pin = null;
		Location location = iLocations.getLocationByLocationId(aLocationId);
		if (location != null) {
			int pinId = location.getPinID();
			if (pinId >= 0) {
				pin = iPins.getPinByID(pinId);
			}
		}
		return pin;
	}
	
	/**
	 * A location whose pin-id matches no defined Pin counts as needing none.
	 */
	public boolean isPinRequiredForLocationWithId(String aLocationId) {
		boolean status = false;
		Pin pin = getPinForLocationWithId(aLocationId);
		if (pin != null) {
			status = true;
		}
		return status;
	}
	
    enum TLocalAutoconnectItems
    {
    	ELocalAutoconnectDeactivate,
        ELocalAutoconnectOff,
        ELocalAutoconnectImmediately,
        ELocalAutoconnect5sec,
        ELocalAutoconnect10sec,
        ELocalAutoconnect15sec
    };
    
    enum TInternationalAutoconnectItems
    {
        EInternationalAutoconnectOff,
        EInternationalAutoconnectImmediately,
        EInternationalAutoconnect5sec,
        EInternationalAutoconnect10sec,
        EInternationalAutoconnect15sec    
    }; 
}
