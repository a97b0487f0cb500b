/*
 * Runs the main settings screen: the brand name, logo and about text, a spinner of locations
 * sorted by name, and a PIN field that shows only for locations needing a PIN. It creates
 * FTAdditionalSettings for the account section and refreshes it whenever the location changes. The
 * constructor only finds the views, so reloadConfiguration must be called to fill them. The
 * spinner's positions map to rows of iLocationsArray, and each row is a name in column 0 and a
 * location id in column 1.
 */
package beldazo.dotcall.ui;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevan.bolid.R;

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
	/**
	 * Created last in didLoadView; every reload and spinner selection forwards to it.
	 */
	private FTAdditionalSettings iAdditionalSettings;
	private TextView iBrandView;
	private ImageView iLogoView;
	private TextView iAboutView;
	private Spinner iLocationSpinner;
	private EditText iPinField;
	// Sorted name/id rows behind the spinner's positions
	private String[][] iLocationsArray;
	
	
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
		// The sort works in place: the array passed in is reordered and returned, or null is
		// returned for null input.
		String[][] ret = null;
		if (aLocationsArray == null)
		{
			ret = null;
		}
		else
		{
			// Each pass swaps the smallest remaining name into position i using case-sensitive
			// String.compareTo, so ["b",..], ["a",..] becomes ["a",..], ["b",..]. Arrays of zero
			// or one rows are returned unchanged.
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

		iBrandView.setText(iCfg.getBrandName());
		iLogoView.setImageBitmap(iCfg.getLogo());
		iAboutView.setText(iCfg.getAboutMessage());
		String[][] locationsArray = getTranslatedCountries();
		if (locationsArray != null)
		{
			locationsArray = sortCountries(locationsArray);
			if (locationsArray != null)
			{
				int len = locationsArray.length;
				if (len > 0)
				{
					// The spinner shows only the names; the ids stay in the parallel rows.
					String[] privateLocationsArray = new String[len];
					for (int k=0; k<len; k++) {
						privateLocationsArray[k] = locationsArray[k][0];
					}
					ArrayAdapter<String> locationsAdapter = new ArrayAdapter<String>(iApp, android.R.layout.simple_spinner_item, privateLocationsArray);
					locationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// This is set before setAdapter because a selection event from the new adapter
					// indexes iLocationsArray by position.
					iLocationsArray = locationsArray;
					iLocationSpinner.setAdapter(locationsAdapter);
									
					// the location that the stored location_id selects
					String locationId = iCfg.getActiveLocation().getID();
					// The loop does not stop at the first match, so if ids repeat the last
					// matching row is selected.
					for (int k=0; k<len; k++) {
						if (locationsArray[k][1].compareTo(locationId) == 0)
							iLocationSpinner.setSelection(k);
					}
				}
			}
		}
		reloadPin();
		iAdditionalSettings.reloadConfiguration();
	}
	
	
	//
	// The PIN field shows, with its PIN, only for a location that needs one
	//
	private void reloadPin() {
		String locationId = iCfg.getActiveLocation().getID();
		if (iCfg.isPinRequired(locationId)) {
			iPinField.setText(iCfg.getPin(locationId));
			iPinField.setVisibility(View.VISIBLE);
		} else {
			iPinField.setVisibility(View.GONE);
		}
	}
	
	
	//
	// didLoadView
	//
	private void didLoadView()
	{	
		iBrandView = (TextView) iApp.findViewById(R.id.settingsBrand);
		iLogoView = (ImageView) iApp.findViewById(R.id.settingsLogo);
		iAboutView = (TextView) iApp.findViewById(R.id.settingsAbout);
		iPinField = (EditText) iApp.findViewById(R.id.settingsPin);
		iPinField.setFilters(new InputFilter[] { new PinInputFilter() });
		iPinField.setOnKeyListener(this);
		iLocationSpinner = (Spinner) iApp.findViewById(R.id.settingsLocation);
		iLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> aParent, View aView, int aPosition, long aId) {
				// Picking a row stores that row's id as the current location, then refreshes the
				// PIN and account section for it.
				iCfg.setCurrentLocationId(iLocationsArray[aPosition][1]);
				reloadPin();
				iAdditionalSettings.reloadConfiguration();
			}
			public void onNothingSelected(AdapterView<?> aParent) {
			}
		});
		iAdditionalSettings = new FTAdditionalSettings(iApp, iCfg);
	}
	
	
	//
	// getTranslatedCountries
	//
	private String[][] getTranslatedCountries()
	{
		return iCfg.getLocationNames();
	}
	
	
	//
	// onKey
	//
	public boolean onKey(View aView, int aKey, KeyEvent aEvent) {
		boolean ret = false;
		// The PIN is kept on every key release; dotCall stores the pins when it ends.
		if (aEvent.getAction() == KeyEvent.ACTION_UP) {
			ret = true;
			iCfg.setPin(iCfg.getActiveLocation().getID(), iPinField.getText().toString());
		}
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
			if(aEnd > aStart) {
				String destTxt = aDest.toString();
				String resultingTxt = destTxt.substring(0, aDstart) + aSource.subSequence(aStart, aEnd) + destTxt.substring(aDend);
				// The text the edit would produce is checked as a whole, and the edit is refused
				// unless it contains only digits and dots. For example, typing "a" after "12"
				// tests "12a" and the filter returns an empty string, so nothing is inserted.
				if (!resultingTxt.matches ("[0123456789\\.]*")){
					return aSource instanceof Spanned ? new SpannableString("") : "";	
				}
			}
			// Deletions (aEnd equal to aStart) and accepted edits return null, which keeps the
			// input unchanged.
			return null;
		}
		
	} // end of PinInputFilter
	
		
} // end of FTSettings
