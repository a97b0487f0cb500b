/*
 * The home screen sizes its layout to the screen height and makes six rows tappable. It keeps the
 * service icon, balance and country label current from broadcasts, and sends the user to
 * LogInActivity while the stored login, password or phone number is missing. onCreate must call
 * getScreenSize before initializeLayout, because every size comes from height. The receiver
 * registered in onCreate is removed in onDestroy. The static tvBalance, tvCountry and context let
 * static code such as setCurrentLocation reach the screen of whichever instance last ran onCreate.
 */
package com.calnevan.bolid;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevan.adapters.CountryAdapter;
import com.calnevan.app.BolidApp;
import com.calnevan.supportclasses.Country;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class StartActivity extends Activity {
RelativeLayout rlLogo,rlButtons,rlHead;
ImageView ivLogo,ivEnable,ivCountry,ivUser,ivRates,ivTopUp,ivSms;
TextView tvTitle,tvEnable,tvCallRates,tvTopUp,tvUserAcc,tvSms;
/**
 * These are static so that code holding no instance can write to them. They point at the views of
 * the instance that last ran initializeLayout.
 */
public static TextView tvBalance,tvCountry;
RelativeLayout rlTopUp,rlCallRates,rlUserAcc,rlCountry,rlEnable,rlSms;
BroadcastReceiver br;
/**
 * The receiver built in initializeReciver listens for these four actions. ACTION_UI_BALANCE
 * carries a "balance" string extra and ACTION_UI_COUNTRY carries a "country" string extra.
 */
public static final String ACTION_UI_ENABLE_SERVICE = "com.calnevan.ui.enable.service";
public static final String ACTION_UI_DISABLE_SERVICE = "com.calnevan.ui.disable.service";
public static final String ACTION_UI_BALANCE = "com.calnevan.ui.balance";
public static final String ACTION_UI_COUNTRY = "com.calnevan.ui.country";
/**
 * Both the first login and the login after logout use this request code, so onActivityResult
 * re-checks credentials in both cases.
 */
public int REQUEST_LOGIN_CODE = 66666;
public String TAG = "SA";
/**
 * getScreenSize fills these in; if it fails they stay 0, and every height computed in
 * initializeLayout becomes 0.
 */
int width, height;
public static Context context;
	 
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Fabric.with(this, new Crashlytics());
	setContentView(R.layout.activity_start);
		context = this;
		getScreenSize();
	    initializeLayout();
	    initializeReciver();
	    // When credentials are missing, the login screen opens over this one, and its outcome is
	    // handled in onActivityResult.
	    if(haveCredentials()==false){
	    	Intent loginA = new Intent(StartActivity.this,LogInActivity.class);
			startActivityForResult(loginA, REQUEST_LOGIN_CODE);
	    }
}

@Override
 public void onDestroy(){
     super.onDestroy();
     killReceiver();
 }
	  
/**
 * Returns true only when all three settings are non-null, login and password have at least 2
 * characters and the phone has at least 3. Login "ab", password "xy" and phone "12" give false,
 * because the phone is too short.
 */
public boolean haveCredentials(){
	boolean out = false;
	String login = BolidApp.settings.getSetting("login");
	String pass = BolidApp.settings.getSetting("password");
	String phone = BolidApp.settings.getSetting("my_number");
	if(login!=null && pass!=null && phone!=null && login.length()>=2 && pass.length()>=2 && phone.length()>=3){
		out = true;
	Log.i(TAG, "IF NOT PASSED " +  BolidApp.settings.getSetting("login") + " " + BolidApp.settings.getSetting("my_number"));
	}
	return out;
}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN_CODE) {
        	Log.i(TAG, "COME BACK FROM LOGIN");
        	// If the user comes back without valid credentials the activity finishes. Otherwise
        	// the "back_service" setting is turned on and BolidApp.update() is called.
        	if(haveCredentials()==false){
        		this.finish();
        	}else{
        		BolidApp.settings.setSetting("back_service","true");
        		BolidApp.update();
        	}
        }   
}

/**
 * This does not handle a click itself; it attaches one listener to the given view, and the
 * listener picks an action by the view id. initializeLayout calls it once for each row.
 */
public void clickMe(View view) {
	view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()){
					case R.id.rlSATopUpBalance:
						String url = "http://www.dialer-service.example/app/start.php";
				        String login = BolidApp.settings.getSetting("login");
				        // The login is added as the e parameter only when it is longer than 2
				        // characters. openUrl then sees the "&" and appends "&android=..." instead
				        // of starting a new query.
				        if (login.length()>2){
				        	url += "?&e="+Uri.encode(login);
						}
						openUrl(url); 
						break;
					case R.id.rlSACallRates:
						openUrl("http://www.dialer-service.example/app/beldazo_rates.php");
						break;	
					case R.id.rlSAUserAcc:
						callUserAler(StartActivity.this); 
						break;	
					case R.id.rlSACountry:
						callCountryAler(StartActivity.this);
						break;	
					case R.id.rlSASms:
						String urlS = "http://www.dialer-service.example/app/beldazo_send_sms.php";
						String loginS = BolidApp.settings.getSetting("login");
						String passS = BolidApp.settings.getSetting("password");
						String my_phone = BolidApp.settings.getSetting("my_number");
						// replace removes every "+" in the number, not just the first; "+123"
						// becomes "123". All three values are then percent-encoded with Uri.encode
						// before being appended.
						if(my_phone.startsWith("+")){
							my_phone = my_phone.replace("+", "");
						}
				        urlS += "?&e="+Uri.encode(loginS) + "&p="+Uri.encode(passS) + "&n="+Uri.encode(my_phone);
						Log.i(TAG, "SEND SMS URL");
						openUrl(urlS);
						break;	
					case R.id.rlSAEnable:
						// The icon changes at once from the current BolidApp.SERVICE_ENABLE value.
						// The receiver sets it again when the service broadcasts enable or
						// disable.
						if(BolidApp.SERVICE_ENABLE){
							ivEnable.setImageResource(R.drawable.mark_unchecked);
							BolidApp.killServiceAndNoty();
						}else{
							ivEnable.setImageResource(R.drawable.mark_checked);
							BolidApp.launchService();
						}
						break;	
					}
				}
			});
}
	
public void initializeReciver(){
br = new BroadcastReceiver() {
		
@Override
public void onReceive(Context context, Intent intent) {
	// Each action is tested separately; an intent that matches none of them changes nothing.
	if(intent != null){
	String action = intent.getAction();
		if (action.equals(ACTION_UI_ENABLE_SERVICE)){
			ivEnable.setImageResource(R.drawable.mark_checked);
		}
		if (action.equals(ACTION_UI_DISABLE_SERVICE)){
			ivEnable.setImageResource(R.drawable.mark_unchecked);
		}
		if (action.equals(ACTION_UI_BALANCE)){
			String balance = intent.getStringExtra("balance");
			tvBalance.setText(balance);
		}
		if (action.equals(ACTION_UI_COUNTRY)){
			String country = intent.getStringExtra("country");
			tvCountry.setText(country);
		}
	}
}
	
};

// The filter lists the same four actions that onReceive handles, so a new action has to be added
// in both places.
IntentFilter intFilt = new IntentFilter(ACTION_UI_BALANCE);
intFilt.addAction(ACTION_UI_ENABLE_SERVICE);
intFilt.addAction(ACTION_UI_DISABLE_SERVICE);
intFilt.addAction(ACTION_UI_COUNTRY);
registerReceiver(br, intFilt);
}
	
public void killReceiver(){
if(br != null){
unregisterReceiver(br);
}
}
	
/**
 * Shows the stored balance and phone in a dialog. Log out clears the three credential settings,
 * stops the service and reopens the login screen with REQUEST_LOGIN_CODE. onActivityResult then
 * finishes this activity if the user leaves login without credentials.
 */
public void callUserAler(Context context){
	final Dialog dialog = new Dialog(context);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	dialog.setContentView(R.layout.user_alert);
	// ColorDrawable(0) gives the window a transparent background, so only the layout's own shape
	// shows. The 0.6 dim takes effect through FLAG_DIM_BEHIND.
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	WindowManager.LayoutParams lp  = dialog.getWindow().getAttributes();
	lp.dimAmount=0.6f;
	dialog.getWindow().setAttributes(lp);
	dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	TextView tvABalance = (TextView)dialog.findViewById (R.id.tvUABalance);
	EditText etAPhone = (EditText)dialog.findViewById (R.id.etUAPhone);
	Button butSave = (Button)dialog.findViewById(R.id.buttonUASave);
	Button butLogOut = (Button)dialog.findViewById(R.id.buttonUALogOut);
	
	final Typeface fontBlack = Typeface.createFromAsset(getAssets(), "Roboto-Black.ttf");
	final Typeface fontNormal = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
	butSave.setTypeface(fontBlack);
	butLogOut.setTypeface(fontBlack);
	tvABalance.setTypeface(fontNormal);
	etAPhone.setTypeface(fontNormal);
	String old_phone = BolidApp.settings.getSetting("my_number");
	tvABalance.setText(BolidApp.myBalance);
	if(old_phone != null){
		etAPhone.setText(old_phone);
	}
	butLogOut.setOnClickListener(new OnClickListener() {
						
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		BolidApp.settings.setSetting("login", "");
		BolidApp.settings.setSetting("password", "");
		BolidApp.settings.setSetting("my_number", "");
		BolidApp.killServiceAndNoty();
		Intent loginA = new Intent(StartActivity.this,LogInActivity.class);
		startActivityForResult(loginA, REQUEST_LOGIN_CODE);
	}
	});
	butSave.setOnClickListener(new OnClickListener() {
							
	@Override
	public void onClick(View v) {
	String phone = etAPhone.getText().toString();
		// Saving needs more than 5 characters, which is stricter than the 3 that haveCredentials
		// accepts. A shorter number shows a toast and leaves the dialog open.
		if(phone != null && phone.length()>5){
		BolidApp.settings.setSetting("my_number", phone);
		dialog.dismiss();
		}else{
		Toast.makeText(context, ""+context.getString(R.string.incorrect_phone_number), Toast.LENGTH_SHORT).show();	
		}
	}
});
	dialog.show();
}

/**
 * Builds the country picker from BolidApp.iCfg.getLocationNames(), where each row is {name, id}.
 * The row whose id matches the current location id, ignoring case, is marked checked. The dialog
 * is passed to CountryAdapter along with the list.
 */
public void callCountryAler(Context context){
	final Dialog dialog = new Dialog(context);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	dialog.setContentView(R.layout.country_dialog);
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	WindowManager.LayoutParams lp  = dialog.getWindow().getAttributes();
	lp.dimAmount=0.9f;
	dialog.getWindow().setAttributes(lp);
	dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	final ListView lv = (ListView)dialog.findViewById (R.id.lvCountry);
	lv.setDivider(null);
	lv.setDividerHeight(0);
	ArrayList<Country> countries=new ArrayList<Country>();
	String currentLocationId = BolidApp.iCfg.getCurrentLocationId();
	String names[][] = BolidApp.iCfg.getLocationNames();
		for (int i = 0; i < names.length; i++) {
			String locationName = names[i][0];
			Log.i(locationName, "" + i);
			String locationId = names[i][1];
    	
			boolean checked = false;
			// When the current id is null or empty, no row is marked checked.
			if (currentLocationId != null && currentLocationId.length() > 0){
				if (locationId.equalsIgnoreCase(currentLocationId)) {
					checked = true;
				}
			}
    	// The id is parsed as an int, so an id that is not numeric throws NumberFormatException
    	// and the dialog is never shown.
    	Country country = new Country(Integer.parseInt(locationId), locationName, checked);
		countries.add(country);
    }
    Log.i("SA", "COUNTRIES SIZE "+countries.size());
    CountryAdapter mAdapter = new CountryAdapter(context, countries, dialog); 
	lv.setAdapter(mAdapter);
	dialog.show();
}


/**
 * Static, so it can be called without a StartActivity instance. It stores the id as a string in
 * iCfg, calls updateActiveLocation, keeps the name in BolidApp.countryName and writes it to
 * tvCountry. That last step needs initializeLayout to have run first.
 */
public static void setCurrentLocation(int locId, String name) {
	Log.i("SA", "UPDATED CUR LOC " + locId  + " NAME " + name);
		BolidApp.iCfg.setCurrentLocationId(locId + "");
		BolidApp.iCfg.updateActiveLocation();
		BolidApp.countryName = name;
		tvCountry.setText(name);
}
	
public void initializeLayout(){
		
rlLogo = (RelativeLayout)findViewById(R.id.rlSALogo);
rlHead = (RelativeLayout)findViewById(R.id.rlSAHead);
ivLogo = (ImageView)findViewById(R.id.ivSALogo);
tvBalance = (TextView)findViewById(R.id.tvSABalance);
tvTitle = (TextView)findViewById(R.id.tvSATitle);
rlButtons = (RelativeLayout)findViewById(R.id.rlSAButtons);
rlTopUp = (RelativeLayout)findViewById(R.id.rlSATopUpBalance);
rlCallRates = (RelativeLayout)findViewById(R.id.rlSACallRates);
rlUserAcc = (RelativeLayout)findViewById(R.id.rlSAUserAcc);
rlCountry = (RelativeLayout)findViewById(R.id.rlSACountry);
rlEnable = (RelativeLayout)findViewById(R.id.rlSAEnable);
rlSms = (RelativeLayout)findViewById(R.id.rlSASms);
		
tvEnable = (TextView)findViewById(R.id.tvSAEnable);
tvCountry = (TextView)findViewById(R.id.tvSACountry);
tvUserAcc = (TextView)findViewById(R.id.tvSAUserAcc);
tvCallRates = (TextView)findViewById(R.id.tvSACallRates);
tvTopUp = (TextView)findViewById(R.id.tvSATopUpBalance);
tvSms = (TextView)findViewById(R.id.tvSASms);
		
ivEnable = (ImageView)findViewById(R.id.ivSAEnable);
ivCountry = (ImageView)findViewById(R.id.ivSACountry);
ivUser = (ImageView)findViewById(R.id.ivSAUserAcc);
ivRates = (ImageView)findViewById(R.id.ivSARates);
ivTopUp = (ImageView)findViewById(R.id.ivSATopUpBalance);
ivSms = (ImageView)findViewById(R.id.ivSASms);
		
// The height is split into 13 units: head 1, logo area 6, button area 6. For height 1920, the
// integer division gives a unit of 147, the logo area 882 and the logo image 147*25/10 = 367.
int one_part_h = height/13;
RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)rlHead.getLayoutParams();
	params.height =one_part_h;
	rlHead.setLayoutParams(params);
		
RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams)rlLogo.getLayoutParams();
	params1.height =one_part_h*6;
	rlLogo.setLayoutParams(params1);	
		
RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams)ivLogo.getLayoutParams();
	params2.height =one_part_h*25/10; 
	params2.width =one_part_h*25/10;
	ivLogo.setLayoutParams(params2);
		
RelativeLayout.LayoutParams params3=(RelativeLayout.LayoutParams)rlButtons.getLayoutParams();
	params3.height =one_part_h*6;
	rlButtons.setLayoutParams(params3);
		
RelativeLayout.LayoutParams params4=(RelativeLayout.LayoutParams)rlTopUp.getLayoutParams();
	params4.height =one_part_h;
	rlTopUp.setLayoutParams(params4);
		
RelativeLayout.LayoutParams params5=(RelativeLayout.LayoutParams)rlCallRates.getLayoutParams();
	params5.height =one_part_h;
	rlCallRates.setLayoutParams(params5);
		
RelativeLayout.LayoutParams params6=(RelativeLayout.LayoutParams)rlCountry.getLayoutParams();
	params6.height =one_part_h;
	rlCountry.setLayoutParams(params6);
		
RelativeLayout.LayoutParams params7=(RelativeLayout.LayoutParams)rlUserAcc.getLayoutParams();
	params7.height =one_part_h;
	rlUserAcc.setLayoutParams(params7);
		
RelativeLayout.LayoutParams params8=(RelativeLayout.LayoutParams)rlEnable.getLayoutParams();
	params8.height =one_part_h;
	rlEnable.setLayoutParams(params8);
		
RelativeLayout.LayoutParams params9=(RelativeLayout.LayoutParams)rlSms.getLayoutParams();
	params9.height =one_part_h;
	rlSms.setLayoutParams(params9);
		
// Each row icon is a square one unit wide and one unit high, matching the row height.
RelativeLayout.LayoutParams params10=(RelativeLayout.LayoutParams)ivEnable.getLayoutParams();
	params10.width  = one_part_h;
	params10.height =one_part_h;
	ivEnable.setLayoutParams(params10);
		
RelativeLayout.LayoutParams params11=(RelativeLayout.LayoutParams)ivCountry.getLayoutParams();
	params11.width  = one_part_h;
	params11.height =one_part_h;
	ivCountry.setLayoutParams(params11);
		
RelativeLayout.LayoutParams params12=(RelativeLayout.LayoutParams)ivUser.getLayoutParams();
	params12.width  = one_part_h;
	params12.height =one_part_h;
	ivUser.setLayoutParams(params12);
		
RelativeLayout.LayoutParams params13=(RelativeLayout.LayoutParams)ivRates.getLayoutParams();
	params13.width  = one_part_h;
	params13.height =one_part_h;
	ivRates.setLayoutParams(params13);
		
RelativeLayout.LayoutParams params14=(RelativeLayout.LayoutParams)ivTopUp.getLayoutParams();
	params14.width  = one_part_h;
	params14.height =one_part_h;
	ivTopUp.setLayoutParams(params14);
		
RelativeLayout.LayoutParams params15=(RelativeLayout.LayoutParams)ivSms.getLayoutParams();
	params15.width  = one_part_h;
	params15.height =one_part_h;
	ivSms.setLayoutParams(params15);
		
final Typeface fontBlack = Typeface.createFromAsset(getAssets(), "Roboto-Black.ttf");
final Typeface fontNormal = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
tvTitle.setTypeface(fontBlack);
tvBalance.setTypeface(fontNormal);
tvCallRates.setTypeface(fontNormal);
tvCountry.setTypeface(fontNormal);
tvEnable.setTypeface(fontNormal);
tvTopUp.setTypeface(fontNormal);
tvUserAcc.setTypeface(fontNormal);
tvSms.setTypeface(fontNormal);
		
// Top-up is wired too, even though it is listed last; every row that clickMe handles by id must be
// passed here, or it never gets a listener.
clickMe(rlCallRates);
clickMe(rlCountry);
clickMe(rlEnable);
clickMe(rlTopUp);
clickMe(rlUserAcc);
clickMe(rlSms);
		
// The first icon state comes from the current flag. Later changes arrive through clickMe or the
// receiver.
if(BolidApp.SERVICE_ENABLE){
	ivEnable.setImageResource(R.drawable.mark_checked);
}else{
	ivEnable.setImageResource(R.drawable.mark_unchecked);
}
	tvCountry.setText(BolidApp.countryName);
	// The balance is written only once it is known; until then the layout's own text stays.
	if(BolidApp.myBalance != null){
		tvBalance.setText(BolidApp.myBalance);
	}
}
	
/**
 * On API 17 and above getRealSize includes the system bars; earlier versions use getSize, which
 * leaves them out. If a NoSuchMethodError is caught, width and height keep their previous values.
 */
private void getScreenSize(){
	Point size = new Point();
	try {
		if (Build.VERSION.SDK_INT >= 17) {
			getWindowManager().getDefaultDisplay().getRealSize(size);
		} else {
			getWindowManager().getDefaultDisplay().getSize(size);
		}
		width = size.x;
		height = size.y;
	} catch (NoSuchMethodError e) {
	}
}

/**
 * Appends the android parameter, joined with "&" when the URL already contains one, or starting
 * the query with "?&" otherwise. For the rates page, which has no "&", this gives
 * "...php?&android=" plus the value. The result opens in whatever app handles ACTION_VIEW.
 */
public void openUrl(String url){ 	
	if(url.contains("&")){
	url += "&android="+BolidApp.ANDROID_API_VER;
	}else{
	url += "?&android="+BolidApp.ANDROID_API_VER;
	}
	Uri uri = Uri.parse(url);  
    Intent intentBro = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(intentBro);
}

}
