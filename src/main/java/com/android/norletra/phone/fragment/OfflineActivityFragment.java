/*
 * Lists offline events fetched from the "event" endpoint and opens one event's details when its
 * row is tapped. On each onResume, initUI finds the views and sets the listeners, then initData
 * sends the request. The callback stores the results array, sets the empty-state image and text,
 * and posts INIT_DATA so the handler builds a new adapter. A tapped item is passed whole, as JSON
 * text, to OfflineActivityActivity, and the refresh button repeats the request.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.OfflineActivityActivity;
import com.android.norletra.phone.adapter.OfflineActivityAdapter;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IGetExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class OfflineActivityFragment extends Fragment {

	public static final String TAG = OfflineActivityFragment.class
			.getSimpleName();
	private static final String OFFLINE_AUTHORITY = "offline";
	private static final String OFFLINE_SCHEME = "settings";
	public static final Uri OFFLINE_URI = new Uri.Builder().scheme(
			OFFLINE_SCHEME).authority(OFFLINE_AUTHORITY).build();

	private static final int INIT_DATA = 0;

	private ListView mListView;
	private OfflineActivityAdapter mAdapter;
	/**
	 * Results of the latest response; null after a failure until the handler swaps in an empty
	 * array, and indexed directly by list position on click.
	 */
	private JSONArray result;
	private ImageView ifSun;
	private TextView ifSunTxt;
	private ImageButton refreshBtn;
	
	/**
	 * Bound to the creating thread's looper; the response callback posts INIT_DATA here to rebuild
	 * the adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_DATA:
				if (result != null) {
					mAdapter = new OfflineActivityAdapter(getActivity(), result);
				} else {
					// An empty array replaces null so the adapter and later clicks have an array
					// to read.
					result = new JSONArray();
					mAdapter = new OfflineActivityAdapter(getActivity(), result);
				}
				mListView.setAdapter(mAdapter);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.offline_activity_fragment,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are found in onResume instead, so nothing is set up here.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// initUI must come first because the response callback writes to the views it finds; every
		// resume sends a fresh request.
		initUI();
		initData();
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	private void initData() {
		// The token header is added in extraActions below under the same rule as the news
		// requests.
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL + "event",
				new IResourceDownloadCallback() {

					@Override
					public void GetResourceCallback(Object obj) {
						Trace.i("线下活动返回数据：" + obj);
						JSONObject object = (JSONObject) obj;
						// The result value "-2147483648" marks failure: results are cleared and
						// sad_bg with get_data_fail is shown.
						if ("-2147483648".equals(object.optString("result"))) {
							result = null;
							ifSun.setVisibility(View.VISIBLE);
							ifSunTxt.setVisibility(View.VISIBLE);
							ifSun.setBackgroundResource(R.drawable.sad_bg);
							ifSunTxt.setText(R.string.get_data_fail);
						} else if (object != null) {
							result = object.optJSONArray("results");
							// An answer without the array shows no activity, as an empty one does.
							if (result == null || result.length()==0) {
								ifSun.setVisibility(View.VISIBLE);
								ifSunTxt.setVisibility(View.VISIBLE);
								ifSun.setBackgroundResource(R.drawable.activities_k);
								ifSunTxt.setText(R.string.on_offline_activity);
							} else {
								ifSun.setVisibility(View.INVISIBLE);
								ifSunTxt.setVisibility(View.INVISIBLE);
							}
						}
						// Every branch ends here, so the adapter is rebuilt after each answer.
						handler.sendEmptyMessage(INIT_DATA);
					}
				}, new IGetExtra() {

					@Override
					public void extraActions(HttpGet httpGet) {
						String token = Preference.getUserInfo(
								ApplicationGikoo.getActivityContext(), "token");
						// A null, empty or blank token means the request goes out without an
						// Authorization header.
						if (token!=null&&!"".equals(token.trim())) {
							Trace.i("mzw", "add Authorization token");
							httpGet.addHeader("Authorization", "Token " + token);
						}
					}
				}, false, getActivity());
	}

	private void initUI() {
		 ifSun = (ImageView) getView().findViewById(R.id.if_sun);
		 ifSunTxt = (TextView) getView().findViewById(R.id.if_sun_txt);
		mListView = (ListView) getView().findViewById(R.id.list);
		refreshBtn = (ImageButton) getView().findViewById(R.id.refresh_btn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This list has no header, so the position indexes the results directly; an index
				// out of range gives null and opens nothing.
				JSONObject object = result.optJSONObject(position);
				if (object != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					Trace.i("mzw", "单个活动数据：" + object.toString());
					// The detail screen gets the item's full JSON text under "offline_detail"
					// instead of an id.
					bundle.putString("offline_detail", object.toString());
					intent.putExtras(bundle);
					intent.setClass(getActivity(), OfflineActivityActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onPause() {
		// Analytics pause paired with the onResume call.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
}
