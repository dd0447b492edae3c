/*
 * Hosts the main screen: a sliding actions menu beside a content area whose screens are fragments
 * switched by URI. On creation it reports device details to the server, may fetch the long-polling
 * push address, builds the menu from ActionsAdapter and shows either the "minesay" screen or the
 * saved or default one. Menu clicks, messages on handler and the "update_slider" broadcast end in
 * updateContent or a menu refresh. updateContent hides the current fragment and shows or adds the
 * target, recording currentUri and currentContentFragmentTag, which onSaveInstanceState stores and
 * onCreate reads back. Back and logout go through confirmation dialogs, and activity results are
 * passed to the social SSO handler.
 */
package com.android.norletra.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.gikooiap.http.util.HttpHandler;
import com.android.norletra.phone.adapter.ActionsAdapter;
import com.android.norletra.phone.fragment.AirPlaneFragment;
import com.android.norletra.phone.fragment.CourseLibraryFragment;
import com.android.norletra.phone.fragment.LearnRecordFragment;
import com.android.norletra.phone.fragment.MineSayFragment;
import com.android.norletra.phone.fragment.MyCourseFragment;
import com.android.norletra.phone.fragment.NewsFragment;
import com.android.norletra.phone.fragment.OfflineActivityFragment;
import com.android.norletra.phone.fragment.TaskFragment;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.AutoLogin;
import com.android.norletra.phone.util.Network;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.Tools;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;

import norletra.core.json.IGetExtra;
import norletra.core.json.IPostExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;
import norletra.core.slidemenu.ActionsContentView;
import norletra.core.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ManagerActivity extends FragmentActivity {

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate; both must use the same strings or
	 * the restored screen is lost.
	 */
	private static final String STATE_FRAGMENT_TAG = "state:fragment_tag";
	private static final String STATE_URI = "state:uri";
	private ActionsContentView viewActionsContentView;
    private final int mAdditionaSpacingWidth = 133;

	/**
	 * Tag of the fragment now shown, or null before the first successful updateContent;
	 * updateContent hides the fragment under this tag before showing another.
	 */
	private String currentContentFragmentTag = null;
	
	private SharedPreferences sharedPreferences;
	private UpdateSliderReceiver sliderReceiver;
	private CustomProgressDialog progressDialog;
	/**
	 * Badge count shown by the menu; it is 0 when the adapter is built in onCreate and is set
	 * later by UpdateSliderReceiver.
	 */
	private int courseNum;
	private static final int FRESH_NUM = 21;

	private IWXAPI api;
	private static final String TAG = "ManagerActivity";
	private static final String LOGIN_OUT_SCHEME = "settings";
	private static final String LOGIN_OUT_AUTHORITY = "loginout";
	// 退出登录
	public static final Uri LOGIN_OUT_URI = new Uri.Builder().scheme(LOGIN_OUT_SCHEME)
			.authority(LOGIN_OUT_AUTHORITY).build();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// The activity context is set before postInformation because that request's header
		// callback reads the token through ApplicationGikoo.getActivityContext().
		ApplicationGikoo.newActivity(this);
		ApplicationGikoo.setActivityContext(this);
		postInformation();
		setContentView(R.layout.activity_manager);
		// 用来推送设置和开关用的,获取push消息
		sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		// The push address is fetched only when the stored flag is true, and the flag is then
		// written back as false, so the request runs once until something sets the flag again.
		boolean firstRun = sharedPreferences
				.getBoolean("first_start_push", false);
		if (firstRun) {
			getPushUrl();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("first_start_push", false);
			editor.commit();
		}
		progressDialog = CustomProgressDialog.createDialog(this);
		viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
		viewActionsContentView
		.setSwipingType(ActionsContentView.SWIPING_EDGE);
		ListView viewActionsList = (ListView) findViewById(norletra.core.R.id.actions);
		
		// The adapter gets handler so messages it posts reach the switch below, and courseNum as
		// its starting count.
		actionsAdapter = new ActionsAdapter(this,handler,courseNum);
		viewActionsList.setAdapter(actionsAdapter);
		
		registerUpdateSliderReceiver();	//注册更新侧边栏数字的广播
		viewActionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Uri uri = actionsAdapter.getItem(position);
				Trace.e("tkw","the uri == " + uri);
				// The logout entry is not a screen: it opens the confirmation dialog and leaves
				// the menu as it is, while every other entry switches content and slides the menu
				// closed.
				if (LOGIN_OUT_URI.equals(uri)) {
					LoginOut();
				} else {
				updateContent(uri);
				viewActionsContentView.showContent();
				}
			}
		});
		String flag = getIntent().getStringExtra("flag");
		// The "minesay" flag wins over any saved state, so such a launch always opens that screen.
		if ("minesay".equals(flag)){
			updateContent(MineSayFragment.MINE_SAY_URI);
		} else {
		if (savedInstanceState != null){
			// After recreation the saved tag lets updateContent hide the fragment the
			// FragmentManager restored before showing the saved URI; without a bundle currentUri
			// keeps its default, the course list.
			currentUri = Uri.parse(savedInstanceState.getString(STATE_URI));
			currentContentFragmentTag = savedInstanceState.getString(STATE_FRAGMENT_TAG);
			Trace.d("tkw", "the current uril == " + currentUri);
		}
		updateContent(currentUri);
		}
		viewActionsContentView.setSpacingType(ActionsContentView.SPACING_RIGHT_OFFSET);
		float mDensity = this.getResources().getDisplayMetrics().density;
		int mWidth = 0;
		// Pixel widths from density: 1.0 gives 450, 2.0 gives 280, and any other density takes 140
		// times density, so 1.5 gives 210 and 3.0 gives 420.
		if (mDensity == 1.0) {
			mWidth = (int) (450 * mDensity);
		} else if (mDensity == 2.0) {
			mWidth = (int) (140 * mDensity);
		} else {
			mWidth = (int) (140 * mDensity);
		}
		viewActionsContentView.setSpacingWidth(mWidth);
		viewActionsContentView.setActionsSpacingWidth(0);
	}

	/**
	 * Paired with onPause so MobclickAgent sees each visit to this screen begin and end.
	 */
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
	
	/**
	 * Strips colons from the address, so "aa:bb:cc" becomes "aabbcc"; a null or empty address
	 * becomes "mac".
	 */
	private String getMAC(Context context){
		String mac = Network.getLocalMacAddress(context);
		Trace.i(TAG,mac);
		if(mac == null || mac.equals("")){
			mac = "mac";
		}
		return mac.replaceAll(":", "");
	}
	
	/**
	 * Posts model, app version, SDK level, OS code, notification type and MAC as form fields; an
	 * empty model is replaced by a fixed string so the field is never blank.
	 */
	private void postInformation(){
		String device_name = Build.MODEL;// 手机型号
		if (device_name == null||device_name.equals("")) {
			device_name = "123456789";
		}
		String client_version =Tools.getApkInfoByPackage2(this, this.getApplicationInfo().packageName);// 客户端版本
		HashMap<String,Object> map = new HashMap<String, Object>();

		String os_version = Build.VERSION.SDK;// 操作系统版本
		String os = "1";// 操作系统:1 Android 2iOS
		String notification_type = "4"; 
		String mac_addr = getMAC(this);
		map.put("device_name", device_name);
		map.put("client_version", client_version);
		map.put("os_version", os_version);
		map.put("os", os);
		map.put("notification_type", notification_type);
		map.put("mac_addr", mac_addr);

		ResourceManager.postData(ApplicationGikoo.GENERAL_URL + "notification/client/",map,
				new IResourceDownloadCallback() {
			@Override
			public void GetResourceCallback(Object obj) {
				Trace.i("提交客户端信息返回数据：：" + obj);
			}
		},new IPostExtra(){
			@Override
			public void extraActions(HttpPost httpPost) {
				String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
				// The Authorization header is added only for a non-blank token and only while
				// ApplicationGikoo.getLogoLogin() is false; otherwise the post goes without it.
				if(token != null && !"".equals(token.trim()) && !ApplicationGikoo.getLogoLogin()){
					Trace.i("tkw","add Authorization token");
					httpPost.addHeader("Authorization", "Token "+ token);
				}
			}		
		},false,this);
	}

	/**
	 * Asks for the long-polling address, sending the token header whenever the token is non-blank,
	 * without the getLogoLogin check that postInformation makes.
	 */
	private void getPushUrl() {// 获取longpolling
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL + "user/polling/info/" , 
				new IResourceDownloadCallback() {
			@Override
			public void GetResourceCallback(Object obj) {
				Trace.i("获取longPollong：" + obj);
				JSONObject object = (JSONObject) obj;
				String result = object.optString("result");
				// For any other result the detail's "long_polling" string is saved to user
				// preferences before the fetch alarm is set through Tools; a matching result
				// leaves both untouched.
				if (!"-2147483648".equals(result)) {
					JSONObject detailObj = object.optJSONObject("detail");
					String longPolling = detailObj.optString("long_polling"); 
					Preference.setUserInfo(ManagerActivity.this,
							"long_polling", longPolling);
					Tools.setFetchPushMessageAlarmManager(ManagerActivity.this);
				}

			}
		}, new IGetExtra(){
			@Override
			public void extraActions(HttpGet httpGet) {
				String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
				if(token != null && !"".equals(token.trim())){
					Trace.i("tkw","add Authorization token");
					httpGet.addHeader("Authorization", "Token "+ token);
				}
			}		
		},false,this);
	}

	/**
	 * Confirming clears stored user data, opens LoginActivity and finishes this activity, so back
	 * from the login screen does not return here; cancelling only closes the dialog.
	 */
	protected void LoginOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.login_out_title);
		builder.setMessage(R.string.login_out_msg);
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 清除用户数据并返回登录界面
				AutoLogin.cleanUserInfo(ManagerActivity.this);
				Intent intent = new Intent();
				intent.setClass(ManagerActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private ActionsAdapter actionsAdapter;
	private Handler _handler = new HttpHandler(this){
		@Override
		protected void succeed(Object obj) {
			super.succeed(obj);
			Trace.i("链接成功"+obj);
		}
		@Override
		protected void failed(JSONObject obj) {
			Trace.e("链接失败"+obj);
			super.failed(obj);
		}
    };
	
	public static final int TO_SETTING = 1;
	public static final int TO_TASK = 3;
	public static final int TO_RECORD = 4;
	public static final int TO_COURSE_LIB = 5;
	public static final int TO_NEWS = 6;
	public static final int TO_OFFLINE = 7;
	private static final int TO_AIR_PLANE = 8;
	private static final int TO_MINE_SAY = 9;

	private static final int INIT = 2;
	private static final int UPDATE_CONTEN = 0;
	/**
	 * Runs on the main thread, so each case can change fragments directly; each TO_* code switches
	 * to one screen and slides the menu closed, while UPDATE_CONTEN only reloads currentUri.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				// Rounds the stored user icon bitmap with radius 125.
				Tools.toRoundCorner(Tools.returnBitMap(Preference.getUserInfo(ManagerActivity.this, "icon")), 125.0F);
				break;
			case UPDATE_CONTEN:
				updateContent(currentUri);
				break;
			case TO_SETTING:
				updateContent(EditInfoActivity.SETTING_URI);
				viewActionsContentView.showContent();
				break;
			case TO_TASK:
				updateContent(MyCourseFragment.MY_COURSE_URI);
				viewActionsContentView.showContent();
				break;
			case TO_RECORD:					// 学习记录
				updateContent(LearnRecordFragment.TLEARN_RECORD_URI);
				viewActionsContentView.showContent();
				break;
			case TO_COURSE_LIB:				// 课程库
				updateContent(CourseLibraryFragment.COURSE_LIB_URI);
				viewActionsContentView.showContent();
				break;
			case TO_NEWS:					// 系统消息
				updateContent(NewsFragment.NEWS_URI);
				viewActionsContentView.showContent();
				break;
			case TO_OFFLINE:
				updateContent(OfflineActivityFragment.OFFLINE_URI);
				viewActionsContentView.showContent();
				break;
			case TO_AIR_PLANE:
				updateContent(AirPlaneFragment.AIR_PLANE_URI);
				viewActionsContentView.showContent();
				break;
			case TO_MINE_SAY:
				updateContent(MineSayFragment.MINE_SAY_URI);
				viewActionsContentView.showContent();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
    /**
     * Default screen on first launch; updateContent changes it only when it accepts a URI.
     */
    private Uri currentUri = MyCourseFragment.MY_COURSE_URI;
	public  void updateContent(Uri uri) {
		// A live AirPlaneFragment starts its flying animation when its own URI is requested,
		// unless its oneShot flag is set, and stops it for any other URI, so the animation never
		// runs hidden.
		if(AirPlaneFragment.instance != null){
			if(AirPlaneFragment.AIR_PLANE_URI.equals(uri)){
				if(!AirPlaneFragment.oneShot){
				((AirPlaneFragment)AirPlaneFragment.instance).startFlyAnims();
				}
			}else{
				((AirPlaneFragment)AirPlaneFragment.instance).stopFlyAnims();
			}
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		// The previous fragment is only hidden, not removed, so it keeps its view and state for
		// when it is shown again.
		if (currentContentFragmentTag != null) {
			Fragment currentFragment = fm.findFragmentByTag(currentContentFragmentTag);
			if (currentFragment != null) {
				tr.hide(currentFragment);
			}
		}

		String fragmentTag = null;
		Fragment fragment = null;
		// Each known URI maps to one tag; a fragment already registered under that tag is reused,
		// so one instance per screen exists at a time.
		if (MyCourseFragment.MY_COURSE_URI.equals(uri)) {
			fragmentTag = MyCourseFragment.TAG;
			Fragment foundFragment = fm.findFragmentByTag(fragmentTag);
			if (foundFragment != null) {
				fragment = foundFragment;
			} else {
				fragment = new MyCourseFragment();
			}
		} else if (LearnRecordFragment.TLEARN_RECORD_URI.equals(uri)) {
			fragmentTag = LearnRecordFragment.TAG;
			Fragment foundFragment = fm.findFragmentByTag(fragmentTag);
			if (foundFragment != null) {
				fragment = foundFragment;
			} else {
				fragment = new LearnRecordFragment();
			}
		} else if (CourseLibraryFragment.COURSE_LIB_URI.equals(uri)) {
			fragmentTag = CourseLibraryFragment.TAG;
			Fragment foundFragment = fm.findFragmentByTag(fragmentTag);
			if (foundFragment != null) {
				fragment = foundFragment;
			} else {
				fragment = new CourseLibraryFragment();
			}
		} else if (NewsFragment.NEWS_URI.equals(uri)) {
			fragmentTag = NewsFragment.TAG;
			Fragment foundFragment = fm.findFragmentByTag(fragmentTag);
			if (foundFragment != null) {
				fragment = foundFragment;
			} else {
				fragment = new NewsFragment();
			}
		} else if (OfflineActivityFragment.OFFLINE_URI.equals(uri)) {
			fragmentTag = OfflineActivityFragment.TAG;
			Fragment foundFragment = fm.findFragmentByTag(fragmentTag);
			if (foundFragment != null) {
				fragment = foundFragment;
			} else {
				fragment = new OfflineActivityFragment();
			}
		} else if (AirPlaneFragment.AIR_PLANE_URI.equals(uri)) {
			fragmentTag = AirPlaneFragment.TAG;
			Fragment foundFragment = fm.findFragmentByTag(fragmentTag);
			if (foundFragment != null) {
				fragment = foundFragment;
			} else {
				fragment = new AirPlaneFragment();
			}
		} else if (MineSayFragment.MINE_SAY_URI.equals(uri)) {
			fragmentTag = MineSayFragment.TAG;
			Fragment foundFragment = fm.findFragmentByTag(fragmentTag);
			if (foundFragment != null) {
				fragment = foundFragment;
			} else {
				fragment = new MineSayFragment();
			}
		} else if (TaskFragment.TASK_CENTER_URI.equals(uri)) {
			fragmentTag = TaskFragment.TAG;
			fragment = fm.findFragmentByTag(fragmentTag);
			fragment = fragment != null ? fragment : new TaskFragment();
		}else{
			// Unknown URIs return before commit, so the transaction is dropped, the current
			// fragment stays visible and currentUri and the tag are unchanged.
			return;
		}
		// Reached only for one of the eight known URIs, since any other URI returns before this
		// point. A fragment found by tag is already attached and is only shown again, so its view
		// and state are kept. A new one is added under its tag so the lookups above find it next
		// time.
		if (fragment.isAdded()) {
			tr.show(fragment);
		} else {
			tr.add(norletra.core.R.id.content, fragment, fragmentTag);
		}
		tr.commit();
		// Both fields move only after commit, so the next call hides this fragment and a saved
		// state reopens it.
		currentUri = uri;
		currentContentFragmentTag = fragmentTag;
	}

	/**
	 * Toggles the menu: open closes it, closed opens it.
	 */
	public void onActionsButtonClick(View view) {
		if (viewActionsContentView.isActionsShown()) {
			viewActionsContentView.showContent();
		} else {
			viewActionsContentView.showActions();
		}
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy, so badge updates arrive only while
	 * this activity exists.
	 */
	private void registerUpdateSliderReceiver() {
		sliderReceiver = new UpdateSliderReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_slider");
		registerReceiver(sliderReceiver, filter);
	}

	private class UpdateSliderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("update_slider")) {
				Bundle bundle = intent.getExtras();
				// Reads the int extra "fresh_num"; notifyDataSetChanged makes the list redraw with
				// the new number.
				courseNum = bundle.getInt("fresh_num");
				Trace.i("接受到更新数字广播："+courseNum);
				actionsAdapter.setNum(courseNum);
				actionsAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Static so it needs no instance; it dismisses whichever of the two fragments' static dialogs
	 * exists.
	 */
	public static void removeProgressDialog() {
		if (MyCourseFragment.progressDialog != null) {
			MyCourseFragment.progressDialog.dismiss();
		}
		if (CourseLibraryFragment.progressDialog != null) {
			CourseLibraryFragment.progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before either path, so a caller sees RESULT_OK however the
			// activity closes.
			setResult(RESULT_OK);
			String flag = getIntent().getStringExtra("flag");
			// An activity opened with the "minesay" flag closes directly. Otherwise exit has to be
			// confirmed, and the key goes no further, so the screen stays under its dialog.
			if ("minesay".equals(flag)){
				finish();
			}else {
			ShowExitDialog();
			return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming finishes the activity and then kills its own process, so every component running
	 * in it ends too.
	 */
	private void ShowExitDialog() {

		Trace.i(TAG, "exit application gikoo pad !");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.login_out_title);
		builder.setMessage(R.string.login_out_message);
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ManagerActivity.this.finish();
				int nPid = android.os.Process.myPid();
				android.os.Process.killProcess(nPid);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// currentUri is never null here, since it starts with a default and updateContent only
		// assigns accepted URIs.
		outState.putString(STATE_URI, currentUri.toString());
		outState.putString(STATE_FRAGMENT_TAG, currentContentFragmentTag);
		Trace.i("---------------------------------");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(api != null){
			// The new intent replaces the old one, so later getIntent() calls, such as the flag
			// check in onKeyDown, see it.
			setIntent(intent);
			// The IWXAPI handle passes the intent to this handler; onResp reads the response as an
			// authorization reply and prints its user name.
			api.handleIntent(intent, new IWXAPIEventHandler(){
				@Override
				public void onReq(BaseReq req) {
				}
				@Override
				public void onResp(BaseResp resp) {
					SendAuth.Resp r = (SendAuth.Resp)resp;
					System.out.println(r.userName);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String strResult = "null";
		// Only logs each returned extra; any exception, as from a null intent or value, is
		// swallowed so the SSO step below still runs, and strResult stays "null" when there are no
		// extras.
		try {
			Bundle b = data.getExtras(); //data为回传的Intent
			Set<String> keySet = b.keySet();
			if (keySet.size() > 0)
				strResult = "result size:" + keySet.size();

			for (String key : keySet) {
				Object obj = b.get(key);
				Log.d("TestData", "Result:" + key + "   " + obj.toString()); //obj即为回传的值
			}
		}
		catch (Exception ex) {
		
		}		
		Log.d("TestData", "onActivityResult   " + requestCode + "   " + resultCode + "   " + strResult);

		// 交给SSO授权回调处理
	    UMSocialService mController = UMServiceFactory.getUMSocialService("com.gikoo.share.coo", RequestType.SOCIAL);

		// The SSO handler is looked up by request code, so only results from a social sign-in
		// reach authorizeCallBack.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}
	}
	@Override
	protected void onDestroy() {
		try {
			// The field is cleared after unregistering so a repeat call skips it; an
			// IllegalArgumentException saying the receiver is not registered is ignored, and any
			// other is rethrown.
			if (sliderReceiver != null) {
				unRegisterRecevier();
				sliderReceiver = null;
			}
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
			} else {
				throw e;
			}
		}
		super.onDestroy();
	}
	private void unRegisterRecevier() {
		unregisterReceiver(sliderReceiver);
	}
}
