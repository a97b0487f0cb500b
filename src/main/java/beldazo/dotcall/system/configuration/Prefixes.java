/*
 * Holds a location's number formats in JSON order and finds the first one that accepts a dialed
 * number.
 */
package beldazo.dotcall.system.configuration;

import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Prefixes {
	private Vector<Prefix> iPrefixes;
	
	public Prefixes(JSONArray aPrefixesJson) {
		iPrefixes = new Vector<Prefix>();
		parse(aPrefixesJson);
	}
	
	/**
	 * Entries that are not objects, or whose Prefix constructor throws, are skipped, so a partly
	 * bad "formats" array still yields its valid formats.
	 */
	private void parse(JSONArray aPrefixesJson) {
		for (int i = 0; i < aPrefixesJson.length(); i++) {
			try {
				JSONObject prefixJson = aPrefixesJson.getJSONObject(i);
				Prefix prefix = new Prefix(prefixJson);
				addPrefix(prefix);
			} catch (Exception e) {}
		}
	}
	
	public void addPrefix(Prefix aPrefix) {
		iPrefixes.addElement(aPrefix);
	}		
	
	public Prefix getPrefixByIndex(int aIndex) {
		return iPrefixes.elementAt(aIndex);
	}
	
	/**
	 * Order matters: a broad format listed before a narrower one wins. Returns null when no format
	 * accepts the number.
	 */
	public Prefix getAcceptablePrefixForPhoneNumber(String aPhoneNumber) { 
		Prefix prefix = null;
		if (iPrefixes != null && iPrefixes.size() > 0) {
			Enumeration<Prefix> elems = iPrefixes.elements();
			while (elems.hasMoreElements()) {
				Prefix prefixTmp = elems.nextElement();
				if (prefixTmp != null && 
					prefixTmp.isAcceptedForPhoneNumber(aPhoneNumber)) {
					prefix =  prefixTmp;
					break;
				}				
			}
		}
		return prefix;
	}
	
}
