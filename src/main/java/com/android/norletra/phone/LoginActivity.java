/*
 * Runs the login screen, signing the user in by hand or automatically and offering a home-screen
 * shortcut once after install. At startup initUI reads the stored user name and password into the
 * fields, and autoLogin(true) posts a login only when a stored token is non-empty. The login
 * button calls autoLogin(false), which reads the typed fields instead. Both paths check the
 * network and the fields, encrypt the password with buildECBPassword and call sendPost. On success
 * sendPost stores the returned LoginEntity through AutoLogin and opens ManagerActivity. The
 * forgotten-password icon asks for confirmation and then posts the user name to a separate
 * endpoint.
 */
package com.android.norletra.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.norletra.phone.entity.LoginEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.AutoLogin;
import com.android.norletra.phone.util.BlowfishECB;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.Tools;
import com.android.norletra.phone.view.EventEditText;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;

import norletra.core.BaseActivity;
import norletra.core.http.HttpUtils;
import norletra.core.http.IQueryCallback;
import norletra.core.log.Trace;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Broadcast action that launchers listen for to place a home-screen shortcut; addShortCut
	 * sends it.
	 */
	private static final String CREATE_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

	private Button mLogin;
	private EventEditText mUserName, mPassWord;
	private ImageView mForgetPsd;
	private SharedPreferences sharedPreferences;
	/**
	 * Set by autoLogin before any request and read again by buildECBPassword and by the sendPost
	 * callback, so autoLogin must assign them before those run.
	 */
	private String domain, username, password;

	@Override
	protected void setBaseValues() {
		TAG = LoginActivity.class.getSimpleName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setBaseValues();
		ApplicationGikoo.setActivityContext(this);
		initUI();
		// Runs after initUI, so the first-install dialog can appear while an automatic login
		// request is already in flight.
		shortcut();
		MobclickAgent.onError(this);
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void initUI() {
		// Same "setting" file that LogoActivity reads "first_run" from; here sendPost writes only
		// "first_start_push", after a manual login.
		sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);

		domain = ApplicationGikoo.DOMAIN;
		mUserName = (EventEditText) findViewById(R.id.user_name);
		mPassWord = (EventEditText) findViewById(R.id.user_pwd);
		mLogin = (Button) findViewById(R.id.login_btn);
		mForgetPsd = (ImageView) findViewById(R.id.forget_psd_img);
		mLogin.setOnClickListener(this);
		mForgetPsd.setOnClickListener(this);

		autoLogin(true);
	}

	/**
	 * 首次安装程序，提示是否在桌面添加快捷方式
	 */
	private void shortcut() {
		SharedPreferences setting = getSharedPreferences("silent.preferences",
				MODE_PRIVATE);
		// The default of true makes a fresh install, with no key yet, show the dialog. The flag is
		// cleared right away, whichever button the user picks, so the prompt appears at most once.
		boolean firstStart = setting.getBoolean("first_start", true);
		if (firstStart) {
			showAddDialog();
			setting.edit().putBoolean("first_start", false).commit();
		}
	}

	private void showAddDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.shortcut);
		builder.setTitle(R.string.alert_title);
		builder.setNegativeButton(R.string.cancle_exitdialog,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.confirm_exitdialog,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						addShortCut();
					}
				});
		builder.create().show();
	}

	protected void addShortCut() {
		Intent intent = new Intent(CREATE_SHORTCUT_ACTION);
		// 图标
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this, io.vov.vitamio.R.drawable.ic_launcher));
		// 名称
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// Asks the launcher not to add a second copy when the same shortcut already exists.
		intent.putExtra("duplicate", false);

		// The shortcut opens this app's launch intent, the same entry point as the app icon.
		Intent targetIntent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
		sendBroadcast(intent);
	}

	/**
	 * 自动登录
	 * 
	 * @param autoFlag
	 */
	private void autoLogin(boolean autoFlag) {
		// Automatic mode takes the stored values and echoes them into the fields; manual mode
		// takes the trimmed text the user typed.
		if (autoFlag) {
			username = Preference.getUserInfo(this, "userName");
			password = Preference.getUserInfo(this, "password");
			mUserName.setText(username);
			mPassWord.setText(password);
		} else {
			username = mUserName.getText().toString().trim();
			password = mPassWord.getText().toString().trim();
		}

		// Without a saved token the automatic path returns silently and leaves the user to type;
		// the manual path never checks the token.
		if (autoFlag) {
			String token = Preference.getUserInfo(this, "token");
			if (TextUtils.isEmpty(token)) {
				return;
			}
		}

		// An APN type of -1 is treated as no connection, and the toast wording depends on whether
		// the login is automatic.
		if (Tools.getAPNType(this) == -1) {
			if (autoFlag) {
				showToast("自动登录失败，请连接网络后重试!");
			} else {
				showToast("网络连接失败，请连接网络后重试!");
			}
		} else if (TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(domain)) {
			showToast(getResources().getString(R.string.name_pwd_worn));
		} else {
			String url = ApplicationGikoo.GENERAL_URL + "user/login/";
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("email", username);
			// The password is sent in its encrypted form, not as typed.
			params.put("password", buildECBPassword());
			params.put("domain", domain);
			params.put("auth", "token");
			Trace.e("登录接口：" + url);
			sendPost(url, params, autoFlag);
		}
	}

	/**
	 * 忘记密码
	 */
	private void findPassword() {
		// This local name hides the field, so a forgotten-password request leaves the values used
		// by a pending login unchanged.
		String username = mUserName.getText().toString().trim();

		if (TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(domain)) {
			showToast(getResources().getString(R.string.forget_psd_tip));
		} else {
			String url = ApplicationGikoo.GENERAL_URL + "user/forgetpwd/";
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("username", username);
			params.put("domain", domain);
			HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.post(LoginActivity.this, url, params, null,
					JSONObject.class, true, new IQueryCallback() {

						@Override
						public void callback(String url, Object object,
								AjaxStatus status) {
							// A null result means the request failed. The status code picks the
							// toast, and any code other than the three listed ends up in the
							// "invalid parameter" default.
							if (object == null) {
								switch (status.getCode()) {
								case AjaxStatus.NETWORK_ERROR:
									showToast("找回密码失败，请连接网络后重试!");
									break;
								case AjaxStatus.AUTH_ERROR:
									showToast("找回密码失败，认证失败!");
									break;
								case AjaxStatus.TRANSFORM_ERROR:
									showToast("找回密码失败，类型转换异常!");
									break;
								default:
									showToast("找回密码失败，无效参数!");
									break;
								}
							} else {
								JSONObject obj = (JSONObject) object;
								AlertDialog.Builder builder = new AlertDialog.Builder(
										LoginActivity.this);
								builder.setTitle("找回密码");
								// On success the server's "detail" text is shown; optString gives
								// an empty string when the key is missing.
								builder.setMessage(obj
										.optString("detail"));
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
								builder.create().show();
							}
						}
					});
		}
	}

	/**
	 * 向网络发送请求
	 * 
	 * @param url
	 * @param params
	 * @param autoFlag
	 */
	private void sendPost(String url, Map<String, ?> params,
			final boolean autoFlag) {
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.post(LoginActivity.this, url, params, null, LoginEntity.class,
				true, new IQueryCallback() {

					@Override
					public void callback(String url, Object object,
							AjaxStatus status) {
						// A null object means failure, with the same code-to-toast mapping as
						// findPassword but with wording that depends on autoFlag.
						if (object == null) {
							switch (status.getCode()) {
							case AjaxStatus.NETWORK_ERROR:
								if (autoFlag) {
									showToast("自动登录失败，请连接网络后重试!");
								} else {
									showToast("请连接网络后重试!");
								}
								break;
							case AjaxStatus.AUTH_ERROR:
								if (autoFlag) {
									showToast("自动登录失败，认证失败!");
								} else {
									showToast("认证失败!");
								}
								break;
							case AjaxStatus.TRANSFORM_ERROR:
								if (autoFlag) {
									showToast("自动登录失败，类型转换异常!");
								} else {
									showToast("类型转换异常!");
								}
								break;
							default:
								if (autoFlag) {
									showToast("自动登录失败，无效参数!");
								} else {
									showToast("无效参数!");
								}
								break;
							}
						} else {
							LoginEntity entity = (LoginEntity) object;
							Trace.i(entity.toString());

							// Both branches store the entity and start ManagerActivity, then
							// finish this activity so Back does not return to the login screen.
							// Only the manual branch also saves the typed credentials and domain,
							// which lets later launches log in automatically.
							if (autoFlag) {
								AutoLogin.setUserInfo(LoginActivity.this,
										entity);
								startActivity(new Intent(LoginActivity.this,
										ManagerActivity.class));
								finish();
							} else {
								sharedPreferences.edit()
										.putBoolean("first_start_push", true)
										.commit();
								Preference.setUserInfo(LoginActivity.this,
										"userName", username);
								// Saves the trimmed value the user typed; the encrypted form is
								// derived again on each login, here and in LogoActivity.
								Preference.setUserInfo(LoginActivity.this,
										"password", password);
								Preference.setUserInfo(LoginActivity.this,
										"user_domain", domain);
								AutoLogin.setUserInfo(LoginActivity.this,
										entity);

								startActivity(new Intent(LoginActivity.this,
										ManagerActivity.class));
								finish();
							}
						}
					}
				});
	}

	/**
	 * 加密密码
	 */
	private String buildECBPassword() {
		// The key joins the user name with a fixed suffix, so the same password encrypts
		// differently for different user names.
		String keyString = username + "gikoo@2013";

		BlowfishECB crypt = new BlowfishECB(keyString);
		return crypt.encrypt(password);
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Login starts a manual login. The forgotten-password icon opens a confirmation first, and
		// only its positive button calls findPassword; the negative button just closes the dialog.
		switch (v.getId()) {
		case R.id.login_btn:
			autoLogin(false);
			break;
		case R.id.forget_psd_img:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提醒");
			builder.setMessage("确定找回密码？新密码将以短信的形式发送到您注册的手机号上.");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							findPassword();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
			break;
		}
	}
}
