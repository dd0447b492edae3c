/*
 * Shows a task, passed as the JSON string extra course_object, in an expandable list and opens the
 * course or exam detail screen for whatever the user taps. initUI parses the extra into data and
 * posts INIT_DATA, so initData builds the adapter and listeners on a later pass of the main loop,
 * after onCreate returns. When the task has a plan, the children are indexed with all courses
 * first and then the exams. When it has no plan but a survey, expanding a group opens the survey
 * detail.
 */
package com.android.norletra.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.norletra.phone.adapter.ExpandableListAdapter;
import com.android.norletra.phone.hk.R;
import com.umeng.analytics.MobclickAgent;

import norletra.core.log.Trace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class TaskInfoActivity extends Activity {
	private ImageButton back;
	private ExpandableListView _elistview;
	private ExpandableListAdapter _selAdapter;
	private static final int INIT_DATA = 0;
	/**
	 * Parsed task; it stays null when the extra is missing or does not parse, and in that case
	 * INIT_DATA is never sent.
	 */
	private JSONObject data;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				initData(data);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_task_info);
		super.onCreate(savedInstanceState);
		initUI();
	}

	protected void initData(final JSONObject result) {
		// The adapter gets the activity context stored on the application class, not this
		// activity.
		_selAdapter = new ExpandableListAdapter(ApplicationGikoo.getActivityContext(), result);
		_selAdapter.notifyDataSetChanged();
		if (_elistview != null) {
			_elistview.setAdapter(_selAdapter);
		}
		_elistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// 真分组的点击事件
				if (result.optJSONObject("plan") == null && result.optJSONObject("survey") != null) {
					JSONObject obj = result.optJSONObject("survey");
					Trace.e("调查的信息：" + obj);
					String exam_id = obj.optString("id");
					String exam_result = obj.optString("survey_result");
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("exam_id", exam_id);
					b.putString("exam_result", exam_result);
					b.putString("exam_type", "survey");
					i.putExtras(b);
					i.setClass(TaskInfoActivity.this, TestDetailActivity.class);
					startActivity(i);
				}
			}
		});

		// 点击子目录事件
		_elistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (result.optJSONObject("plan") != null) {
					// Both default to 0 when absent and are passed on only to course detail.
					int object_id = result.optInt("object_id");
					int content_type = result.optInt("content_type");

					JSONArray exam_array = result.optJSONObject("plan").optJSONArray("exams");
					JSONArray courses_array = result.optJSONObject("plan").optJSONArray("courses");

					if (exam_array != null && courses_array != null) {
						// Courses come first: with 3 courses and 2 exams, children 0–2 open
						// courses and child 4 opens exam index 4 − 3 = 1.
						if (childPosition < courses_array.length()) {
							Intent i = new Intent();
							Bundle b = new Bundle();
							String course_id = courses_array.optJSONObject(childPosition).optJSONObject("task").optString("id");
							String mCover = courses_array.optJSONObject(childPosition).optString("big_cover");
							String description = courses_array.optJSONObject(childPosition).optString("description");
							String courseName = courses_array.optJSONObject(childPosition).optString("name");
							b.putString("course_id", course_id);
							b.putString("big_cover", mCover);
							b.putString("description", description);
							b.putString("course_name", courseName);
							b.putInt("object_id", object_id);
							b.putInt("content_type", content_type);
							i.putExtras(b);
							i.setClass(TaskInfoActivity.this, CourseDetailActivity.class);
							startActivity(i);
						} else {
							String exam_id = exam_array.optJSONObject(childPosition - courses_array.length()).optString("id");
							String exam_result = exam_array.optJSONObject(childPosition - courses_array.length()).optString("exam_result");

							int leftTime = exam_array.optJSONObject(childPosition - courses_array.length()).optInt("left_spent_time");
							// An exam opens only when left_spent_time is positive; zero, a missing
							// value or a negative value shows the warning toast instead.
							if (leftTime > 0) {
								Intent i = new Intent();
								Bundle b = new Bundle();
								b.putString("exam_id", exam_id);
								b.putString("exam_type", "test");
								b.putString("exam_result", exam_result);
								i.putExtras(b);
								i.setClass(TaskInfoActivity.this, TestDetailActivity.class);
								startActivity(i);
							} else {
								Toast.makeText(TaskInfoActivity.this, R.string.task_exam_worn, Toast.LENGTH_SHORT).show();
							}

						}
					} else {
						// Only one of the two lists is present here, so childPosition indexes it
						// directly with no offset.
						if (exam_array == null) {
							Intent i = new Intent();
							Bundle b = new Bundle();
							String course_id = courses_array.optJSONObject(childPosition).optJSONObject("task").optString("id");
							String mCover = courses_array.optJSONObject(childPosition).optString("big_cover");
							String description = courses_array.optJSONObject(childPosition).optString("description");
							b.putString("course_id", course_id);
							b.putString("big_cover", mCover);
							b.putInt("object_id", object_id);
							b.putInt("content_type", content_type);
							b.putString("description", description);
							b.putString("course_name", courses_array.optJSONObject(childPosition).optString("name"));
							i.putExtras(b);
							i.setClass(TaskInfoActivity.this, CourseDetailActivity.class);
							startActivity(i);
						} else if (courses_array == null) {
							String exam_id = exam_array.optJSONObject(childPosition).optString("id");
							String exam_result = exam_array.optJSONObject(childPosition).optString("exam_result");
							int leftTime = exam_array.optJSONObject(childPosition).optInt("left_spent_time");
							if (leftTime > 0) {
								Intent i = new Intent();
								Bundle b = new Bundle();
								b.putString("exam_id", exam_id);
								b.putString("exam_result", exam_result);
								b.putString("exam_type", "test");
								i.putExtras(b);
								i.setClass(TaskInfoActivity.this, TestDetailActivity.class);
								startActivity(i);
							} else {
								Toast.makeText(TaskInfoActivity.this, R.string.task_exam_worn, Toast.LENGTH_SHORT).show();
							}

						}
					}
				} else {
					result.optJSONObject("survey");
				}
				// Returning true marks every child click as handled.
				return true;
			}
		});
		_elistview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		_elistview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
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

	private void initUI() {
		back = (ImageButton) findViewById(R.id.task_detail_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_elistview = (ExpandableListView) findViewById(R.id.home_list);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String course_data = b.getString("course_object");
			try {
				data = new JSONObject(course_data);
				Trace.e("我的任务的数据；" + data);
				// Posting a message instead of calling initData directly defers the list setup
				// until after onCreate has finished.
				handler.sendEmptyMessage(INIT_DATA);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
