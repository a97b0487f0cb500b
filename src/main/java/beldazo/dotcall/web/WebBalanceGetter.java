package beldazo.dotcall.web;

import beldazo.dotcall.net.WebSender;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This class get and parse content for user account balance from web server. 
 *
 */
public class WebBalanceGetter {
	
	private String iURL = null;
	private String iXmlContent = "";
	
	private String iBalance = null;
	private String iCurrency = null;
	private String iVersion = null;
	/**
	 * Only this exact version string is accepted; any other value gives status 2.
	 */
	private String iSupportedVersion = "1.0";
	
	private WebSender iWebSender = null;
		
	public WebBalanceGetter(String url) {
		iURL = url;
	}
	
	/**
	 * This method performs comunication with application server to get XML file.
	 * Function is synchronous and retrun will be after comunication finished.
	 *  
	 * @return 0			 means no error during communication  
	 *  
	 * @return other		 means some error during communication with server
	 * 						 (-1 if an exception occurred).
	 */	
	private int getLocalBalance() {
		// Cleared first so that a failed request does not leave the previous response in
		// getBalanceXMLContent.
		iXmlContent = "";
		int status = 0;
		try { 
			iWebSender = new WebSender();
			status = iWebSender.sendURL(iURL);
			if ( status == 0 ) 
				iXmlContent = iWebSender.getHttpContent();
		} catch ( Exception e ) {
				status = -1;
		}
		return status;
	}
	
	/**
	 *  This method called account balance getting execution.
	 *  Method will return after execution is finished
	 * @return
	 * 			0		means no error during execution
	 * 
	 * @return
	 *			other negative or unlisted values mean some error during
	 *					communication with web server
	 *
	 * @return
	 * 			1		means received content could not be parsed
	 * 
	 * @return
	 * 			2		means some error with version line in xml file
	 * 
	 * @return
	 * 			3		means some error with common balance lines in 
	 * 					xml file 
	 * 
	 * @return
	 * 			4		means some error with currency lines in xml file
	 */
	public int getBalance() {
		int status = this.getLocalBalance();
		// Each check runs only after the previous one passed, so the first failure decides the
		// code. A failed request leaves version, balance and currency from an earlier call.
		if ( status == 0 ) {
			String parsedContent[][] = parseXMLBalanceContent();
			// The array is sized to all child nodes, so it can be non-empty with no element rows
			// filled. Those lookups then return null and give status 2.
			if ( parsedContent != null && parsedContent.length > 0 ) {
				iVersion = getElementFromParsedXML(parsedContent, "version");
				if ( iVersion != null && iVersion.compareTo(iSupportedVersion) == 0) {
					iBalance = getElementFromParsedXML(parsedContent, "amount");
					if ( iBalance != null && iBalance.length() > 0 ) {
						iCurrency = getElementFromParsedXML(parsedContent, "currency");
						if ( iCurrency == null || iCurrency.length() <= 0 ) {
							status = 4;
						}
					} else {
						status = 3;
					}
				} else {
					status = 2;
				}
			} else { 
				status = 1;
			}
		}
		return status;
	}
	
	/**
	 * This method returns pointer to version 
	 * number of balance web XML protocol
	 * and can be used after "getBalance" function were called.
	 *  
	 * @return  pointer to version number of the protocol
	 */	
	public String getVersionValue() {
		return iVersion;
	}
	
	/**
	 * This method returns pointer to balance content 
	 * and can be used after "getBalance" function were called.
	 *  
	 * @return  pointer current account balance as string.
	 */
	public String getBalanceValue() {
		return iBalance;
	}
	
	/**
	 * This method returns pointer to currency value of current balance 
	 * and can be used after "getBalance" function were called.
	 *  
	 * @return  pointer to the string with currency. 
	 */
	public String getCurrencyValue() {
		return iCurrency;
	}
	
	/**
	 * This method returns pointer to XML with the balance information
	 * and can be used after "getBalance" function were called.
	 *  
	 * @return  pointer to the current request XML.
	 */
	public String getBalanceXMLContent() {
		return iXmlContent;
	}

	
	/**
	 * This method parse XML content that was received from server and 
	 * return dynamic allocated array of element name/value pairs, e.g.:
	 * [0][0] "version", [0][1] - value of version number of the protocol. 
	 * [1][0] "amount",  [1][1] - value current amount of the account balance.  
	 * [2][0] "currency",[2][1] - value currency name of the current balance.
	 *  
	 * @return dynamic allocated array described above 
	 * 
	 * @return null if some error will happened. 
	 */	
	private String[][] parseXMLBalanceContent() {
		String balanceOptions[][] = null;
		try {
		    int i, j;
		    j = 0;
		    // getBytes uses the platform default charset to turn the text back into bytes for the
		    // parser.
		    InputStream xmlFile = new ByteArrayInputStream(iXmlContent.getBytes());
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    try {
		    	// Rejects any document with a DOCTYPE. A parser without this feature throws, which
		    	// is ignored, and parsing continues with entity expansion turned off.
		    	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    } catch(Exception e) {}
		    factory.setExpandEntityReferences(false);
		    DocumentBuilder builder = factory.newDocumentBuilder();
		    Document document = builder.parse(xmlFile);
		    Element element = document.getDocumentElement(); 
		    element.normalize(); 
		    NodeList nodeList = element.getChildNodes();
		    
		    // Child nodes include whitespace text. Example: a root holding a newline, one element
		    // and a newline has 3 nodes, so 1 row is filled and 2 stay null.
		    balanceOptions = new String[nodeList.getLength()][2];
		    int length = nodeList.getLength();
		    for(i=0; i < length; ++i) {
		    	// Only elements are stored, packed from row 0.
		    	if( nodeList.item(i).getNodeType()==Node.ELEMENT_NODE ){
		    		try {
			    		String nodeName = nodeList.item(i).getNodeName();
			    		// Takes the first child's value. An empty element has no child, throws,
			    		// and is skipped without advancing j.
			    		String nodeValue = nodeList.item(i).getChildNodes().item(0).getNodeValue();
			    		balanceOptions[j][0] = nodeName;
			    		balanceOptions[j][1] = nodeValue;
			    		j++;
		    		} catch(Exception e) {}
		    	}
		     }
		} catch(Exception e) {
		}
		// Null if parsing failed before allocation; otherwise a possibly partly filled array.
		return balanceOptions;
	}
	
	/**
	 * This method search,get and return pointer to value of the required parameter. 
	 *  
	 * @param parsedXML
	 * 					this parameter need to be set to content which been parsed
	 * 					by help function "parseXMLBalanceContent".
	 * 
	 * @param paramName
	 * 					this is a string name of the requested parameter for the 
	 * 					function work. e.q. "amount"     
	 * 
	 * @return pointer to value of the requested parameter or null if error. 
	 */	
	private String getElementFromParsedXML(String parsedXML[][], String paramName) {
		String paramval = null;
		try {
			for(int i = 0; i < parsedXML.length; ++i)
				if( parsedXML[i][0].equalsIgnoreCase(paramName) ) {
					paramval = parsedXML[i][1];
					break;
				}
		} catch(Exception e) {}
		
		return paramval;
	}
}
