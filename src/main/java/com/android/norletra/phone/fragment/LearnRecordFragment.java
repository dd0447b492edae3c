/*
 * Loads the learner's task records and shows them in a sticky-header timeline list; tapping a
 * course record opens its course detail. InitData shows a progress dialog, fetches the records
 * with the user's token as an Authorization header, and stores them. It also shows an empty-state
 * or failure picture as needed, then sends INIT_LIST to the handler. The handler builds a fresh
 * TimeLineAdapter, binds it and restores the scroll position. That position is tracked by onScroll
 * and kept across recreation through the saved state. The refresh button reruns the whole fetch.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.CourseDetailActivity;
import com.android.norletra.phone.adapter.TimeLineAdapter;
import com.android.norletra.phone.headerlist.StickyListHeadersListView;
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

@SuppressLint("HandlerLeak")
public class LearnRecordFragment extends Fragment implements AbsListView.OnScrollListener{
	
	public static final String TAG = LearnRecordFragment.class.getSimpleName();

	private ImageButton refreshBtn;

	private StickyListHeadersListView timeLineList;
	
	private JSONArray records;
	
	private TimeLineAdapter adapter;
	
	private ImageView ifSun;
	
	private TextView ifSunTxt;
	
	private CustomProgressDialog progressDialog;
	
	private static final String LEARN_RECORD_SCHEME = "settings";

	private static final String LEARN_RECORD_AUTHORITY = "learnrecord";
	
	public static final Uri TLEARN_RECORD_URI = new Uri.Builder().scheme(LEARN_RECORD_SCHEME).authority(LEARN_RECORD_AUTHORITY).build();

	private static final int INIT_LIST = 0;

	private static final int CHANGE_TEXT = 1;

	private int firstVisible;
	
	private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.time_line_fragment, container,false);

		return view;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// InitUI must run first: InitData shows the progress dialog and its callback uses the
		// views that InitUI looks up.
		InitUI();
		InitData();
		// Restores the first visible row, which the INIT_LIST handler passes to setSelection.
		if(savedInstanceState!=null){
			firstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the row index last recorded by onScroll.
		outState.putInt(KEY_LIST_POSITION, firstVisible);
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Tracked on every scroll so both saving state and rebinding after a refresh keep the
		// user's place.
		firstVisible = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void InitData() {
		progressDialog.show();
		String urlStr = ApplicationGikoo.GENERAL_URL+"notification/learner/task/record/detail/?status__gt=2&year=2013&count=20&order=-last_update_time";
		ResourceManager.getJSONObject(urlStr,new IResourceDownloadCallback() {
			
			@Override
			public void GetResourceCallback(Object json) {
				progressDialog.dismiss();
				Trace.i("获取学习记录信息："+json);
				JSONObject detail = null;
				JSONObject jsonObject = (JSONObject) json;
				String resultTxt = jsonObject.optString("result");
				// The result marker means failure: records is cleared and the sad picture with a
				// failure message is shown. The handler later swaps in an empty array.
				if("-2147483648".equals(resultTxt)){
					//获取数据不成功
					records = null;
					ifSun.setVisibility(View.VISIBLE);
					ifSunTxt.setVisibility(View.VISIBLE);
					ifSun.setBackgroundResource(R.drawable.sad_bg);
					ifSunTxt.setText(R.string.get_data_fail);
				}else{
					detail = jsonObject.optJSONObject("detail");
					// An empty array shows the empty-library picture; otherwise the indicators are
					// hidden with INVISIBLE, which keeps their layout space.
					records = detail.optJSONArray("records");
					if(records.length()==0){
						ifSun.setVisibility(View.VISIBLE);
						ifSunTxt.setVisibility(View.VISIBLE);
						ifSun.setBackgroundResource(R.drawable.class_library_k);
						ifSunTxt.setText(R.string.no_record_worn);
					}else{
						ifSun.setVisibility(View.INVISIBLE);
						ifSunTxt.setVisibility(View.INVISIBLE);
					}
				}
				// Sent on every outcome, so the list is rebound after each fetch, including
				// failures.
				handler.sendEmptyMessage(INIT_LIST);
			}
		},new IGetExtra() {
			@Override
			public void extraActions(HttpGet get) {
				String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
				// The header is added only for a non-blank token, in the form "Token <value>".
				if(token != null && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					get.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, this.getActivity());
	}
	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	private void InitUI() {
		progressDialog = CustomProgressDialog.createDialog(this.getActivity());
		timeLineList = (StickyListHeadersListView) getView().findViewById(R.id.time_line_list);
		timeLineList.setOnScrollListener(this);
		ifSun = (ImageView)getView().findViewById(R.id.if_sun);
		ifSunTxt = (TextView)getView().findViewById(R.id.if_sun_txt);
		refreshBtn = (ImageButton)getView().findViewById(R.id.refresh_btn);
		// Each press repeats the fetch and builds a new adapter.
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InitData();
			}
		});
	}
	
	/**
	 * Passed into each TimeLineAdapter; INIT_LIST rebinds the list, and CHANGE_TEXT does nothing
	 * here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_LIST:
				if(records != null) {
					adapter = new TimeLineAdapter(ApplicationGikoo.getActivityContext(),records,handler);
				} else {
					// Replacing null with an empty array means the adapter and the click handler
					// always get a non-null array.
					records = new JSONArray();
					adapter = new TimeLineAdapter(ApplicationGikoo.getActivityContext(), records, handler);
				}
				if(timeLineList!=null) {
					timeLineList.setAdapter(adapter);
					timeLineList.setDrawingListUnderStickyHeader(true); 
					timeLineList.setSelection(firstVisible);
					
					// After 5000 ms the adapter is refreshed; the field is read when this runs, so
					// after a quick refresh it is the newer adapter.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					}, 5000);
					timeLineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The list position is used as the record index; optJSONObject returns
							// null when there is no object there.
							JSONObject object = records.optJSONObject(position);
							Trace.e("课程信息："+object);
							// Exam records do nothing. Course records open the detail page keyed
							// by task.id, and other types are ignored.
							if("exam".equals(object.optString("type"))){
								// 考试记录不做跳转
							}else if("course".equals(object.optString("type"))){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								intent.setClass(getActivity(), CourseDetailActivity.class);
								bundle.putString("course_id", object.optJSONObject("task").optString("id"));
								bundle.putString("course_name", object.optString("name"));
								bundle.putString("big_cover", object.optString("big_cover"));
								bundle.putString("description", object.optString("description"));
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
				}
				break;
			case CHANGE_TEXT:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
}
