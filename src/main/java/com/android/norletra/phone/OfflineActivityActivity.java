/*
 * Shows the details of one offline event, passed as JSON in the "offline_detail" extra, and lets
 * the user register for it. initUI parses the JSON, fills the banner image, title and
 * "registered/limit" count, and hands the object to OfflineDetailAdaper for the list. The event's
 * status and attend flag choose the button's look. Only an open event the user has not joined gets
 * the click handler from Attend, which posts the registration and remembers success in ifAttend.
 */
package com.android.norletra.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.norletra.phone.adapter.OfflineDetailAdaper;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.Tools;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IPostExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.json.refer.AQuery;
import norletra.core.log.Trace;
import norletra.core.widget.CustomProgressDialog;

import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineActivityActivity extends Activity {

	private ListView mListView;
	private ImageView mImage;
	
	private ImageButton back;
	private OfflineDetailAdaper mAdaper;
	private JSONObject mObject;
	private int mWidth;
	private TextView mAttendNum;
	private Button mAttendBtn;
	private TextView mTitle;
	private CustomProgressDialog progressDialog;
	/**
	 * Set only when a registration returns code 0 on this screen; it starts false each time the
	 * screen is created, so a repeat tap shows the reattend toast instead of posting again.
	 */
	private boolean ifAttend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_activity_activity);
		initUI();

	}

	

	private void initUI() {
		String data = getIntent().getExtras().getString("offline_detail");
		try {
			mObject = new JSONObject(data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		progressDialog = CustomProgressDialog
				.createDialog(OfflineActivityActivity.this);
		mListView = (ListView) findViewById(R.id.list_view);
		mImage = (ImageView) findViewById(R.id.offline_image);
		mAttendNum = (TextView) findViewById(R.id.attend_num);
		mTitle = (TextView) findViewById(R.id.offline_name);
		mAttendBtn = (Button) findViewById(R.id.attend_btn);
		back=(ImageButton)findViewById(R.id.offline_detail_back);
		mAdaper = new OfflineDetailAdaper(OfflineActivityActivity.this, mObject);
		mListView.setAdapter(mAdaper);
		mWidth = Tools.getWidth(OfflineActivityActivity.this);
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) mImage
				.getLayoutParams();
		para.width = mWidth;
		// Height is 0.618 of the screen width in integer arithmetic: a 1080 px width gives 1080 *
		// 618 / 1000 = 667.
		para.height = mWidth * 618 / 1000;
		mImage.setLayoutParams(para);
		// 如果有活动缩略图则加载
		String urlImg = mObject.optString("image");
		// optString returns "" for a missing key and "null" for a JSON null, so both skip the
		// image load.
		if (!"".equals(urlImg) && !"null".equals(urlImg)) {
			AQuery aQuery = new AQuery(mImage);
			aQuery.image(urlImg, false, false);
		}
		mTitle.setText(mObject.optString("subject"));
		mAttendNum.setText(mObject.optString("registered") + "/"
				+ mObject.optString("limit"));
		// Status 0 with no prior attendance is the only case that wires a click handler; 1 and 2
		// get fixed non-clickable backgrounds, and any other value leaves the button as the layout
		// defines it, with no listener.
		int status = mObject.optInt("status");
		boolean isAttend=mObject.optBoolean("attend");
		if (0 == status) {
			if(isAttend) {
				mAttendBtn.setClickable(false);
				mAttendBtn.setBackgroundResource(R.drawable.btn_already);
			}else {
				mAttendBtn.setClickable(true);
				Attend();
			}
		} else if (1 == status) {
			mAttendBtn.setClickable(false);
			mAttendBtn.setBackgroundResource(R.drawable.btn_applyend);
		} else if (2 == status) {
			mAttendBtn.setClickable(false);
			mAttendBtn.setBackgroundResource(R.drawable.btn_activity_finish);

		}
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void Attend() {
		mAttendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ifAttend) {
					progressDialog.show();
					HashMap<String, Object> maps = new HashMap<String, Object>();
					// The event id is posted under "event"; optString sends "" if the JSON has no
					// id.
					maps.put("event", mObject.optString("id"));
					ResourceManager.postData(
							ApplicationGikoo.GENERAL_URL + "event/register/",
							maps, new IResourceDownloadCallback() {

								@Override
								public void GetResourceCallback(Object json) {
									progressDialog.dismiss();
									Trace.i("报名返回数据：" + json);
									JSONObject result = (JSONObject) json;
									// A result of "-2147483648" takes the failure toast. Otherwise
									// only code 0 counts as registered, and any other code just
									// closes the dialog with no message.
									if (!"-2147483648".equals(result
											.optString("result"))) {
										if (null != result) {
											int code = result.optInt("code");
											if (0 == code) {
												ifAttend=true;
												Toast.makeText(
														OfflineActivityActivity.this,
														R.string.offline_attend_success,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									} else {
										Toast.makeText(
												OfflineActivityActivity.this,
												R.string.offline_attend_failed,
												Toast.LENGTH_SHORT).show();
									}
								}
							}, new IPostExtra() {
								@Override
								public void extraActions(HttpPost post) {
									String token = Preference.getUserInfo(
											ApplicationGikoo
													.getActivityContext(),
											"token");

									// The token header is skipped when no non-blank token is
									// stored or when ApplicationGikoo.getLogoLogin() returns true.
									if (token != null
											&& !"".equals(token.trim())
											&& !ApplicationGikoo.getLogoLogin()) {
										Trace.i("mzw", "add Authorization token");
										post.addHeader("Authorization", "Token "
												+ token);
									}
								}
							}, false, OfflineActivityActivity.this);
				} else {
					
					Toast.makeText(OfflineActivityActivity.this,
							R.string.offline_reattend, Toast.LENGTH_SHORT).show();
				}

			}
		});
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

}
