/*
 * Describes one PIN slot: an ID that locations reference, an inclusive allowed length range, and
 * the PIN value entered for it, which starts empty and is set later through setPin.
 */
package beldazo.dotcall.system.configuration;

import org.json.JSONException;
import org.json.JSONObject;

public class Pin {
	private int iId;
	private int iLengthMin;
	private int iLengthMax;
	private String iPinString;
	
	/**
	 * Requires integer keys "id", "min" and "max"; a missing one throws JSONException, and Pins
	 * then skips the entry.
	 */
	public Pin(JSONObject aPinJson) throws JSONException {
		iId = aPinJson.getInt("id");
		iLengthMin = aPinJson.getInt("min");  
		iLengthMax = aPinJson.getInt("max");
		iPinString = "";
	}

	public Pin(int aId, int aLengthMin, int aLengthMax) {
		iId = aId;
		iLengthMin = aLengthMin;  
		iLengthMax = aLengthMax;
		iPinString = "";
	}	
	
	public Pin(String aPinString, int aId, int aLengthMin, int aLengthMax) {
		iId = aId;
		iLengthMin = aLengthMin;  
		iLengthMax = aLengthMax;
		iPinString = aPinString;
	}
	
	public int getID() {
		return iId;
	}

	public int getLengthMin() {
		return iLengthMin;
	}
	
	public int getLengthMax() {
		return iLengthMax;
	}
	
	public void setPin(String aPin) {
		iPinString = aPin;
	}
	
	public String getPin() {
		return iPinString;
	}	
	
	/**
	 * Inclusive bounds: with min 4 and max 6, "12345" passes and "123" fails; null always fails.
	 */
	public boolean isPinLengthInRange(String pin) {
		boolean status = false;
		if (pin != null) {
			int length = pin.length();
			if (length >= iLengthMin && length <= iLengthMax) {
				status = true;
			}
		}
		return status;
	}
}
