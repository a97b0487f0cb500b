package beldazo.dotcall.ui;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import beldazo.dotcall.dotCall;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;

//
// FTSettings view
//
public class FTSettings implements View.OnKeyListener {
	
	//
	// Attributes:
	//
	private dotCall iApp;
	private DialingConfigurations iCfg;
	
	
	//
	// Constructor
	//
	public FTSettings(dotCall aApp, DialingConfigurations aCfg) {
		iApp = aApp;
		iCfg = aCfg;
		didLoadView();
	}
	
	
	//
	// Sort contries
	//
	private String[][] sortCountries(String[][] aLocationsArray) {
		String[][] ret = null;
		if (aLocationsArray == null)
		{
			ret = null;
		}
		else
		{
			// Exchange sort in place on the first column, so the passed array itself is reordered
			// and returned. String.compareTo decides the order, so it is case-sensitive:
			// {"Spain"},{"Austria"} become Austria, Spain. Arrays of zero or one row come back
			// unchanged.
			for (int i=0; i<aLocationsArray.length - 1; i++) {
				for (int j=i+1; j<aLocationsArray.length; j++) {
					if (aLocationsArray[j][0].compareTo(aLocationsArray[i][0]) < 0)
					{
						String[] c = aLocationsArray[i];
						aLocationsArray[i] = aLocationsArray[j];
						aLocationsArray[j] = c;
					}
				}
			}
			ret = aLocationsArray;
		}
		return ret;
	}
	
	
	//
	// Reload configuration
	//
	public void reloadConfiguration() {

		iCfg.getBrandName();
		iCfg.getLogo();
		iCfg.getAboutMessage();
		iCfg.getActiveLocation();
		String[][] locationsArray = getTranslatedCountries();
		if (locationsArray != null)
		{
			locationsArray = sortCountries(locationsArray);
			if (locationsArray != null)
			{
				int len = locationsArray.length;
				if (len > 0)
				{
					String[] privateLocationsArray = new String[len];
					for (int k=0; k<len; k++) {
						// The spinner shows only the first column of each row.
						privateLocationsArray[k] = locationsArray[k][0];
					}
					ArrayAdapter<String> locationsAdapter = new ArrayAdapter<String>(iApp, android.R.layout.simple_spinner_item, privateLocationsArray);
					locationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									
					iCfg.iSystemSettings.getSetting("location_id");
					
				}
			}
		}
	}
	
	
	//
	// didLoadView
	//
	private void didLoadView()
	{	
	}
	
	
	//
	// getTranslatedCountries
	//
	private String[][] getTranslatedCountries()
	{
		String[][] ret = null;
		String[][] defaultArray = null;
		defaultArray = iCfg.getLocationNames();
		ret = defaultArray;
		
		return ret;
	}
	
	
	//
	// onKey
	//
	public boolean onKey(View aView, int aKey, KeyEvent aEvent) {
		boolean ret = false;
		return ret;
	}
	
	
	//
	// PIN input filter
	//
	private class PinInputFilter implements InputFilter {
		
		//
		// filter
		//
		public CharSequence filter(CharSequence aSource, int aStart, int aEnd, Spanned aDest, int aDstart, int aDend) {
			// Builds the text the edit would produce and rejects the edit unless it holds only
			// digits and dots; returning null accepts it. Deletions, where aEnd equals aStart, are
			// always accepted.
			if(aEnd > aStart) {
				String destTxt = aDest.toString();
				String resultingTxt = destTxt.substring(0, aDstart) + aSource.subSequence(aStart, aEnd) + destTxt.substring(aDend);
				if (!resultingTxt.matches ("[0123456789\\.]*")){
					return aSource instanceof Spanned ? new SpannableString("") : "";	
				}
			}
			return null;
		}
		
	} // end of PinInputFilter
	
		
} // end of FTSettings
