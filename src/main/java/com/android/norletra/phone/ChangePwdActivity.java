/*
 * Lets the user change the password using three fields: old, new and confirm. Submit checks them
 * in order (old non-empty, new non-empty, confirm non-empty, then new equal to confirm), and each
 * failed check shows its own toast. When all checks pass, old and new are Blowfish-encrypted,
 * posted as "old" and "new" to user/new-password/ behind a progress dialog, and sent with a token
 * header unless the logo-login flag is set. A "Success" reply saves the new password and closes
 * the screen. The Back button and the hardware back key both close at once when every field is
 * empty, and otherwise ask for confirmation first.
 */
package com.android.norletra.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.BlowfishECB;
import com.android.norletra.phone.util.Preference;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IPostExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;
import norletra.core.widget.CustomProgressDialog;

import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class ChangePwdActivity extends Activity {
	private EditText mPwd;
	private EditText mPwdNew;
	private EditText mPwdNewRe;
	private Button mSubmit;
	private Button mBack;

	/**
	 * Created once in InitUI, shown just before the post and dismissed as the first step of the
	 * response callback.
	 */
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		InitUI();
		// Must follow InitUI, because the listener is attached to the buttons that InitUI looks
		// up.
		setOnclick();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	private void setOnclick() {
		MyOnclickListener listener = new MyOnclickListener();
		mSubmit.setOnClickListener(listener);
		mBack.setOnClickListener(listener);
	}

	private void InitUI() {
		progressDialog = CustomProgressDialog.createDialog(this);
		
		mPwd = (EditText) findViewById(R.id.old_pwd);
		mPwdNew = (EditText) findViewById(R.id.new_pwd);
		mPwdNewRe = (EditText) findViewById(R.id.re_pwd);
		mSubmit = (Button) findViewById(R.id.submit);
		mBack = (Button) findViewById(R.id.cancle);
	}
	
	/**
	 * One instance serves both buttons and tells them apart by comparing the clicked view's
	 * identity.
	 */
	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == mSubmit) {
				// All three values are trimmed, so a field holding only whitespace counts as
				// empty.
				String old = mPwd.getText().toString().trim();
				String newPwd = mPwdNew.getText().toString().trim();
				String newPwdRe = mPwdNewRe.getText().toString().trim();
				if ("".equals(old)) {
					Toast.makeText(ChangePwdActivity.this,
							R.string.change_password_pwd_no, Toast.LENGTH_SHORT)
							.show();
				} else {
					if ("".equals(newPwd)) {
						Toast.makeText(ChangePwdActivity.this,
								R.string.change_password_pwd_new_no,
								Toast.LENGTH_SHORT).show();
					} else {
						if ("".equals(newPwdRe)) {
							Toast.makeText(ChangePwdActivity.this,
									R.string.change_password_pwd_new_re_no,
									Toast.LENGTH_SHORT).show();
						} else {
							if (!newPwd.equals(newPwdRe)) {
								Toast.makeText(ChangePwdActivity.this,
										R.string.change_password_equas_no,
										Toast.LENGTH_SHORT).show();
							}else{
								// 对密码进行加密
								String keyString = Preference
										.getUserInfo(ChangePwdActivity.this,
												"email")
										+ "KEY_SALT_PLACEHOLDER";
								// The key is the stored email followed by a fixed suffix, and the
								// same cipher instance encrypts both the old and the new password.
								BlowfishECB crypt = new BlowfishECB(keyString);
								old = crypt.encrypt(old);
								newPwd = crypt.encrypt(newPwd);
								
								//开始传数据到服务端
								progressDialog.show();
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("old", old);
								map.put("new", newPwd);
								// Logs only the map's key names, not the encrypted values.
								Trace.e("dev", map.keySet().toString());
								ResourceManager.postData(ApplicationGikoo.GENERAL_URL+"user/new-password/", map, new IResourceDownloadCallback() {
									
									@Override
									public void GetResourceCallback(Object json) {
										progressDialog.dismiss();
										Trace.i("dev", "change password return info == "+json);
										JSONObject jsonobj = (JSONObject)json;
										String detail = jsonobj.optString("detail");
										// Only an exact "Success" counts; a missing detail field
										// gives "" through optString and leads to the failure
										// toast.
										if("Success".equals(detail)){
											// On success the new password saved under "password"
											// is the trimmed text read again from mPwdNew, not the
											// encrypted string that was posted.
											Toast.makeText(ChangePwdActivity.this,
													R.string.change_password_success, Toast.LENGTH_SHORT)
													.show();
											
											//保存新密码
											Preference.setUserInfo(ChangePwdActivity.this
													, "password", mPwdNew.getText().toString().trim());
											
											ChangePwdActivity.this.finish();
										}else{
											Toast.makeText(ChangePwdActivity.this,
													R.string.change_password_failed, Toast.LENGTH_SHORT)
													.show();
										}
									}
								}, new IPostExtra() {
									
									@Override
									public void extraActions(HttpPost mPost) {
										String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(),
												"token");
										// The header is added only if the token is non-null, not
										// blank and the logo-login flag is false; for example, a
										// token "abc" gives "Token abc".
										if (token != null
												&& !"".equals(token.trim())
												&& !ApplicationGikoo.getLogoLogin()) {
											Trace.i("dev","add Authorization token");
											mPost.addHeader("Authorization", "Token " + token);
										}
										
									}
								}, false, ChangePwdActivity.this);								
							}
						}
					}

				}

			} else {
				// Any view other than mSubmit or mBack is ignored.
				if (v == mBack) {
					if(Exitable()){							//如果不做修改直接退出
						finish();
					}else{
						dialogShow();
					}
				}
			}
		}

	}

	/**如果参数都为空,则返回true；
	* @MethodComment Exitable
	*/
	private boolean Exitable(){
		String old = mPwd.getText().toString().trim();
		String newPwd = mPwdNew.getText().toString().trim();
		String newPwdRe = mPwdNewRe.getText().toString().trim();
		// Returns true only when all three trimmed fields are empty; any typed text means leaving
		// needs confirmation.
		if(("".equals(old)) && ("".equals(newPwd)) && ("".equals(newPwdRe))){
			return true;
		}else{
			return false;
		}
	}
	
	/**弹出放弃修改的确认对话框
	* @MethodComment dialogShow
	*/
	public void dialogShow(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.change_password_worn_title);
		builder.setMessage(R.string.change_password_worn_msg);
		// The negative button only closes the dialog and keeps whatever has been typed.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The positive button discards the input by finishing the activity.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ChangePwdActivity.this.finish();
				dialog.dismiss();
				}
		});
		builder.create().show();
	}
	
	/**捕获键盘
	* @MethodComment onKeyDown
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Applies the same exit rule as the mBack button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(Exitable()){
				finish();
			}else{
				dialogShow();
			}
			// 已处理返回键，避免默认行为直接关闭界面
			return true;
		}
		// Keys other than back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	
}
