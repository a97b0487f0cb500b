package beldazo.dotcall.languages;

public class LanguageTempl {

	/**
	 * Filled by subclasses. An ID outside the array throws, and an unfilled slot yields null.
	 */
	public String [] text;

	/**
	 * @param controlID {int} 
	 *  returns the label text stored for the specified control.
	 */  
	public String getText (int controlID)
	{ return text[controlID]; }
}
