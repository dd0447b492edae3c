/*
 * Shows one paper-plane post and its replies, and lets the user reply to it or follow and unfollow
 * it. The post comes from a serialized entity in the launching intent, and a "position" extra
 * picks which result to show. onCreate binds the views, sets up the bottom bar from the intent
 * flags, fills the list header from the entity and starts the reply-list request. doHttpAction
 * sends every server request, switching on a request type, and the callbacks update shared fields
 * such as isAttention, the list data and the attention id stored in preferences. Scroll and tap
 * gestures on the list slide the bottom bar in and out through the handler.
 */
package com.android.norletra.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.norletra.phone.adapter.AirplanePicsAdapter;
import com.android.norletra.phone.adapter.ObtainPlaneAdapter;
import com.android.norletra.phone.entity.AirPlaneGetEntity;
import com.android.norletra.phone.entity.AirPlaneGetReplyEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.AsyncImageLoader;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.Tools;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;

import norletra.core.http.HttpUtils;
import norletra.core.http.IQueryCallback;
import norletra.core.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AirplaneObtainActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Intent extra keys used by the launching screen; the serialized entity, the "position" int
	 * and the two boolean action flags are read in onCreate and initBottomControllers.
	 */
	public final static String AIR_PLANE_BUNDLE_DATA = "air_flutter_plane";
	public final static String AIR_PLANE_BUNDLE_DATA_GET_ATTENTION_ID = "air_flutter_plane_get_attention_id";
	public final static String FROM_AIRPLANE_MESSAGE_BOX_ACTION = "intent_action_from_airplane_message_box";
	public final static String FROM_AIRPLANE_MESSAGE_GET_ACTION = "intent_action_from_airplane_message_get";
	
	private ImageView mBackImg;
	private TextView mTitle;
	private View mHeaderView;
	private AirPlaneGetEntity airEntity = null;
	private LayoutInflater inflater = null;
	private GridView mOwnerPics;
	private RoundedImageView mOwnerImg;
	private TextView mOwnerCreatetime;
	private TextView mOwnerName;
	private TextView mOwnerQuestionTip;
	private TextView mOwnerQuestionContent;
	private LinearLayout mOperatorView;
	private LinearLayout mReplyView;
	private InputMethodManager inputManager = null;
	private GestureDetector mGestureDetector;
	
	private View bottomView;
	private RelativeLayout mReplyBtn;
	private RelativeLayout mAttentionBtn;
	private ImageView mAttentionImg;
	private TextView mAttentionTxt;
	private Button mReplySubmit;
	private EditText mReplyEdit;
	/**
	 * True while the post is followed; onClick uses it to choose between cancelling and adding the
	 * follow.
	 */
	private boolean isAttention = false;
	private SharedPreferences airPref = null;
	/**
	 * Preference key holding the follow record id returned by the server; the cancel request
	 * builds its DELETE path from it.
	 */
	private final static String attentionKey = "attention_key";
	private ListView listView;
	private AirPlaneGetReplyEntity replyListEntity = null;
	private List<AirPlaneGetReplyEntity.ReplyResults> listData = null;
	private ObtainPlaneAdapter listAdapter = null;
	
	/**
	 * Request types passed to doHttpAction; they are a separate set of values from the handler
	 * message codes below.
	 */
	private static final int REQTYPE_GETLIST = 0;
	private static final int REQTYPE_ADDREPLY = 1;
	private static final int REQTYPE_ADD_ATTENTION = 2;
	private static final int REQTYPE_CANCEL_ATTENTION = 3;
	
	/**
	 * Handler message codes; they share one switch with SHOW_BOTTOM and GONE_BOTTOM, so all five
	 * values must stay distinct.
	 */
	private static final int CANCEL_ATTENTION_SUCCESS = 2;
	private static final int CANCEL_ATTENTION_FAILED = 3;
	private static final int CANCEL_ATTENTION_NETERROR = 4;
	
	/**
	 * Static, so the index from the most recently created instance applies to every instance; it
	 * indexes airEntity.getResults() in each request and header lookup.
	 */
	private static int position = 0;
	
	private static String fromGetAttetionId = "";
	
	private final static int SHOW_BOTTOM = 0;
	private final static int GONE_BOTTOM = 1;
	
	/**
	 * Tracks whether the bottom bar is slid in; the animations use fill-after, so the bar keeps
	 * its last animated position and this flag is the only record of it.
	 */
	private boolean isBottomShow = true;
	private Animation animationUp;
	private Animation animationDown;
	/**
	 * Created when the activity is constructed, so its messages run on the main thread; the
	 * cancel-follow request runs on a worker thread and reports back only through these messages.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SHOW_BOTTOM:
				// The checks make repeated scroll messages in one direction start the animation
				// only once.
				if(!isBottomShow){
					isBottomShow = true;
					bottomView.startAnimation(animationUp);
				}
				break;
			case GONE_BOTTOM:
				if(isBottomShow){
					isBottomShow = false;
					bottomView.startAnimation(animationDown);
				}
				break;
			case CANCEL_ATTENTION_SUCCESS:
				showToastMessage("取消关注成功");
				isAttention = false;
				mAttentionImg.setImageResource(R.drawable.airplane_cancel_attention);
				mAttentionTxt.setText("选择关注");
				break;
			case CANCEL_ATTENTION_FAILED:
				showToastMessage("取消关注失败");
				break;
			case CANCEL_ATTENTION_NETERROR:
				showToastMessage("请连接网络后重试!");
				break;
			}
		}
	};
	
	private AsyncImageLoader asyncImageLoader = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airplane_obtain_main);
		asyncImageLoader = new AsyncImageLoader(this);
		// The detector receives list touches and sends bottom-bar show or hide messages from
		// scroll and tap gestures.
		mGestureDetector = new GestureDetector(new MyGestureListener());
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater = LayoutInflater.from(this);
		airPref = getSharedPreferences("AirPref_Attention", Context.MODE_PRIVATE);
		// The intent must carry extras; getExtras() is dereferenced directly, and a missing
		// "position" reads as 0.
		airEntity = (AirPlaneGetEntity) getIntent().getExtras().getSerializable(AIR_PLANE_BUNDLE_DATA);
		fromGetAttetionId = getIntent().getStringExtra(AIR_PLANE_BUNDLE_DATA_GET_ATTENTION_ID);
		position = getIntent().getExtras().getInt("position");
		mBackImg = (ImageView) findViewById(R.id.airplane_back_img);
		mTitle = (TextView) findViewById(R.id.airplane_title_txt);
		mHeaderView = inflater.inflate(R.layout.airplane_obtain_header, null);
		mOwnerImg = (RoundedImageView) mHeaderView.findViewById(R.id.airplane_owner_img);
		mOwnerPics = (GridView) mHeaderView.findViewById(R.id.airplane_owner_pics);
		mOwnerCreatetime = (TextView) mHeaderView.findViewById(R.id.airplane_owner_createtime);
		mOwnerName = (TextView) mHeaderView.findViewById(R.id.airplane_owner_name);
		mOwnerQuestionTip = (TextView) mHeaderView.findViewById(R.id.airplane_owner_question_tip);
		mOwnerQuestionContent = (TextView) mHeaderView.findViewById(R.id.airplane_owner_question_content);
		
		bottomView = findViewById(R.id.bottomLayout);
		mOperatorView = (LinearLayout) findViewById(R.id.airplane_bottom_operator);
		mReplyView = (LinearLayout) findViewById(R.id.airplane_bottom_reply);
		mReplyBtn = (RelativeLayout) findViewById(R.id.airplane_add_reply);
		mAttentionBtn = (RelativeLayout) findViewById(R.id.airplane_add_attention);
		mAttentionImg = (ImageView) findViewById(R.id.airplane_attention_img);
		mAttentionTxt = (TextView) findViewById(R.id.airplane_attention_txt);
		mReplySubmit = (Button) findViewById(R.id.airplane_reply_submit);
		mReplyEdit = (EditText) findViewById(R.id.airplane_reply_eidt);
		animationUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		animationDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
		animationUp.setFillAfter(true);
		animationDown.setFillAfter(true);
		// Plays the slide-in once at start, matching the initial isBottomShow value of true.
		bottomView.startAnimation(animationUp);
		listView = (ListView) findViewById(R.id.airplane_list);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the ListView still handles the touch and scrolls normally; the
				// detector only observes.
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		// The header must be added before setAdapter in initListData.
		listView.addHeaderView(mHeaderView);
		mBackImg.setOnClickListener(this);
		mReplyBtn.setOnClickListener(this);
		mAttentionBtn.setOnClickListener(this);
		mReplySubmit.setOnClickListener(this);
		
		initBottomControllers();
		
		initListHeaderData();
		initListData();
	}
	
	/**
	 * Picks the follow-button state from the launch source. Opened from the message box, the
	 * button is hidden. Opened with the message-get flag, the post counts as followed and the id
	 * passed in the intent is stored for a later cancel. Otherwise the entity's is_inPlaneApron
	 * string decides: only the exact text "true" marks it followed and stores the post id as the
	 * attention id.
	 */
	private void initBottomControllers(){
		boolean fromAirplaneMessageBox = getIntent().getBooleanExtra(FROM_AIRPLANE_MESSAGE_BOX_ACTION, false);
		Log.v("tbp", "fromAirplaneMessageBox:"+fromAirplaneMessageBox);
		if(fromAirplaneMessageBox){
			mAttentionBtn.setVisibility(View.GONE);
		}else{
			boolean fromAirplaneMessageGet = getIntent().getBooleanExtra(FROM_AIRPLANE_MESSAGE_GET_ACTION, false);
			Log.v("tbp", "fromAirplaneMessageGet:"+fromAirplaneMessageGet);
			if(fromAirplaneMessageGet){
				mAttentionBtn.setVisibility(View.VISIBLE);
				Log.v("tbp", "attId="+fromGetAttetionId);
				airPref.edit().putString(attentionKey, fromGetAttetionId).commit();
				isAttention = true;
				mAttentionImg.setImageResource(R.drawable.airplane_add_attention);
				mAttentionTxt.setText("取消关注");
			}else{
				if(airEntity != null){
					String isPlane = airEntity.getResults().get(
							position).getIs_inPlaneApron();
					if("true".equals(isPlane)){
						String attId = ""+airEntity.getResults().get(position).getId();
						airPref.edit().putString(attentionKey, attId).commit();
						isAttention = true;
						mAttentionImg.setImageResource(R.drawable.airplane_add_attention);
						mAttentionTxt.setText("取消关注");
					}else{
						isAttention = false;
						mAttentionImg.setImageResource(R.drawable.airplane_cancel_attention);
						mAttentionTxt.setText("选择关注");
					}
				}
			}
		}
	}
	
	/**
	 * A cached bitmap is shown at once; otherwise a placeholder is shown until the loader's
	 * callback sets the downloaded bitmap.
	 */
	private void loadImage(String url, final ImageView imageView) {
		Bitmap cachedImage = asyncImageLoader.loadBitmap(url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap) {
						imageView.setImageBitmap(imageBitmap);
					}
				});
		if (cachedImage != null) {
			imageView.setImageBitmap(cachedImage);
		} else {
			imageView.setImageResource(R.drawable.airplane_head);
		}
	}
	
	 @Override
	    protected void onResume() {
	        MobclickAgent.onResume(this);
	    	super.onResume();
	    }
	 	/**
	     * 页面不可见时调用
	     */
	    @Override
	    protected void onPause() {
	        MobclickAgent.onPause(this);
	        super.onPause();
	    }
	private void initListHeaderData(){
		if(airEntity != null){
			String imgUrl = airEntity.getResults().get(
					position).getOwner_info().getIcon();
			loadImage(imgUrl, mOwnerImg);
			String nameStr = airEntity.getResults().get(
					position).getOwner_info().getAccount_name();
			mOwnerName.setText(nameStr);
			String createTime = airEntity.getResults().get(
					position).getCreate_time();
			// Keeps the first 11 characters of the creation time, so create_time must be at least
			// 11 characters long or substring throws.
			mOwnerCreatetime.setText(createTime.substring(0, 11));
			mOwnerQuestionTip.setText("他(她)的问题:");
			String contentStr = airEntity.getResults().get(
					position).getContent();
			mOwnerQuestionContent.setText(contentStr);
			AirplanePicsAdapter picsAdapter = new AirplanePicsAdapter(this, airEntity.getResults().get(
					position).getImages());
			mOwnerPics.setAdapter(picsAdapter);
			// The click parameter "position" shadows the static field; it is the tapped grid cell
			// and is used only to look up that image's URL for the full-screen viewer.
			mOwnerPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AirPlaneGetEntity.AirPlaneImages item = (AirPlaneGetEntity.AirPlaneImages) parent.getItemAtPosition(position);
					String url = item.getImage();
					Intent intent = new Intent(AirplaneObtainActivity.this, AirplaneImageShower.class);
					intent.putExtra("image_url", url);
					startActivity(intent);
				}
			});
			
		}
	}
	
	private void initListData(){
		// Starts with an empty list bound to the adapter; the reply request later fills this same
		// list instance in place.
		listData = new ArrayList<AirPlaneGetReplyEntity.ReplyResults>();
		listAdapter = new ObtainPlaneAdapter(this,listData);
		listView.setAdapter(listAdapter);
		doHttpAction(REQTYPE_GETLIST);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBackImg){
			finish();
		}else if(v == mReplyBtn){
			showReplyPane();
		}else if(v == mAttentionBtn){
			// Cancelling runs on a new thread because it first checks the network and then issues
			// a delete whose callback reports through the handler; adding a follow is called
			// directly.
			if(isAttention){
				new Thread(){
					@Override
					public void run() {
						doHttpAction(REQTYPE_CANCEL_ATTENTION);
					}
				}.start();
			}else{
				doHttpAction(REQTYPE_ADD_ATTENTION);
			}
		}else if(v == mReplySubmit){
			doHttpAction(REQTYPE_ADDREPLY);
		}
	}
	
	private void doHttpAction(int reqType){
		String httpUrl = "";
		String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
		HttpUtils httpUtils = HttpUtils.getInstance();
		switch(reqType){
		case REQTYPE_GETLIST:
			// Fetches the replies for the current post by its id. The title shows the total count,
			// for example a count of 3 gives "3条回复". The list is replaced only when the results
			// are non-empty, so an empty page leaves the old rows on screen.
			httpUrl = ApplicationGikoo.GENERAL_URL+"social/plane/discuss/?plane="+airEntity.getResults().get(position).getId();
			httpUtils.get(this, httpUrl,token, AirPlaneGetReplyEntity.class, true, new IQueryCallback() {
				@Override
				public void callback(String url, Object object, AjaxStatus status) {
					if(object != null){
						replyListEntity = (AirPlaneGetReplyEntity) object;
						mTitle.setText(""+replyListEntity.getCount()+"条回复");
						List<AirPlaneGetReplyEntity.ReplyResults> tempData = replyListEntity.getResults();
						if(tempData != null && tempData.size()>0){
							listData.clear();
							listData.addAll(tempData);
							listAdapter.notifyDataSetChanged();
						}
					}else{
						showToastMessage(status);
					}
				}
			});
			break;
		case REQTYPE_ADDREPLY:
			String commitReplyContent = mReplyEdit.getText().toString();
			// An empty edit box only shows a toast; no request is sent and the reply pane stays
			// open.
			if(TextUtils.isEmpty(commitReplyContent)){
				showToastMessage("您未输入回复内容");
			}else{
				httpUrl = ApplicationGikoo.GENERAL_URL+"social/plane/discuss/";
				HashMap<String, Object> postData = new HashMap<String, Object>();
				postData.put("plane", airEntity.getResults().get(position).getId());
				postData.put("content", commitReplyContent);
				httpUtils.post(this, httpUrl, postData, token, JSONObject.class, true, new IQueryCallback() {
					@Override
					public void callback(String url, Object object, AjaxStatus status) {
						if(object != null){
							// A successful reply reloads the list and also follows the post, so
							// replying always adds a follow request.
							doHttpAction(REQTYPE_GETLIST);
							doHttpAction(REQTYPE_ADD_ATTENTION);
							mReplyEdit.setText("");
						}else{
							showToastMessage(status);
						}
						// Whether or not it succeeded, the reply pane closes and the operator bar
						// returns; isBottomShow is set without running an animation.
						mReplyView.setVisibility(View.GONE);
						mOperatorView.setVisibility(View.VISIBLE);
						isBottomShow = true;
					}
				});
			}
			break;
		case REQTYPE_ADD_ATTENTION:
			final String shouldAttentionId = ""+airEntity.getResults().get(position).getId();
			httpUrl = ApplicationGikoo.GENERAL_URL+"social/plane/parking-apron/";
			HashMap<String, Object> addAttentionData = new HashMap<String, Object>();
			addAttentionData.put("plane", shouldAttentionId);
			httpUtils.post(this, httpUrl, addAttentionData, token, JSONObject.class, true, new IQueryCallback() {
				@Override
				public void callback(String url, Object object, AjaxStatus status) {
					if(object != null){
						JSONObject attentionJson = (JSONObject)object;
						// The server's record id, not the post id, is stored, because the cancel
						// request deletes by this id.
						String returnId = attentionJson.optString("id");
						isAttention = true;
						mAttentionImg.setImageResource(R.drawable.airplane_add_attention);
						mAttentionTxt.setText("取消关注");
						airPref.edit().putString(attentionKey, returnId).commit();
					}else{
						showToastMessage(status);
					}
				}
			});
			break;
		case REQTYPE_CANCEL_ATTENTION:
			// A type of -1 from Tools.getAPNType is handled as no network, and the request stops
			// with a network-error message.
			if(Tools.getAPNType(this) == -1){
				handler.sendEmptyMessage(CANCEL_ATTENTION_NETERROR);
				break;
			}
			// With no stored id the default "-1" is returned, and nothing is sent and no message
			// is posted, so the button state is left unchanged.
			String attentionId = airPref.getString(attentionKey, "-1");
			Log.v("tbp", "attentionId="+attentionId);
			if(!"-1".equals(attentionId)){
				httpUrl = ApplicationGikoo.GENERAL_URL+"social/plane/parking-apron/"+attentionId+"/";
				httpUtils.delete(httpUrl, token, new HttpUtils.IDeleteCallback() {
					@Override
					public void deleteCallback(int code, String result) {
						Log.v("tbp", "delete code="+code+",result="+result);
						// Only status 204 counts as success; any other code, including other 2xx
						// codes, posts the failure message.
						if(204 == code){
							handler.sendEmptyMessage(CANCEL_ATTENTION_SUCCESS);
						}else{
							handler.sendEmptyMessage(CANCEL_ATTENTION_FAILED);
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	private void showToastMessage(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Only authentication, transform and network errors show a toast; any other status code shows
	 * nothing.
	 */
	private void showToastMessage(AjaxStatus status) {
		switch (status.getCode()) {
		case AjaxStatus.AUTH_ERROR:
			Toast.makeText(this, "认证失败!", Toast.LENGTH_SHORT).show();
			break;
		case AjaxStatus.TRANSFORM_ERROR:
			Toast.makeText(this, "类型转换异常!", Toast.LENGTH_SHORT).show();
			break;
		case AjaxStatus.NETWORK_ERROR:
			Toast.makeText(this, "请连接网络后重试!", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Swaps the operator bar for the reply bar and asks for the keyboard on the edit box.
	 */
	private void showReplyPane(){
		mOperatorView.setVisibility(View.GONE);
		mReplyView.setVisibility(View.VISIBLE);
		mReplyEdit.requestFocus();
		inputManager.showSoftInput(mReplyEdit, 0);
	}
	
	private void hiddenReplyPane(){
		mReplyEdit.clearFocus();
		mReplyView.setVisibility(View.GONE);
		inputManager.hideSoftInputFromWindow(mReplyEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// The operator bar returns 300 ms after the reply pane is hidden and the keyboard is asked
		// to close, rather than in the same frame.
		new Handler().postDelayed(new Runnable(){
		      public void run() {
		    	  
					mOperatorView.setVisibility(View.VISIBLE);
		      }
		}, 300); 
	}
	
	/**
	 * Only scroll and single tap act on the gesture; the other callbacks log and return false.
	 */
	class MyGestureListener implements GestureDetector.OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			Log.v("tbp", "on down");
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.v("tbp", "on fling");
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.v("tbp", "on long press");
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Either event can be null, for example when the down event was not seen, so the
			// gesture is ignored in that case.
			if(e1 == null || e2 == null) return false;
			float startY = e1.getY();
			float currentY = e2.getY();
			// Compares the gesture start with the current point: a start Y of 500 and a current Y
			// of 300 means the finger moved up, and the bar is shown. A move downward hides it,
			// and equal values send nothing.
			if(startY>currentY){
				handler.sendEmptyMessage(SHOW_BOTTOM);
			}
			if(startY < currentY){
				handler.sendEmptyMessage(GONE_BOTTOM);
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.v("tbp", "on show press");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.v("tbp", "on single tap up");
			// If the input method reports active, the reply pane is closed before the bar is
			// toggled.
			if(inputManager.isActive()){
				hiddenReplyPane();
			}
			// Toggles the bar directly instead of going through the handler; it flips isBottomShow
			// and plays the matching animation.
			if(!isBottomShow){
				isBottomShow = true;
				bottomView.startAnimation(animationUp);
			}else{
				isBottomShow = false;
				bottomView.startAnimation(animationDown);
			}
			return false;
		}
	}
}
