/*
 * Keeps the active string table as shared static state. setLocale replaces the table based on a
 * locale's ISO3 language code, and getText fetches a text by index and swaps dotCall for the
 * configured brand name.
 */
package beldazo.dotcall.languages;

import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.utils.StringManipulator;

import java.util.Locale;

public class Language 
{
	/**
	 * English until setLocale picks another table.
	 */
	private static LanguageTempl _lang = new English(); 
	private Language() {}

	private final static String[] _langList = 
	{
		// Pls note: One string's length should be 3-symbolic
		"eng",
		"rus",
		"deu"
	};
	
	public static void setLocale (Locale loc)
	{
		try{
			String lang = loc.getISO3Language();
		
			// Example: a German locale yields deu, which matches entry 2, so German is used; an
			// unlisted code such as fra falls back to English.
			if (lang.compareTo(_langList[0]) == 0)
				_lang = new English();
			else
			if (lang.compareTo(_langList[1]) == 0)
				_lang = new Russian();
			else
			if (lang.compareTo(_langList[2]) == 0)
				_lang = new German();
			else
				_lang = new English(); // as default language
		}
		catch ( Exception e ) {}
		// just leave default language
	}
	
	public static String getText(DialingConfigurations iCfg, int controlID)
	{
		String ret;
		
		if (_lang == null) ret =  "";
		else
		{
			ret = _lang.getText(controlID); 
			// iCfg must be non-null here; a null brand name leaves the text unchanged.
			String brandName = iCfg.getBrandName();
			if (brandName != null)
			{
				ret = StringManipulator.replaceAllSubStrings (ret, "dotCall", brandName);
			}
		}
		
		return ret;
	}
	
	public static String [] getLangList(){
		return _langList; 
	}
}
