/*
 * Shows the signed-in learner's ongoing tasks from a server endpoint, as an expandable list or as
 * a placeholder image and message. onActivityCreated binds the views and creates the progress
 * dialog, and onResume then fetches the full list. A filter menu offers four buttons, each
 * refetching with a different content parameter; the menu hides itself through a delayed handler
 * message. Each fetch callback stores the response's "results" array in the result field and posts
 * TASK_LIST, so the handler builds the list from the latest data. Tapping a list entry opens a
 * course, exam or survey detail activity with extras taken from that entry's JSON.
 */
package com.android.norletra.phone.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.CourseDetailActivity;
import com.android.norletra.phone.TestDetailActivity;
import com.android.norletra.phone.adapter.CategoryListAdapter;
import com.android.norletra.phone.adapter.ExpandableListAdapter;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IGetExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;
import norletra.core.widget.CustomProgressDialog;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务中心fragment
 * 
 */
@SuppressLint("HandlerLeak")
public class TaskFragment extends Fragment {
	/**
	 * Message codes for the handler: TASK_LIST rebuilds the list from result, DISMISS_MENU hides
	 * the filter menu and CATEGRRY_LIST builds a category adapter.
	 */
	private static final int DISMISS_MENU = 1;
	private static final int CATEGRRY_LIST = 2;
	private static final int TASK_LIST = 0;
	public static final String TAG = TaskFragment.class.getSimpleName();

	private static final String TASK_SCHEME = "settings";
	private static final String TASK_AUTHORITY = "task";
	public static final Uri TASK_CENTER_URI = new Uri.Builder()
			.scheme(TASK_SCHEME).authority(TASK_AUTHORITY).build();
	/**
	 * True while the filter menu is visible; the filter button toggles it and a DISMISS_MENU
	 * message resets it.
	 */
	private boolean menuShow = false;
	private ExpandableListView _elistview;

	private ExpandableListAdapter _selAdapter;
	private View taskFilter;
	private ImageButton mMenu;
	private ImageButton mFilter;
	private TextView mTitle;
	private ImageButton allBtn;
	private ImageButton courseBtn;
	private ImageButton researchBtn;
	private ImageButton examBtn;
	private ImageView ifSun;
	private TextView ifSunTxt;
	private CustomProgressDialog progressDialog;

	/**
	 * The "results" array from the latest non-failure response, assigned by each fetch callback
	 * before it posts TASK_LIST.
	 */
	private JSONArray result;

	/**
	 * Placeholder container that replaces the list when a fetch fails or returns a count of zero.
	 */
	private View rl;
	private CategoryListAdapter adapter;
	private JSONArray categoryArray;

	/**
	 * 所有信息的handler
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TASK_LIST:
				// Reads the result field at handling time, not at posting time, so a later
				// response overwrites what is shown.
				initListUI(result);
				break;
			case DISMISS_MENU:
				// Both the immediate message from dismissMenu and the delayed one from
				// dismissMenuDelay end up here.
				taskFilter.setVisibility(View.GONE);
				menuShow = false;
				break;
			case CATEGRRY_LIST:
				adapter = new CategoryListAdapter(categoryArray, getActivity());
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 跳转到某个分类下的信息
	 * 
	 * @param index
	 */
	@SuppressWarnings("unused")
	private void gotoCategory(String index) {
		// Shown before the request starts; the callback dismisses it whatever the outcome.
		progressDialog.show();
		// The index is appended as it is, so category "3" gives
		// "...?count=20&category=3&content=plan".
		String url = ApplicationGikoo.GENERAL_URL
				+ "notification/learner/usertask/ongoing-plan-survey/?"
				+ "count=20&category=" + index + "&content=plan";
		ResourceManager.getJSONObject(url, new IResourceDownloadCallback() {
			@Override
			public void GetResourceCallback(Object json) {
				// A response also closes the filter menu, since the request was usually started
				// from it.
				dismissMenu();
				progressDialog.dismiss();
				Trace.i("获取点击分类获取数据：：：" + json);
				JSONObject jsonObject = (JSONObject) json;
				String resultCode = jsonObject.optString("result");
				// A "result" field equal to this string selects the failure view with the sad
				// image; any other value is read as data.
				if ("-2147483648".equals(resultCode)) {
					rl.setVisibility(View.VISIBLE);
					_elistview.setVisibility(View.INVISIBLE);
					ifSun.setBackgroundResource(R.drawable.sad_bg);
					ifSunTxt.setText(R.string.get_data_fail);
				} else {
					result = jsonObject.optJSONArray("results");
					int count = jsonObject.optInt("count");
					// optInt returns 0 when "count" is missing, so a response without a count also
					// shows the finished-all-tasks placeholder.
					if (count == 0) {
						rl.setVisibility(View.VISIBLE);
						_elistview.setVisibility(View.INVISIBLE);
						ifSun.setBackgroundResource(R.drawable.smile_bg);
						ifSunTxt.setText(R.string.finish_all_task);
					} else {
						rl.setVisibility(View.GONE);
						_elistview.setVisibility(View.VISIBLE);
						// The list is built through the handler rather than here, keeping every
						// list rebuild on the handler's path.
						handler.sendEmptyMessage(TASK_LIST);
					}

				}
			}
		}, new IGetExtra() {

			@Override
			public void extraActions(HttpGet get) {
				// The header is added only for a non-null, non-blank token: "abc" gives
				// "Authorization: Token abc", while "  " adds nothing.
				String token = Preference.getUserInfo(
						ApplicationGikoo.getActivityContext(), "token");
				if (null != token && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					get.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.task_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here because getView() is only non-null once onCreateView has
		// returned.
		InitUI();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		// Refetches the full list each time the fragment resumes; it relies on InitUI having
		// already created progressDialog and bound rl and the list.
		initData();
		super.onResume();
	}

	/**
	 * 初始化所有UI组件
	 */
	private void InitUI() {
		_elistview = (ExpandableListView) getView().findViewById(R.id.home_list);
		progressDialog = CustomProgressDialog
				.createDialog(getActivity());
		mTitle = (TextView) getView().findViewById(R.id.task_title);
		mMenu = (ImageButton) getView().findViewById(R.id.task_menu);
		allBtn = (ImageButton) getView().findViewById(R.id.all_btn);
		courseBtn = (ImageButton) getView().findViewById(R.id.course_btn);
		examBtn = (ImageButton) getView().findViewById(R.id.exam_btn);
		researchBtn = (ImageButton) getView().findViewById(R.id.research_btn);
		mFilter = (ImageButton) getView().findViewById(R.id.task_filter);
		taskFilter = getView().findViewById(R.id.menu_ll);
		ifSun = (ImageView) getView().findViewById(R.id.if_sun);
		ifSunTxt = (TextView) getView().findViewById(R.id.if_sun_txt);
		rl = getView().findViewById(R.id.rl);
		// Starting state: list visible, placeholder and filter menu hidden.
		_elistview.setVisibility(View.VISIBLE);
		rl.setVisibility(View.GONE);
		taskFilter.setVisibility(View.GONE);

		setOnClickListener();
		// Opening the menu schedules a hide three seconds later; closing it cancels that pending
		// hide so a later reopen is not cut short.
		mFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!menuShow) {
					taskFilter.setVisibility(View.VISIBLE);
					menuShow = true;
					dismissMenuDelay();
				} else {
					taskFilter.setVisibility(View.GONE);
					menuShow = false;
					cancleDisMissMenu();
				}

			}
		});

	}

	/**
	 * 为了responder点击事件
	 */
	private void setOnClickListener() {
		// One listener instance serves all four filter buttons and tells them apart by view
		// identity.
		MyOnClickListener listener = new MyOnClickListener();
		allBtn.setOnClickListener(listener);
		courseBtn.setOnClickListener(listener);
		examBtn.setOnClickListener(listener);
		researchBtn.setOnClickListener(listener);
	}

	/**
	 * 取消menu隐藏
	 */
	protected void cancleDisMissMenu() {
		// Drops every DISMISS_MENU message still queued, delayed or not yet handled.
		handler.removeMessages(DISMISS_MENU);

	}

	/**
	 * 点击调研获取调研数据
	 */
	public void initResearchData() {
		progressDialog.show();
		// Same endpoint as the full list, narrowed with content=survey.
		String url = ApplicationGikoo.GENERAL_URL
				+ "notification/learner/usertask/ongoing-plan-survey/?content=survey&count=20";
		ResourceManager.getJSONObject(url, new IResourceDownloadCallback() {
			@Override
			public void GetResourceCallback(Object json) {
				Trace.i("获取我的调查信息：" + json);
				progressDialog.dismiss();
				dismissMenu();
				JSONObject jsonObject = (JSONObject) json;
				String resultCode = jsonObject.optString("result");
				if ("-2147483648".equals(resultCode)) {
					rl.setVisibility(View.VISIBLE);
					_elistview.setVisibility(View.INVISIBLE);
					ifSun.setBackgroundResource(R.drawable.sad_bg);
					ifSunTxt.setText(R.string.get_data_fail);
				} else {
					result = jsonObject.optJSONArray("results");
					int count = jsonObject.optInt("count");
					if (count == 0) {
						_elistview.setVisibility(View.INVISIBLE);
						rl.setVisibility(View.VISIBLE);
						ifSun.setBackgroundResource(R.drawable.smile_bg);
						ifSunTxt.setText(R.string.finish_all_task);
					} else {
						rl.setVisibility(View.GONE);
						_elistview.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(TASK_LIST);
					}
				}

			}
		}, new IGetExtra() {

			@Override
			public void extraActions(HttpGet get) {
				String token = Preference.getUserInfo(
						ApplicationGikoo.getActivityContext(), "token");
				if (null != token && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					get.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, getActivity());
	}

	/**
	 * 点击考试，获取考试信息
	 */
	public void initExamData() {
		progressDialog.show();
		// Same endpoint narrowed with content=exam.
		String url = ApplicationGikoo.GENERAL_URL
				+ "notification/learner/usertask/ongoing-plan-survey/?content=exam&count=20";
		ResourceManager.getJSONObject(url, new IResourceDownloadCallback() {
			@Override
			public void GetResourceCallback(Object json) {
				progressDialog.dismiss();
				dismissMenu();
				Trace.i("获取我的考试信息：" + json);
				JSONObject jsonObject = (JSONObject) json;
				String resultCode = jsonObject.optString("result");
				if ("-2147483648".equals(resultCode)) {
					rl.setVisibility(View.VISIBLE);
					_elistview.setVisibility(View.INVISIBLE);
					ifSun.setBackgroundResource(R.drawable.sad_bg);
					ifSunTxt.setText(R.string.get_data_fail);
				} else {
					result = jsonObject.optJSONArray("results");
					int count = jsonObject.optInt("count");
					if (count == 0) {
						rl.setVisibility(View.VISIBLE);
						_elistview.setVisibility(View.INVISIBLE);
						ifSun.setBackgroundResource(R.drawable.smile_bg);
						ifSunTxt.setText(R.string.finish_all_task);
					} else {
						rl.setVisibility(View.GONE);
						_elistview.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(TASK_LIST);
					}
				}
			}
		}, new IGetExtra() {

			@Override
			public void extraActions(HttpGet get) {
				String token = Preference.getUserInfo(
						ApplicationGikoo.getActivityContext(), "token");
				if (null != token && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					get.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, getActivity());
	}

	/**
	 * 点击课程后获取课程数据。
	 */
	public void initCourseData() {
		progressDialog.show();
		// Same endpoint narrowed with content=course.
		String url = ApplicationGikoo.GENERAL_URL
				+ "notification/learner/usertask/ongoing-plan-survey/?content=course&count=20";
		ResourceManager.getJSONObject(url, new IResourceDownloadCallback() {
			@Override
			public void GetResourceCallback(Object json) {
				progressDialog.dismiss();
				dismissMenu();
				Trace.i("获取我的课程信息：" + json);
				JSONObject jsonObject = (JSONObject) json;
				String resultCode = jsonObject.optString("result");
				if ("-2147483648".equals(resultCode)) {
					rl.setVisibility(View.VISIBLE);
					_elistview.setVisibility(View.INVISIBLE);
					ifSun.setBackgroundResource(R.drawable.sad_bg);
					ifSunTxt.setText(R.string.get_data_fail);
				} else {
					result = jsonObject.optJSONArray("results");
					int count = jsonObject.optInt("count");
					if (count == 0) {
						rl.setVisibility(View.VISIBLE);
						_elistview.setVisibility(View.INVISIBLE);
						ifSun.setBackgroundResource(R.drawable.smile_bg);
						ifSunTxt.setText(R.string.finish_all_task);
					} else {
						rl.setVisibility(View.GONE);
						_elistview.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(TASK_LIST);
					}
				}
			}
		}, new IGetExtra() {

			@Override
			public void extraActions(HttpGet get) {
				String token = Preference.getUserInfo(
						ApplicationGikoo.getActivityContext(), "token");
				if (null != token && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					get.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, getActivity());
	}

	/**
	 * 延时隐藏menu
	 */
	protected void dismissMenuDelay() {
		// Delay in milliseconds before the filter menu hides by itself.
		handler.sendEmptyMessageDelayed(DISMISS_MENU, 3000);

	}

	/**
	 * 隐藏菜单
	 */
	private void dismissMenu() {
		// Posts instead of changing visibility directly, so a network callback's menu change runs
		// through the handler.
		handler.sendEmptyMessage(DISMISS_MENU);

	}

	/**
	 * 点击“全部”时获取数据
	 */
	private void initData() {
		progressDialog.show();
		// No content parameter, so every task type is requested, twenty at most.
		String url = ApplicationGikoo.GENERAL_URL
				+ "notification/learner/usertask/ongoing-plan-survey/?count=20";
		ResourceManager.getJSONObject(url, new IResourceDownloadCallback() {
			@Override
			public void GetResourceCallback(Object json) {
				progressDialog.dismiss();
				dismissMenu();
				Trace.i("获取我的任务信息：" + json);
				JSONObject jsonObject = (JSONObject) json;
				String resultCode = jsonObject.optString("result");
				if ("-2147483648".equals(resultCode)) {
					rl.setVisibility(View.VISIBLE);
					_elistview.setVisibility(View.INVISIBLE);
					ifSun.setBackgroundResource(R.drawable.sad_bg);
					ifSunTxt.setText(R.string.get_data_fail);
				} else {
					result = jsonObject.optJSONArray("results");
					int count = jsonObject.optInt("count");
					if (count == 0) {
						rl.setVisibility(View.VISIBLE);
						_elistview.setVisibility(View.INVISIBLE);
						ifSun.setBackgroundResource(R.drawable.smile_bg);
						ifSunTxt.setText(R.string.finish_all_task);
					} else {
						rl.setVisibility(View.GONE);
						_elistview.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(TASK_LIST);
					}

				}
			}
		}, new IGetExtra() {

			@Override
			public void extraActions(HttpGet get) {
				String token = Preference.getUserInfo(
						ApplicationGikoo.getActivityContext(), "token");
				if (null != token && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					get.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, getActivity());
	}

	/**
	 * 当获取任务列表成功时初始化界面。
	 */
	private void initListUI(final JSONArray result) {
		// The adapter shows one task as its single group, the first of the list.
		_selAdapter = new ExpandableListAdapter(getActivity(), result.optJSONObject(0));
		// Called before the adapter is attached, on a freshly built adapter.
		_selAdapter.notifyDataSetChanged();
		if (null != _elistview)
			_elistview.setAdapter(_selAdapter);

		// A group with a survey but no plan opens the survey detail when expanded; plan groups
		// expand to show their course and exam children instead.
		_elistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// groupPosition indexes result directly, so group order must match the order of
				// the "results" array.
				JSONObject object = result.optJSONObject(groupPosition);
				if (null == object.optJSONObject("plan")
						&& null != object.optJSONObject("survey")) {

					JSONObject survey = object.optJSONObject("survey");
					Trace.e("调查的信息：" + survey);
					String id = survey.optString("id");
					String surveyResult = survey.optString("survey_result");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("exam_id", id);
					bundle.putString("exam_result", surveyResult);
					bundle.putString("exam_type", "survey");
					intent.putExtras(bundle);

					intent.setClass(getActivity(), TestDetailActivity.class);
					getActivity().startActivity(intent);

				}
			}
		});

		_elistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				JSONObject object = result.optJSONObject(groupPosition);
				// A plan holds course and exam arrays that supply the group's children.
				if (null != object.optJSONObject("plan")) {// 是考试或者课程
					JSONArray examArray = object.optJSONObject("plan")
							.optJSONArray("exams");
					JSONArray courseArray = object.optJSONObject("plan")
							.optJSONArray("courses");

					// With both arrays, courses come first and then exams: with 2 courses and 3
					// exams, child 1 is course 1 and child 3 is exam 3 - 2 = 1.
					if (null != examArray && null != courseArray) {// 同时有考试，课程信息
						if (childPosition < courseArray.length()) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							String courseId = courseArray.optJSONObject(
									childPosition).optJSONObject("task")
									.optString("id");
							String big_cover = courseArray.optJSONObject(
									childPosition).optString("big_cover");
							String description = courseArray.optJSONObject(
									childPosition).optString("description");
							String courseName = courseArray.optJSONObject(
									childPosition).optString("name");
							bundle.putString("course_id", courseId);
							bundle.putString("big_cover", big_cover);
							bundle.putString("description", description);
							bundle.putString("course_name", courseName);
							intent.putExtras(bundle);
							intent.setClass(getActivity(),
									CourseDetailActivity.class);
							getActivity().startActivity(intent);
						} else {
							String examId = examArray.optJSONObject(
									childPosition - courseArray.length())
									.optString("id");
							String examResult = examArray.optJSONObject(
									childPosition - courseArray.length())
									.optString("exam_result");
							int leftTime = examArray.optJSONObject(
									childPosition - courseArray.length())
									.optInt("left_spent_time");

							// An exam opens only with remaining time above zero; otherwise a short
							// toast is shown and nothing starts.
							if (leftTime > 0) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("exam_id", examId);
								bundle.putString("exam_type", "test");
								bundle.putString("exam_result", examResult);
								intent.putExtras(bundle);

								intent.setClass(getActivity(),
										TestDetailActivity.class);
								getActivity().startActivity(intent);
							} else {
								Toast.makeText(getActivity(),
										R.string.task_exam_worn,
										Toast.LENGTH_SHORT).show();
							}

						}

					} else if (null == examArray) {// 只有课程数据
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						String courseId = courseArray.optJSONObject(childPosition)
								.optJSONObject("task").optString("id");
						String big_cover = courseArray.optJSONObject(
								childPosition).optString("big_cover");
						String description = courseArray.optJSONObject(
								childPosition).optString("description");
						bundle.putString("course_id", courseId);
						bundle.putString("big_cover", big_cover);
						bundle.putString("description", description);
						intent.putExtras(bundle);
						intent.setClass(getActivity(),
								CourseDetailActivity.class);
						getActivity().startActivity(intent);
					} else if (null == courseArray) {// 只有考试数据。
						String examId = examArray.optJSONObject(childPosition)
								.optString("id");
						String examResult = examArray.optJSONObject(
								childPosition).optString("exam_result");
						int leftTime = examArray.optJSONObject(childPosition)
								.optInt("left_spent_time");
						if (leftTime > 0) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("exam_id", examId);
							bundle.putString("exam_result", examResult);
							bundle.putString("exam_type", "test");
							intent.putExtras(bundle);

							intent.setClass(getActivity(),
									TestDetailActivity.class);
							getActivity().startActivity(intent);
						} else {
							Toast.makeText(getActivity(),
									R.string.task_exam_worn, Toast.LENGTH_SHORT)
									.show();
						}

					}

				} else {// 只是调研数据

					object.optJSONObject("survey");

				}
				// Returning true marks every child click as handled, including survey groups where
				// nothing starts.
				return true;

			}
		});

		// Collapsing a group does nothing extra.
		_elistview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		_elistview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves scrolling and clicks to the list's own handling.
				return false;
			}
		});
	}

	@Override
	public void onPause() {
		// Analytics session tracking is paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(getActivity());
		super.onPause();
		// Hides a progress dialog still showing from an unfinished request so it does not remain
		// while the fragment is paused.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each button refetches, then cancels and reschedules the hide, so at most one delayed
			// hide is pending and the menu stays open three seconds after the last tap.
			if (v == allBtn) {
				initData();
				cancleDisMissMenu();
				dismissMenuDelay();
			} else if (v == courseBtn) {
				initCourseData();
				cancleDisMissMenu();
				dismissMenuDelay();
			} else if (v == examBtn) {
				initExamData();
				cancleDisMissMenu();
				dismissMenuDelay();
			} else if (v == researchBtn) {
				initResearchData();
				cancleDisMissMenu();
				dismissMenuDelay();
			}

		}

	}
}
