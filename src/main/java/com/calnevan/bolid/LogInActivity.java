/*
 * Log-in screen for the dialer app: it sizes its form from the screen height, checks the typed
 * login, password and phone number, and then asks for a balance to decide whether the credentials
 * work. onCreate must measure the screen before laying out, since every size is a fraction of the
 * height. loginUser stores the credentials in BolidApp.settings first, because
 * getUrlBalanceChecker reads them back from there to build the query. The other links open web
 * pages in the browser.
 */
package com.calnevan.bolid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevan.app.BolidApp;

import beldazo.dotcall.system.configuration.processor.DialingConfigurations;
import beldazo.dotcall.web.WebBalanceGetter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class LogInActivity extends Activity {

	RelativeLayout rlFields, rlRegister, rlGlobal;
	ImageView ivLogo, ivUser, ivPass, ivPhone, ivSignUp;
	EditText etName, etPass, etPhone;
	Button butLogin;
	TextView tvCallRates, tvForget, tvSignUp;

	/**
	 * Filled by getScreenSize and stay 0 if it fails.
	 */
	int width, height;
	DialingConfigurations iCfg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_in);

		getScreenSize();
		initializeLayout();
	}

	/**
	 * Sets the listener on the view and switches on its id, so one handler serves the login button
	 * and the three links.
	 */
	public void clickMe(View v) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentRes;
				Uri uriRes;

				switch (v.getId()) {

				case R.id.rlLoginRegisterBut:
					openUrl("http://www.dialer-service.example/app/beldazo_register.php?&p=android");
					break;

				case R.id.tvLoginRegisterTv:
					openUrl("http://www.dialer-service.example/app/beldazo_rates.php");
					break;

				case R.id.tvLoginForget:
					uriRes = Uri.parse("http://www.dialer-service.example/forgot?&p=android");
					intentRes = new Intent(android.content.Intent.ACTION_VIEW, uriRes);
					startActivity(intentRes);
					break;

				case R.id.buttonLogin:

					String login = etName.getText().toString();
					String password = etPass.getText().toString();
					String phone = etPhone.getText().toString();

					if (login != null && password != null && phone != null) {

						// Needs at least 4 characters for login and password and 6 for the phone;
						// a phone of "12345" is 5 characters long, so it gets the phone message
						// even when the other two fields are also short.
						if (login.length() > 3 && password.length() > 3 && phone.length() > 5) {
							loginUser(login, password, phone);
							
						} else if (phone.length() < 6) {
							Toast.makeText(LogInActivity.this, getString(R.string.incorrect_phone_number), Toast.LENGTH_SHORT).show();
						}else
							Toast.makeText(LogInActivity.this, getString(R.string.alert_login_incorrect_pass), Toast.LENGTH_SHORT).show();

					} else
						Toast.makeText(LogInActivity.this, getString(R.string.alert_login_incorrect_pass), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Adds the API version to the query: the register URL already contains "&", so it gets
	 * "&android=..."; the rates URL has none, so it gets "?&android=...".
	 */
	public void openUrl(String url) {

		if (url.contains("&"))
			url += "&android=" + BolidApp.ANDROID_API_VER;
		else
			url += "?&android=" + BolidApp.ANDROID_API_VER;

		Uri uri = Uri.parse(url);
		Intent intentBro = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(intentBro);
	}

	public void loginUser(String login, String password, String phone) {
		
		// Uses the configuration's settings object when one exists, so values saved next go to
		// that store.
		if (BolidApp.iCfg.iSystemSettings != null)
			BolidApp.settings = BolidApp.iCfg.iSystemSettings;
		//сохраняем данные
		BolidApp.settings.setSetting("login", login);
		BolidApp.settings.setSetting("password", password);
		BolidApp.settings.setSetting("my_number", phone);

		try {
			
			String urlBalance = getUrlBalanceChecker();
			WebBalanceGetter webBalance = new WebBalanceGetter(urlBalance);
			
			// A status of 0 or below closes the screen with the credentials kept; a positive
			// status shows the error and blanks all three stored values so they are not reused.
			int status = webBalance.getBalance();
			
			if(status == 0)
				finish();
			else if(status <0)
				finish();
			else if (status>0) {
				
				Toast.makeText(LogInActivity.this, getString(R.string.alert_login_incorrect_pass), Toast.LENGTH_SHORT).show();
				BolidApp.settings.setSetting("login", "");
				BolidApp.settings.setSetting("password", "");
				BolidApp.settings.setSetting("my_number", "");
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * Builds the balance query as e=<login>&p=<password>&rand=<0..9999>, with login and password
	 * URL-encoded as UTF-8 (for example "a b" becomes "a+b"); the random value differs between
	 * calls.
	 */
	public String getUrlBalanceChecker() throws UnsupportedEncodingException{
		
		String url_balance_generator;
		String loginPost = "e=";
		String passPost = "p=";
		Random r = new Random();
		url_balance_generator = "http://www.dialer-service.example/app/beldazo_balance.php?";
		String rand = String.valueOf(r.nextInt(10000));
		rand = "rand=" + rand;
		
		String login = BolidApp.settings.getSetting("login");
		String password = BolidApp.settings.getSetting("password");
		String encodedLogin = URLEncoder.encode(login, "utf-8");
		String encodedPassword = password != null ? URLEncoder.encode(password, "utf-8") : password;
	
		url_balance_generator = url_balance_generator.concat(loginPost).concat(encodedLogin).concat("&").concat(passPost)
				.concat(encodedPassword).concat("&").concat(rand);
		
		return url_balance_generator;

	}
	
	public void initializeLayout() {

		rlFields = (RelativeLayout) findViewById(R.id.rlLoginFields);
		ivLogo = (ImageView) findViewById(R.id.ivLoginLogo);
		ivSignUp = (ImageView) findViewById(R.id.ivLoginRegister);
		rlRegister = (RelativeLayout) findViewById(R.id.rlLoginRegisterBut);
		tvCallRates = (TextView) findViewById(R.id.tvLoginRegisterTv);
		tvSignUp = (TextView) findViewById(R.id.tvLoginSignUp);
		ivUser = (ImageView) findViewById(R.id.ivLoginUser);
		ivPass = (ImageView) findViewById(R.id.ivLoginPass);
		ivPhone = (ImageView) findViewById(R.id.ivLoginPhone);
		etName = (EditText) findViewById(R.id.etLoginUser);
		etPass = (EditText) findViewById(R.id.etLoginPass);
		etPhone = (EditText) findViewById(R.id.etLoginPhone);
		butLogin = (Button) findViewById(R.id.buttonLogin);
		tvForget = (TextView) findViewById(R.id.tvLoginForget);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivLogo.getLayoutParams();

		// The logo is a square whose side is a third of the screen height; the field block gets
		// the same height. For a height of 1920, logo_h is 640.
		int logo_h = params.width = params.height = height / 3;
		ivLogo.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) rlFields.getLayoutParams();
		params.height = logo_h;
		rlFields.setLayoutParams(params);

		// set width and height for "user icon" and field
		int margin = logo_h / 20;
		// The three fields and the button share the block: with logo_h 640, margin is 32 and
		// field_h is (640 - 96) / 4 = 136.
		int field_h = (logo_h - margin * 3) / 4; // because there is four

		params = (RelativeLayout.LayoutParams) ivUser.getLayoutParams();
		params.width = field_h;
		params.height = field_h;
		ivUser.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) etName.getLayoutParams();
		params.height = field_h;
		etName.setLayoutParams(params);

		// Left padding equal to the icon width starts the text to the right of the icon.
		etName.setPadding(field_h, 0, 0, 0);

		// set width and height for "password icon" and field
		params = (RelativeLayout.LayoutParams) ivPass.getLayoutParams();
		params.height = field_h;
		params.width = field_h;
		// Half a margin between rows, 16 in the 1920 example.
		params.topMargin = margin / 2;
		ivPass.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) etPass.getLayoutParams();
		params.height = field_h;
		params.topMargin = margin / 2;
		etPass.setLayoutParams(params);

		etPass.setPadding(field_h, 0, 0, 0);

		// set width and height for "phone icon" and field
		params = (RelativeLayout.LayoutParams) ivPhone.getLayoutParams();
		params.height = field_h;
		params.width = field_h;
		params.topMargin = margin / 2;
		ivPhone.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) etPhone.getLayoutParams();
		params.height = field_h;
		params.topMargin = margin / 2;
		etPhone.setLayoutParams(params);

		etPhone.setPadding(field_h, 0, 0, 0);
		
		params = (RelativeLayout.LayoutParams) butLogin.getLayoutParams();
		// The button is one margin taller than a field, 168 in the example, and sits a full margin
		// below the phone field.
		params.height = field_h + margin;
		params.topMargin = margin;
		butLogin.setLayoutParams(params);
		
		params = (RelativeLayout.LayoutParams) ivSignUp.getLayoutParams();
		// Sign-up icon side is a ninth of the logo, 71 for a logo of 640.
		params.height = logo_h / 9;
		params.width = logo_h / 9;
		ivSignUp.setLayoutParams(params);

		// Typefaces
		Typeface fontBlack = Typeface.createFromAsset(getAssets(), "Roboto-Black.ttf");
		Typeface fontNormal = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

		butLogin.setTypeface(fontBlack);
		tvSignUp.setTypeface(fontBlack);

		etName.setTypeface(fontBlack);
		etPass.setTypeface(fontBlack);
		etPhone.setTypeface(fontBlack);

		tvCallRates.setTypeface(fontNormal);
		tvForget.setTypeface(fontNormal);

		// OnClickListeners
		clickMe(butLogin);
		clickMe(tvCallRates);
		clickMe(rlRegister);
		clickMe(tvForget);
	}

	@SuppressLint("NewApi")
	private void getScreenSize() {

		Point size = new Point();
		try {
			// From API 17 getRealSize gives the full display including system bars; older versions
			// fall back to getSize.
			if (Build.VERSION.SDK_INT >= 17) {
				getWindowManager().getDefaultDisplay().getRealSize(size);
			} else
				getWindowManager().getDefaultDisplay().getSize(size);

			width = size.x;
			height = size.y;
		} catch (NoSuchMethodError e) {
		}
	}

}
