/*
 * Shows an agreement screen with a checkbox and a confirm button, and reports resume and pause to
 * the MobclickAgent analytics. Confirming with the box checked writes first_run=false to the
 * "setting" preferences, opens LoginActivity and closes this screen. Confirming with the box
 * unchecked only shows a warning toast.
 */
package com.android.norletra.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.android.norletra.phone.hk.R;
import com.umeng.analytics.MobclickAgent;

/*********************************************************************************
 * 产品认证界面
 *********************************************************************************/
public class AuthenticationActivity extends Activity {

	private CheckBox checkBox;     //勾选框
	private Button accessBtn;      //确定按钮
	private SharedPreferences sharedPreferences;   //获取缓存
	
	/**   
	* @Title: onCreate 
	* @Description: 设置activity界面
	* @param savedInstanceState    
	* */      
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_authentication);
		super.onCreate(savedInstanceState);
		// InitUI looks views up with findViewById, so it must run after setContentView.
		InitUI();
	}
	
	/**   
	* @Title: InitUI 
	* @Description: 初始化控件
	* */      
	
	private void InitUI(){
		sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		checkBox = (CheckBox) findViewById(R.id.if_access);
		accessBtn = (Button) findViewById(R.id.access_btn);	
		accessBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					// commit writes the flag synchronously, before the next screen is started.
					sharedPreferences.edit().putBoolean("first_run", false).commit();
					Intent intent = new Intent();
					intent.setClass(AuthenticationActivity.this, LoginActivity.class);
					startActivity(intent);
					// Finishing here removes this screen from the back stack, so pressing back in
					// LoginActivity does not return to it.
					AuthenticationActivity.this.finish();
				}else{
					// The user stays on this screen until the box is checked.
					Toast.makeText(AuthenticationActivity.this, R.string.authentication_worn, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**   
	* @Title: onResume 
	* @Description: 注册友盟方法
	*/ 
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**   
	* @Title: onPause 
	* @Description: 注册友盟方法
	*/ 
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	
	
}
