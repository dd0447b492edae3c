/*
 * Shows two paged lists of planes, the user's box (type=1) and what the user got (type=2), in a
 * ViewPager with a sliding cursor under two tab buttons. Every onResume fetches the first page of
 * both lists through ResourceManager, and each request carries an Authorization header when a
 * token is stored. Each callback keeps the raw JSON, the next-page URL and the parsed rows, then
 * posts DATA_INIT or GET_INIT to the handler, which builds or refreshes that list's adapter.
 * Scrolling to a list's footer fetches its next page, and tapping a row rebuilds that row's
 * plane_info from the raw JSON and opens AirplaneObtainActivity with it.
 */
package com.android.norletra.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.norletra.phone.adapter.CuntomPagerAdapter;
import com.android.norletra.phone.adapter.MyBoxAdapter;
import com.android.norletra.phone.adapter.MyGetAdapter;
import com.android.norletra.phone.entity.AirPlaneGetEntity;
import com.android.norletra.phone.entity.MyBoxEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IGetExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;
import norletra.core.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AirplaneMessageActivity extends Activity {
	
	private ViewPager pager;
	/**
	 * Rows of the box tab; once set, they are changed in place by clear/addAll, so the list object
	 * passed to MyBoxAdapter stays the one being updated.
	 */
	private List<MyBoxEntity.Results> listData;
	/**
	 * Rows of the get tab, handled like listData but passed to MyGetAdapter.
	 */
	private List<MyBoxEntity.Results> mGetData;
	private MyGetAdapter mGetAdapter;
	/**
	 * 飞一条
	 */
	private Button mFlyOne;
	
	/**
	 * "我的盒子" "我的获得"
	 */
	private Button mMyBox, mMyGet;
	
	private  AirPlaneGetEntity getEntity;
	//我的盒子列表
	private  ListView mMyBoxList;
	//我的获得列表
	private  ListView mMyGetList;
	// 动画图片
	private ImageView cursor;
	
	private int offset = 0;//游标偏移量
	private int bmpW;//游标宽度
	private View mMyBoxView,mMyGetView;
	private CustomProgressDialog mProgressDialog;
	private LayoutInflater mInflater;
	
	private View getFootView;
	private View boxFootView;
	private ArrayList<View> mViewList;
	
	private MyBoxAdapter mBoxAdapter;
	/**
	 * Set on the first selection of the second page, so that selection posts GET_INIT only once
	 * per activity.
	 */
	private boolean firstGet;
	/**
	 * One tab step, offset*2+bmpW, set by initImage; MyOnViewChangeListener reads it when it is
	 * constructed, so initImage must run first.
	 */
	int tabSpacing;
    
    /**
     * Handler message codes: DATA_INIT refreshes the box list and GET_INIT refreshes the get list.
     */
    private final static int DATA_INIT = 0;
    private final static int GET_INIT = 1;
	
    private Context context;
    private ImageButton back;
//    我的获得的数据返回
    private JSONObject getObject;
    /**
     * Next-page URL from the last get response; an empty string means no more pages, which hides
     * the footer.
     */
    private String getNextPage;
//    我的盒子的数据返回
    private JSONObject boxObject;
    /**
     * Next-page URL for the box list, with the same empty-string rule as getNextPage.
     */
    private String boxNextPage;
    // a next page asked for and not yet come, per list
    private boolean boxLoading, getLoading;
    private AirPlaneGetEntity boxEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airplan_message);
		initUI();
	}
	
	@Override
	protected void onResume() {
		initData();
		MobclickAgent.onResume(context);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	/**
	 * Fetches page one of both lists. It runs on every onResume, so returning to the activity
	 * replaces the rows and both next-page URLs. Only the box callback dismisses the progress
	 * dialog.
	 */
	private void initData(){
		mProgressDialog.show();
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL+"social/plane/parking-apron?type=1", new IResourceDownloadCallback() {
			
			@Override
			public void GetResourceCallback(Object json) {
				Trace.i("我的盒子返回数据："+json);
				mProgressDialog.dismiss();
				// Kept raw so a tap can read a row's plane_info by position; boxAddData appends
				// later pages to its results array.
				boxObject = (JSONObject) json;
				MyBoxEntity boxEntity = new Gson().fromJson(json.toString(), MyBoxEntity.class);
				if(!TextUtils.isEmpty(boxEntity.getNext())){
					boxNextPage = boxEntity.getNext();
				}else{
					boxNextPage = "";
				}
				String state = boxEntity.getResult();
				// Only an empty result field updates the rows and posts the message; any other
				// value leaves the list as it was.
				if(TextUtils.isEmpty(state)){
					// The first load keeps the parsed list object itself; later loads clear and
					// refill that same object.
					if(listData == null){
						listData = boxEntity.getResults();
						if(boxEntity.getResults().size() > 1){
							Trace.e(boxEntity.getResults().get(1).getPlane_info().toString());
						}
					}else{
						listData.clear();
						listData.addAll(boxEntity.getResults());
					}
					handler.sendEmptyMessage(DATA_INIT);
				}
			}
		}, new IGetExtra() {
			@Override
			public void extraActions(HttpGet get) {
				// Adds "Authorization: Token <token>" only when a non-blank token is stored and
				// getLogoLogin is false; otherwise the request is sent without the header.
				String token = Preference.getUserInfo(ApplicationGikoo
						.getActivityContext(), "token");
				if (token != null && !"".equals(token.trim())) {
					if(!ApplicationGikoo.getLogoLogin()){
						Trace.i("mzw", "add Authorization token");
						get.addHeader("Authorization",
								"Token " + token);
					}
				}
			}
		}, false, context);
		
		
		// Same flow for the get list, posting GET_INIT; this callback does not dismiss the
		// progress dialog.
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL+"social/plane/parking-apron?type=2", new IResourceDownloadCallback() {
			
			@Override
			public void GetResourceCallback(Object json) {
				Trace.i("我扑到和回答的："+json);
				getObject = (JSONObject)json;
				MyBoxEntity getEntity = new Gson().fromJson(json.toString(), MyBoxEntity.class);
				if(!TextUtils.isEmpty(getEntity.getNext())){
					getNextPage = getEntity.getNext();
				}else{
					getNextPage = "";
				}
				String state = getEntity.getResult();
				if(TextUtils.isEmpty(state)){
					if(mGetData == null){
						mGetData = getEntity.getResults();
								if(getEntity.getResults().size() > 1){
									Trace.e(getEntity.getResults().get(1).getPlane_info().toString());
								}
							}else{
								mGetData.clear();
								mGetData.addAll(getEntity.getResults());
							}
					handler.sendEmptyMessage(GET_INIT);
						}
			}
		}, new IGetExtra() {
			
			@Override
			public void extraActions(HttpGet get) {
				String token = Preference.getUserInfo(ApplicationGikoo
						.getActivityContext(), "token");
				if (token != null && !"".equals(token.trim())) {
					if(!ApplicationGikoo.getLogoLogin()){
						Trace.i("mzw", "add Authorization token");
						get.addHeader("Authorization",
								"Token " + token);
					}
				}				
			}
		}, false, context);
	}
	
	
	
	private void initUI() {
		// Runs before the page listener is built below, so tabSpacing already holds its value when
		// doubleTabSpacing is computed.
		initImage();
		context = this;
		mProgressDialog = CustomProgressDialog.createDialog(context);
		pager = (ViewPager) findViewById(R.id.viewpager);
		mFlyOne = (Button) findViewById(R.id.to_fly_one);
		// 设置监听,主要是设置点击某个选项卡,那个下面的红色条也会移动的动画
		pager.setOnPageChangeListener(new MyOnViewChangeListener());

		mMyBox = (Button) findViewById(R.id.my_box);
		mMyGet = (Button) findViewById(R.id.my_get);
		cursor = (ImageView) findViewById(R.id.cursor);
		// 将要分页显示的View装入数组中
		mViewList = new ArrayList<View>();
		mInflater = LayoutInflater.from(context);

		back = (ImageButton) findViewById(R.id.back);
		mMyBoxView = mInflater.inflate(R.layout.my_box_view, null);
		boxFootView = mInflater.inflate(R.layout.list_foot_fresh_view, null);
		mMyBoxList = (ListView) mMyBoxView.findViewById(R.id.box_list);
		// The footer is attached before any adapter is set, so both lists count it as their last
		// row. It can't be tapped: it stands for no plane.
		mMyBoxList.addFooterView(boxFootView, null, false);
		mMyBoxList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This fires once scrolling stops with the footer, the last row at position
				// getCount()-1, on screen. With no next URL the footer is hidden; otherwise
				// boxLoading blocks a second request until the page's callback clears it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if(TextUtils.isEmpty(boxNextPage)){
						boxFootView.setVisibility(View.GONE);
					}else if(!boxLoading){
						boxLoading = true;
						boxFootView.setVisibility(View.VISIBLE);
						boxAddData(boxNextPage);
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		mMyBoxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When the stored response's result equals this string, the tap is ignored.
				if("-2147483648".equals(boxObject.optString("result"))){
					return;
				}
				// position indexes the raw results array, which boxAddData keeps in step with
				// listData. The row's plane_info is wrapped as {"results":[plane_info]} so Gson
				// can read it as an AirPlaneGetEntity.
				JSONArray results = boxObject.optJSONArray("results");
				JSONObject innerObject = results.optJSONObject(position);
				JSONObject plane_info= innerObject.optJSONObject("plane_info");
				JSONArray array = new JSONArray();
				array.put(plane_info);
				JSONObject jb= new JSONObject();
				try {
					jb.putOpt("results", array);
					Trace.e(jb.toString());
					AirPlaneGetEntity enity = new Gson().fromJson(jb.toString(), AirPlaneGetEntity.class);
					Intent intent = new Intent(AirplaneMessageActivity.this, AirplaneObtainActivity.class);
					intent.putExtra("air_flutter_plane", enity);
					intent.putExtra("intent_action_from_airplane_message_box", true);
					AirplaneMessageActivity.this.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		mViewList.add(mMyBoxView);

		mMyGetView = mInflater.inflate(R.layout.my_get_view, null);
		getFootView = mInflater.inflate(R.layout.list_foot_fresh_view, null);
		mMyGetList = (ListView) mMyGetView.findViewById(R.id.get_list);
		mMyGetList.addFooterView(getFootView, null, false);
		mMyGetList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {

					if (TextUtils.isEmpty(getNextPage)) {
						getFootView.setVisibility(View.GONE);

					} else if (!getLoading) {
						getLoading = true;
						getFootView.setVisibility(View.VISIBLE);
						getAddData(getNextPage);
					}

				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		mMyGetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if("-2147483648".equals(getObject.optString("result"))){
					return;
				}
				JSONArray results = getObject.optJSONArray("results");
				// Unlike the box tap, this one checks for a missing results array and then does
				// nothing.
				if(results != null){
					// A get row also passes its own id, sent below as the attention id extra.
					String attention_id = results.optJSONObject(position).optString("id");
					JSONObject innerObject = results.optJSONObject(position);
					JSONObject plane_info= innerObject.optJSONObject("plane_info");
					JSONArray array = new JSONArray();
					array.put(plane_info);
					JSONObject jb= new JSONObject();
					try {
						jb.putOpt("results", array);
						Trace.e(jb.toString());
						AirPlaneGetEntity enity = new Gson().fromJson(jb.toString(), AirPlaneGetEntity.class);
						Intent intent = new Intent(AirplaneMessageActivity.this, AirplaneObtainActivity.class);
						intent.putExtra("air_flutter_plane", enity);
						intent.putExtra("air_flutter_plane_get_attention_id", attention_id);
						intent.putExtra("intent_action_from_airplane_message_get", true);
						AirplaneMessageActivity.this.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		
		mViewList.add(mMyGetView);
		pager.setAdapter(new CuntomPagerAdapter(mViewList, context));
		pager.setCurrentItem(0);
		setOnclickListener();
	}
	
	/**
	 * Loads one further page of the get list from nexturl and appends it, whereas initData
	 * replaces the rows.
	 */
	private void getAddData(String nexturl){
		ResourceManager.getJSONObject(nexturl, new IResourceDownloadCallback() {

			@Override
			public void GetResourceCallback(Object json) {
				Trace.i("我扑到和回答的："+json);
				// Cleared first, so a later scroll to the footer may ask for the following page.
				getLoading = false;
				// A later page joins the rows already loaded, which taps index into.
				JSONArray more = ((JSONObject) json).optJSONArray("results");
				for (int i = 0; more != null && i < more.length(); i++) {
					getObject.optJSONArray("results").put(more.opt(i));
				}
				MyBoxEntity getEntity = new Gson().fromJson(json.toString(), MyBoxEntity.class);

				if(!TextUtils.isEmpty(getEntity.getNext())){
					getNextPage = getEntity.getNext();
				}else{
					getNextPage = "";
				}
				String state = getEntity.getResult();
				if(TextUtils.isEmpty(state)){
					if(mGetData == null){
						mGetData = getEntity.getResults();
								if(getEntity.getResults().size() > 1){
									Trace.e(getEntity.getResults().get(1).getPlane_info().toString());
								}
							}else{
								// Appended, not cleared, so page two follows page one's rows,
								// matching the raw array extended above.
								mGetData.addAll(getEntity.getResults());
							}
					handler.sendEmptyMessage(GET_INIT);
						}
			}
		}, new IGetExtra() {
			@Override
			public void extraActions(HttpGet get) {
				String token = Preference.getUserInfo(ApplicationGikoo
						.getActivityContext(), "token");
				if (token != null && !"".equals(token.trim())) {
					if(!ApplicationGikoo.getLogoLogin()){
						Trace.i("mzw", "add Authorization token");
						get.addHeader("Authorization",
								"Token " + token);
					}
				}
				
			}
		}, false, context);
	}
	
	/**
	 * Mirror of getAddData for the box list, extending boxObject and listData and posting
	 * DATA_INIT.
	 */
	private void boxAddData(String nexturl){
		ResourceManager.getJSONObject(nexturl, new IResourceDownloadCallback() {
			
			@Override
			public void GetResourceCallback(Object json) {
				Trace.i("我扑到和回答的："+json);
				boxLoading = false;
				// A later page joins the rows already loaded, which taps index into.
				JSONArray more = ((JSONObject) json).optJSONArray("results");
				for (int i = 0; more != null && i < more.length(); i++) {
					boxObject.optJSONArray("results").put(more.opt(i));
				}
				MyBoxEntity boxEntity = new Gson().fromJson(json.toString(), MyBoxEntity.class);
				if(!TextUtils.isEmpty(boxEntity.getNext())){
					boxNextPage = boxEntity.getNext();
				}else{
					boxNextPage = "";
				}
				String state = boxEntity.getResult();
				if(TextUtils.isEmpty(state)){
					if(listData == null){
						listData = boxEntity.getResults();
						if(boxEntity.getResults().size() > 1){
							Trace.e(boxEntity.getResults().get(1).getPlane_info().toString());
						}
					}else{
						listData.addAll(boxEntity.getResults());
					}
					handler.sendEmptyMessage(DATA_INIT);
				}
			}
		}, new IGetExtra() {
			
			@Override
			public void extraActions(HttpGet get) {
				String token = Preference.getUserInfo(ApplicationGikoo
						.getActivityContext(), "token");
				if (token != null && !"".equals(token.trim())) {
					if(!ApplicationGikoo.getLogoLogin()){
						Trace.i("mzw", "add Authorization token");
						get.addHeader("Authorization",
								"Token " + token);
					}
				}
				
				
			}
		}, false, context);
	}
	
	/**
	 * Created with the activity, so it runs messages on that thread's looper and adapter changes
	 * happen there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_INIT:
				// The first message builds the adapter over listData; later ones only notify it of
				// rows changed in place.
				if(mBoxAdapter == null){
					mBoxAdapter = new MyBoxAdapter(context, listData);
					mMyBoxList.setAdapter(mBoxAdapter);  
				}else{
					mBoxAdapter.notifyDataSetChanged();
				}
				break;
			case GET_INIT:
				// The tab can be chosen before its first page comes; the adapter waits for the rows.
				if (mGetAdapter == null && mGetData != null) {
					mGetAdapter = new MyGetAdapter(context, mGetData);
					mMyGetList.setAdapter(mGetAdapter);
				} else if (mGetAdapter != null) {
					mGetAdapter.notifyDataSetChanged();
				}

				
				break;

			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * One listener serves all four buttons and tells them apart by identity.
	 */
	private void setOnclickListener() {
		MyOnClickListener click = new MyOnClickListener();
		mMyBox.setOnClickListener(click);
		mMyGet.setOnClickListener(click);
		mFlyOne.setOnClickListener(click);
		back.setOnClickListener(click);
	}

	/**
	 * Centres the cursor image within the first half of the screen. For example, screenW 1080 and
	 * bmpW 140 give offset (540-140)/2 = 200 and tabSpacing 400+140 = 540, which is half the
	 * screen.
	 */
	private void initImage() {
		cursor = (ImageView) findViewById(R.id.cursor);

		// bmpW is the pixel width of the decoded bitmap, used only for the offset arithmetic.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		tabSpacing = offset*2+bmpW;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// The matrix places the image at offset before any animation runs.
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}
    
    /**
     * Posts GET_INIT, which builds the get adapter only once mGetData has arrived; otherwise
     * nothing happens.
     */
    public void ShowMyGet(){
    	handler.sendEmptyMessage(GET_INIT);
    }

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tab buttons switch pages, the fly button opens MyQuestionActivity sliding in
			// with push_up_in, and back finishes the activity.
			if (v == mMyBox) {
				pager.setCurrentItem(0);
			} else if (v == mMyGet) {
				pager.setCurrentItem(1);
			} else if (v == mFlyOne) {
				Intent intent = new Intent();
				intent.setClass(context, MyQuestionActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, 0);
			}else if (v == back) {
				 AirplaneMessageActivity.this.finish();
			}

		}
	}

	// 页面切换时移动游标并更新选项卡文字颜色
	public class MyOnViewChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once when the listener is built, from the tabSpacing initImage set before that.
		 */
		int doubleTabSpacing = tabSpacing * 2;
		
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Slides the cursor toward the chosen tab over 300 ms and keeps it there through
			// setFillAfter, and colours the chosen tab's text. With tabSpacing 540, selecting page
			// 0 moves it from 540 back to 0.
			Animation animation = null;
			switch (index) {
			case 0:
				animation = new TranslateAnimation(tabSpacing, 0, 0, 0);
				mMyBox.setTextColor(Color.rgb(228, 147, 12));
				mMyGet.setTextColor(Color.BLACK);
				break;
			case 1:
				pager.setCurrentItem(1);
				animation = new TranslateAnimation(offset, tabSpacing, 0, 0);
				mMyBox.setTextColor(Color.BLACK);
				mMyGet.setTextColor(Color.rgb(228, 147, 12));
				// The first visit to the second page posts GET_INIT once; firstGet then stops any
				// further posts from here.
				if(!firstGet){
					ShowMyGet();
					firstGet = true;
    	        }			
			default:
				break;
			}
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}
}
