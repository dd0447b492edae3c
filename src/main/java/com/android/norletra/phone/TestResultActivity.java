/*
 * Shows the result of a finished exam. onCreate inflates the layout and calls initUI, which finds
 * the views, sizes the banner to the screen width and then calls initData. initData fills the
 * screen from the launching intent's extras and the stored user info. The score picks a pass or
 * fail image and message. The back image closes the screen, and the second button opens
 * TestDetailActivity in "answer" mode with the same exam id and result. onResume and onPause
 * report to the analytics agent.
 */
package com.android.norletra.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.Tools;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.refer.AQuery;

public class TestResultActivity extends Activity implements View.OnClickListener {
	/**
	 * Copied from the extras in initData so that onClick can pass them on to TestDetailActivity.
	 */
	private String eid;
	private String result;
	int time;
	private ImageView mHeadImg;
	private TextView mUserName;
	private TextView mFinishTime;
	private ImageView mResultBack;
	private ImageView mResultImg;
	private TextView mPoint;
	private TextView mResultWorn;
	private ImageView mResultBg;
	private TextView mTestOnce;
	/**
	 * Width from Tools.getWidth; initUI uses it to size the banner image.
	 */
	private int _width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_result);
		initUI();
	}

	private void initUI() {
		_width = Tools.getWidth(this);
		mHeadImg = (ImageView) findViewById(R.id.head_img);
		mUserName = (TextView) findViewById(R.id.test_result_name);
		mFinishTime = (TextView) findViewById(R.id.test_result_time);
		mResultImg = (ImageView) findViewById(R.id.test_result_img);
		mPoint = (TextView) findViewById(R.id.test_result_point);
		mResultWorn = (TextView) findViewById(R.id.test_result_worn);
		mResultBg = (ImageView) findViewById(R.id.test_result_bg);
		mResultBack = (ImageView) findViewById(R.id.test_result_back);
		mTestOnce = (TextView) findViewById(R.id.test_once_more);
		mResultBack.setOnClickListener(this);
		mTestOnce.setOnClickListener(this);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mResultBg.getLayoutParams();
		params.width = _width;
		// Keeps a 320:224 aspect ratio, and the multiplication happens before the integer
		// division; a width of 720 gives 720 * 224 / 320 = 504.
		params.height = _width * 224 / 320;
		mResultBg.setLayoutParams(params);

		// Must run after the views above are found, because it writes into them.
		initData();
	}

	private void initData() {
		// All extras are read as strings, so "exam_score" must hold text that Integer.parseInt
		// accepts.
		Bundle bundle = getIntent().getExtras();
		String exam_time = bundle.getString("exam_time");
		String exam_score = bundle.getString("exam_score");
		eid = bundle.getString("exam_id");
		result = bundle.getString("exam_result");
		mTestOnce.setText(R.string.test_answer);
		mFinishTime.setText(exam_time);
		mPoint.setText(exam_score);
		// The pass mark is 60: a score of "59" shows the failure image and "60" shows the pass
		// image, with the score text put into the message.
		if (Integer.parseInt(exam_score) < 60) {
			mResultImg.setBackgroundResource(R.drawable.failure);
			mResultWorn.setText("遗憾 \n 考试没有通过!");
		} else {
			mResultImg.setBackgroundResource(R.drawable.pass);
			mResultWorn.setText("恭喜!\n 击败了" + exam_score + "名同学!");
		}

		String headUrl = Preference.getUserInfo(this, "icon");
		// The avatar is loaded only when the stored icon is neither empty nor the literal text
		// "null"; otherwise the layout's own image stays.
		if (!"".equals(headUrl) && !"null".equals(headUrl)) {
			AQuery aQuery = new AQuery(mHeadImg);
			aQuery.image(headUrl, false, false);
		}

		String nickName = Preference.getUserInfo(this, "nick_name");
		// Uses the same empty or "null" test as the icon, and falls back to the stored email.
		if (!"".equals(nickName) && !"null".equals(nickName)) {
			mUserName.setText(nickName);
		} else {
			mUserName.setText(Preference.getUserInfo(this, "email"));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two views registered in initUI reach this switch.
		switch (v.getId()) {
		case R.id.test_result_back:
			finish();
			break;
		case R.id.test_once_more:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Appending "" turns a null id into the text "null" rather than a null extra.
			bundle.putString("exam_id", eid + "");
			bundle.putString("exam_type", "answer");
			bundle.putString("exam_result", result);
			intent.putExtras(bundle);
			intent.setClass(this, TestDetailActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		// The agent is told about the resume before the superclass runs, and about the pause in
		// onPause likewise.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
