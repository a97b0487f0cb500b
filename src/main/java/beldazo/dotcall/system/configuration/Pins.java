/*
 * Keeps the PIN definitions from the "pins" array and persists entered PIN values in the "pins"
 * system setting. The constructor first builds Pin objects, then overlays stored values. storePins
 * writes them back in the same "id|pin" format joined by "&", and resetPins clears both memory and
 * the setting. Lookups by ID return the first Pin with that ID.
 */
package beldazo.dotcall.system.configuration;

import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.utils.StringManipulator;

import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pins {
	DialingConfigurations iCfg;
	private Vector<Pin> iPins;	
	
	public Pins(DialingConfigurations aCfg, JSONArray aPinsJson) {
		iCfg = aCfg;
		iPins = new Vector<Pin>();
		if (aPinsJson != null) {
			for (int i = 0; i < aPinsJson.length(); i++) {
				try {
					JSONObject pinJson = aPinsJson.getJSONObject(i);
					Pin pin = new Pin(pinJson);
					addPin(pin);
				} catch (Exception e) {}
			}
			
			// stored pins are kept as "id|pin" entries joined by "&"
			String pinsRegistry = iCfg.iSystemSettings.getSetting("pins");
			Vector<String> pinEntries = StringManipulator.split(pinsRegistry, "&");
			Enumeration<String> elems = pinEntries.elements();
			while (elems.hasMoreElements()) {
				String pinEntry = elems.nextElement();
				if (pinEntry != null && pinEntry.length() > 0) {
					Vector<String> pinElems = StringManipulator.split(pinEntry, "|");
					// Entries without exactly two parts, with a non-numeric or negative ID, or
					// naming an ID with no defined Pin are ignored.
					if (pinElems != null && pinElems.size() == 2) {
						int pinId = -1;
						try {
							 pinId = Integer.valueOf(pinElems.elementAt(0));
						} catch (Exception e ) {}
						if (pinId >= 0) {
							String pinString = pinElems.elementAt(1);
							setPinLocally(pinId, pinString);						
						}
					}
				}				
			}
		}
	}
	
	public void addPin(Pin aPin) {
		iPins.addElement(aPin);
	}
	
	public Pin getPinByID(int aId) {
		Pin pin = null;
		Enumeration<Pin> elems = iPins.elements();
		while (elems.hasMoreElements()) {
			Pin tmp = elems.nextElement();
			if (tmp.getID() == aId) {
				pin = tmp;
				break;
			}
		}
		return pin;
	}
	
	/**
	 * Returns false and stores nothing when no Pin has this ID.
	 */
	public boolean setPinLocally(int aId, String aPinString) {
		boolean status = false;
		Pin pin = getPinByID(aId);
		if (pin != null) {
			pin.setPin(aPinString);
			status = true;
		}
		return status;
	}	
	
	public String getPin(int aId) {
		String pinString = null;
		Pin pin = getPinByID(aId);
		if (pin != null) {
			pinString = pin.getPin();
		}
		return pinString;
	}
	
	public void storePins() {
		String pinsContent = "";
		Enumeration<Pin> elems = iPins.elements();
		while (elems.hasMoreElements()) {
			Pin pin = elems.nextElement();
			// For pin 1 holding "1234" and pin 2 holding "", the loop builds "1|1234&2|".
			pinsContent += pin.getID() + "|" + pin.getPin();
			if (elems.hasMoreElements()) {
				pinsContent += "&";
			}
		}
		iCfg.iSystemSettings.setSetting("pins", pinsContent);
	}
	
	public void resetPins() {
		Enumeration<Pin> elems = iPins.elements();
		while (elems.hasMoreElements()) {
			Pin pin = elems.nextElement();
			pin.setPin("");
		}
		iCfg.iSystemSettings.setSetting("pins", "");		
	}
	
}
