/*
 * Lets the user search posted questions while typing, page through the hits, open one, or go on to
 * ask a new question with the typed text. A Timer polls the search box and calls getSearchData
 * when the trimmed text has changed. getSearchData loads the first page, and getSearchAddData
 * appends the page named by nextPage once the list is scrolled to its footer. Both callbacks write
 * into the one listData list the adapter was built with, then sendFreshTip has the handler either
 * create the adapter or tell it the rows changed. The entity from the latest first-page search is
 * what a tapped row hands to the detail screen.
 */
package com.android.norletra.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.norletra.phone.adapter.QuestionTipAdapter;
import com.android.norletra.phone.entity.AirPlaneGetEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Tools;
import com.android.norletra.phone.view.EventEditText;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IGetExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpGet;

@SuppressLint("HandlerLeak")
public class MyQuestionActivity extends Activity {

	private Button mSearchBtn,mQeustionBtn;
	private EventEditText mSearchEdit;
	
	private static final int FRESH_TIP_LIST=0;
	private QuestionTipAdapter mTipAdapter;
	private ListView mTipList;
	private Context context;
	private LayoutInflater mInflater;
	private View mListFootView;
	/**
	 * Trimmed text of the last search the polling task started; the task searches again only when
	 * the box text differs from it.
	 */
	private String lastSearchTxt;
	/**
	 * Rows the list shows. After the first search this is the same list object the adapter holds,
	 * so later searches clear and refill it rather than replace it.
	 */
	private List<AirPlaneGetEntity.AirPlaneResults> listData;
	/**
	 * URL of the next page of hits from the last response, or empty when there is none; the scroll
	 * listener loads it.
	 */
	private  String  nextPage;
	private View mLl;
	/**
	 * Set on the first non-blank text so the mLl panel is shown once; nothing here hides it again.
	 */
	private  boolean  lastTime;
	/**
	 * Created on the first text change and kept until onDestroy, so there is a single polling task
	 * however much is typed.
	 */
	private Timer timer;
	// a next page asked for and not yet come
	private boolean loadingMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question);
	
		initUI();
		// Loads the first page with an empty query so the list is filled before anything is typed.
		getSearchData(false,"");
		
	}
	private void initUI() {
		this.context=this;
		mInflater = LayoutInflater.from(context);
		mSearchEdit=(EventEditText)findViewById(R.id.search_et);
		mSearchBtn=(Button)findViewById(R.id.searchBtn);
		mQeustionBtn=(Button)findViewById(R.id.ask_question_btn);
		mTipList=(ListView)findViewById(R.id.tip_list);
		mListFootView = mInflater.inflate(
				R.layout.list_foot_fresh_view, null);
		// The footer is added before any adapter is set, and as not selectable, so taps on it
		// never reach the item click listener.
		mTipList.addFooterView(mListFootView, null, false);
		mTipList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// The footer is the last row, so this fires when scrolling stops with the footer
				// in view: with 20 rows the count is 21 and the last visible position must be 20.
				// loadingMore keeps a second stop from asking for the same page twice.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (TextUtils.isEmpty(nextPage)) {
						mListFootView.setVisibility(View.GONE);
					} else if (!loadingMore) {
						loadingMore = true;
						mListFootView.setVisibility(View.VISIBLE);
						getSearchAddData(nextPage,lastSearchTxt);
					}
				} 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
		});
		mTipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(MyQuestionActivity.this,
						AirplaneObtainActivity.class);
				Bundle bundle=new Bundle();
				// Hands on the whole latest response with the tapped index rather than the row
				// itself; the index counts rows of entity's results, which is why getSearchAddData
				// adds new pages to that list too.
				bundle.putSerializable("air_flutter_plane",entity);
				bundle.putInt("position", position);
				intent.putExtras(bundle);	
				startActivity(intent);
				
			}
		});
		setOnClickListener();
		mLl=findViewById(R.id.ll);
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			
				if(!lastTime&&!TextUtils.isEmpty(mSearchEdit.getText().toString().trim())) {
						lastTime=true;
						mLl.setVisibility(View.VISIBLE);
				} 
			
				// Only the first change starts the timer; later changes need nothing more, since
				// the task reads the box itself every second.
				if(timer==null) {
					timer=new Timer();
					TimerTask timertask=new TimerTask() {
						
						@Override
						public void run() {
							String  searcheData=mSearchEdit.getText().toString().trim();
							if(!searcheData.equals(lastSearchTxt)) {
								lastSearchTxt=searcheData;
								// Runs on the Timer's own thread, not the UI thread; lastSearchTxt
								// is updated before the request so the next tick does not repeat
								// the same search.
								getSearchData(false, searcheData);
							}
							
						}
					};
					//200毫秒后开始，每秒检查一次输入内容，有变化则重新搜索
					timer.schedule(timertask, 200,1000);
				}
				//取消尚未执行的列表刷新
				canclSendFreshTip();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search key runs the query at once instead of waiting for the next
				// tick. Returning false leaves the key event unconsumed for default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
				  String text=mSearchEdit.getText().toString().trim();
				  getSearchData(true,text);
				}
				return false;
			}
		});
	}
	@Override
	protected void onResume() {
	    // Reports the screen to the Umeng analytics session, paired with the onPause call below.
	    MobclickAgent.onResume(this);
	    super.onResume();
	}
	@Override
	protected void onPause() {
	    MobclickAgent.onPause(this);
	    super.onPause();
	}
	@Override
	protected void onDestroy() {
		// the polling task searches no more once the screen is gone
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	//滑动到底部时增加数据
	protected void getSearchAddData(String next,final String  lastSearchTxt) {
		ResourceManager.getJSONObject(next, new IResourceDownloadCallback() {
			
			@Override
			public void GetResourceCallback(Object json) {
				Trace.i("获取增加搜索提示数据："+json);
					// Cleared as soon as the page arrives, so the next stop at the bottom can ask
					// for the page after it.
					loadingMore = false;
					AirPlaneGetEntity addEntity = new Gson().fromJson(
							json.toString(), AirPlaneGetEntity.class);
					String results = addEntity.getResult();
					// An empty next ends paging: nextPage is blanked and the footer hidden while
					// keeping its space.
					if (TextUtils.isEmpty(addEntity.getNext())) {
						nextPage = "";
						mListFootView.setVisibility(View.INVISIBLE);
					} else {
						nextPage = addEntity.getNext();
					}
					// Rows are used only when the response's result field is empty; any other
					// result leaves the list and adapter as they were.
					if(TextUtils.isEmpty(results)){
						if(MyQuestionActivity.this.listData == null){
							Trace.i(entity.toString());
						   MyQuestionActivity.this.listData = addEntity.getResults();
						   
				     	}else{
				     		// Appends to the list the adapter already holds, so
				     		// notifyDataSetChanged is enough to show the new rows.
				     		MyQuestionActivity.this.listData.addAll(addEntity.getResults());
				     		// A later search keeps the first one's list, so the entity a tap hands on gets the rows too.
				     		if (entity.getResults() != listData) {
				     			entity.getResults().addAll(addEntity.getResults());
				     		}
				     	}
						sendFreshTip();
					}
					
					
				}
		}, new IGetExtra() {
			
			@Override
			public void extraActions(HttpGet get) {
				Tools.addGetHeader(get, context);
			}
		}, false, context);
	}
	/**
	 * Latest first-page response, replaced on each search; getSearchAddData logs it and adds new
	 * pages to its results.
	 */
	AirPlaneGetEntity  entity=null;
	//初始化搜索数据或者搜索过程的数据
	private void getSearchData(boolean showDialog,final String searString) {
		// Asks for 20 hits for the query; Uri.encode escapes the text for the URL, so "a b" is
		// sent as q=a%20b.
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL
				+ "social/plane/?q="+Uri.encode(searString)+"&count=20", new IResourceDownloadCallback() {

					@Override
					public void GetResourceCallback(Object json) {

						Trace.i("获取搜索提示数据："+json);
						 // Replaced on every response, so a tap hands on the newest search.
						 entity = new Gson().fromJson(json.toString(), AirPlaneGetEntity.class);
						String  results=entity.getResult();
						if(TextUtils.isEmpty(entity.getNext())){
							nextPage="";
							mListFootView.setVisibility(View.INVISIBLE);
						}else{
							nextPage=entity.getNext();
						}
						if(TextUtils.isEmpty(results)){
							if(listData==null){
								 Trace.i(entity.toString());
								 // The first time, listData becomes the response's own list, which
								 // the adapter is then built around.
								 listData=entity.getResults();
		
							}else{
								// Refilling in place keeps the adapter's list object; assigning a
								// new list here would leave the adapter showing the old rows.
								listData.clear();
								listData.addAll(entity.getResults());			
							}
							sendFreshTip();
						}
					}

					
				}, new IGetExtra() {

					@Override
					public void extraActions(HttpGet get) {
					  Tools.addGetHeader(get, context);
					}
				}, false, context);
	}

	private void setOnClickListener() {
		MyOnClickListener onclick=new MyOnClickListener();
		mSearchBtn.setOnClickListener(onclick);
		//跳转发帖界面
		mQeustionBtn.setOnClickListener(onclick);
		
	}
	private class  MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// The search button closes this screen, sliding it out with push_up_out and no
			// entering animation.
			if(v==mSearchBtn){
				finish();
				overridePendingTransition(0, R.anim.push_up_out);
			}else if(v==mQeustionBtn) {
				// Hides the keyboard and opens SendQuestionActivity with the trimmed search text
				// under "question_key" as the start of the new question.
				Tools.hideSystemKeyBoard(MyQuestionActivity.this, mSearchEdit);
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("question_key", mSearchEdit.getText().toString().trim());
				intent.putExtras(bundle);
				intent.setClass(context, SendQuestionActivity.class);
				startActivity(intent);
				
			}
		}
		
	}
		/**
		 * Created while the activity is constructed on the main thread. sendFreshTip runs it from the
		 * request callbacks, which arrive on the UI thread too.
		 */
		Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FRESH_TIP_LIST:
				// The adapter is built once, on the first refresh, around listData; later
				// refreshes only notify it, which is why listData must stay the same object.
				if(mTipAdapter == null){
		     		mTipAdapter = new QuestionTipAdapter(context, listData);
		     		mTipList.setAdapter(mTipAdapter);
		     	}else{
		     		mTipAdapter.notifyDataSetChanged();
		     	}
				break;

			default:
				break;
			}
		}
	};
	private void sendFreshTip() {
		// The rows have changed already, so the list hears of it at once: a late or dropped
		// refresh would leave it showing rows that are no longer there.
		handler.dispatchMessage(handler.obtainMessage(FRESH_TIP_LIST));
	}
	private void canclSendFreshTip() {
		handler.removeMessages(FRESH_TIP_LIST);
	}
	/**
	 * Short toast on this screen's context; context is set in initUI, so this works only after
	 * onCreate has run.
	 */
	public void ShowToast(String string) {
		Toast.makeText(context,string,Toast.LENGTH_SHORT).show();
		
	}
}
