/*
 * Shows a pull-to-refresh grid of courses from a paged JSON endpoint and lets the user open a
 * course dialog and buy the course. Each resume rebuilds the listeners and the progress dialog,
 * then loads page one. Pulling down reloads page one; pulling up follows the server's next link
 * and appends to the same array. Callbacks keep the list in result and the next link in nextPage,
 * and a first page reaches the grid through the handler, which builds a fresh adapter. A
 * successful purchase opens the course detail screen with fields taken from the chosen item.
 */
package com.android.norletra.phone.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.CourseDetailActivity;
import com.android.norletra.phone.adapter.CourseLibAdapter;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.CourseLibDialogBulder;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.Tools;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IGetExtra;
import norletra.core.json.IPostExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;
import norletra.core.pulltorefresh.library.PullToRefreshBase;
import norletra.core.pulltorefresh.library.PullToRefreshGridView;
import norletra.core.widget.CustomProgressDialog;

import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class CourseLibraryFragment extends Fragment {
	public static final String TAG = CourseLibraryFragment.class.getSimpleName();
	
	// The scheme and authority are compile-time constants, so naming them before their
	// declarations still yields their values when this field is built.
	public static final Uri COURSE_LIB_URI = new Uri.Builder().scheme(CourseLibraryFragment.COURSE_LIB_SCHEME).authority(CourseLibraryFragment.COURSE_LIB_AUTHORITY).build();
	private static final String COURSE_LIB_SCHEME = "settings";
	private static final String COURSE_LIB_AUTHORITY = "courselib";
	private static final String CREAT_TIME = "create_time";
	private static final String NAME = "name";
	private static final String CLICK_NUM = "click_num";
	
	// Holds the course objects shown in the grid; a clicked position indexes straight into it, and
	// later pages are appended to it.
	private JSONArray result;
	private JSONArray nextPageArray;
	private Context context;
	private PullToRefreshGridView refreshGridView;
	private GridView gridView;
	private CourseLibAdapter adapter;
	
	// Holds the server's URL for the next page, or "" when there is none; initAddData reads it to
	// decide whether to fetch.
	private String nextPage;
	private String courseId;
	public static CustomProgressDialog progressDialog;
	private static final int INIT_LIST = 0;

	// Lets callbacks pass a loaded page by message instead of touching the grid themselves. The
	// handler runs on the thread that built the fragment.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_LIST:
				// A reply with no results array leaves result null, and then the grid keeps
				// whatever adapter it had.
				if (result != null) {
					adapter = new CourseLibAdapter(result, getActivity());
					gridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_library_fragment, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// Runs before the super call on every resume, so listeners, the dialog and the first page
		// are all set up again, and the list reloads each time the fragment returns.
		InitUI();
		super.onResume();
		MobclickAgent.onResume(context);
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPause(context);
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	private void InitUI() {
		context = getActivity();
		// getView() is non-null here because onCreateView has already inflated the layout before
		// onResume.
		refreshGridView = (PullToRefreshGridView) getView().findViewById(R.id.grid_view);
		gridView = refreshGridView.getRefreshableView();
		refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Stamps the pull header with the current date and time in abbreviated form before
				// the reload starts.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initFreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initAddData();
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps one-to-one onto result, which is the array the current adapter was
				// built from.
				JSONObject object = result.optJSONObject(position);
				
				Trace.i("点击课程item数据：" + object);
				
				// optInt gives 0 when the field is absent, so only an explicit 1 takes the toast
				// branch; any other value goes on to the connection check.
				int buyStatus = object.optInt("buy_status");
				
				if (1 != buyStatus) {
					int type = Tools.getAPNType(getActivity());					
					if (null != object) {
						// A connection type of -1 is treated as no connection: a toast is shown
						// and no dialog opens.
						if (type == -1) {
							Toast.makeText(getActivity(), R.string.not_connect,
									Toast.LENGTH_SHORT).show();
						} else {
							ShowDetail(object);
						}
					}
				} else {
					Toast.makeText(getActivity(), R.string.slecte_course_worn, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// This field is static, so all instances share the dialog most recently created here. One
		// still showing from an earlier resume goes, or nothing would dismiss it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialog.createDialog(getActivity());
		InitData(CREAT_TIME);
	}
	
	protected void initFreshData() {
		progressDialog.show();
		// Example request: GENERAL_URL + "course/?order=-create_time&page=1&count=20", which is
		// the newest 20 courses. The leading minus sits in front of the field name.
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL +"course/?" + "order=" + "-" + CREAT_TIME
				+ "&page=1&count=20", new IResourceDownloadCallback() {

			@Override
			public void GetResourceCallback(Object json) {
				progressDialog.dismiss();
				Trace.i("mzw", "课程库返回数据；：" + json);
				JSONObject object = (JSONObject) json;
				String resultTxt = object.optString("result");
				// A result equal to this string counts as failure and keeps the old list. Anything
				// else counts as success, including an absent field, because optString then gives
				// "".
				if (!"-2147483648".equals(resultTxt)) {
					result = object.optJSONArray("results");

					// An empty or absent next link is stored as "", so a later pull-up stops at
					// once.
					String next = object.optString("next");
					if (TextUtils.isEmpty(next)) {
						nextPage = "";
					} else {
						nextPage = next;
					}

					// Replacing result alone does not redraw the grid; the message makes the
					// handler build a new adapter over the new array.
					handler.sendEmptyMessage(INIT_LIST);
				}
				// Runs on failure too, so the pull header always retracts.
				refreshGridView.onRefreshComplete();
			}
		}, new IGetExtra() {
			
			@Override
			public void extraActions(HttpGet httpGet) {
				
				// Sends "Authorization: Token <token>" only when a non-blank token is stored;
				// otherwise the request goes out without that header.
				String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
				
				if (null != token && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					httpGet.addHeader("Authorization", "Token " + token);
				}
				
			}
		}, false, getActivity());
	}

	protected void initAddData() {
		// No next page: the last one is shown already, or the first never came.
		if (TextUtils.isEmpty(nextPage)) {
			refreshGridView.onRefreshComplete();
			return;
		}
		// Unlike a first load, the fetch here goes to the absolute URL the server sent, not to a
		// URL built from GENERAL_URL.
		progressDialog.show();
		Trace.e("next page" + nextPage);
		ResourceManager.getJSONObject(nextPage, new IResourceDownloadCallback() {

			@Override
			public void GetResourceCallback(Object json) {
				progressDialog.dismiss();
				Trace.i("mzw", "课程库返回数据；：" + json);
				JSONObject object = (JSONObject) json;
				String resultTxt = object.optString("result");
				if (!"-2147483648".equals(resultTxt)) {
					nextPageArray = object.optJSONArray("results");

					String next = object.optString("next");
					if (TextUtils.isEmpty(next)) {
						nextPage = "";
					} else {
						nextPage = next;
					}
					// Each item of the new page is put onto the end of result in server order.
					// Example: 20 shown plus 20 fetched gives positions 0 to 39, so clicks still
					// index correctly.
					if (null != nextPageArray && nextPageArray.length() > 0) {
						for (int i = 0; i < nextPageArray.length(); i++) {
							result.put(nextPageArray.optJSONObject(i));
						}
					}
					// Here the existing adapter is told to redraw instead of being replaced, so
					// the grid keeps its scroll position.
					adapter.notifyDataSetChanged();
				}
				refreshGridView.onRefreshComplete();
			}
		}, new IGetExtra() {
			
			@Override
			public void extraActions(HttpGet httpGet) {
				
				String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
				
				if (null != token && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					httpGet.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, getActivity());
	}

	// Builds a dialog from the course's credit, click count, description and price, with a single
	// button that starts the purchase.
	protected void ShowDetail(final JSONObject object) {
		Trace.i("选择课程数据：" + object);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.course_lib_dialog, null);
		TextView credit = (TextView) view.findViewById(R.id.credit);
		TextView num = (TextView) view.findViewById(R.id.wathc_num);
		TextView content = (TextView) view.findViewById(norletra.core.R.id.content);
		TextView price = (TextView) view.findViewById(R.id.price);
		credit.setText("学分：" + object.optString("credit") + "分");
		num.setText("浏览次数：" + object.optString("click_num") + "次");
		content.setText("课程简介：" + object.optString("description"));
		// optInt gives 0 when price is absent, so such a course shows a price of 0.
		price.setText("课程价格：" + object.optInt("price") + "库币");
		final String url = object.optString("trial_url");
		CourseLibDialogBulder builder = new CourseLibDialogBulder(context)
				.setTitle(object.optString("name"))
				.setView(view)
				.setButton("选修该课程",
						new CourseLibDialogBulder.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(
									Context bulderContext,
									CourseLibDialogBulder dialogBulder,
									Dialog dialog, int buttonTag, int position) {
								// Only the button at position 0 triggers the purchase; any other
								// position does nothing.
								if (position == 0) {
									buy2Course(object);
								}
							}
						});
		builder.create().show();
	}

	protected void buy2Course(final JSONObject object) {
		// The course's own id is posted as the form field "course" to the purchase endpoint, and
		// it is also kept in courseId.
		String id = object.optString("id");
		progressDialog.show();
		courseId = id;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("course", id);
		ResourceManager.postData(ApplicationGikoo.GENERAL_URL + "trade/course/purchase/",
				params, new IResourceDownloadCallback() {

			@Override
			public void GetResourceCallback(Object json) {
				Trace.i("购买返回数据:" + json);
				progressDialog.dismiss();
				JSONObject response = (JSONObject) json;
				String resultTxt = response.optString("result");
				int object_id = object.optInt("object_id");
				int content_type = object.optInt("content_type");
				Trace.i(resultTxt);
				// The same failure string as for the course lists marks a failed purchase. Every
				// failure shows the insufficient-balance toast, whatever the cause.
				if (!"-2147483648".equals(resultTxt)) {
					JSONObject detail = response.optJSONObject("detail");
					// The detail screen gets the id from the purchase reply's detail object, not
					// the course id that was posted. object_id and content_type come from the grid
					// item.
					String id = detail.optString("id");
					
					adapter.notifyDataSetChanged();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(getActivity(), CourseDetailActivity.class);
					String big_cover = object.optString("big_cover");
					String description = object.optString("description");
					String courseName = object.optString("name");
					bundle.putString("course_id", id);
					bundle.putString("big_cover", big_cover);
					bundle.putString("description", description);
					bundle.putString("course_name", courseName);
					bundle.putInt("object_id", object_id);
					// from_course set to true goes to the detail activity along with the course
					// fields.
					bundle.putBoolean("from_course", true);
					bundle.putInt("content_type", content_type);
					intent.putExtras(bundle);
					startActivity(intent);
					
					
				} else {
					Toast.makeText(getActivity(), "余额不足，购买失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}, new IPostExtra() {
			
			@Override
			public void extraActions(HttpPost httpPost) {
				
				String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
				
				if (null != token && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					httpPost.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, getActivity());
	}

	
	// Does the same page-one request as initFreshData, with the same handling. It is started from
	// InitUI rather than by a pull, so it never calls onRefreshComplete. The request always orders
	// by descending create_time.
	private void InitData( String orderBy) {
		progressDialog.show();
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL +"course/?" + "order=" + "-" + CREAT_TIME + "&page=1&count=20", new IResourceDownloadCallback() {

			@Override
			public void GetResourceCallback(Object json) {
				progressDialog.dismiss();
				Trace.i("mzw", "课程库返回数据；：" + json);
				JSONObject object = (JSONObject) json;
				String resultTxt = object.optString("result");
				if (!"-2147483648".equals(resultTxt)) {
					result = object.optJSONArray("results");

					String next = object.optString("next");
					if (TextUtils.isEmpty(next)) {
						nextPage = "";
					} else {
						nextPage = next;
					}

					handler.sendEmptyMessage(INIT_LIST);
				}
				
			}
		}, new IGetExtra() {
			
			@Override
			public void extraActions(HttpGet httpGet) {
				
				String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
				
				if (null != token && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					httpGet.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, getActivity());
	}
}
