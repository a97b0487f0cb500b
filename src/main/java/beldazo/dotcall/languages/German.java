/*
 * German string table. It uses the same index layout as the English one, filled by the constructor
 * into a 100-slot array that Language.getText reads by control ID when the locale's ISO3 language
 * is deu.
 */
package beldazo.dotcall.languages;

public class German extends LanguageTempl {
	

	public German ()
	{
		// Same size as the English table, so every ID that is valid there is also in range here;
		// unassigned slots stay null.
		text = new String [100];
		text[0] = "dotCall";
		text[1] = "Bitte waehlen Sie Ihren Standort aus. dotCall unterstuetzt folgende Standorte:";
		text[38] = "Registrieren";
		text[39] = "https://www.acme-telephony.example/de/homeoffice?step=1";
		text[2] = "Belgien";
		text[3] = "Tschechien";
		text[4] = "Finnland";
		text[5] = "Frankreich";
		text[6] = "Deutschland";
		text[7] = "Schweiz";
		text[8] = "Griechenland";
		text[9] = "Israel";
		text[10] = "Lettland";
		text[11] = "Litauen";
		text[12] = "Spanien";
		text[13] = "USA";
		text[14] = "England";
		text[15] = "Oesterreich";
		text[16] = "Russland";
		text[17] = "Polen";
		text[18] = "Russland, St. Petersburg";
		text[19] = "Italien";
		text[20] = "Anrufliste";
		text[21] = "Kontakte";
		text[22] = "Ziffernblock";
		text[23] = "Optionen";
		text[24] = "Achtung!";
		// Index 25 labels the button of the main activity's alerts.
		text[25] = "OK";
		text[26] = "Anruferlaubnis wurde nicht empfangen.";
		text[27] = "Die Nummer entspricht nicht dem internationalen Format (+49.. fuer Deutschland). Anruf ist nur ueber Ihren Anbieter moeglich.";
		text[28] = "Wollen Sie wirklich das Anrufprotokoll loeschen?";
		text[29] = "Abbrechen";
		// Indices 30, 40 and 45 become the options menu labels in the main activity.
		text[30] = "Beenden";
		text[31] = "Anrufprotokoll loeschen";
		text[40] = "Ueber program";
		// Index 32 titles the activation result alert; 34, 35 and 36 are its messages for success,
		// status -13 and any other status.
		text[32] = "Aktualisierung";
		text[33] = "Aktualisierung laeuft...";
		text[34] = "Erfolgreich aktualisiert!";
		text[35] = "Inkompatible Proktokollversion. Bitte laden und installieren Sie eine neue Version des Programms.";
		text[36] = "Aktualisierungsfehler. Versuchen sie es spaeter.";
		text[37] = "Laender aktualisieren";
		text[41] = "Developed by Acme Telephony.\nwww.acme-telephony.example\nCopyright 2010.";
		text[42] = "Please activate and configure dotCall application before dialing.";
		text[43] = "Call";
        text[44] = "Call request sending...";
        text[45] = "Reactivate";
        text[46] = "Guthaben";
        text[47] = "Guthaben ueberpruefen";
        text[48] = "Ueberpruefung";
		text[49] = "Login und Passwort ueberpruefen";
		text[50] = "Info";
		text[51] = "Profil erfolgreich ueberprueft.";
		text[52] = "Warnung";
		text[53] = "Bitte ueberpruefen Internet Einstellungen.";
		text[66] = "Falsches Profil. Bitte ueberpruefen Sie Login und Passwort.";
		// Ends with a space, so text joined after it stays separated.
		text[54] = "Ihr Guthaben betraegt ";
		text[55] = "Aus";
		text[56] = "Sofort";
		text[57] = "Deaktivieren";
		text[58] = "GSM";
		// Starts with a colon and a space, so it reads as a suffix to whatever text is placed
		// before it.
		text[59] = ": Wahlproblem. Versuchen Sie es spaeter.";
		text[60] = "Art des Waehlens";
		text[61] = "Waehlt...";
		text[62] = "Falsches Profil. Bitte ueberpruefen Sie Login, Passwort und Internet Einstellungen.";
		text[63] = "Anfrage wurde gesendet.\nBitte auf Rueckruf warten.";
		text[64] = "Anfrage wurde NICHT gesendet.\nBitte noch ein mal probieren.";
		text[65] = "Aktivieren";
		
		text[67] = null;
	}	
}
