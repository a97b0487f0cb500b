/*
 * Validates phone strings by first stripping brackets, parentheses, spaces and hyphens, then
 * accepting the result only if every remaining character is a plus sign or digit.
 */
package beldazo.dotcall.system.configuration.processor;

public class PhoneFixerChecker {
	
	static final String ARRAY_REMOVED_SYMBOLS = "[]() -";
	static final String ARRAY_ACCEPTED_SYMBOLS = "+0123456789";
	
	/**
	 * For example, "+1 (555) 123-45" strips to "+155512345" and passes; empty or separator-only
	 * input also returns true because the loop never runs.
	 */
	public static boolean isCorrectPhoneNumber(String aPhone) {
	    String phone = removeNonApplicatedSymbols(aPhone);
		boolean status = true;
		
		for (int i = 0; i < phone.length(); i++) {
		  final char phoneCh = phone.charAt(i);
		  if (ARRAY_ACCEPTED_SYMBOLS.indexOf(phoneCh) == -1) {
		    status = false;
		    break;
		  }
		}

		return status;
	}

	public static String removeNonApplicatedSymbols(String aPhoneNumber) {
	  String result = "";
	  for (int i = 0; i < aPhoneNumber.length(); i++) {
	    final char phoneCh = aPhoneNumber.charAt(i);
	    if (ARRAY_REMOVED_SYMBOLS.indexOf(phoneCh) < 0) {
	      result += phoneCh;
	    }
	  }
	  return result;
	}
}
