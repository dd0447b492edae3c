/*
 * Runs a screen that shows either a welcome page with frame animations or a main page where cloud
 * and plane animations play, switching between them on taps and on a stored first-launch flag read
 * in onResume. When PlaneFlyView reports a number through its callback, the number becomes a
 * Handler message that stops the plane and picks a result panel; one case fetches a plane entity
 * over HTTP and, if it has results, offers to open it in AirplaneObtainActivity. The panel's
 * action image carries a FlutterActionType tag that its click listener reads to either fly again
 * or open the fetched entity. A separate request fills the message count in the title.
 */
package com.android.norletra.phone.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.norletra.phone.AirplaneMessageActivity;
import com.android.norletra.phone.AirplaneObtainActivity;
import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.ManagerActivity;
import com.android.norletra.phone.entity.AirPlaneGetEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.view.CloudFlyView;
import com.android.norletra.phone.view.PlaneFlyView;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;

import norletra.core.http.HttpUtils;
import norletra.core.http.IQueryCallback;

import org.json.JSONObject;

/**
 * The Handler below is an anonymous inner class holding a reference to the fragment; the
 * annotation only silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class AirPlaneFragment extends Fragment{
	public static final String TAG = AirPlaneFragment.class.getSimpleName();
	private static final String AIR_PLANE_AUTHORITY = "airplane";
	private static final String AIR_PLANE_SCHEME = "settings";
    public static final Uri AIR_PLANE_URI = new Uri.Builder().scheme(AIR_PLANE_SCHEME).authority(AIR_PLANE_AUTHORITY).build();
    
    private ScrollView mWelLayout=null;
    private RelativeLayout mMainLayout=null;
    private RelativeLayout mOperLayout=null;
    private CloudFlyView mCloudFlyView=null;
    private PlaneFlyView mPlaneFlyView=null;
    private ImageView mTitlePlane=null;
    private TextView mTitleCount=null;
    private ImageView mOperBgImg=null;
    private ImageView mOperActionImg=null;
    private ImageView mShowWelImg=null;
    private ImageView mWelFlutterImg=null;
    private ImageView mWelPenImg=null;
    private ImageView mWelQuesImg=null;
    private AnimationDrawable animPenDrawable=null;
    private AnimationDrawable animQuesDrawable=null;
    /**
     * instance is set to this fragment in initViews; oneShot is cleared by stopFlyAnims and set by
     * startFlyAnims.
     */
    public  static  Fragment instance=null;
    public  static  boolean oneShot=true;
    
    private SharedPreferences pref=null;
    /**
     * Holds the latest non-empty plane response from the message 3 request; the open action passes
     * it as the air_flutter_plane extra, so the entity type must be Serializable or Parcelable for
     * that putExtra call to compile.
     */
    private AirPlaneGetEntity entity=null;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	  View view = inflater.inflate(R.layout.airplane_guide, container, false);  
          return view;
	}
    @Override
	public void onActivityCreated( Bundle savedInstanceState) {
    	// Order matters: initViews finds every view before initListeners attaches to them, and
    	// pref must be set before onResume reads it, which the lifecycle ensures by calling this
    	// method first.
    	super.onActivityCreated(savedInstanceState);
    	initViews();
    	initListeners();
    	pref = getActivity().getSharedPreferences("welcome_page_first_launcher", Context.MODE_PRIVATE);
	}


    
    private void initViews(){
    	instance=this;
    	mWelFlutterImg=(ImageView)getView().findViewById(R.id.airplane_wel_flutter);
    	mWelPenImg=(ImageView)getView().findViewById(R.id.airplane_wel_pen);
    	mWelQuesImg=(ImageView)getView().findViewById(R.id.airplane_wel_ques);
    	// These casts succeed only if the layout gives both images an animation-list background;
    	// otherwise a ClassCastException is thrown here.
    	animPenDrawable=(AnimationDrawable) mWelPenImg.getBackground();
    	animQuesDrawable=(AnimationDrawable) mWelQuesImg.getBackground();
    	mTitlePlane=(ImageView)getView().findViewById(R.id.airplane_title_plane);
    	mTitleCount=(TextView)getView().findViewById(R.id.airplane_title_count);
    	// Called after mTitleCount is found because the response callback writes into it.
    	initTitleCount();
    	mWelLayout=(ScrollView)getView().findViewById(R.id.airplane_welcome_layout);
    	mMainLayout=(RelativeLayout)getView().findViewById(R.id.airplane_main_layout);
    	mCloudFlyView=(CloudFlyView)getView().findViewById(R.id.cloud_fly_layout);
    	mPlaneFlyView=(PlaneFlyView)getView().findViewById(R.id.plane_fly_layout);
    	mOperLayout=(RelativeLayout)getView().findViewById(R.id.airplane_oper_layout);
    	mOperBgImg=(ImageView)getView().findViewById(R.id.airplane_oper_bg);
    	mOperActionImg=(ImageView)getView().findViewById(R.id.airplane_oper_action);
    	mShowWelImg=(ImageView)getView().findViewById(R.id.show_welcome_img);

    }
    
    private void initListeners(){
    	mTitlePlane.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

                intent.setClass(getActivity(), AirplaneMessageActivity.class);

                getActivity().startActivity(intent);
			}
		});
    	mOperActionImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// initOperationLayout sets this tag each time it shows the panel: flutter,
				// flutterBee, flutterButter and flutterNothing set flutterAgain, and only
				// flutterOpen sets flutterOpen.
				FlutterActionType actionType=(FlutterActionType) mOperActionImg.getTag();
				switch (actionType) {
				case flutterAgain:
					// Flying again hides the panel and restarts only the plane; the handler never
					// stops the clouds.
					initOperationLayout(FlutterType.gone);
					mPlaneFlyView.startAnim();
					break;
				case flutterOpen:						
					Intent intent = new Intent(getActivity(), AirplaneObtainActivity.class);
	                intent.putExtra("air_flutter_plane", entity);
	                startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
    	mShowWelImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(0);
			}
		});
    	mWelFlutterImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(1);
			}
		});
    	
    	mPlaneFlyView.setPlaneCallback(new PlaneFlyView.IPlaneCallback() {
			@Override
			public void planeCallback(int random) {
				// Mapping: 1 goes to message 0 (butterfly panel), 3 to message 1 (bee), 4 to
				// message 2 (nothing), and any other number, e.g. 0 or 2, to message 3, the server
				// request.
				Log.v("tbp", "random="+random);
				if(random==1){
					// Going through the handler runs the view changes on the looper of the thread
					// that created the fragment, whatever thread the callback came from.
					hander.sendEmptyMessage(0);
				}else if(random==3){
					hander.sendEmptyMessage(1);
				}else if(random==4){
					hander.sendEmptyMessage(2);
				}else{
					hander.sendEmptyMessage(3);
				}
			}
		});
    }
    
    private void initTitleCount(){
		String url = ApplicationGikoo.GENERAL_URL+"social/plane/parking-apron/new-message/";
        String tokenString = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
		HttpUtils httpUtils = HttpUtils.getInstance();
    	httpUtils.get(getActivity(), url, tokenString, false,new IQueryCallback() {
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				// A null result or any code other than 0 shows 0; on success the total field of
				// detail is shown as text.
				if(object!=null){
					JSONObject jsonObj=(JSONObject)object;
					int code=jsonObj.optInt("code");
					if(code==0){
						String count=jsonObj.optJSONObject("detail").optString("total");
						mTitleCount.setText(count);
					}else{
						mTitleCount.setText("0");
					}			
				}else{
					mTitleCount.setText("0");
				}
			}
		});
    }
    
    private void initOperationLayout(FlutterType type){
    	// flutterAgain has no case here and, like any unlisted value, changes nothing; gone hides
    	// the panel without touching the tag.
    	switch (type) {
		case gone:
			mOperLayout.setVisibility(View.GONE);
			break;
		case flutter:
			mOperLayout.setVisibility(View.VISIBLE);
			mOperBgImg.setBackgroundResource(R.drawable.airplane_flutter_back1);
			mOperActionImg.setBackgroundResource(R.drawable.airplane_flutter_bg);
			mOperActionImg.setTag(FlutterActionType.flutterAgain);
			break;
		case flutterOpen:
			mOperLayout.setVisibility(View.VISIBLE);
			mOperBgImg.setBackgroundResource(R.drawable.airplane_flutter_back2);
			mOperActionImg.setBackgroundResource(R.drawable.airplane_flutter_open);
			mOperActionImg.setTag(FlutterActionType.flutterOpen);
			break;
		case flutterBee:
			mOperLayout.setVisibility(View.VISIBLE);
			mOperBgImg.setBackgroundResource(R.drawable.airplane_flutter_back3);
			mOperActionImg.setBackgroundResource(R.drawable.airplane_flutter_again);
			mOperActionImg.setTag(FlutterActionType.flutterAgain);
			break;
		case flutterButter:
			mOperLayout.setVisibility(View.VISIBLE);
			mOperBgImg.setBackgroundResource(R.drawable.airplane_flutter_back4);
			mOperActionImg.setBackgroundResource(R.drawable.airplane_flutter_again);
			mOperActionImg.setTag(FlutterActionType.flutterAgain);
			break;
		case flutterNothing:
			mOperLayout.setVisibility(View.VISIBLE);
			mOperBgImg.setBackgroundResource(R.drawable.airplane_flutter_back5);
			mOperActionImg.setBackgroundResource(R.drawable.airplane_flutter_again);
			mOperActionImg.setTag(FlutterActionType.flutterAgain);
			break;
		default:
			break;
		}
    	
    }
    
    
    private void startWelcomeAnim(){
    	// Each drawable is started only when idle; stopWelcomeAnim mirrors this by stopping only
    	// running ones.
    	if(!animPenDrawable.isRunning()){
    		animPenDrawable.start();
    	}
    	if(!animQuesDrawable.isRunning()){
    		animQuesDrawable.start();
    	}
    }
    private void stopWelcomeAnim(){
    	if(animPenDrawable.isRunning()){
    		animPenDrawable.stop();
    	}
    	if(animQuesDrawable.isRunning()){
    		animQuesDrawable.stop();
    	}
    }
    /**
     * flag 0 shows the welcome page and stops both fly views; flag 1 shows the main page, restarts
     * both fly views and hides the result panel. Other values do nothing.
     */
    private void toggle(int flag){
    	if(flag==0){
    		if(mCloudFlyView!=null){
     		   mCloudFlyView.stopAnim();
     	   }    
     	   if(mPlaneFlyView!=null){
     		   mPlaneFlyView.stopAnim();
     	   }
     	   mMainLayout.setVisibility(View.GONE);
     	   mWelLayout.setVisibility(View.VISIBLE);
     	   // Posted so the scroll runs after the newly visible ScrollView has been laid out;
     	   // before that it has no content height to scroll through.
     	   mWelLayout.post(new Runnable() {
			public void run() {
				mWelLayout.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
  	   		startWelcomeAnim();
     	   	
    	}
    	if(flag==1){
    		 mWelLayout.setVisibility(View.GONE);
     	   	 mMainLayout.setVisibility(View.VISIBLE);
     	   if(mCloudFlyView!=null){
     		   mCloudFlyView.startAnim();
     	   }
     	   if(mPlaneFlyView!=null){
     		   mPlaneFlyView.startAnim();
     	   }
     	   stopWelcomeAnim();
     	   initOperationLayout(FlutterType.gone);
    	}
    	
    }
    
    
    /**
     * Unlike toggle, these leave page visibility alone; startFlyAnims restarts only the clouds and
     * shows the initial flutter panel, so the plane waits for the action tap.
     */
    public void stopFlyAnims(){
    	if(mCloudFlyView!=null){
    		   mCloudFlyView.stopAnim();
    	   }    
    	   if(mPlaneFlyView!=null){
    		   mPlaneFlyView.stopAnim();
    	   }
    	   oneShot=false;
    }
    
    public void startFlyAnims(){
    	if(mCloudFlyView!=null){
    		   mCloudFlyView.startAnim();
    	   }  
    	 oneShot=true;  
    	 initOperationLayout(FlutterType.flutter);
    	
    }
    /**
     * Messages 0 to 2 settle the round at once; message 3 keeps the plane flying until the HTTP
     * response arrives, and both branches of its callback stop it.
     */
    private Handler hander=new Handler(){
		public void handleMessage(android.os.Message msg) {
			int what=msg.what;
			switch (what) {
			case 0:
				mPlaneFlyView.stopAnim();
				initOperationLayout(FlutterType.flutterButter);
				break;
			case 1:
				mPlaneFlyView.stopAnim();
				initOperationLayout(FlutterType.flutterBee);
				break;
			case 2:
				mPlaneFlyView.stopAnim();
				initOperationLayout(FlutterType.flutterNothing);
				break;
			case 3:
				String url = ApplicationGikoo.GENERAL_URL+"social/plane/";
		        String tokenString = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
				HttpUtils httpUtils = HttpUtils.getInstance();
		    	// Unlike the title request, this overload parses the response into
		    	// AirPlaneGetEntity before calling back.
		    	httpUtils.get(getActivity(), url, tokenString, AirPlaneGetEntity.class,false,new IQueryCallback() {
					@Override
					public void callback(String url, Object object, AjaxStatus status) {
						Log.v("tbp", "code="+status.getCode()+",msg="+status.getMessage());
						// An answer without planes is shown as catching nothing too.
						if(object!=null && !((AirPlaneGetEntity)object).getResults().isEmpty()){
							entity=(AirPlaneGetEntity)object;
							// Only the first result is read, and only for logging; the whole
							// entity is kept for the open action.
							String content=entity.getResults().get(0).getContent();
							String icon=entity.getResults().get(0).getOwner_info().getIcon();
							Log.v("tbp", "content="+content);
							Log.v("tbp", "icon="+icon);
							mPlaneFlyView.stopAnim();
							initOperationLayout(FlutterType.flutterOpen);
							
						}else{
							mPlaneFlyView.stopAnim();
							initOperationLayout(FlutterType.flutterNothing);
						}
					}
				});
		    	
			
				break;
			default:
				break;
			}
		};
	};
    
    
    /**
     * Panel states for initOperationLayout; each visible one picks a background pair and the tag
     * for the action button.
     */
    public enum  FlutterType{
    	//默认什么都不显示
    	gone,
    	//初始漂流状态
    	flutter,
    	//抓到蝴蝶或蜜蜂后
    	flutterAgain,
    	//抓到漂流瓶有内容后
    	flutterOpen,
    	//抓到蜜蜂后
    	flutterBee,
    	//抓到蝴蝶后
    	flutterButter,
    	//都没有抓到 
    	flutterNothing
    }
    
    /**
     * Stored as the action image's tag to tell its click listener what to do.
     */
    public enum FlutterActionType{
    	flutterAgain,
    	flutterOpen,
    }


	@Override
	public void onResume() {
		super.onResume();
		ManagerActivity.removeProgressDialog();
    	// The flag defaults to false, so without a stored value the main page is shown with clouds
    	// flying and the initial panel; only a stored true shows the welcome page.
    	boolean isFirst=pref.getBoolean("isFirstLauncher",false);
    	if(isFirst){
    		mMainLayout.setVisibility(View.GONE);
    	     mWelLayout.setVisibility(View.VISIBLE);
    	     mWelLayout.post(new Runnable() {
				public void run() {
					mWelLayout.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
     	   startWelcomeAnim();
     	  pref.edit().putBoolean("isFirstLauncher", true).commit();
    	}else{
    		mWelLayout.setVisibility(View.GONE);
      	   	 mMainLayout.setVisibility(View.VISIBLE);
     	   stopWelcomeAnim();
  	   if(mCloudFlyView!=null){
 		   mCloudFlyView.startAnim();
 	   }
     	   initOperationLayout(FlutterType.flutter);
    	}
    	// Paired with MobclickAgent.onPause in onPause so the analytics library can time this
    	// page.
    	MobclickAgent.onResume(getActivity());
	};
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	};

}
