/*
 * Shows the learner's courses and plans in a pull-to-refresh grid, loaded from the plan-mycourse
 * endpoint 14 items per page. InitData (on every resume) and initFreshData (pull down) both
 * request page 1, replace results and nextPage, set the empty or failure image and text, then post
 * INIT_LIST so the handler builds a new MyCourseAdapter over results; pull up runs initAddData,
 * which appends the page_next items to that same array. After each successful load freshSlider
 * broadcasts the item count. InitUI must run before InitData because it finds the views and
 * creates progressDialog; onActivityCreated comes before onResume, which keeps that order.
 */
package com.android.norletra.phone.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.CourseDetailActivity;
import com.android.norletra.phone.TaskInfoActivity;
import com.android.norletra.phone.adapter.MyCourseAdapter;
import com.android.norletra.phone.entity.SharedEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import norletra.core.json.IGetExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;
import norletra.core.pulltorefresh.library.PullToRefreshBase;
import norletra.core.pulltorefresh.library.PullToRefreshGridView;
import norletra.core.widget.CustomProgressDialog;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程
 */
@SuppressLint({ "HandlerLeak", "ValidFragment" })
public class MyCourseFragment extends Fragment {

	private ImageView ifSun;//如果没有数据，显示的图标
	private TextView ifSunTxt;//如果没有数据，显示的图标下面的文字
	// Static, set in onCreate, so it holds the most recently created instance of this fragment.
	public static Fragment instance = null;
	// Static and shared: InitUI creates it, and every load callback shows and dismisses whichever
	// dialog InitUI created last.
	public static CustomProgressDialog progressDialog = null;
	public static final String TAG = MyCourseFragment.class.getSimpleName();
	private static final String MY_COURSE_SCHEME = "settings";
	private static final String MY_COURSE_AUTHORITY = "mycourse";
	private int width;
	public static final Uri MY_COURSE_URI = new Uri.Builder().scheme(
			MY_COURSE_SCHEME).authority(MY_COURSE_AUTHORITY).build();
	private static final int INIT_LIST = 0; // 为LIST赋值的标识
	private static final int FRESH_NUM =21; //下拉刷新的标识
	// An empty string means there is no further page; it stays null until the first successful
	// load, and initAddData makes no request in either case.
	private String nextPage;//下一页请求接口的地址
	// The array the adapter shows and onItemClick indexes by position; a failed load sets it to
	// null until the handler swaps in an empty array.
	private JSONArray results;
	// Holds only the latest appended page; its items are copied into results.
	private JSONArray nextPageArray;//下一页请求下来的内容
	private MyCourseAdapter adapter;//课程的适配器
	private PullToRefreshGridView refreshGridView;//支持下拉刷新读取的
	private GridView gridView; //网格
	private ICountListener iCount;//课程数目的读取

	@Override
	public void onResume() {
		// Page 1 is reloaded on every resume, so coming back from a detail screen refreshes both
		// the list and the broadcast count.
		InitData();
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	// Bound to the looper of the thread that creates the fragment; the load callbacks post
	// INIT_LIST here, so the adapter is set through that looper rather than inside the callback.
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A null results (failed load) becomes an empty array, so the grid is cleared instead
			// of keeping the old items.
			case INIT_LIST:
				if(results != null){
					adapter = new MyCourseAdapter(results, getActivity());
					gridView.setAdapter(adapter);
				}else{
					results = new JSONArray();
					adapter = new MyCourseAdapter(results, getActivity());
					gridView.setAdapter(adapter);
				}
				break;
			case FRESH_NUM:
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_course_fragment, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The update check starts before the views are set up.
		CheckUpdate(); //版本更新
		InitUI();
	}

	/**
	 * 初始化UI控件
	 */
	private void InitUI(){
		ifSun = (ImageView) getView().findViewById(R.id.if_sun);
		ifSunTxt = (TextView) getView().findViewById(R.id.if_sun_txt);
		refreshGridView = (PullToRefreshGridView) getView().findViewById(R.id.grid_view);
		// The adapter and the click listener go on this inner GridView, not on the pull-to-refresh
		// wrapper.
		gridView = refreshGridView.getRefreshableView();
		refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The header shows the current date and time in abbreviated form as the last
				// update time.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull down reloads page 1 and replaces the whole list.
				initFreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull up appends the next page to the existing list.
				initAddData();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.v("tbp", "result:" + results.toString());
				// The grid position indexes results directly. This holds because the adapter wraps
				// this same array, so grid order and array order match.
				JSONObject chooseContent = results.optJSONObject(position);
				// The type chooses the screen: "course" opens CourseDetailActivity, "plan" opens
				// TaskInfoActivity, and any other type does nothing.
				String type = chooseContent.optString("type");

				// optInt gives 0 when the key is missing.
				int object_id = chooseContent.optInt("object_id");//id
				int content_type = chooseContent.optInt("content_type");//type

				if("course".equals(type)){
					//课程(预留)
					JSONObject object = chooseContent.optJSONObject("course");
					SharedEntity shareEntity = new SharedEntity();
					shareEntity.setStar(object.optString("rating"));
					shareEntity.setClickNum(object.optString("click_num"));
					shareEntity.setDetail(object.optString("description"));
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// course_id is taken from the entry's own id, not from the nested course
					// object.
					String courseId = chooseContent.optString("id");
					String bigCover = object.optString("big_cover");
					String description = object.optString("description");
					String courseName = object.optString("name");
					bundle.putString("course_id", courseId);
					bundle.putString("big_cover", bigCover);
					bundle.putString("description", description);
					bundle.putString("course_name", courseName);
					bundle.putBoolean("from_course", true);		//来自第一个我的课程时需要跳转
					bundle.putInt("object_id", object_id);		//id
					bundle.putInt("content_type",content_type); 	//type
					intent.putExtras(bundle);
					intent.putExtra("share_key", shareEntity);
					intent.setClass(getActivity(), CourseDetailActivity.class);
					startActivity(intent);
				}else if("plan".equals(type)){
					//计划
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(getActivity(), TaskInfoActivity.class);
					// The whole entry travels as a JSON string for TaskInfoActivity to parse.
					bundle.putString("course_object", chooseContent.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// The dialog is created last; onResume runs after this and calls InitData, which shows it.
		progressDialog = CustomProgressDialog.createDialog(getActivity());
	}

	protected void InitData() {
		// The URL is fixed at page 1 with 14 items; later pages come only from page_next.
		progressDialog.show();
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL
				+ "notification/learner/usertask/plan-mycourse/?page=1&count=14", new IResourceDownloadCallback() {

			@Override
			public void GetResourceCallback(Object obj) {
				// The page left its activity while the request was out: there is nothing to show.
				if (getActivity() == null) {
					return;
				}
				progressDialog.dismiss();
				Trace.i("mzw", "我的课程放回数据；：" + obj);
				// The callback object is used as a JSONObject without checking its type.
				JSONObject result = (JSONObject) obj;
				// On this result value the list is dropped and the sad image with get_data_fail is
				// shown, while nextPage keeps its old value.
				if("-2147483648".equals(result.optString("result"))){
					results = null;
					ifSun.setVisibility(View.VISIBLE);
					ifSunTxt.setVisibility(View.VISIBLE);
					ifSun.setBackgroundResource(R.drawable.sad_bg);
					ifSunTxt.setText(R.string.get_data_fail);
				}else{
					results = result.optJSONArray("results");
					// optString returns an empty string when page_next is missing, which marks the
					// last page.
					String nextPagStr = result.optString("page_next");
					//若获取不到下一页地址，则标明已经是最后一页
					if(TextUtils.isEmpty(nextPagStr)){
						nextPage = "";
					}else {
						nextPage = nextPagStr;
					}
					// An empty list shows the class_library_k image with no_course_worn; otherwise
					// both are set INVISIBLE, so they still keep their layout space.
					if(results.length() == 0){
						ifSun.setVisibility(View.VISIBLE);
						ifSunTxt.setVisibility(View.VISIBLE);
						ifSun.setBackgroundResource(R.drawable.class_library_k);
						ifSunTxt.setText(R.string.no_course_worn);
					}else {
						ifSun.setVisibility(View.INVISIBLE);
						ifSunTxt.setVisibility(View.INVISIBLE);
					}
				}
				// The adapter is rebuilt only after results and the visibility of the image and
				// text are set.
				handler.sendEmptyMessage(INIT_LIST);
				//插入数据之后，进行通知调整主界面侧边栏的数目
				//广播更改数据数目
				freshSlider();
			}
		}, new IGetExtra() {

			@Override
			public void extraActions(HttpGet get) {

				// The Authorization header "Token <token>" is added only when the stored token is
				// not blank; without it the request goes out without one.
				String token = Preference.getUserInfo(ApplicationGikoo
						.getActivityContext(), "token");
				if (token != null && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					get.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, getActivity());
	}
	
	// Broadcasts "update_slider" with fresh_num set to the size of results, or 0 when it is null;
	// for example, 14 after page 1 and 28 after one full append. It uses getActivity(), so it is
	// only called after the callbacks check that the fragment is attached.
	protected void freshSlider(){
		Intent intent = new Intent("update_slider");
		Bundle bundle = new Bundle();
		int num = 0;
		if(results == null){
			num = 0;
		}else{
			num = results.length();
		}
		bundle.putInt("fresh_num", num);
		intent.putExtras(bundle);
		getActivity().sendBroadcast(intent);
	}

	// Same request and handling as InitData, with the pull-down refresh ended at the close.
	private void initFreshData() {
		progressDialog.show();
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL
				+ "notification/learner/usertask/plan-mycourse/?page=1&count=14", new IResourceDownloadCallback() {

			@Override
			public void GetResourceCallback(Object obj) {
				// The page left its activity while the request was out: there is nothing to show.
				if (getActivity() == null) {
					return;
				}
				progressDialog.dismiss();
				Trace.i("mzw", "我的课程放回数据；：" + obj);

				JSONObject result = (JSONObject) obj;
				if("-2147483648".equals(result.optString("result"))){
					results = null;
					ifSun.setVisibility(View.VISIBLE);
					ifSunTxt.setVisibility(View.VISIBLE);
					ifSun.setBackgroundResource(R.drawable.sad_bg);
					ifSunTxt.setText(R.string.get_data_fail);
				}else{
					results = result.optJSONArray("results");
					String nextPagStr = result.optString("page_next");
					//若获取不到下一页地址，则标明已经是最后一页
					if(TextUtils.isEmpty(nextPagStr)){
						nextPage = "";
					}else {
						nextPage = nextPagStr;
					}
					if(results.length() == 0){
						ifSun.setVisibility(View.VISIBLE);
						ifSunTxt.setVisibility(View.VISIBLE);
						ifSun.setBackgroundResource(R.drawable.class_library_k);
						ifSunTxt.setText(R.string.no_course_worn);
					}else {
						ifSun.setVisibility(View.INVISIBLE);
						ifSunTxt.setVisibility(View.INVISIBLE);
					}
				}
				handler.sendEmptyMessage(INIT_LIST);
				//广播更改数据数目
				freshSlider();
				// Ends the pull-down indicator once the list and the count are updated.
				refreshGridView.onRefreshComplete(); // 更新完成后调用
			}
		}, new IGetExtra() {

			@Override
			public void extraActions(HttpGet get) {

				String token = Preference.getUserInfo(ApplicationGikoo
						.getActivityContext(), "token");
				if (token != null && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					get.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, getActivity());
	}
	
	// Requests the page_next URL exactly as received, then appends its items to results. On the
	// failure marker, the list, nextPage and the count are left unchanged.
	private void initAddData() {
		// No next page: the last one is shown already, or the first never came.
		if (TextUtils.isEmpty(nextPage)) {
			// The refresh is still completed with no request made, so the pull-up footer leaves
			// its loading state.
			refreshGridView.onRefreshComplete();
			return;
		}
		progressDialog.show();
		ResourceManager.getJSONObject(nextPage, new IResourceDownloadCallback() {

			@Override
			public void GetResourceCallback(Object obj) {
				// The page left its activity while the request was out: there is nothing to show.
				if (getActivity() == null) {
					return;
				}
				progressDialog.dismiss();
				Trace.i("mzw", "我的课程放回数据；：" + obj);
				JSONObject result = (JSONObject) obj;
				// Only a successful page changes nextPage and the list; on failure only the
				// refresh indicator is closed.
				if(!"-2147483648".equals(result.optString("result"))){
					nextPageArray = result.optJSONArray("results");
					String nextPagStr = result.optString("page_next");
					//若获取不到下一页地址，则标明已经是最后一页
					if(TextUtils.isEmpty(nextPagStr)){
						nextPage = "";
					}else {
						nextPage = nextPagStr;
					}
					// Items are appended to the array the adapter already wraps, so
					// notifyDataSetChanged is enough and no new adapter is built; for example, 14
					// existing plus 14 new gives 28 cells.
					if(nextPageArray != null && nextPageArray.length() > 0){
						for(int i = 0;i < nextPageArray.length();i++){
							results.put(nextPageArray.optJSONObject(i));
						}
					}
					//广播更改数据数目
					freshSlider();
					adapter.notifyDataSetChanged();
				}
				// Runs for both success and failure so the pull-up footer always closes once a
				// response arrives.
				refreshGridView.onRefreshComplete();
			}
		}, new IGetExtra() {

			@Override
			public void extraActions(HttpGet get) {

				String token = Preference.getUserInfo(ApplicationGikoo
						.getActivityContext(), "token");
				if (token != null && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					get.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, getActivity());
	}

	public interface ICountListener {
		
		public void count(int obj);
		
	}
	
	public void setICountListener(ICountListener listener){
		this.iCount = listener;
	}

    /**
     * 检查版本升级
     *
     */
    private void CheckUpdate() {
        //版本更新
        UmengUpdateAgent.update(getActivity());
        // Auto popup is off, so an available update reaches the user only through showUpdateDialog
        // in the listener below.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int i, UpdateResponse updateResponse) {
                Trace.e("update status " + i + updateResponse);
                // Only status 0 shows the update dialog; any other status is only logged.
                switch (i) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(getActivity(),
                                updateResponse);
                        break;
                    default:
                        break;
                }
            }
        });
        // The download progress callbacks take no action.
        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadStart() {

            }

            @Override
            public void OnDownloadUpdate(int i) {
            }

            @Override
            public void OnDownloadEnd(int i, String s) {
            }
        });
        UmengUpdateAgent
                .setDialogListener(new UmengDialogButtonListener() {
                    @Override
                    public void onClick(int status) {
                        // A tap on any dialog button falls to the default branch, which takes no
                        // action.
                        switch (status) {
                            default:
                                break;
                        }
                    }
                });
    }
	
	@Override
	public void onPause() {
		// Pairs with MobclickAgent.onResume in onResume so the analytics session covers the time
		// the page is visible.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

}
