/*
 * Builds one calling location from a JSON object: its call type, dial mask, access numbers (DIDs),
 * mobile country codes, number formats, optional web URLs and PIN reference. An unknown type or a
 * missing required key rejects the whole location, while optional keys fall back to null,
 * UNDEFINED or -1. After parsing, callers ask whether an MCC or DID belongs to it, which Prefix
 * accepts a dialed number, and which DID to dial, picked from the clock.
 */
package beldazo.dotcall.system.configuration;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Location {
    public class ConfigurationType {
    	public static final int CALLTHROUGH = 0;
    	public static final int CALLBACK = 1;
    	public static final int SMS_CALLBACK = 2;
    	public static final int UNDEFINED = -1;
    };

    public class WebCredentionsType {
    	public static final int LOGIN_PASSWORD = 0;
    	public static final int PIN = 1;
    	public static final int UNDEFINED = -1;
    };    

	private int iType;
	private String iID;
	private String iName;
	private String iMask;
	private Float  iToneLength;
	private Vector<String> iMCCs;
	private Vector<String> iDIDs;
	private Prefixes iPrefixes;
	private String iUrlFastDialing;
	private String iUrlBalanceChecker;
	private String iUrlVerifyAccount;
	private int iWebCredentialsType;	
	private int iPinId;
	
	public Location(JSONObject locationJson) throws Exception {
		parse(locationJson);
	}
	
	/**
	 * Only "callthrough" and "sms-callback" are accepted, so CALLBACK is never set here; any other
	 * type throws, and Locations then drops this location.
	 */
	private void parse(JSONObject locationJson) throws Exception {
		String typeStr = locationJson.getString("type");
		if (typeStr.compareTo("callthrough") == 0) {
			iType = ConfigurationType.CALLTHROUGH;
		} else if (typeStr.compareTo("sms-callback") == 0) {
			iType = ConfigurationType.SMS_CALLBACK;
		} else {
			throw new Exception("Incorrect call type.");
		}
		iID = locationJson.getString("id");
		iName = locationJson.getString("name");
		iMask = locationJson.getString("mask");
        if (iMask.equals(",,CALLED#") ) {
        	iMask = "CALLED#";
        }
		try {
			iUrlFastDialing = locationJson.getString("url_fast_dialing");
		} catch (Exception e) {
			iUrlFastDialing = null;
		}
		try {
			iUrlBalanceChecker = locationJson.getString("url_balance");
		} catch (Exception e) {
			iUrlBalanceChecker = null;			
		}
		try {
			iUrlVerifyAccount = locationJson.getString("url_verify_account");
		} catch (Exception e) {
			iUrlVerifyAccount = null;			
		}
		try {
			String webCredentialsTypeStr = locationJson.getString("web_credentials_type");
			if (webCredentialsTypeStr.compareTo("lp") == 0) {
				iWebCredentialsType = WebCredentionsType.LOGIN_PASSWORD;
			} else if (webCredentialsTypeStr.compareTo("pin") == 0) {
				iWebCredentialsType = WebCredentionsType.PIN;				
			} else {
				iWebCredentialsType = WebCredentionsType.UNDEFINED;								
			}
		} catch (Exception e) {
			iWebCredentialsType = WebCredentionsType.UNDEFINED;			
		}
		try {
			iPinId = locationJson.getInt("pin-id");
		} catch (Exception e) {
			iPinId = -1;						
		}
		// A missing or non-numeric tone_length leaves iToneLength null, so callers of
		// getToneLength must handle null.
		try {
			iToneLength = Float.valueOf(locationJson.getString("tone_length"));
		} catch (Exception e) {
		}
		// "formats", "mccs" and "dids" are required arrays, and a missing one throws; single MCC
		// or DID entries that getString rejects are skipped instead of failing the location.
		JSONArray prefixesJson =  locationJson.getJSONArray("formats");
		iPrefixes = new Prefixes(prefixesJson);	
		
		iMCCs = new Vector<String>();
		JSONArray mccsJson = locationJson.getJSONArray("mccs");
		for (int i = 0; i < mccsJson.length(); i++) {
			try {
				String mcc = mccsJson.getString(i);
				iMCCs.addElement(mcc);
			} catch (Exception e) { }
		}
		
		iDIDs = new Vector<String>();
		JSONArray didsJson = locationJson.getJSONArray("dids");
		for (int i = 0; i < didsJson.length(); i++) {
			try {
				String did = didsJson.getString(i);
				iDIDs.addElement(did);
			} catch (Exception e) { }
		}
	}
	
	public int getType() {
		return iType;
	}
	
	public String getID() {
		return iID;
	}
	
	public String getName() {
		return iName;
	}
	
	public String getMask() {
		return iMask;
	}
	
	public Float getToneLength() {
		return iToneLength;
	}
	
	public Prefixes getPrefixes() {
		return iPrefixes;
	}
	
	public Vector<String> getMCCs() {
		return iMCCs;
	}
	
	public Vector<String> getDIDs() {
		return iDIDs;
	}
	
	public int getPinID() {
		return iPinId;
	}
	
	public boolean isPinRequired() {
		return (iPinId != -1);
	}
	
	public String getUrlFastDialing() {
		return iUrlFastDialing;
	}
	
	public String getUrlBalanceChecker() {
		return iUrlBalanceChecker;
	}

	public String getUrlVerifyAccount() {
		return iUrlVerifyAccount;
	}
	
	public int getWebCredentialsType() {
		return iWebCredentialsType;
	}
	
	/**
	 * Takes the current time in milliseconds modulo max, e.g. time 1234567 with 3 DIDs gives index
	 * 1. A negative remainder falls back to max / 2, and max 0 throws ArithmeticException.
	 */
	private int random(int max) {
		long time = new Date().getTime();
		int id = Integer.parseInt(String.valueOf(time%max));
		if (id >= max || id < 0) {
			id = max / 2;
		}
		return id;
	}	
	
	/**
	 * With no DIDs, the modulo by zero in random throws; it is caught here and the method returns
	 * an empty string.
	 */
	public String getDID() {
		String number = "";
		try {
			int max = iDIDs.size();
			int id = random(max);
			number = iDIDs.elementAt(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}

	/**
	 * Exact string match; Locations treats MCC "0" as the marker of a fallback location.
	 */
	public boolean hasMcc(String aMcc) {
		boolean status = false;
		if (iMCCs != null && iMCCs.size() > 0) {
			Enumeration<String> elems = iMCCs.elements();
			while (elems.hasMoreElements()) {
				String mcc = elems.nextElement();
				if (mcc.compareTo(aMcc) == 0) {
					status = true;
					break;
				}
			}
		}
		return status;
	}
	
	/**
	 * Delegates to Prefixes, which returns the first format in "formats" order that accepts the
	 * number; a null number gives null.
	 */
	public Prefix getAcceptablePrefixForPhoneNumber(String aPhoneNumber) {
		Prefix prefix = null;
		if (iPrefixes != null && aPhoneNumber != null) {
			prefix = iPrefixes.getAcceptablePrefixForPhoneNumber(aPhoneNumber); 
		}
		return prefix;
	}
	
	public boolean isPhoneNumberAcceptable(String aPhoneNumber) {
		boolean status = false;
		Prefix prefix = getAcceptablePrefixForPhoneNumber(aPhoneNumber);
		if (prefix != null) {
			status = true;
		}
		return status;
	}
	
	/**
	 * Compares trailing characters: len is the shorter length minus 3 and must be at least 5, so
	 * both strings need at least 8 characters. For DID "+4930123456" (11) and number "030123456"
	 * (9), len is 6 and both end in "123456", so they match even though their leading digits
	 * differ.
	 */
	public boolean DoesContainDID(String aPhoneNumber) {
		boolean status = false;
		if (iDIDs != null && iDIDs.size() > 0 && aPhoneNumber != null && aPhoneNumber.length() > 0) {
			Enumeration<String> elems = iDIDs.elements();
			while (elems.hasMoreElements()) {
				String did = elems.nextElement();
				int len = Math.min(did.length(), aPhoneNumber.length()) - 3;
				if (len >= 5) {
					String num_sub = aPhoneNumber.substring(aPhoneNumber.length() - len, aPhoneNumber.length());
					String did_sub = did.substring(did.length() - len, did.length());
					if (num_sub.compareTo(did_sub) == 0) {
						status = true;
						break;
					}
				}				
			}		
		}		
		return status;
	}
}
