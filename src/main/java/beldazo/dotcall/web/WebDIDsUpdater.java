package beldazo.dotcall.web;

import beldazo.dotcall.net.WebSender;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;

/**
 * This class make DIDs web updating.
 * 
 */
public class WebDIDsUpdater {
	
	private String _url = null;
	private String _didsContent = "";
	DialingConfigurations iCfg = null;
	
	public WebDIDsUpdater(DialingConfigurations aCfg, String url){
		iCfg = aCfg;
		_url = url;
	}
	
	private int getDIDs(){
		// Reset so that a failed request leaves getDIDsContent empty instead of holding older
		// content.
		_didsContent = "";
		WebSender web = new WebSender();
		int response = web.sendURL(_url);
		if(response == 0){
			_didsContent = web.getHttpContent();
		}
		return response;
	}
	
	/**
	 * Maps the boolean to 0 or -1, matching the codes documented on updateDIDs.
	 */
	public int parseAndSaveDIDsContent(String didsContent){	
		boolean status = iCfg.parseAndSaveConfiguration(didsContent);
		return (status?0:-1);
	}
	
	/**
	 * Update all DIDs from web server and save to DB.
	 * @return 0		no error
	 * @return -1       web is not supported in this API level or
	 *                  error while parsing and saving received content
	 * @return other    error returned while getting content from web
	 */
	public int updateDIDs(){
		int status;
		// Checked before any network call; an unsupported platform gives -1 without sending.
		if( !WebSender.isWebSupported() ) {
			status = -1;
		} else {
			status = this.getDIDs();
			if(status == 0){
				status = parseAndSaveDIDsContent(_didsContent);
			}
		}
		return status;
	}

	public String getDIDsContent(){
		return _didsContent;
	}
}
