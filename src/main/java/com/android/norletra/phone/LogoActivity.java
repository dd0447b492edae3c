/*
 * Splash screen that picks the first screen to show at launch from stored settings. A first run
 * goes to AuthenticationActivity after 2 seconds. With no network it opens LoginActivity at once.
 * With a stored token it logs in automatically through AutoLogin and opens ManagerActivity on
 * success or LoginActivity on failure. Otherwise it opens LoginActivity after 2 seconds. The
 * delayed moves go through handler messages, and each one finishes this activity.
 */
package com.android.norletra.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.Toast;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.AutoLogin;
import com.android.norletra.phone.util.BlowfishECB;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.Tools;

import norletra.core.widget.CustomProgressDialog;

@SuppressLint("HandlerLeak")
public class LogoActivity extends Activity {
	private static final String TAG = "LogoActivity";

	private SharedPreferences sharedPreferences;
	private CustomProgressDialog progressDialog;

	/**
	 * Message codes for handler, one per destination screen.
	 */
	private static final int WAIT_SECOND = 0;
	private static final int WAIT_TO_AUTH = 1;
	private static final int WAIT_LOGIN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ApplicationGikoo.setActivityContext(this);

		sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		progressDialog = CustomProgressDialog.createDialog(this);

		// Defaults to true when the key is absent, as on a fresh install.
		boolean firstRun = sharedPreferences.getBoolean("first_run", true);
		String userName = Preference.getUserInfo(this, "userName");
		String password = Preference.getUserInfo(this, "password");
		String token = Preference.getUserInfo(this, "token");

		checkUpdate();

		// The first-run check comes before the network check, so a first run reaches the
		// authentication page even when offline.
		if (firstRun) {
			handler.sendEmptyMessageDelayed(WAIT_TO_AUTH, 2000);
		} else {
			if (Tools.getAPNType(this) == -1) {
				Toast.makeText(LogoActivity.this, "无网络链接！", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setClass(LogoActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else if (!"".equals(token)) {
				progressDialog.show();
				// The same key derivation as LoginActivity.buildECBPassword, so the server
				// receives the same encrypted password.
				String keyString = userName + "gikoo@2013";

				BlowfishECB crypt = new BlowfishECB(keyString);
				String pwdECB = crypt.encrypt(password);

				AutoLogin.autoLogin(this, userName, pwdECB, "",
						new AutoLogin.OnLoginResultCallback() {

							@Override
							public void onLoginResult(boolean flag, String msg) {
								// On success the progress dialog stays up until WAIT_LOGIN arrives
								// a second later; on failure it is dismissed at once and the login
								// screen opens.
								if (flag) {
									handler.sendEmptyMessageDelayed(WAIT_LOGIN,
											1000);
								} else {
									progressDialog.dismiss();
									Toast.makeText(LogoActivity.this, "自动登录失败！",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									intent.setClass(LogoActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								}
							}
						});
			} else {
				handler.sendEmptyMessageDelayed(WAIT_SECOND, 2000);
			}
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity,
	 * the main thread, and the messages run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WAIT_TO_AUTH:// 首次运行，进入认证页
				Intent intent = new Intent();
				intent.setClass(LogoActivity.this, AuthenticationActivity.class);
				startActivity(intent);
				finish();
				break;
			case WAIT_SECOND:
				Intent intent2 = new Intent();
				intent2.setClass(LogoActivity.this, LoginActivity.class);
				startActivity(intent2);
				finish();
				break;
			case WAIT_LOGIN:// 自动登录，跳转至主界面
				progressDialog.dismiss();
				Intent intent3 = new Intent();
				intent3.setClass(LogoActivity.this, ManagerActivity.class);
				startActivity(intent3);
				finish();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		checkPush();
		checkUpdate();
	}

	private void checkPush() {
	}

	private void checkUpdate() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates R.menu.main into the options menu; returning true lets the menu be shown.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
