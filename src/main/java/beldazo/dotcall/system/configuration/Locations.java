/*
 * Holds the locations parsed from the "configurations" array in JSON order and chooses among them.
 * Entries whose Location constructor throws are skipped. Lookups scan in order and return the
 * first match, so with duplicate IDs the earliest entry wins.
 */
package beldazo.dotcall.system.configuration;

import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Locations {
	private Vector<Location> iLocations;
	
	public Locations(JSONArray locationsJson) throws Exception {
		iLocations = new Vector<Location>();
		parse(locationsJson);
	}
	
	private void parse(JSONArray locationsJson) throws Exception {
		for (int i = 0; i < locationsJson.length(); i++) {
			
			// This call sits outside the try, so a non-object element throws out of the
			// constructor instead of being skipped.
			JSONObject locationJson = locationsJson.getJSONObject(i);			
			try {
				Location location = new Location(locationJson);
				addLocation(location);
			} catch (Exception e) { }
		}
	}
	
	public void addLocation(Location aLocation) {
		iLocations.addElement(aLocation);
	}		
	
	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside 0 to size-1.
	 */
	public Location getLocationByIndex(int aIndex) {
		return iLocations.elementAt(aIndex);
	}
	
	public Location getLocationByLocationId(String locationId) {
		Location location = null;
		if (iLocations != null && iLocations.size() > 0) {
			Enumeration<Location> elems = iLocations.elements();
			while (elems.hasMoreElements()) {
				Location tmpLocation = elems.nextElement();
				if (tmpLocation.getID().compareTo(locationId) == 0) {
					location = tmpLocation;
					break;
				}
			}
		}
		return location;
	}
	
	/**
	 * Returns rows of {name, id} in list order, or null rather than an empty array when there are
	 * no locations.
	 */
	public String[][] getLocationNames() {
		String[][] locationNames = null;
		if (iLocations != null && iLocations.size() > 0) {
			locationNames = new String[iLocations.size()][2];
			Enumeration<Location> elems = iLocations.elements();
			int i = 0;
			while (elems.hasMoreElements()) {
				Location location = elems.nextElement();
				locationNames[i][0] = location.getName();
				locationNames[i][1] = location.getID();				
				i++;
			}
		}
		return locationNames;
	}
	
	/**
	 * Chooses in four stages. A nonnull ID other than "0" selects by ID; otherwise a nonempty MCC
	 * selects the first location listing it. If that finds nothing, the first location listing MCC
	 * "0" is used, and failing that the first location. An unknown ID does not fall back to MCC
	 * matching. Example: ID "0" with MCC "260" and no location listing "260" falls to the "0"-MCC
	 * location. Returns null only when the list is empty.
	 */
	public Location getActiveLocation(String aId, String aMcc) {
		Location location = null;
		if (iLocations != null) {
			Location locationTmp;
			if (aId != null && aId.compareTo("0") != 0) {
				Enumeration<Location> elems = iLocations.elements();
				while (elems.hasMoreElements()) {
					locationTmp = elems.nextElement();
					if (locationTmp != null && 
						locationTmp.getID().compareTo(aId) == 0) {
						location = locationTmp;
						break;
					}					
				}
			} else if (aMcc != null && aMcc.length() > 0) {
				Enumeration<Location> elems = iLocations.elements();
				while (elems.hasMoreElements()) {
					locationTmp = elems.nextElement();
					if (locationTmp != null && 
						locationTmp.hasMcc(aMcc)) {
						location = locationTmp;
						break;
					}					
				}
			}
			if (location == null) {
				Enumeration<Location> elems = iLocations.elements();
				while (elems.hasMoreElements()) {
					locationTmp = elems.nextElement();
					if (locationTmp != null &&
						locationTmp.hasMcc("0")) {
						location = locationTmp;
						break;
					}					
				}
			}
			if (location == null && iLocations.size() > 0) {
				location = iLocations.elementAt(0);				
			}
		}
		return location;
	}
	
	/**
	 * True if any location matches by the trailing-digit rule of Location.DoesContainDID.
	 */
	public boolean DoesContainDID(String aPhoneNumber) {
		boolean status = false;
		if (iLocations != null && iLocations.size() > 0 && aPhoneNumber != null && aPhoneNumber.length() > 0) {
			Enumeration<Location> elems = iLocations.elements();
			while (elems.hasMoreElements()) {
				Location location = elems.nextElement();
				if (location.DoesContainDID(aPhoneNumber)) {
					status = true;
					break;
				}
			}
		}
		return status;		
	}	
	
}
