/*
 * Shows one clip taken from a course video and lets the user share it to Sina Weibo, WeChat,
 * WeChat Moments or the app's own "say" screen. The clip comes from a SharedEntity in the host
 * activity's intent under "share_key". onCreate posts the clip to the share-notice endpoint, and
 * its callback stores the returned share code and record id. Each share button builds the share
 * URL from the entity fields and those two values when none is cached, then configures the Umeng
 * service and posts. After a completed Sina share, or a WeChat share whose listener gets code 200,
 * addNewSay posts a note holding that URL. Pause and resume are passed on to Umeng analytics.
 */
package com.android.norletra.phone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.MineSayOperateActivity;
import com.android.norletra.phone.entity.SharedEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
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
import norletra.core.json.refer.AQuery;
import norletra.core.log.Trace;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 迷你课分享页面
 */
public class GikooSharedFragment extends Fragment implements View.OnClickListener{
	/**
	 * Static, so these three values are shared by every instance of this fragment and outlive it;
	 * once shareURL is built, later share clicks on the page reuse it instead of rebuilding. A new
	 * page, for another clip, starts without any of them.
	 */
	private static final String TAG = "GikooSharedFragment";

	private static String shareURL = null;
	private static String shareCode = null;
	private static String recordId = null;
	
	/**
	 * Read from the intent in onCreate; only initUI checks it for null, so the other methods need
	 * the "share_key" extra to be present.
	 */
	private SharedEntity shareEntity = null;
	private ImageView videoImg = null;
	private TextView videoDes = null;
	private TextView videoMark = null;
	private ImageView shareBySina = null;
	private ImageView shareByWeiXin = null;
	private ImageView shareByCircle = null;
	private ImageView shareByMySay = null;
	private TextView centerText = null;
	private ImageView leftBtn;
	private ImageView rightBtn;
	/**
	 * One Umeng service per fragment; each share click reconfigures it, so the content and media
	 * set by the most recent add*Platform call are the ones posted.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.gikoo.share.coo", RequestType.SOCIAL);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareEntity = getActivity().getIntent().getParcelableExtra("share_key");
		shareURL = null;
		shareCode = null;
		recordId = null;
		String url = ApplicationGikoo.GENERAL_URL + "social/sharenotice/";
		String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("src", shareEntity.getUrl() + "?avthumb/mp4/ss/" + shareEntity.getTimeInfo());
		params.put("object_id", shareEntity.getObjectId());
		params.put("content_type", shareEntity.getContentType());
		HttpUtils httpUtils = HttpUtils.getInstance();
		// shareCode and recordId are set only by this callback. A share pressed before it returns
		// builds the URL with both appended as the text "null"; the callback drops that URL, so
		// later shares build it again with them.
		httpUtils.post(getActivity(), url, params, token, true, new IQueryCallback() {
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				// A null response leaves the values unchanged; optString yields "" for a missing
				// key, so a reply without these keys stores empty strings, not null.
				if (object != null) {
					JSONObject jObj = (JSONObject) object;
					shareCode = jObj.optString("share_code");
					recordId = jObj.optString("record_id");
					shareURL = null;
					Log.v("tbp", "shareCode=" + shareCode + ",recordId=" + recordId);
				}
			}
		});
	}

	@Override
	public void onPause() {
		// Paired with onResume so Umeng analytics counts the time this page is visible.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.gikoo_shared_detail, container, false);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initUI calls getView(), which is only non-null once onCreateView has returned, so it
		// runs here rather than in onCreate.
		initUI();
		
	}

	private void initUI() {
		leftBtn = (ImageView) getView().findViewById(R.id.leftBtn);
		rightBtn = (ImageView) getView().findViewById(R.id.rightBtn);
		videoImg = (ImageView) getView().findViewById(R.id.video_img);
		shareBySina = (ImageView) getView().findViewById(R.id.share_by_sina);
		shareByWeiXin = (ImageView) getView().findViewById(R.id.share_by_weixin);
		shareByCircle = (ImageView) getView().findViewById(R.id.share_by_weixin_circle);
		shareByMySay = (ImageView) getView().findViewById(R.id.share_by_mine_say);
		centerText = (TextView) getView().findViewById(R.id.centerText);
		videoDes = (TextView) getView().findViewById(R.id.video_des);
		videoMark = (TextView) getView().findViewById(R.id.video_mark);
		
		rightBtn.setVisibility(View.INVISIBLE);
		centerText.setText("我来说说");

		// With no entity the thumbnail and texts keep their layout defaults, but the share buttons
		// are still wired below.
		if (shareEntity != null) {
			AQuery aQuery = new AQuery(videoImg);
			aQuery.image(shareEntity.getVideoImg(), true, true);
			videoDes.setText("《" + shareEntity.getMediaName() + "》" + "10秒视频");
			videoMark.setText("我在学习《" + shareEntity.getMediaName() +"》。和你分享其中的一个精彩片段");
		}
		
		leftBtn.setOnClickListener(this);
		shareBySina.setOnClickListener(this);
		shareByWeiXin.setOnClickListener(this);
		shareByCircle.setOnClickListener(this);
		shareByMySay.setOnClickListener(this);
	}

	private void addNewSay() {
		String content = "我在学习《" + shareEntity.getMediaName() +"》。和你分享其中的一个精彩片段。";
		String curVideoPos = shareEntity.getCurVideoPos();
		String courseId = shareEntity.getCourseId();
		String url = ApplicationGikoo.GENERAL_URL + "note/addnote";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("play_start_point", curVideoPos);
		params.put("section_id", courseId);
		// Only called after a share, by which point the share handlers have built shareURL; it is
		// null only if buildShareUrl failed.
		params.put("share_url", shareURL);
		HttpUtils httpUtils = HttpUtils.getInstance();
		String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
		httpUtils.post(getActivity(), url, params, token, true, new IQueryCallback() {
	
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				if (object != null) {
					JSONObject jObj = (JSONObject) object;
					// A non-zero code is logged with the AjaxStatus code and message, not the
					// server's own code; a null response logs nothing.
					int code = jObj.optInt("code");
					if (code == 0) {
						Log.v("tbp", "分享后默认添加到说说成功");
					} else {
						Log.v("tbp", "分享后默认添加到说说失败，errorCode=" + status.getCode() + ",errorMsg=" + status.getMessage());
					}
				}
			}
		});
	}
	
	private void addSinaPlatform() {

			/**
			 * 新浪微博分享相关
			 * */
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			// Same text used for the WeChat share in addWXPlatform.
			mController.setShareContent("我在学习《" + shareEntity.getMediaName() +"》。和你分享其中的一个精彩片段。");
			if (TextUtils.isEmpty(shareURL)) {
				shareURL = buildShareUrl(shareCode, recordId);
			}

			/* 设置视频 */
			UMVideo umVedio = new UMVideo(shareURL);
			umVedio.setThumb(shareEntity.getVideoImg());
			umVedio.setTitle("生命不息，学习不止");
			mController.setShareMedia(umVedio);

	}

	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";

		/** 微信分享相关 */
		if (TextUtils.isEmpty(shareURL)) {
			shareURL = buildShareUrl(shareCode, recordId);
		}
		
		// Both WeChat targets get the same app id and URL, so one call serves either button.
		mController.getConfig().supportWXPlatform(getActivity(), appId, shareURL);
		mController.getConfig().supportWXCirclePlatform(getActivity(), appId, shareURL);

		/* 图文分享 */
		UMImage mUMImgBitmap = new UMImage(getActivity(), shareEntity.getVideoImg());
		mUMImgBitmap.setTitle("生命不息，学习不止");
		mUMImgBitmap.setTargetUrl(shareURL);
		mController.setShareContent("我在学习《" + shareEntity.getMediaName() +"》。和你分享其中的一个精彩片段。");
		mController.setShareMedia(mUMImgBitmap);

		// 设置分享的事件回调
		mController.registerListener(new SocializeListeners.SnsPostListener() {

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if (eCode == 200) {
					Trace.i(TAG, "分享成功");
					addNewSay();
				} else {
					String eMsg = "";
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					Trace.i(TAG, "分享失败[" + eCode + "] " + eMsg);
					
				}
			}

			@Override
			public void onStart() {
				Trace.i(TAG, "开始分享");
			}

		});
	}

	//构建分享url
	private String buildShareUrl(String shareCode,String recordId) {
		// Stays null if UTF-8 encoding throws, and the callers then cache and share null.
		String rslt = null;
		
		// Layout:
		// host?url-without-first-7-chars&time&dimen&recordId&shareCode&name&product&clicks&star&detail.
		// Only name, product and detail are URL-encoded; the rest are appended as they are.
		StringBuilder builder =new StringBuilder(shareEntity.getHost());
		try {
			builder.append("?");
			builder.append(shareEntity.getUrl().substring(7));
			builder.append("&");
			builder.append(shareEntity.getTimeInfo());
			builder.append("&");
			builder.append(shareEntity.getDimenInfo());
			builder.append("&");
			builder.append(recordId);
			builder.append("&");
			builder.append(shareCode);
			builder.append("&");
			builder.append(URLEncoder.encode(shareEntity.getMediaName(),"UTF-8"));
			builder.append("&");
			builder.append(URLEncoder.encode(shareEntity.getProductName(),"UTF-8"));
			builder.append("&");
			builder.append(shareEntity.getClickNum());
			builder.append("&");
			builder.append(shareEntity.getStar());
			builder.append("&");
			builder.append(URLEncoder.encode(shareEntity.getDetail(),"UTF-8"));
			
			rslt = builder.toString();
			Log.v("tbp", "shareUrl=" + rslt);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return rslt;
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch (id) {
		case R.id.leftBtn:
			// Reports RESULT_OK to the activity that started this page before closing it.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			break;
		case R.id.share_by_sina:
			addSinaPlatform();
			// This listener runs addNewSay on any completion; it does not look at the status code
			// in stCode.
			mController.postShare(getActivity(), SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
					Trace.i(TAG, "开始分享");
				
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
					Trace.i(TAG, "分享成功");
					addNewSay();
				}
			});
			
			break;
		case R.id.share_by_weixin:
			addWXPlatform();
			// No listener is passed here; completion handling for WeChat is the listener
			// registered in addWXPlatform.
			mController.postShare(getActivity(),SHARE_MEDIA.WEIXIN,null);
			break;
		case R.id.share_by_weixin_circle:
			addWXPlatform();
			mController.postShare(getActivity(),SHARE_MEDIA.WEIXIN_CIRCLE,null);
			break;
		case R.id.share_by_mine_say:
			// Builds the URL if no share has yet, so the "say" editor always gets one.
			if (TextUtils.isEmpty(shareURL)) {
				shareURL = buildShareUrl(shareCode, recordId);
			}
			
			String curVideoPos = shareEntity.getCurVideoPos();
			String courseId = shareEntity.getCourseId();
			
			Intent intent = new Intent(getActivity(), MineSayOperateActivity.class);
			intent.putExtra("play_start_point", curVideoPos);
			intent.putExtra("section_id", courseId);
			intent.putExtra("share_url", shareURL);
			// Tells MineSayOperateActivity to open in add mode with the clip start point, section
			// and share URL above.
			intent.putExtra("mine_say_action", "mine_say_add_action");
			startActivity(intent);
			
			break;
		}
		
	}

}
