/*
 * Lets the user add a new note or edit an existing one, with the mode chosen by the action extra
 * in the launching intent. onCreate reads the mode and its extras and sets the title and hint. The
 * submit button then sends either a POST of the new note or a PUT of the edited content to the
 * server, along with the stored token. Each request's callback closes the screen on success or
 * shows a toast, and showToastMessage maps failures to messages.
 */
package com.android.norletra.phone;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.norletra.phone.entity.MineSayEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;

import norletra.core.http.HttpUtils;
import norletra.core.http.IQueryCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineSayOperateActivity extends Activity implements View.OnClickListener{
	
	/**
	 * 区分添加笔记还是编辑笔记
	 */
	public static final String MINE_SAY_ACTION = "mine_say_action";
	/**
	 * Values of the MINE_SAY_ACTION extra that select add or edit mode.
	 */
	public static final String MINE_SAY_ADD_ACTION = "mine_say_add_action";
	public static final String MINE_SAY_EDIT_ACTION = "mine_say_edit_action";
	
	/**
	 * Extra key for the entry being edited; its id and content are used only in edit mode.
	 */
	public static final String SAY_ENTITY= "say_entity";
	
	/**
	 * Extra keys read only in add mode and forwarded unchanged as form fields.
	 */
	public static final String PLAY_START_POINT = "play_start_point";
	public static final String SECTION_ID = "section_id";
	public static final String SHARE_URL = "share_url";
	
	private ImageView backImg,submitImg;
	private TextView titleText;
	private EditText addEdit;
	
	private MineSayEntity.MineSayResults sayEntity;
	/**
	 * Static, so it is shared by all instances; it is set in each onCreate and read by onClick to
	 * choose add or edit.
	 */
	private static String action = null;
	
	private String startPoint;
    private String sectionId;
    private String shareUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_say_operate);
		
		backImg = (ImageView)findViewById(R.id.mine_say_back_btn);
		submitImg = (ImageView)findViewById(R.id.mine_say_submit_btn);
		titleText = (TextView)findViewById(R.id.mine_say_title_txt);
		addEdit = (EditText)findViewById(R.id.mine_say_add_edit);
		
		backImg.setOnClickListener(this);
		submitImg.setOnClickListener(this);
		
		action = this.getIntent().getStringExtra(MINE_SAY_ACTION);
		
		// An action that matches neither mode leaves the form blank and makes submit do nothing.
		if(MINE_SAY_ADD_ACTION.equals(action)){
			
			
			startPoint = this.getIntent().getStringExtra(PLAY_START_POINT);
			sectionId = this.getIntent().getStringExtra(SECTION_ID);
			shareUrl  = this.getIntent().getStringExtra(SHARE_URL);
			
			addEdit.setText("");
			addEdit.setHint("写下你的说说");
			titleText.setText("添加说说");
		}else if(MINE_SAY_EDIT_ACTION.equals(action)){
			sayEntity = (MineSayEntity.MineSayResults)this.getIntent().getSerializableExtra(SAY_ENTITY);
			
			addEdit.setText(sayEntity.getContent());
			addEdit.setHint("编辑你的说说");
			titleText.setText("编辑说说");
		}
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
	
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.mine_say_back_btn: this.finish(); break;
			case R.id.mine_say_submit_btn:
				
				if(MINE_SAY_ADD_ACTION.equals(action)){
					addNewSay();
				}else if(MINE_SAY_EDIT_ACTION.equals(action)){
					editSay();
				}
				
				break;
			default: break;
		}
	}
	/**
	 * 添加说说
	 */
	private void addNewSay(){
		// Empty text stops here with a toast; otherwise the text and the three add-mode extras are
		// posted with the saved token.
		if(TextUtils.isEmpty(addEdit.getText())){
			Toast.makeText(this, "您尚未输入说说内容!", Toast.LENGTH_LONG).show();
		}else{
			String url = ApplicationGikoo.GENERAL_URL+"note/addnote";
			Log.v("tbp", "say add url:"+url);
			Log.v("tbp", "say add start point:"+startPoint);
			Log.v("tbp", "say add section id:"+sectionId);
            
			HashMap<String,Object> params = new HashMap<String,Object>();
			
			params.put("content", addEdit.getText().toString());
			params.put("play_start_point", startPoint);
			params.put("section_id", sectionId);
			params.put("share_url", shareUrl);
			HttpUtils httpUtils = HttpUtils.getInstance();
			String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
			httpUtils.post(this , url, params, token, true, new IQueryCallback(){
	
				@Override
				public void callback(String url, Object object, AjaxStatus status) {
					
					Log.v("tbp", "add say object = "+object);
	            	Log.v("tbp", "add say status : code="+status.getCode()+",msg="+status.getMessage());
	            	
	            	// Success needs a parsed JSON body with code 0. A body with any other code
	            	// shows nothing and keeps the screen open, while a null body falls through to
	            	// showToastMessage.
	            	if(object != null){
	            		JSONObject jo = (JSONObject) object;
						int code = jo.optInt("code");
						if(code == 0){
							Toast.makeText(MineSayOperateActivity.this, "添加成功!", Toast.LENGTH_LONG).show();
							MineSayOperateActivity.this.finish();
						}
					}else{
						showToastMessage(status,"添加失败!");
					}
				}
			});
		}
	}
	
	/**
	 * 编辑说说
	 */
	private void editSay(){
		if(TextUtils.isEmpty(addEdit.getText())){
			Toast.makeText(this, "说说内容不能为空!", Toast.LENGTH_LONG).show();
		}else{
			// The entry id goes in the path, and only the new content is sent as a JSON body via
			// PUT.
			String url = ApplicationGikoo.GENERAL_URL+"note/updatenote/"+sayEntity.getId();
			Log.v("tbp", "say edit url:"+url);
            
			JSONObject jo = new JSONObject();
			try {
				jo.put("content", addEdit.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			HttpUtils httpUtils = HttpUtils.getInstance();
			String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
			httpUtils.put(this, url, token, jo, true, new IQueryCallback(){

				@Override
				public void callback(String url, Object object, AjaxStatus status) {
					
					Log.v("tbp", "add edit object = "+object);
	            	Log.v("tbp", "add edit status : code="+status.getCode()+",msg="+status.getMessage());
	            	
	            	// Unlike add, success here is judged by HTTP status 200 alone, not by the
	            	// body.
	            	if(status.getCode()==200){
						Toast.makeText(MineSayOperateActivity.this, "修改成功!", Toast.LENGTH_LONG).show();
						MineSayOperateActivity.this.finish();
					}else{
						showToastMessage(status,"修改失败!");
					}
				}
				
			});
		}
	}
	
	private void showToastMessage(AjaxStatus status,String defaultStr){
		
        // Maps the query library's network, auth and transform error codes to fixed messages; any
        // other code shows the caller's default text.
        switch(status.getCode()){
        	case AjaxStatus.NETWORK_ERROR: Toast.makeText(this, "请连接网络后重试!", Toast.LENGTH_SHORT).show();  break;
        	case AjaxStatus.AUTH_ERROR: Toast.makeText(this, "认证失败!", Toast.LENGTH_SHORT).show();  break;
        	case AjaxStatus.TRANSFORM_ERROR: Toast.makeText(this, "类型转换异常!", Toast.LENGTH_SHORT).show();  break;
        	default: Toast.makeText(this, defaultStr, Toast.LENGTH_SHORT).show(); break;
        }
	}
	
}
