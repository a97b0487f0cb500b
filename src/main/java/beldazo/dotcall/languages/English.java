/*
 * English string table. The constructor fills a 100-slot array whose indices are the control IDs
 * that Language.getText looks up, so each index must mean the same thing in every language class.
 */
package beldazo.dotcall.languages;

public class English extends LanguageTempl {
	

	public English ()
	{
		// Indices 0 to 99 are valid; slots never assigned stay null, and an index of 100 or more
		// makes getText throw ArrayIndexOutOfBoundsException.
		text = new String [100];
		// Language.getText replaces any occurrence of dotCall in these texts with the configured
		// brand name.
		text[0] = "dotCall";
		text[1] = "Please select you current location. Services provided by dotCall are available only in following regions:";
		text[38] = "Sign up";
		text[39] = "https://www.acme-telephony.example/en/homeoffice?step=1";
		// Indices 2 to 19 are region names, listed under the prompt at index 1.
		text[2] = "Belgium";
		text[3] = "Czech";
		text[4] = "Finland";
		text[5] = "France";
		text[6] = "Germany";
		text[7] = "Switzerland";
		text[8] = "Greece";
		text[9] = "Israel";
		text[10] = "Latvia";
		text[11] = "Lithuania";
		text[12] = "Spain";
		text[13] = "USA";
		text[14] = "United Kingdom";
		text[15] = "Austria";
		text[16] = "Russia";
		text[17] = "Poland";
		text[18] = "Russia, St. Petersburg";
		text[19] = "Italy";
		text[20] = "History";
		text[21] = "Contacts";
		text[22] = "Keypad";
		text[23] = "Settings";
		text[24] = "Warning!";
		// Index 25 labels the button of both alert dialogs in the main activity.
		text[25] = "OK";
		text[26] = "Call was not accepted.";
		text[27] = "Phone number was not in international format (+44.. for UK). Dial allowed via Service provider only.";
		text[28] = "Do you really want to clear call history list?";
		text[29] = "Cancel";
		text[30] = "Close";
		text[31] = "Clear history";
		text[40] = "About";
		// Indices 32, 34, 35 and 36 make up the activation result alert: its title, then the
		// messages for success, status -13 and any other status.
		text[32] = "Activate";
		text[33] = "Activating...";
		text[34] = "Successfully activated!";
		text[35] = "Incompatible protocol version. Please download and install a new version of the application.";
		text[36] = "Activation error. Try again later.";
		text[37] = "Activate";
		// Appended at the end of the About message; the embedded newlines split it into separate
		// lines.
		text[41] = "Developed by Acme Telephony.\nwww.acme-telephony.example\nCopyright 2010.";
		text[42] = "Please activate and configure dotCall application before dialing.";
		text[43] = "Call";
        text[44] = "Call request sending...";
        text[45] = "Reactivate";
        
        text[46] = "Balance";
        text[47] = "Get balance.";
        text[48] = "Verification";
		text[49] = "Login and password verification.";
		text[50] = "Info";
		text[51] = "Account successfully verified.";
		text[52] = "Warning";
		text[53] = "Please verify Internet connection.";
		text[66] = "Incorrect account. Please verify login and password.";
		text[54] = "Your balance is ";
		text[55] = "Off";
		text[56] = "Immediately";
		text[57] = "Deactivate";
		text[58] = "GSM";
		text[59] = ": Dialing problem. Try again later.";
		text[60] = "Dialing way";
		text[61] = "Dialing...";
		text[62] = "Incorrect account. Please verify login, password and network connection.";
		text[63] = "Call request was sent.\nPlease wait Call Back.";
		text[64] = "Call request was NOT sent.\nPlease try again.";
		text[65] = "Activation";
		
		// Explicitly null, like every slot that is left unassigned.
		text[67] = null;
	}	
}
