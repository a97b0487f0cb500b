/*
 * Builds dial strings for the active calling location from a JSON configuration kept in
 * SystemSettings under "configuration". It also exposes that configuration's locations, PINs,
 * branding and call-action preferences. Each parse replaces iConfiguration and then refreshes
 * iActiveLocation from the "location_id" setting, so a location change takes effect only through
 * setCurrentLocationId or updateActiveLocation. getSendingString takes the active location's mask,
 * and processParamsInSendingString swaps its tokens for URL-encoded values. Getters guarded by an
 * iConfiguration null check return empty, zero or null until a configuration has parsed.
 */
package beldazo.dotcall.system.configuration.processor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import beldazo.dotcall.system.SystemSettings;
import beldazo.dotcall.system.configuration.JsonConfiguration;
import beldazo.dotcall.system.configuration.Location;
import beldazo.dotcall.system.configuration.Pin;
import beldazo.dotcall.system.configuration.Prefix;
import beldazo.dotcall.utils.MD5;
import beldazo.dotcall.utils.StringManipulator;
import beldazo.dotcall.utils.URLEncoder;
import beldazo.dotcall.web.WebDIDsUpdater;

public class DialingConfigurations {
	public SystemSettings iSystemSettings = null;
	
	// Masks
	private final String MASK_CALLED = "CALLED";
	private final String MASK_PIN = "PIN";
	private final String MASK_LOGIN = "LOGIN";
	private final String MASK_PASSWORD = "PASSWORD";
	private final String MASK_MD5_PASSWORD = "MD5PASSWORD";
	private final String MASK_MD5_PIN = "MD5PIN";
	private final String MASK_MYNUMBER = "MYNUMBER";

	/**
	 * Location id written to "location_id" whenever no id is stored, or an empty or null one is
	 * set.
	 */
	private final String DefaultCountryId = "0";

	private JsonConfiguration iConfiguration = null;
	/**
	 * Recomputed by updateActiveLocation and stays null until a configuration parses.
	 */
	private Location iActiveLocation;

	/**
	 * Set true after the first successful parse; a later failed parse leaves it as it was.
	 */
	private boolean iValidConfiguration = false;

	public DialingConfigurations(SystemSettings aSystemSettings) {
		iSystemSettings = aSystemSettings;
		// Loads the previously stored configuration; if parsing fails, iConfiguration stays null
		// and construction still completes.
		parseInternalCfg(1);
		
		updateActiveLocation();
	}

	public Location getActiveLocation() {
		return iActiveLocation;
	}
	
	public void updateActiveLocation() {
		String currLocation = getCurrentLocationId();

		if(iConfiguration != null) {
			// Looks up the location matching the stored id; with no configuration, the previous
			// active location is kept.
			iActiveLocation = iConfiguration.getLocations().getActiveLocation(currLocation,null);
		}
	}
	
	public boolean isPinRequired(String aLocationId) {
	  if (iConfiguration == null) {
	    return false;
	  } else {
	    return iConfiguration.isPinRequiredForLocationWithId(aLocationId);
	  }
	}
	
	public String getPin(String aLocationId) {
	  if (iConfiguration == null) {
	    return "";
	  }
	  Pin pin = iConfiguration.getPinForLocationWithId(aLocationId);
	  if (pin != null) {
	    return pin.getPin();
	  }
	  return "";
	}
	
  /**
   * Does nothing when no configuration is loaded or the location has no Pin entry.
   */
  public void setPin(String aLocationId, String aPin) {
    if (iConfiguration == null) {
      return;
    }
    Pin pin = iConfiguration.getPinForLocationWithId(aLocationId);
    if (pin != null) {
      pin.setPin(aPin);
    }
  }
	
  /**
   * Returns 0 both when nothing is loaded and when the location has no Pin; getPinMaxLength
   * follows the same rule.
   */
  public int getPinMinLength(String aLocationId) {
    if (iConfiguration == null) {
      return 0;
    }
    Pin pin = iConfiguration.getPinForLocationWithId(aLocationId);
    if (pin != null) {
      return pin.getLengthMin();
    }
    return 0;
  }
  
  public int getPinMaxLength(String aLocationId) {
    if (iConfiguration == null) {
      return 0;
    }
    Pin pin = iConfiguration.getPinForLocationWithId(aLocationId);
    if (pin != null) {
      return pin.getLengthMax();
    }
    return 0;
  }
  
	public String getDialingMask() {
		if(iActiveLocation != null) {
			return iActiveLocation.getMask();
		}

		return null;
	}
	
	public String getCurrentLocationId() {
		// get current location id
		String currentLocation = iSystemSettings.getSetting("location_id");

		// if current location is not set - set default value
		if((currentLocation == null) || (currentLocation.length()<= 0)) {
			// An empty or missing id is replaced by the default and persisted, and the value
			// returned is read back from settings after that write.
			iSystemSettings.setSetting("location_id", DefaultCountryId);
		}

		currentLocation = iSystemSettings.getSetting("location_id");

		return currentLocation;
	}
	
	/**
	 * Expects a parsed configuration and an active location whenever the mask contains a CALLED or
	 * PIN token.
	 */
	public String processParamsInSendingString(String aInitialString, String aPhoneNumber, boolean aEncodeAsPartOfUrl) {
		String dialingString = aInitialString;

		//
		// CALLED
		if(dialingString.indexOf(MASK_CALLED) >= 0) {
			// "CALLED" mask presents in string
			// obtain acceptable prefix
			Prefix prefix = iActiveLocation.getAcceptablePrefixForPhoneNumber(aPhoneNumber);
			if(prefix != null) {
				// The number is rewritten by the prefix that accepts it; if no prefix matches, the
				// CALLED token stays in the string.
				String fixedPhoneNumber = prefix.getFixedPhoneNumber(aPhoneNumber);
				
				try {
					// Encoding or replacement exceptions are swallowed here and in each step
					// below, leaving the token unreplaced.
					dialingString = StringManipulator.replaceSubString(dialingString, MASK_CALLED, URLEncoder.encode(fixedPhoneNumber));
				} catch (Exception e) {
				}				
			}
		}
				
		//
		// MD5 PIN
		if(dialingString.indexOf(MASK_MD5_PIN) >= 0) {
			// "MD5 PIN" mask presents in string

			// is pin provided for this location?
			Pin pin = iConfiguration.getPinForLocationWithId(iActiveLocation.getID());
			// MD5PIN is handled before PIN because PIN also occurs inside MD5PIN; replacing the
			// hashed token first stops the plain PIN step from matching inside it.
			if(pin != null) {
				String pinValue = pin.getPin();
				
				// is user-pin set?
				if(pinValue != null) {
					// user-pin is set
					try {
						// The PIN is hashed with MD5 first and only then URL-encoded.
						dialingString = StringManipulator.replaceSubString(dialingString, MASK_MD5_PIN, URLEncoder.encode(MD5.getMD5(pinValue)));
					} catch (Exception e) {
					}					
				}
			}
		}

		//
		// PIN
		if(dialingString.indexOf(MASK_PIN) >= 0) {
			// "PIN" mask presents in string

			// is pin provided for this location?
			Pin pin = iConfiguration.getPinForLocationWithId(iActiveLocation.getID());
			if(pin != null) {
				String pinValue = pin.getPin();
				
				// is user-pin set?
				if(pinValue != null) {
					// user-pin is set
					try {
						dialingString = StringManipulator.replaceSubString(dialingString, MASK_PIN, URLEncoder.encode(pinValue));
					} catch (Exception e) {
					}
				}
			}
		}

		
		//
		// MD5 PASSWORD
		if(dialingString.indexOf(MASK_MD5_PASSWORD) >= 0) {
			// "MD5 PASSWORD" mask presents in string

			// is user-password set?
			String password = iSystemSettings.getSetting("password");
			
			// is user-password set?
			if(password != null) {
				// user-password is set
				try {
					// MD5PASSWORD is replaced before PASSWORD for the same reason as the PIN pair,
					// since PASSWORD is a substring of MD5PASSWORD.
					dialingString = StringManipulator.replaceSubString(dialingString, MASK_MD5_PASSWORD, URLEncoder.encode(MD5.getMD5(password)));
				} catch (Exception e) {
				}						
			}
		}
		
		//
		// PASSWORD
		if(dialingString.indexOf(MASK_PASSWORD) >= 0) {
			// "Password" mask presents in string

			// is user-password set?
			String password = iSystemSettings.getSetting("password");
			
			// is user-password set?
			if(password != null) {
				// user-password is set
				try {
					dialingString = StringManipulator.replaceSubString(dialingString, MASK_PASSWORD, URLEncoder.encode(password));
				} catch (Exception e) {
				}				
			}
		}
								
		//
		// Login
		if(dialingString.indexOf(MASK_LOGIN) >= 0) {
			// "Login" mask presents in string

			// is user-login set?
			String login = iSystemSettings.getSetting("login");
			
			// is user-login set?
			if(login != null) {
				// user-login is set
				try {
					dialingString = StringManipulator.replaceSubString(dialingString, MASK_LOGIN, URLEncoder.encode(login));
				} catch (Exception e) {
				}				
			}
		}
								
		//
		// My number
		if(dialingString.indexOf(MASK_MYNUMBER) >= 0) {
			// "My number" mask presents in string

			// is user-number set?
			String mynumber = iSystemSettings.getSetting("my_number");
			
			// is user-number set?
			if(mynumber != null) {
				// user-number is set
				try {
					// The own number comes from the "my_number" setting; if that setting is null,
					// MYNUMBER stays in place.
					dialingString = StringManipulator.replaceSubString(dialingString, MASK_MYNUMBER, URLEncoder.encode(mynumber));
				} catch (Exception e) {
				}				
			}
		}

		// Tokens whose value was unavailable remain literally in the returned string.
		return dialingString;
	}

	/**
	 * Returns an empty string rather than null when there is no active location or its mask is
	 * null.
	 */
	public String getSendingString(String aPhone) {
		// get string mask
		String dialingString = getDialingMask();

		if(dialingString == null) {
			dialingString = "";
		} else {
			// process params in string mask
			dialingString = processParamsInSendingString(dialingString, aPhone, false);
		}

		return dialingString;
	}

	public String getLocationNameByLocationId(String aLocationId) {
		String locationName = "";
		
		if(iConfiguration != null) {
			Location location = iConfiguration.getLocations().getLocationByLocationId(aLocationId);
			locationName = location.getName();
		}
		
		return locationName;
	}
	
	/**
	 * Null when no configuration is loaded; the array layout is decided by the locations object.
	 */
	public String[][] getLocationNames() {
		String[][] locationsNames = null;

		if(iConfiguration != null) {
			locationsNames = iConfiguration.getLocations().getLocationNames();
		}
		
		return locationsNames;
	}
	
	public String getConfigurationContent() {
		return iSystemSettings.getSetting("configuration");
	}
	
	/**
	 * Re-parses the stored content. If the JsonConfiguration constructor throws, the assignment
	 * never happens, so the previous configuration and active location stay in use and false is
	 * returned.
	 */
	public boolean parseInternalCfg(int id) {
		boolean status = false;
		
		try {
      	  String content = iSystemSettings.getSetting("configuration");
     	  iConfiguration = new JsonConfiguration(this, content);

          updateActiveLocation();
          
		  status = true;

		  iValidConfiguration = true;
		} catch (Exception e) {
		}

		return status;
	}

	/**
	 * Parses before storing, so content that fails to parse is never written over the saved
	 * configuration.
	 */
	public boolean parseAndSaveConfiguration(String aContent) {
		boolean status = false;

		try {
            // create new JSON configuration
            iConfiguration = new JsonConfiguration(this, aContent);

            // store configuration content
            iSystemSettings.setSetting("configuration", aContent);

            // update active location in updated configuration
            updateActiveLocation();

            status = true;

            iValidConfiguration = true;
		} catch (Exception e) {
		}
	
		return status;
	}

	/**
	 * Hands the stored configuration text to WebDIDsUpdater for DID parsing and saving;
	 * iConfiguration itself is not reparsed here.
	 */
	public void restoreConfiguration() {
		String content = iSystemSettings.getSetting("configuration");
		
		// parse webDIDs from internal configuration
        WebDIDsUpdater wdu = new WebDIDsUpdater(this, "http://dialer.example/activation");
        wdu.parseAndSaveDIDsContent(content);
	}
	
	/**
	 * Empty or null ids fall back to the default id, and the active location is refreshed
	 * immediately.
	 */
	public void setCurrentLocationId(String locationId) {
	  if ((locationId == null) || (locationId.length() <= 0)) {
      iSystemSettings.setSetting("location_id", DefaultCountryId);
	  } else {
	    iSystemSettings.setSetting("location_id", locationId);
	  }
	  
	  updateActiveLocation();
	}
	
	public boolean DoesContainDID(String aPhoneNumber) {
		if(iConfiguration == null) {
			return false;
		} else {
			return iConfiguration.getLocations().DoesContainDID(aPhoneNumber);
		}
	}
	
	public Bitmap getLogo()	{
		Bitmap logo = null;
		
		if(iConfiguration != null) {
			byte[] logoBytes = iConfiguration.getLogo();
			if(logoBytes != null) {
				try {
					// decodeByteArray returns null for undecodable bytes and any exception is
					// swallowed, so callers must handle a null logo.
					logo = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length);
				} catch (Exception e) {
				}	
			}
		}

		return logo; 
	}
	
	public String getAboutMessage() {
		String about = null;
		
		if(iConfiguration != null) {
			about = iConfiguration.getAbout();
		}
		
		return about;
	}
	
	public String getBrandName() {
		String brand = null;
		
		if(iConfiguration != null) {
			brand = iConfiguration.getBrand();
		}
		
		return brand;
	}
	
	public String getDefaultLocation() {
		String value = null;
		
		if(iConfiguration != null) {
			value = iConfiguration.getDefaultLocation();
		}
		
		return value;		
	}
	
	/**
	 * The configured default applies only when "inter_action" is missing or unparsable; a stored
	 * value overrides it. Values above 1 are reset to 0 and written back, so a stored "3" returns
	 * 0 and stores "0". Without a configuration the result is 0 and settings are not read.
	 */
	public int getInternationalAutoconnect()
	{
		int value = 0;
		
		if(iConfiguration != null) {
			value = iConfiguration.getInternationalCallsAction();
		
			try {
				// try to parse user selected value
				value = Integer.valueOf(iSystemSettings.getSetting("inter_action"));
			} catch (Exception e) {
			}
			
			if(value > 1) {
				// values above 1 are not valid for international actions
				value = 0;
				
				setInternationalAutoconnect(value);
			}
		}

		return value;
	}
	
	public void setInternationalAutoconnect(int aInternationalAutoconnect)
	{
		// Stored as a decimal string, which getInternationalAutoconnect parses back with
		// Integer.valueOf.
		iSystemSettings.setSetting("inter_action", "" + aInternationalAutoconnect);
	}
	
	/**
	 * Same scheme as getInternationalAutoconnect, using "local_action" and an upper bound of 2,
	 * but an out-of-range value becomes 1: a stored "7" returns 1 and stores "1".
	 */
	public int getLocalAutoconnect() {
		int value = 0;
		
		if(iConfiguration != null) {
			value = iConfiguration.getLocalCallsAction();
		
			try {
				// try to parse user selected value
				value = Integer.valueOf(iSystemSettings.getSetting("local_action"));
			} catch (Exception e) {
			}
				
			if(value > 2) {
				// values above 2 are not valid for local actions
				value = 1;
				
				setLocalAutoconnect(value);
			}
		}

		return value;
	}
	
	public void setLocalAutoconnect(int aLocalAutoconnect) {
		iSystemSettings.setSetting("local_action", "" + aLocalAutoconnect);
	}
	
	/**
	 * Unlike the two call-action getters, this ignores the configuration; a missing or non-numeric
	 * "by_default" yields 0.
	 */
	public int getByDefaultDialingWay() {
		int value = 0;
		
		// try to parse user selected value
		try {
			value = Integer.valueOf(iSystemSettings.getSetting("by_default"));
		} catch (Exception e) {
		}
		
		return value;		
	}
	
	public void setByDefaultDialingWay(int aByDefault) {
		iSystemSettings.setSetting("by_default", "" + aByDefault);
	}
	
	/**
	 * Both pin methods do nothing until a configuration is loaded.
	 */
	public void storePins() {
	    if (iConfiguration != null) {
	      iConfiguration.getPins().storePins();
	    }
	}
	
	public void resetPins() {
	  if (iConfiguration != null) {
	    iConfiguration.getPins().resetPins();
	  }
	}

	public boolean isValid() {
		return iValidConfiguration;
	}

}
