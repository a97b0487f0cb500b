/*
 * Main activity. onCreate builds the dialing configuration from system settings, inflates a layout
 * holding a ViewFlipper and starts itself as a background Runnable. After 400 ms that thread posts
 * message -1 to iActivityHandler on the UI thread. Message -1 sets the language from the default
 * locale, initialises settings, shows flipper child 0 and creates FTSettings. It then runs the
 * message 0 check, which opens an activation dialog when the configuration is invalid and reloads
 * FTSettings when it is valid. Message 1 shows the activation outcome in an alert, the back key
 * and an options menu handle navigation, About and reactivation, and onDestroy stores pins.
 */
package beldazo.dotcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ViewFlipper;

import beldazo.dotcall.languages.Language;
import beldazo.dotcall.system.Config;
import beldazo.dotcall.system.SystemSettings;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.ui.FTSettings;
import beldazo.dotcall.ui.XActivationDialog;

import com.calnevan.bolid.R;

import java.util.Locale;

public class dotCall
    extends Activity
    implements Runnable
{
	private DialingConfigurations iCfg;
	/**
	 * Created only when message -1 is handled; message 0 and a successful message 1 call into it,
	 * so -1 must have been handled first.
	 */
	private FTSettings iFTSettings;
	public ViewFlipper iViewFlipper;
	/**
	 * Message 1 reads its progress dialog and iResponseStatus, so it must be set before that
	 * message is sent.
	 */
	public XActivationDialog iActivationDialog;
	
	/**
	 * Same object as this, set in onCreate and cleared in onDestroy; the handler and dialog
	 * listeners use it as their context and to finish the activity.
	 */
	private dotCall iApp;
	
    
    /**
     * Created during construction on the UI thread, so it binds to that thread's Looper, and
     * handleMessage runs there even when run() posts from the background thread.
     */
    public Handler iActivityHandler = new Handler()
    {
        public void handleMessage (Message msg) {
            switch (msg.what){
            	// Sent once by the thread started in onCreate; it must come before any message 0
            	// because it creates iFTSettings.
            	case -1:
            		Language.setLocale(Locale.getDefault());
                    iCfg.iSystemSettings.initSettings();
                    iViewFlipper.setDisplayedChild(0);
                    
                    iFTSettings = new FTSettings(iApp, iCfg);
	                
            	// falls through to the configuration check
                case 0:
                	// An invalid configuration opens a fresh activation dialog; a valid one only
                	// reloads FTSettings.
                	if (!iCfg.isValid()){
                		XActivationDialog ad = new XActivationDialog(iApp, iCfg);
                		ad.show();
                	} else
                	{
                    	iFTSettings.reloadConfiguration();
                	}
                break;
                
            	case 1:
            		try{
            			// If hiding fails, for example because there is no progress dialog, the
            			// error is ignored and the result alert is still shown.
            			iActivationDialog.iProgressDialog.hide();
            		} catch(Exception e)
            		{
            			// false alert
            		}
            		
            		AlertDialog.Builder alert = new AlertDialog.Builder(iApp);
            		alert.setTitle(Language.getText(iCfg, 32));
            		String msgTxt = "";
            		// The title is text 32. Status 0 reloads FTSettings and shows text 34, -13
            		// shows text 35, and any other value shows text 36.
            		switch (iActivationDialog.iResponseStatus)
            		{
	            		case 0:
		                	iFTSettings.reloadConfiguration();
		                	msgTxt = Language.getText(iCfg, 34);
	            		break;
	            		
	            		case -13:
		                	msgTxt = Language.getText(iCfg, 35);
	            		break;
	            				
	            		default:
		                	msgTxt = Language.getText(iCfg, 36);
	                }
	                alert.setMessage(msgTxt);
	                
	    			// Tapping OK calls dialog.cancel(), which fires this listener; if the
	    			// configuration is still invalid, the activity finishes instead of staying
	    			// open.
	    			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    					@Override
	    					public void onCancel(DialogInterface dialog) {
	    						if (!iCfg.isValid())
	    							iApp.finish();
	    					}
	    				}
	    			);
	                
	    			alert.setPositiveButton(Language.getText(iCfg, 25), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                      dialog.cancel();
	                    }
	                });
	    			
	    			alert.show();
            	break;
            	
            	default:
            	break;
            }
        }
    };
    
        
    @Override
    protected void onStart(){
    	super.onStart();
    }
    
    
    @Override
    protected void onStop(){
    	super.onStop();
    }
    
    
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        iApp = this;
        // Built before the background thread starts because message -1 reads iCfg.iSystemSettings.
        iCfg = new DialingConfigurations(new SystemSettings(this));
        
        try
        {
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        	setContentView(R.layout.dotcall);
        	iViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        	new Thread(this).start();
        }
        catch (Exception e){
        }
    }

    
    @Override
    protected void onDestroy() {

    	// Save pins that were entered recently
    	iCfg.storePins();
    	
        // cancel can fail, for instance when no dialog was ever assigned; the error is ignored so
        // cleanup still reaches super.onDestroy().
        try{
            iActivationDialog.cancel();
        }catch(Exception e){};
        iActivationDialog = null;
        iViewFlipper = null;
        iApp = null;
        super.onDestroy();
    }
    
    
    /**
     * Runs on the thread started in onCreate: the 400 ms pause delays the first UI setup message,
     * and an interruption only cuts a pause short.
     */
    @Override
	public void run() {
    	try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
		}
    	
		iActivityHandler.sendEmptyMessage(-1);
		
    	try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
		}
	}
    
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent e)
    {
		// Back key is consumed here and not passed to the default handling
		boolean eventProcessingRequired = false;
		
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
        	    // Child 0 closes the activity and child 1 returns to child 0; any other index
        	    // leaves the view unchanged. The back key returns false in every case.
        	    int id = iViewFlipper.getDisplayedChild();
                switch (id){
                    case 0:
                    	finish();
                    break;
                    
                    case 1:
                        iViewFlipper.setDisplayedChild(0);
                    break;
                }
        }
        else
        {
            eventProcessingRequired = super.onKeyDown(keyCode, e);
        }
        
        return eventProcessingRequired;
    }

	
	
	/**
	 * Kept so onOptionsItemSelected can match the chosen item against the entries created in
	 * onCreateOptionsMenu.
	 */
	private MenuItem _closeMenuItem;
    private MenuItem _aboutMenuItem;
    private MenuItem _reactivateMenuItem;
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        // Labels come from texts 30, 40 and 45, so they follow the current language and brand
        // name.
        _closeMenuItem = menu.add(Language.getText(iCfg, 30));
        _aboutMenuItem = menu.add(Language.getText(iCfg, 40));
        _reactivateMenuItem = menu.add(Language.getText(iCfg, 45));
        
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean eventProcessingRequired = false;
    	// Any item without a submenu counts as handled, whether or not it matches one of the three
    	// fields.
    	if (!item.hasSubMenu())
    	{
    		if (item.equals(_closeMenuItem))
    		{
    			finish();
    		}
    		else
    		if (item.equals(_aboutMenuItem))
    		{
    			String aboutBrand = iCfg.getAboutMessage();
    			if (aboutBrand == null)
    				aboutBrand = "";
    			
    			// Example: version 1.2 and brand Foo give "dotCall v1.2", then "Foo", a blank line
    			// and text 41; this literal dotCall is not brand-replaced, and a null brand leaves
    			// an empty line.
    			String msgTxt = "dotCall" + " v" + Config.getAppVersion(this) + "\n" + aboutBrand
    			+ "\n\n" + Language.getText(iCfg, 41);
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(Language.getText(iCfg, 40));
                alert.setMessage(msgTxt);
                alert.setPositiveButton(Language.getText(iCfg, 25), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
    		}
    		else
    		if (item.equals(_reactivateMenuItem))
    		{
    			// Opens a new activation dialog whether or not the configuration is already valid.
    			XActivationDialog ad = new XActivationDialog(this, iCfg);
	            ad.show();
    		}
    		
    		
            eventProcessingRequired = true;
    	}
    	return eventProcessingRequired;
    }        
}
