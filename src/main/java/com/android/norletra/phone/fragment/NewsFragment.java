/*
 * Shows a news list whose header is an auto-scrolling banner gallery. After the activity is
 * created, dataBind shows a progress dialog and requests headline items, then always chains to
 * bindDataForList for the newest ten news items. Each response is stored in a field and a message
 * is posted to the handler, which builds the banner header (FRESHGALLERYUI) or the list adapter
 * (FRESHLIST). A background thread posts FRESHIMAGE every five seconds to move the banner until
 * onDestroyView clears _galleryAutoScroll. The refresh button reloads only the list.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.NewsDetailActivity;
import com.android.norletra.phone.adapter.DetailGallery;
import com.android.norletra.phone.adapter.ImageAdapter;
import com.android.norletra.phone.adapter.NewListAdapter;
import com.android.norletra.phone.entity.FocusModule;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.JsonParser;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.Tools;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IGetExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;
import norletra.core.widget.CustomProgressDialog;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NewsFragment extends Fragment {

	public static final String TAG = NewsFragment.class.getSimpleName();

	private static final String NEWS_AUTHORITY = "news";
	private static final String NEWS_SCHEME = "settings";
	public static final Uri NEWS_URI = new Uri.Builder().scheme(NEWS_SCHEME)
			.authority(NEWS_AUTHORITY).build();

	/**
	 * Banner items parsed from the headline response; its size is the modulus for every wrapped
	 * banner index, so it must be non-empty before the header is built.
	 */
	ArrayList<FocusModule> _setsBeansList;
	private LayoutInflater _layoutInflater;
	/**
	 * Results of the latest list response; set to null on failure, and FRESHLIST then swaps null
	 * for an empty array.
	 */
	private JSONArray newsList;
	/**
	 * Raw headline results; banner clicks index it in step with _setsBeansList, which is parsed
	 * from the same response.
	 */
	private JSONArray imageArray;
	private ListView list;
	private ImageButton refreshBtn;
	private TextView _gTextView;// 文本
	private DetailGallery _gallery;
	private NewListAdapter newListAdapter;
	private ImageAdapter _imageAdapter;
	private ImageView ifSun ;
	private TextView ifSunTxt ;
	private ImageView[] _imageDots = null;
	/**
	 * Index of the dot currently drawn as selected, so the next selection can switch it back to
	 * unselected.
	 */
	private int _prePosition = 0;
	/**
	 * Banner index wrapped to the item count, while _viewPosition is the raw gallery position and
	 * keeps growing; e.g. with 3 items, _viewPosition 7 gives _position 1.
	 */
	private int _position = 0;
	private int _viewPosition = 0;
	// read by the auto-scroll thread, set on the main one
	private volatile boolean _galleryAutoScroll = true;
	/**
	 * True from ACTION_DOWN to ACTION_UP on the gallery; while set, the auto-scroll countdown
	 * keeps restarting.
	 */
	private volatile boolean _galleryOnTouch = false;
	private CustomProgressDialog progressDialog ;
	/**
	 * Message codes: move banner selection, build the banner header, rebuild the list adapter.
	 */
	private static final int FRESHIMAGE = 0;
	private static final int FRESHGALLERYUI = 1;
	private static final int FRESHLIST = 2;


	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
	 * network callbacks and the scroll thread change views here rather than on their own threads.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FRESHIMAGE:
				// arg1 is the raw _viewPosition, not the wrapped index.
				_gallery.setSelection(msg.arg1);
				break;
			case FRESHGALLERYUI:
				// Skipping an empty banner list keeps the modulo steps in the gallery listeners
				// and the scroll thread from dividing by zero.
				if (_setsBeansList.size()>0) {
					initGalleryUI();
				}
				break;
			case FRESHLIST:
				if (newsList!=null) {
					newListAdapter = new NewListAdapter(getActivity(), newsList);
				}else {
					// A null list is replaced by an empty array, so the adapter and the click
					// lookup below always get an array.
					newsList = new JSONArray() ;
					newListAdapter = new NewListAdapter(getActivity(), newsList);
				}
				list.setAdapter(newListAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						// Reads the newsList field at click time, so a later refresh that swaps
						// the array is seen here; the headline gallery is the list's header.
						JSONObject object = newsList.optJSONObject(position - list.getHeaderViewsCount());
						// A header click gives position 0 - 1 = -1; optJSONObject returns null for
						// that index, so nothing opens.
						if (object!=null) {
							String id = object.optString("id") ;
							Intent intent = new Intent() ;
							Bundle bundle = new Bundle() ;
							// The item id is passed to NewsDetailActivity under the key "news_id".
							bundle.putString("news_id", id);
							intent.putExtras(bundle);
							intent.setClass(getActivity(), NewsDetailActivity.class);
							startActivity(intent);
						}
					}
				});
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	private void initUI() {
		// One dialog per view, shown by dataBind and by the refresh request and dismissed in their
		// callbacks.
		progressDialog = CustomProgressDialog.createDialog(getActivity());
		_layoutInflater = LayoutInflater.from(getActivity());

		ifSun = (ImageView) getView().findViewById(R.id.if_sun);
		ifSunTxt = (TextView) getView().findViewById(R.id.if_sun_txt);
		refreshBtn = (ImageButton) getView().findViewById(R.id.refresh_btn) ;
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the list is reloaded; the banner header stays as first built.
				bindFreshDataForList();
			}
		});
		list = (ListView)getView(). findViewById(R.id.news_list);
		
		// Runs after the views above are found, because the callbacks write to ifSun, ifSunTxt and
		// list.
		dataBind();
	}

	/**
	 * 获取轮播图的焦点图片的链接
	 */
	private void dataBind() {
		progressDialog.show();
		// Asks for up to 20 headline items, newest first; the token header is added in
		// extraActions below.
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL
				+ NEWS_AUTHORITY + "/?count=20&order=-create_time&is_headliner=True",

				new IResourceDownloadCallback() {
					@Override
					public void GetResourceCallback(Object resource) {
						Trace.i("获取新闻数据：：" + resource);
						progressDialog.dismiss();
						// The callback assumes the resource is a JSONObject.
						JSONObject object = (JSONObject) resource;
						String result = object.optString("result") ;
						// A result of "-2147483648" is treated as failure: no banners are built,
						// but the list is still requested.
						if (!"-2147483648".equals(result)) {
							imageArray = object.optJSONArray("results");
							if (imageArray != null) {
								if (_setsBeansList == null) {
									// JsonParser reads the whole response text, separately from
									// the imageArray taken above.
									_setsBeansList = JsonParser.getFocusArray(object
											.toString());
								} else {
									_setsBeansList.clear();
									_setsBeansList = JsonParser.getFocusArray(object
											.toString());
								}
								handler.sendEmptyMessage(FRESHGALLERYUI);
							}
						}
						// Runs on every response, success or failure, so the list is always loaded
						// after the banners.
						bindDataForList();
					}
				}, new IGetExtra() {

			@Override
			public void extraActions(HttpGet httpGet) {
				// The token is read from stored user info on each request; a null, empty or blank
				// token sends no header, otherwise "Authorization: Token <token>".
				String token = Preference.getUserInfo(
						ApplicationGikoo.getActivityContext(), "token") ;
				if (token!=null&&!"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
					httpGet.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, getActivity());
	}

	/**
	 * 绑定获取新闻列表
	 */
	protected void bindDataForList() {
		// Fetches page 1 with 10 items, newest first, without the progress dialog.
		ResourceManager.getJSONObject(
				ApplicationGikoo.GENERAL_URL+"/"+NEWS_AUTHORITY+"/?page=1&count=10&order=-create_time",
				new IResourceDownloadCallback() {

					@Override
					public void GetResourceCallback(Object obj) {
						Trace.e("获取list 新闻：" + obj);
						JSONObject object = (JSONObject) obj;
						String result = object.optString("result") ;//"-2147483648"
						// Three outcomes: an array hides the empty-state views; no array shows
						// class_library_k with no_new_worn; the failure value clears newsList and
						// shows sad_bg with get_data_fail. Each one then posts FRESHLIST.
						if (!"-2147483648".equals(result)) {
							newsList = object.optJSONArray("results");
							if (newsList!=null) {
								ifSun.setVisibility(View.INVISIBLE) ;
								ifSunTxt.setVisibility(View.INVISIBLE) ;
							}else {
								ifSun .setVisibility(View.VISIBLE) ;
								ifSunTxt.setVisibility(View.VISIBLE);
								ifSun.setBackgroundResource(R.drawable.class_library_k);
								ifSunTxt.setText(R.string.no_new_worn);
							}
						}else {
							newsList = null;
							ifSun.setVisibility(View.VISIBLE) ;
							ifSunTxt.setVisibility(View.VISIBLE);
							ifSun.setBackgroundResource(R.drawable.sad_bg);
							ifSunTxt.setText(R.string.get_data_fail);
						}
						handler.sendEmptyMessage(FRESHLIST);
					}
				}, new IGetExtra() {
					
					@Override
					public void extraActions(HttpGet httpGet) {
						String token = Preference.getUserInfo(
								ApplicationGikoo.getActivityContext(), "token") ;
						if (token!=null&&!"".equals(token.trim())) {
							Trace.i("mzw", "add Authorization token");
							httpGet.addHeader("Authorization", "Token " + token);
						}
					}
				}, false ,getActivity());
	}

	/**
	 * 刷新list数据
	 */
	protected void bindFreshDataForList() {
		progressDialog.show();
		// Same request and outcomes as bindDataForList, but shows the progress dialog and
		// dismisses it when the answer arrives.
		ResourceManager.getJSONObject(
				ApplicationGikoo.GENERAL_URL+"/"+NEWS_AUTHORITY+"/?page=1&count=10&order=-create_time",
				new IResourceDownloadCallback() {

					@Override
					public void GetResourceCallback(Object obj) {
						Trace.e("获取list 新闻：" + obj);
						progressDialog.dismiss();
						JSONObject object = (JSONObject) obj;
						String result = object.optString("result") ;//"-2147483648"
						if (!"-2147483648".equals(result)) {
							newsList = object.optJSONArray("results");
							if (newsList!=null) {
								ifSun.setVisibility(View.INVISIBLE) ;
								ifSunTxt.setVisibility(View.INVISIBLE) ;
							}else {
								ifSun .setVisibility(View.VISIBLE) ;
								ifSunTxt.setVisibility(View.VISIBLE);
								ifSun.setBackgroundResource(R.drawable.class_library_k);
								ifSunTxt.setText(R.string.no_new_worn);
							}
						}else {
							newsList = null;
							ifSun.setVisibility(View.VISIBLE) ;
							ifSunTxt.setVisibility(View.VISIBLE);
							ifSun.setBackgroundResource(R.drawable.sad_bg);
							ifSunTxt.setText(R.string.get_data_fail);
						}
						handler.sendEmptyMessage(FRESHLIST);
					}
				}, new IGetExtra() {
					
					@Override
					public void extraActions(HttpGet httpGet) {
						String token = Preference.getUserInfo(
								ApplicationGikoo.getActivityContext(), "token") ;
						if (token!=null&&!"".equals(token.trim())) {
							Trace.i("mzw", "add Authorization token");
							httpGet.addHeader("Authorization", "Token " + token);
						}
					}
				}, false ,getActivity());
	}

	/**
	 * 初始化轮播图、指示点并加到列表头部
	 */
	private void initGalleryUI() {

		// Inflated without a parent; the header is attached to the list at the end of this method.
		View listHeader = _layoutInflater.inflate(
				R.layout.commend_list_header, null);
		_gallery = (DetailGallery) listHeader.findViewById(R.id.home_gallery);
		_imageAdapter = new ImageAdapter(getActivity(), _setsBeansList);
		_gallery.setAdapter(_imageAdapter);
		_gallery.setHorizontalFadingEdgeEnabled(false);
		_gTextView = (TextView) listHeader.findViewById(R.id.home_dec);// 文本
		// Keeps the banner title to one line in fake-bold text.
		_gTextView.setLines(1);
		_gTextView.getPaint().setFakeBoldText(true);

		LinearLayout dotLayout = (LinearLayout) listHeader
				.findViewById(R.id.home_dot);
		// Dots are created only while _imageDots is null, once for each view's header, so their
		// number is fixed by its first banner list. Later lookups index it with the current size.
		if (_imageDots == null) {
			_imageDots = new ImageView[_setsBeansList.size()];

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			// Dot margins on each side depend on screen density: up to 1.0 gives 3 dip, up to 2.0
			// gives 4, above that 5; e.g. 1.5 gives 4.
			float scale = Tools.getDensity(getActivity());
			if (scale <= 1.0f) {
				layoutParams.leftMargin = Tools.dip2px(3);
				layoutParams.rightMargin = Tools.dip2px(3);
			} else if (scale > 1.0f && scale <= 2.0f) {
				layoutParams.leftMargin = Tools.dip2px(4);
				layoutParams.rightMargin = Tools.dip2px(4);
			} else {
				layoutParams.leftMargin = Tools.dip2px(5);
				layoutParams.rightMargin = Tools.dip2px(5);
			}
			for (int i = 0; i < _setsBeansList.size(); i++) {
				if (_imageDots[i] == null) {
					_imageDots[i] = new ImageView(getActivity());
				}
				// The first dot starts selected, to match _prePosition's starting value of 0.
				if (i == 0) {
					_imageDots[i]
							.setBackgroundResource(R.drawable.banner_tab_selected);
				} else {
					_imageDots[i]
							.setBackgroundResource(R.drawable.banner_tab_unselected);
				}
				dotLayout.addView(_imageDots[i], layoutParams);
			}
		}

		_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				_viewPosition = position;
				// With 4 banners and gallery position 9, _position is 1, so item 1's title is
				// shown and dot 1 is selected.
				_position = position % (_setsBeansList.size());
				_gTextView.setText(_setsBeansList.get(_position).title);
				_imageDots[_position]
						.setBackgroundResource(R.drawable.banner_tab_selected);
				// When the index has not changed, the dot just marked as selected is left as it
				// is.
				if (_position != _prePosition) {
					_imageDots[_prePosition]
							.setBackgroundResource(R.drawable.banner_tab_unselected);
				}
				_prePosition = _position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		_gallery.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long rowId) {
				// Wraps the raw gallery index, e.g. index 5 with 3 banners opens imageArray entry
				// 2.
				index = index % (_setsBeansList.size());

				JSONObject object = imageArray.optJSONObject(index);
				String id = object.optString("id") ;
				Intent intent = new Intent() ;
				Bundle bundle = new Bundle() ;
				bundle.putString("news_id", id);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), NewsDetailActivity.class);
				startActivity(intent);
			}
		});

		_gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_galleryOnTouch = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					_galleryOnTouch = false;
				}
				// Returning false lets the gallery still handle the touch for flinging and clicks.
				return false;
			}
		});
		// The header takes list position 0, which is why the list click subtracts
		// getHeaderViewsCount.
		list.addHeaderView(listHeader);
		// Scrolling starts only once the gallery and the banner list exist, because the thread
		// divides by the banner count.
		startGalleryAutoScroll();
	}

	/**
	 * 每5秒切换到下一张轮播图，触摸时重新计时
	 */
	private void startGalleryAutoScroll() {
		// Each cycle waits 50 × 100 ms = 5 s. While a finger is down the counter keeps resetting
		// to 0, so the next step comes 5 s after release. It runs until the view is destroyed.
		_galleryAutoScroll = true;
		new Thread() {
			@Override
			public void run() {
				while (_galleryAutoScroll) {
					int i = 0;
					while (i < 50 && _galleryAutoScroll) {
						i++;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (_galleryOnTouch) {
							i = 0;
						}
					}
					// Both positions move by one: with 3 banners, _position goes 2 → 3 → 0, while
					// _viewPosition only grows.
					_viewPosition = _viewPosition + 1;
					_position = _position + 1;
					_position = (_position) % _setsBeansList.size();
					Message msg = handler
							.obtainMessage(FRESHIMAGE, _viewPosition, 0);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	@Override
	public void onDestroyView() {
		// The auto-scroll and the dots belong to this view's header; a new view builds its own.
		_galleryAutoScroll = false;
		_imageDots = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Analytics session paused here and resumed in onResume, keeping the two calls paired.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	
}
