/*
 * Lets the user submit a new nickname. A non-empty entry is sent as nick_name in a PUT to the
 * user's userex resource under GENERAL_URL, and the screen closes as soon as the request is
 * issued. The response reaches _handler: on success it is parsed into a JSONObject and passed to
 * AutoLogin.setChangeUserInfo, and failures are left to HttpHandler's default handling.
 */
package com.android.norletra.phone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.gikooiap.http.util.HttpConnectionUtils;
import com.android.gikooiap.http.util.HttpHandler;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.AutoLogin;
import com.android.norletra.phone.util.Preference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameActivity extends Activity {

	private EditText inputName;  //输入控件
	private Button submit;             //提交按钮
	
	/**   
	* @Title: onCreate 
	* @param savedInstanceState    
	*/ 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nick_name_change);
		InitUI();
	}
	
	/**   
	* @Title: onResume 
	* @Description: 注册友盟
	*/ 
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**   
	* @Title: onPause 
	* @Description: 注册友盟
	*/ 
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	/**   
	* @Title: InitUI 
	* @Description: 初始化控件
	*/ 
	
	private void InitUI(){
		inputName = (EditText) findViewById(R.id.change_user_name);
		submit = (Button) findViewById(R.id.user_name_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is not trimmed, so only a completely empty field is rejected and a name
				// made of spaces is sent.
				if("".equals(inputName.getText().toString())){
					Toast.makeText(ChangeNameActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
				}else{
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("nick_name", inputName.getText().toString()));
					// The path ends with the stored ue_id and a slash; for a ue_id of 42 the
					// request goes to GENERAL_URL + "user/userex/42/".
					new HttpConnectionUtils(_handler).put(ApplicationGikoo.GENERAL_URL+"user/userex/"+Preference.getUserInfo(ChangeNameActivity.this, "ue_id")+"/", params);
					ChangeNameActivity.this.finish();
				}
			}
		});
	}
	
	/*******监听http请求的提交结果
	* @MethodName: _handler
	*/
	
	private Handler _handler = new HttpHandler(this) {
		@Override
		protected void succeed(Object jObject) {
			super.succeed(jObject);
			try {
				// The result is turned into a string and parsed again; if parsing fails, the trace
				// is printed and the stored user info is left unchanged.
				AutoLogin.setChangeUserInfo(new JSONObject(jObject.toString()), ChangeNameActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void failed(JSONObject jObject) {
			// Adds nothing beyond HttpHandler's own failure handling.
			super.failed(jObject);
		}
	};
}
