package beldazo.dotcall.utils;

import java.util.Vector;

/**
 * Help method's for strings content manipulations.
 * 
 */
public class StringManipulator {

	/**
	 * Replace first occurrence of the "findStr" word with "replaceStr" inside
	 * "content" string. When word not found,returns "content" string.
	 * 
	 * @param content
	 *            string that contains text.
	 * @param findStr
	 *            string for search in "content".
	 * @param replaceStr
	 *            string that replace word "findStr".
	 * @return New string with replaced "findStr" word in "content".
	 */
	public static String replaceSubString(String content, String findStr,
			String replaceStr) {
		String tmpStr = content;
		if (content == null || findStr == null || replaceStr == null)
			return tmpStr;
		// indexOf gives -1 when findStr is absent, so endPosition is only used once the check
		// below confirms a match. Example: "a-b-c" with "-" and "+" gives "a+b-c".
		int startPosition = content.indexOf(findStr);
		int endPosition = startPosition + findStr.length();
		if (startPosition >= 0) {
			tmpStr = content.substring(0, startPosition);
			tmpStr += replaceStr;
			tmpStr += content.substring(endPosition, content.length());
		}
		return tmpStr;
	}

	/**
	 * Replace all occurrence of the "findStr" word with "replaceStr" inside
	 * "content" string. When word not found,returns "content" string.
	 * 
	 * @param content
	 *            string that contains text.
	 * @param findStr
	 *            string for search in "content".
	 * @param replaceStr
	 *            string that replace word "findStr".
	 * @return New string with replaced all occurrence of the "findStr" word in
	 *         "content".
	 */
	public static String replaceAllSubStrings(String content, String findStr,
			String replaceStr) {
		String tmpStr = content;
		if (content == null || findStr == null || replaceStr == null || findStr.length() == 0)
			return tmpStr;
		// With equal strings the text cannot change.
		if (findStr.compareTo(replaceStr) == 0)
			return tmpStr;

		int position = 0;
		int startPosition;
		do {
			// Each pass searches the text after the last replacement, so a replacement that
			// contains findStr is not replaced again. Example: "aaa" with "aa" and "a" gives "aa".
			startPosition = content.indexOf(findStr, position);
			position = startPosition;
			int endPosition = position + findStr.length();
			if (startPosition >= 0) {
				tmpStr = content.substring(0, startPosition);
				tmpStr += replaceStr;
				tmpStr += content.substring(endPosition, content.length());
				content = tmpStr;
				position += replaceStr.length();
			}
		} while (startPosition >= 0);
		return tmpStr;
	}

	/**
	 * Remove all repeated occurrences of the "substr" word from the end of
	 * "content" string. When word not found at end,returns "content" string.
	 * 
	 * @param content
	 *            string that contains text.
	 * @param substr
	 *            string to remove from the end of "content".
	 * @return New string without "substr" word occurrence at end of "content".
	 */
	public static String removeSubStringFromEnd(String content, String substr) {
		String tmpStr = content;
		if (null == substr || substr.length() <= 0)
			return tmpStr;

		// Strips every trailing copy, not just one. Example: "12,," with "," gives "12".
		for (;;) {
			// The last occurrence starting at length minus substr length means the text ends with
			// substr.
			if (tmpStr.lastIndexOf(substr) >= 0
					&& tmpStr.lastIndexOf(substr) == (tmpStr.length() - substr
							.length())) {
				tmpStr = tmpStr.substring(0, tmpStr.lastIndexOf(substr));
			} else {
				break;
			}
		}
		return tmpStr;
	}

	public static Vector<String> split(String content, String delimiter) {
		Vector<String> strArray = new Vector<String>();
		if (content.length() == 0)
			return strArray;

		int startIndex = 0;
		for (;;) {
			// Adjacent delimiters give empty pieces. Example: "a,,b" split by "," gives "a", "",
			// "b". A trailing delimiter gives a final empty string.
			int position = content.indexOf(delimiter, startIndex);
			if (position >= 0) {
				String subStr = content.substring(startIndex, position);
				strArray.addElement(subStr);
				startIndex = position + delimiter.length();
			}
			if (position == -1) {
				break;
			}
		}
		// Always true here, since empty content returned earlier. This adds the piece after the
		// last delimiter, or the whole content if none was found.
		if (content.length() > 0) {
			String subStr = content.substring(startIndex);
			strArray.addElement(subStr);
		}
		return strArray;
	}

	/**
	 * Keeps only the characters listed in aApplicatedSymbols, in their original order. Example:
	 * "+1 (55)" with "0123456789+" gives "+155".
	 */
	public static String removeNonApplicatedSymbols(String aString,
			String aApplicatedSymbols) {
		String str = "";
		for (int i = 0; i < aString.length(); i++) {
			char ch = aString.charAt(i);
			if (aApplicatedSymbols.indexOf(ch) >= 0) {
				str += ch;
			}
		}
		return str;
	}
}
