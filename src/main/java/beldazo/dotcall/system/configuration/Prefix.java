/*
 * Describes one number format: a leading prefix, its replacement text, a length range for the
 * digits after the prefix, and an international or local type. It checks whether a number fits the
 * format and rewrites the prefix.
 */
package beldazo.dotcall.system.configuration;

import beldazo.dotcall.system.configuration.processor.PhoneFixerChecker;

import org.json.JSONObject;

//Prefixes class lists prefixes for the provider
public class Prefix {
	public class PrefixType {
	    public static final int INTERNATIONAL_TYPE = 0;
	    public static final int LOCAL_TYPE = 1;    
	}
	
	private String iPrefix;
	private String iReplacedPrefix;
	private int iMinLength;
	private int iMaxLength;
	private int iType;
	
	public Prefix(JSONObject prefixJson) throws Exception {
	  parse(prefixJson);
	}
	
	private void parse(JSONObject prefixJson) throws Exception {
		iPrefix = prefixJson.getString("prefix");
		iReplacedPrefix = prefixJson.getString("replaced_prefix");
		iMinLength = prefixJson.getInt("min_length");
		iMaxLength = prefixJson.getInt("max_length");
        // A type other than "international" or "local" leaves iType at its default 0, which equals
        // INTERNATIONAL_TYPE.
        String typeStr = prefixJson.getString("type");
        if (typeStr.compareTo("international") == 0) {
        	iType = PrefixType.INTERNATIONAL_TYPE;
        } else if (typeStr.compareTo("local") == 0 ) {
        	iType = PrefixType.LOCAL_TYPE;
        }
	}
	
	public String getPrefix() {
		return iPrefix;
	}
	
	public String getReplacedPrefix() {
		return iReplacedPrefix;
	}
	
	public int getMinLength() {
		return iMinLength;
	}
	
	public int getMaxLength() {
		return iMaxLength;
	}
	
	public int getType() {
		return iType;
	}
	
	public boolean isAcceptedForPhoneNumber(String aPhoneNumber) {
		boolean status = false;
		// Requires that the number begins with the prefix and that the remainder fits min..max
		// inclusive; e.g. prefix "00" with range 8..12 gives "004912345678" a remainder of 10,
		// which fits. A null replaced prefix lets only numbers that PhoneFixerChecker rejects pass
		// this guard.
		if (iPrefix != null && (iReplacedPrefix != null || PhoneFixerChecker.isCorrectPhoneNumber(aPhoneNumber) == false)) {
			if (aPhoneNumber.indexOf(iPrefix) == 0) {
				int lengthWithoutPrefix = aPhoneNumber.length() - iPrefix.length(); 
				if (lengthWithoutPrefix >= iMinLength && lengthWithoutPrefix <= iMaxLength) {
					status = true;
				}
			}			
		}
		return status;
	}
	
	/**
	 * The prefix length is cut from the cleaned number; e.g. "0049123" with prefix "00" and
	 * replacement "+" gives "+49123" when cleaning leaves it unchanged.
	 */
	public String getFixedPhoneNumber(String aPhoneNumber) {
		String fixedNumber = "";
		if (aPhoneNumber != null) {
			String tmpPhoneNumber = PhoneFixerChecker.removeNonApplicatedSymbols(aPhoneNumber);
			fixedNumber = iReplacedPrefix + tmpPhoneNumber.substring(iPrefix.length());
		}
		return fixedNumber;
	}	
}
