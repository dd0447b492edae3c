/*
 * Runs a keyword search over the note list in a popup and shows results in a pull-to-refresh list.
 * The search button stores the keywords and loads the first page; pulling down reloads that page
 * with the stored keywords, and pulling up fetches the next page from the URL the last response
 * supplied. Each successful response replaces or extends listData, rebuilds the adapter's per-day
 * counts and redraws; a failed one ends the refresh and may show a toast. nextPageUrl and
 * searchKeyWords are static, so every instance shares one search and paging position.
 */
package com.android.norletra.phone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.MineSayBroswerActivity;
import com.android.norletra.phone.adapter.MineSaySearchAdapter;
import com.android.norletra.phone.entity.MineSayEntity;
import com.android.norletra.phone.entity.MineSayEntity.MineSayResults;
import com.android.norletra.phone.util.Preference;
import com.androidquery.callback.AjaxStatus;

import norletra.core.R;
import norletra.core.http.HttpUtils;
import norletra.core.http.IQueryCallback;
import norletra.core.pulltorefresh.library.PullToRefreshBase;
import norletra.core.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("ViewConstructor")
public class MineSaySearchWindow extends PopupWindow implements View.OnClickListener {

	private TextView searchCancel;
	private Button searchBtn;
	private EditText searchEdit;
	private ListView searchList;

	private Context context = null;

	private View contentView = null;

	/**
	 * Created once in the constructor, handed to the adapter, and afterwards only changed in
	 * place, never reassigned.
	 */
	private List<MineSayResults> listData = null;

	private MineSaySearchAdapter listAdapter = null;

	private MineSayEntity mineSayEntity = null;

	/**
	 * Next-page URL from the last response; null or empty makes a pull-up end at once without a
	 * request.
	 */
	private static String nextPageUrl = null;

	private static String searchKeyWords = null;

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * UP_REFRESH is used for pull-down and reloads the first page; DOWN_REFRESH is used for
	 * pull-up and loads the next page.
	 */
	private static final int UP_REFRESH = 0;
	private static final int DOWN_REFRESH = 1;

	public MineSaySearchWindow(Context context, View contentView, int width, int height, boolean foucusable) {
		super(contentView, width, height, foucusable);

		this.context = context;

		this.contentView = contentView;

		setAnimationStyle(R.style.PopupWindowAnimationTheme);

		// 使用SDK提供的paintDrawable作为背景
		setBackgroundDrawable(new PaintDrawable());

		// Must run before the adapter is set, since it assigns searchList.
		initUI();

		listData = new ArrayList<MineSayResults>();

		listAdapter = new MineSaySearchAdapter(context, this.listData);

		searchList.setAdapter(listAdapter);

	}

	private void initUI() {
		searchCancel = (TextView) contentView.findViewById(com.android.norletra.phone.hk.R.id.mine_say_search_cancel);
		searchBtn = (Button) contentView.findViewById(com.android.norletra.phone.hk.R.id.mine_say_search_btn);
		searchEdit = (EditText) contentView.findViewById(com.android.norletra.phone.hk.R.id.mine_say_search_edit);

		searchCancel.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) contentView.findViewById(com.android.norletra.phone.hk.R.id.mine_say_search_list);
		// BOTH enables pulling in either direction, so either listener method below can fire.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Uses the stored keywords rather than the edit box, so editing the text without
				// pressing search doesn't change what a pull reloads.
				getListData(UP_REFRESH, searchKeyWords);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getListData(DOWN_REFRESH, searchKeyWords);
			}

		});

		searchList = mPullRefreshListView.getRefreshableView();

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MineSayResults results = (MineSayResults) parent.getItemAtPosition(position);
				Log.v("tbp", "content=" + results.getContent());
				Intent intent = new Intent(context, MineSayBroswerActivity.class);
				intent.putExtra("result_entity", results);
				context.startActivity(intent);

			}
		});
	}

	private void getListData(int type, String searchKey) {

		// The saved login token is sent with each request.
		final String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
		HttpUtils httpUtil = HttpUtils.getInstance();

		switch (type) {
		case UP_REFRESH:// 下拉刷新，重新加载第一页
			// Uri.encode percent-escapes the keywords so spaces and symbols don't break the query
			// string.
			String url = ApplicationGikoo.GENERAL_URL + "note/notelist?search=" + Uri.encode(searchKey)
					+ "&order=-create_time";

			httpUtil.get(context, url, token, MineSayEntity.class, true, new IQueryCallback() {

				@Override
				public void callback(String url, Object object, AjaxStatus status) {
					// 结束刷新状态
					mPullRefreshListView.onRefreshComplete();
					// 请求成功
					if (object != null) {
						// The next link replaces nextPageUrl even when the results list is
						// missing, so paging follows the newest search.
						mineSayEntity = (MineSayEntity) object;

						nextPageUrl = mineSayEntity.getNext();

						List<MineSayResults> results = mineSayEntity.getResults();

						// A missing result list leaves the current list unchanged; an empty one
						// empties it, as nothing matches the new keywords.
						if (results != null) {
							listData.clear();
							listData.addAll(results);
							// The day-count map is rebuilt from the whole list, not only the new
							// page, and the adapter's flag map is cleared before the redraw.
							listAdapter.setMap(convertListToMap(listData));
							listAdapter.clearFlagMap();
							listAdapter.notifyDataSetChanged();
						}

					} else {
						// A null object means the request failed; only network, auth and
						// conversion errors show a toast, other codes stay silent.
						showToastMessage(status);
					}
				}
			});
			break;
		case DOWN_REFRESH:// 上拉加载下一页
			// 下一页的URL为空，说明已经没有下一页
			if (TextUtils.isEmpty(nextPageUrl)) {
				// 结束刷新状态
				mPullRefreshListView.onRefreshComplete();
				return;
			}

			httpUtil.get(context, nextPageUrl, token, MineSayEntity.class, true, new IQueryCallback() {

				@Override
				public void callback(String url, Object object, AjaxStatus status) {
					// 结束刷新状态
					mPullRefreshListView.onRefreshComplete();
					// 请求成功
					if (object != null) {
						mineSayEntity = (MineSayEntity) object;
						Log.v("tbp", "previous=" + mineSayEntity.getPrevious());
						nextPageUrl = mineSayEntity.getNext();
						List<MineSayResults> results = mineSayEntity.getResults();

						// An empty or missing page leaves the list untouched, but nextPageUrl has
						// already been updated, so an empty next link ends paging.
						if (results != null && results.size() > 0) {
							listData.addAll(results);
							listAdapter.setMap(convertListToMap(listData));
							listAdapter.clearFlagMap();
							listAdapter.notifyDataSetChanged();
						}

					} else {
						showToastMessage(status);
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Leaves searchKeyWords, nextPageUrl and the adapter's map as they are, so a pull right after
	 * reset reloads the previous search.
	 */
	public void resetWindowState() {
		searchEdit.setText("");
		listData.clear();
		listAdapter.notifyDataSetChanged();
	}

	private void showToastMessage(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private void showToastMessage(AjaxStatus status) {
		switch (status.getCode()) {
		case AjaxStatus.NETWORK_ERROR:
			Toast.makeText(context, "请连接网络后重试!", Toast.LENGTH_SHORT).show();
			break;
		case AjaxStatus.AUTH_ERROR:
			Toast.makeText(context, "认证失败!", Toast.LENGTH_SHORT).show();
			break;
		case AjaxStatus.TRANSFORM_ERROR:
			Toast.makeText(context, "类型转换异常!", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	public void show(View parent) {
		// Centres the popup in the window that holds parent, with no offset.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * 按创建日期统计每天的条目数
	 */
	private Map<String, String> convertListToMap(List<MineSayResults> data) {

		List<String> list = new ArrayList<String>();

		for (MineSayResults res : data) {
			// The first 11 characters of create_time form the day key, so each create_time needs
			// at least 11 characters or substring throws.
			list.add(res.getCreate_time().substring(0, 11));
		}

		Set<String> set = new HashSet<String>();
		List<String> newList = new ArrayList<String>();
		// Keeps each key once, in order of first appearance.
		for (Iterator<String> iter = list.iterator(); iter.hasNext();) {
			String element = iter.next();
			if (set.add(element))
				newList.add(element);
		}

		Map<String, String> map = new HashMap<String, String>();

		// Counts each distinct key across the full list and stores the count as a string; e.g.
		// keys A, A, B give {A="2", B="1"}.
		for (int i = 0; i < newList.size(); i++) {
			String value = newList.get(i);
			int count = 0;
			for (int j = 0; j < list.size(); j++) {
				if (value.equals(list.get(j))) {
					count++;
				}
			}
			map.put(value, "" + count);
		}

		return map;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case com.android.norletra.phone.hk.R.id.mine_say_search_cancel:
			dismiss();
			break;
		case com.android.norletra.phone.hk.R.id.mine_say_search_btn:
			String searchKey = searchEdit.getText().toString();
			// An empty box shows a prompt and sends no request.
			if (TextUtils.isEmpty(searchKey)) {
				showToastMessage("请输入搜索关键字");
			} else {

				// Stored before the request so later pulls reuse these keywords.
				searchKeyWords = searchKey;

				getListData(UP_REFRESH, searchKey);
			}
			break;
		}

	}
}
