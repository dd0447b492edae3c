/*
 * Shows the signed-in user's posts in a pull-to-refresh list, loading pages from the server with
 * the stored token, and lets each item be opened, edited, deleted or shared. onActivityCreated
 * builds the views in initUI, then initData attaches the adapter callbacks and loads the first
 * page. Later first-page reloads come from a pull-down, a successful delete, or a return from the
 * edit screen. Paging state is nextPageUrl, which each response overwrites with the server's next
 * link; a pull-up appends that page to listData, the list the adapter shares. Share actions first
 * load the post's content and media into mController, then post to the chosen platform.
 */
package com.android.norletra.phone.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.ManagerActivity;
import com.android.norletra.phone.MineSayBroswerActivity;
import com.android.norletra.phone.MineSayOperateActivity;
import com.android.norletra.phone.adapter.MineSayAdapter;
import com.android.norletra.phone.entity.MineSayEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.view.MineSaySearchWindow;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.SinaSsoHandler;

import norletra.core.http.HttpUtils;
import norletra.core.http.IQueryCallback;
import norletra.core.log.Trace;
import norletra.core.pulltorefresh.library.PullToRefreshBase;
import norletra.core.pulltorefresh.library.PullToRefreshListView;
import norletra.core.utils.CommonAlert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MineSayFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = MineSayFragment.class.getSimpleName();
	private static final String MINE_SAY_SCHEME = "settings";
	private static final String MINE_SAY_AUTHORITY = "minesay";
	/**
	 * Built from the two constants above, this URI identifies the screen the way
	 * MyCourseFragment.MY_COURSE_URI does when passed to ManagerActivity.updateContent.
	 */
	public static final Uri MINE_SAY_URI = new Uri.Builder().scheme(MINE_SAY_SCHEME).authority(MINE_SAY_AUTHORITY).build();

	private LinearLayout mineSayLayout = null;
	private ImageView titleMenuBtn = null;
	private ImageView titleSearchBtn = null;
	private ImageView titleAddBtn = null;
	private TextView titleText = null;

	/**
	 * Despite the names, UP_REFRESH is sent on pull-down and reloads the first page, replacing the
	 * items; DOWN_REFRESH is sent on pull-up and appends the next page.
	 */
	private static final int UP_REFRESH = 0;
	private static final int DOWN_REFRESH = 1;
	private PullToRefreshListView mPullRefreshListView = null;
	private ListView mineSayList = null;
	/**
	 * This is the same list instance handed to the adapter, so it is changed in place with clear
	 * and addAll and never reassigned.
	 */
	private List<MineSayEntity.MineSayResults> listData = null;
	private MineSayAdapter listAdapter = null;
	/**
	 * Being static, it is shared by every instance of this fragment; null or empty means there is
	 * no further page to load.
	 */
	private static String nextPageUrl = null;
	private MineSayEntity mineSayEntity = null;

	private View searchContentView = null;
	private MineSaySearchWindow searchWindow = null;
	private LayoutInflater inflater = null;

	/**
	 * One share service per fragment; each share action overwrites the content, media and config
	 * set on it.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.gikoo.share.coo", RequestType.SOCIAL);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.mine_say_main, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initUI must come first: initData sets the adapter on mineSayList, which initUI obtains,
		// and both need getView(), which is only available after onCreateView.
		initUI();
		initData();
	}

	/**
	 * 初始化数据显示
	 */
	private void initUI() {
		inflater = LayoutInflater.from(getActivity());
		searchContentView = inflater.inflate(R.layout.mine_say_search_main, null);
		searchWindow = new MineSaySearchWindow(getActivity(), searchContentView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);

		mineSayLayout = (LinearLayout) getView().findViewById(R.id.mine_say_main_layout);
		titleMenuBtn = (ImageView) getView().findViewById(R.id.titleMenuBtn);
		titleSearchBtn = (ImageView) getView().findViewById(R.id.titleSearchBtn);
		titleAddBtn = (ImageView) getView().findViewById(R.id.titleAddBtn);
		titleText = (TextView) getView().findViewById(R.id.titleText);
		// The title reads "My posts" in Chinese.
		titleText.setText("我的说说");

		titleSearchBtn.setOnClickListener(this);
		titleAddBtn.setOnClickListener(this);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.mineSayList);
		// BOTH enables pulling from the top and from the bottom, which the two callbacks below map
		// to reload and next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getListData(UP_REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getListData(DOWN_REFRESH);
			}
		});
		// The list shows this view whenever the adapter reports no items.
		mPullRefreshListView.setEmptyView(buildEmptyView());
		mineSayList = mPullRefreshListView.getRefreshableView();
		mineSayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The item is taken from the parent rather than listData so that any header views
				// the list adds do not shift the position.
				MineSayEntity.MineSayResults result = (MineSayEntity.MineSayResults) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), MineSayBroswerActivity.class);
				// Passing the entity as an extra requires MineSayResults to be Serializable or
				// Parcelable.
				intent.putExtra("result_entity", result);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		listData = new ArrayList<MineSayEntity.MineSayResults>();
		listAdapter = new MineSayAdapter(getActivity(), listData);
		// The adapter reports type 0 for edit and 1 for delete; any other type does nothing.
		listAdapter.setEditOperate(new MineSayAdapter.IMineSayEdit() {

			@Override
			public void doEdit(int type, MineSayEntity.MineSayResults result) {
				String content = result.getContent();
				Log.v("tbp", "edit content=" + content);
				switch (type) {
				case 0:
					Intent intent = new Intent(getActivity(), MineSayOperateActivity.class);
					intent.putExtra("mine_say_action", "mine_say_edit_action");
					intent.putExtra("say_entity", result);
					// Request code 0 is what onActivityResult checks before reloading the list.
					startActivityForResult(intent, 0);
					break;
				case 1:
					String url = ApplicationGikoo.GENERAL_URL + "note/deletenote";
					String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
					HttpUtils httpUtils = HttpUtils.getInstance();
					// The request body is the note id as a string, sent with the user's token.
					httpUtils.post(getActivity(), url, result.getId() + "", token, true, new IQueryCallback() {

						@Override
						public void callback(String url, Object object, AjaxStatus status) {
							if (null != object) {
								JSONObject jo = (JSONObject) object;
								int code = jo.optInt("code");
								// Code 0 means the server deleted the note; reloading the first
								// page then removes it from the list.
								if (code == 0) {
									getListData(UP_REFRESH);
								} else {
									showToastMessage("删除失败");
								}
							} else {
								// With no response body, only the network, auth and transform
								// status codes produce a message.
								showToastMessage(status);
							}
						}
					});
					break;
				}
			}
		});

		// Types 0 and 1 share to WeChat moments and WeChat chat, type 2 to Sina; each add*Platform
		// call must run before postShare, which sends whatever mController holds.
		listAdapter.setShareOperate(new MineSayAdapter.IMineSayShare() {

			@Override
			public void doShare(int type, MineSayEntity.MineSayResults result) {
				String content = result.getContent();
				Log.v("tbp", "share content=" + content);
				switch (type) {
				case 0:
					addWXPlatform(result);
					mController.postShare(getActivity(), com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE, null);
					break;
				case 1:
					addWXPlatform(result);
					mController.postShare(getActivity(), com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, null);
					break;
				case 2:
					addSinaPlatform(result);
					// Only the Sina share gets a per-post listener; the WeChat results reach the
					// listener registered in addWXPlatform.
					mController.postShare(getActivity(), com.umeng.socialize.bean.SHARE_MEDIA.SINA,
							new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {
									Trace.i(TAG, "开始分享");
								}

								@Override
								public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
									Trace.i(TAG, "分享成功");
								}
							});
					break;
				default:
					break;
				}
			}
		});
		mineSayList.setAdapter(listAdapter);

		getListData(UP_REFRESH);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any return from the edit screen, including a cancel,
		// reloads the first page.
		if (requestCode == 0) {
			getListData(UP_REFRESH);
		}
	}

	/**
	 * 获取我的说说服务器数据
	 * 
	 * @param type
	 *            0:下拉刷新 1:上拉加载下一页
	 */
	private void getListData(int type) {
		// The token is read on every request, so a changed login is picked up on the next load.
		String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
		HttpUtils httpUtil = HttpUtils.getInstance();
		switch (type) {
		case UP_REFRESH:
			String url = ApplicationGikoo.GENERAL_URL + "note/notelist";
			httpUtil.get(getActivity(), url, token, MineSayEntity.class, true, new IQueryCallback() {

				@Override
				public void callback(String url, Object object, AjaxStatus status) {
					// The refresh indicator is stopped before the result is checked, so it also
					// ends when the request fails.
					mPullRefreshListView.onRefreshComplete();
					if (null != object) {
						mineSayEntity = (MineSayEntity) object;
						// Taking the next link from a first-page reply restarts paging; if it is
						// null, a later pull-up just ends the refresh without a request.
						nextPageUrl = mineSayEntity.getNext();
						List<MineSayEntity.MineSayResults> results = mineSayEntity.getResults();
						// A missing result list leaves the items already shown. A first page
						// replaces them, an empty one too, as when the last post was deleted.
						if (null != results) {
							listData.clear();
							listData.addAll(results);
							listAdapter.setCount(listData.size());
							listAdapter.notifyDataSetChanged();
						}
					} else {
						showToastMessage(status);
					}
				}
			});
			break;
		case DOWN_REFRESH:
			// With no next link there is nothing to load, but the pull-up indicator still has to
			// be stopped.
			if (TextUtils.isEmpty(nextPageUrl)) {
				mPullRefreshListView.onRefreshComplete();
			} else {
				httpUtil.get(getActivity(), nextPageUrl, token, MineSayEntity.class, true, new IQueryCallback() {

					@Override
					public void callback(String url, Object object, AjaxStatus status) {
						mPullRefreshListView.onRefreshComplete();
						if (null != object) {
							mineSayEntity = (MineSayEntity) object;
							Log.v("tbp", "previous=" + mineSayEntity.getPrevious());
							nextPageUrl = mineSayEntity.getNext();
							List<MineSayEntity.MineSayResults> results = mineSayEntity.getResults();
							// An empty or missing page appends nothing, though nextPageUrl has
							// already been replaced by that reply's next link.
							if (null != results && results.size() > 0) {
								listData.addAll(results);
								// The adapter's count follows listData after each append, for
								// example 20 items shown plus a page of 10 gives a count of 30.
								listAdapter.setCount(listData.size());
								listAdapter.notifyDataSetChanged();
							}
						} else {
							showToastMessage(status);
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 创建listview空显示界面
	 */
	private View buildEmptyView() {
		LinearLayout emptyLayout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams emptyParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		emptyLayout.setLayoutParams(emptyParams);
		emptyLayout.setOrientation(LinearLayout.VERTICAL);
		emptyLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		android.widget.LinearLayout.LayoutParams imageParams = new android.widget.LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so the 120 top gap and the 10 below are not scaled by screen
		// density.
		imageParams.setMargins(0, 120, 0, 0);
		ImageView image = new ImageView(getActivity());
		image.setLayoutParams(imageParams);
		image.setBackgroundResource(R.drawable.mine_say_empty);
		emptyLayout.addView(image);

		android.widget.LinearLayout.LayoutParams textParams = new android.widget.LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(0, 10, 0, 0);
		TextView txt = new TextView(getActivity());
		txt.setLayoutParams(textParams);
		txt.setText("你还没有添加说说？快去添加一则吧！");
		txt.setTextColor(Color.GRAY);
		// With no unit given, setTextSize reads 16 as scaled pixels.
		txt.setTextSize(16);
		txt.setSingleLine(true);
		emptyLayout.addView(txt);

		return emptyLayout;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.titleSearchBtn:
			// The window's state is reset before each show so an earlier search does not carry
			// over; it is anchored on the main layout.
			searchWindow.resetWindowState();
			searchWindow.show(mineSayLayout);
			break;
		case R.id.titleAddBtn:
			// The alert explains that posts are added from the "说说" button while a course is
			// playing; its button labels come from a string array resource.
			CommonAlert.showAlert(getActivity(), "如何添加我的说说？",
					"想添加一则说说，需要在观看课程的过程中点击\"说说\"按钮。并发布至我的说说。", getResources().getStringArray(
							R.array.mine_say_send_add_item), null, false, new CommonAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							// Button 0 switches the host to the My Course screen; this cast
							// requires the fragment to be hosted by ManagerActivity.
							case 0:
								((ManagerActivity) getActivity())
										.updateContent(MyCourseFragment.MY_COURSE_URI);
								break;
							default:
								break;
							}
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param Msg
	 */
	private void showToastMessage(String Msg) {
		Toast.makeText(getActivity(), Msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示网络异常提示
	 * 
	 * @param status
	 */
	private void showToastMessage(AjaxStatus status) {
		// Any other status code shows no message at all.
		switch (status.getCode()) {
		case AjaxStatus.NETWORK_ERROR:
			Toast.makeText(getActivity(), "请连接网络后重试!", Toast.LENGTH_SHORT).show();
			break;
		case AjaxStatus.AUTH_ERROR:
			Toast.makeText(getActivity(), "认证失败!", Toast.LENGTH_SHORT).show();
			break;
		case AjaxStatus.TRANSFORM_ERROR:
			Toast.makeText(getActivity(), "类型转换异常!", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the Sina SSO handler, the post text, and a video pointing at the post's share URL with
	 * its screenshot as thumbnail and a fixed title.
	 */
	private void addSinaPlatform(MineSayEntity.MineSayResults result) {
		// 添加新浪平台,并设置分享内容
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.setShareContent(result.getContent());
		String shareURL = result.getShare_url();
		UMVideo umVedio = new UMVideo(shareURL);
		umVedio.setThumb(result.getScreenshot());
		umVedio.setTitle("生命不息，学习不止");
		mController.setShareMedia(umVedio);
	}

	/**
	 * Registers both WeChat chat and moments with the same app id and share URL, so either target
	 * in doShare works after one call.
	 */
	private void addWXPlatform(MineSayEntity.MineSayResults result) {

		String appId = "YOUR_WX_APP_ID";
		String shareURL = result.getShare_url();

		mController.getConfig().supportWXPlatform(getActivity(), appId, shareURL);
		// 设置微信朋友圈分享内容
		mController.getConfig().supportWXCirclePlatform(getActivity(), appId, shareURL);

		// The image is built from the post's screenshot and links to the share URL, so tapping the
		// shared card opens the post.
		UMImage mUMImgBitmap = new UMImage(getActivity(), result.getScreenshot());
		mUMImgBitmap.setTitle("生命不息，学习不止");
		mUMImgBitmap.setTargetUrl(shareURL);

		// 设置分享内容
		mController.setShareContent(result.getContent());
		mController.setShareMedia(mUMImgBitmap);

		// This listener is registered on every WeChat share, and it logs the outcome of the post.
		mController.registerListener(new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				Log.v("tbp", "开始分享");
				Trace.i(TAG, "开始分享");
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// 200 counts as success; -101 is logged as not authorized, and any other code is
				// logged with an empty message.
				if (eCode == 200) {
					Log.v("tbp", "分享成功");
					Trace.i(TAG, "分享成功");
				} else {
					String eMsg = "";
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					Log.v("tbp", "分享失败[" + eCode + "] " + eMsg);
					Trace.i(TAG, "分享失败[" + eCode + "] " + eMsg);
				}
			}
		});
	}

	@Override
	public void onPause() {
		// The analytics pause and resume calls are paired so each visible period of this screen is
		// counted.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

}
