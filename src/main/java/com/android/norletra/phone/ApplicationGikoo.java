/*
 * Holds process-wide static state that the screens share: the application context, display density
 * values read once and cached, a list of open activities, the current test topic, a logo-login
 * flag and the server base URLs. onCreate sets request and bitmap cache limits, stores the context
 * and starts Network before the other static getters that read the context can be used. setDomain
 * rewrites HOST_URL and GENERAL_URL, which other screens join with endpoint paths, so it has to
 * run before those requests are built. onTerminate stops Network and trims the disk cache.
 */
package com.android.norletra.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.norletra.phone.net.MemoryCache;
import com.android.norletra.phone.util.Network;
import com.android.norletra.phone.util.TestTopic;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import norletra.core.log.Trace;

import java.util.ArrayList;

/*********************************************************************************
 * 应用程序
 *********************************************************************************/
public class ApplicationGikoo extends Application {
	private final static String TAG = "SampleApplication";
	private static Context _context = null;
	private static  int _densityDpi = 0;
	private static  float _density = 0;	
	private static boolean isLogoTrue = false;
	private static TestTopic _currentTestTopic = null;
	public static String GIKOO_VIDEO_ENCODE = "";								//开头视频的文件名
	public static MemoryCache memoryCache = new MemoryCache();
	/**
	 * Only newActivity adds entries and it skips activities already present, so each activity
	 * appears at most once; exitMain finishes them but does not empty the list.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();					 //所有的activity列表										
	public static String DOMAIN = "hki";
	public static String HOST_URL = "";
	/**
	 * Until setDomain is called, HOST_URL stays empty while GENERAL_URL keeps this default.
	 */
	public static String GENERAL_URL = "http://hki.iap.company.example/api/v1/";

	/**  
	 * 初始化网络、图片缓存和统计
	 */ 
	
	@Override
	public void onCreate() {
		Trace.d(TAG, "Sample Application init");
		AjaxCallback.setNetworkLimit(8);							//设置网络请求访问的最大数量
		BitmapAjaxCallback.setIconCacheLimit(20);				//设置小图看最大缓存数量
		BitmapAjaxCallback.setCacheLimit(20);					//设置内存中图片的最大数量
		BitmapAjaxCallback.setPixelLimit(160000);				//设置图片缓存到内存的最大值
		BitmapAjaxCallback.setMaxPixelLimit(1000000);		//设置图片缓存 图片像素
		//初始化context
		_context = getApplicationContext();
		//准备网络服务
		Network.init(_context);
		//开启友盟统计调试模式
		MobclickAgent.setDebugMode(true);
		GIKOO_VIDEO_ENCODE = "gikoo_video";
		super.onCreate();
	}
	
	/**传入的domain来区分地域配置
	 * @param domain
	 */ 
	
	public static void setDomain(String domain){
		// Passing the same value as DOMAIN produces a GENERAL_URL equal to the default above.
		HOST_URL = "http://" + domain + ".iap.company.example";
		GENERAL_URL = HOST_URL + "/api/v1/";
	}
	
	/**加入activity到actitivity列表中
	 * @param activity 
	 */ 
	
	public static void newActivity(Activity activity){
		if(!activities.contains(activity))
			activities.add(activity);
	}
	
	/**从 actitivity列表中删除activity	
	 *@param activity 
	 */ 
	
	public static void removeActivity(Activity activity){
		if(activities.contains(activity)){
			Log.i("Sample Activity Is Delete from service", activity.toString());
			activities.remove(activity);
		}
	}
	
	/**停止应用程序时销毁所有的activity
	 * @param context
	 */ 
	
	public static void exitMain(Context context){		
		for(Activity activity : activities){
			activity.finish();
		}
	}

	/**释放内存缓存
	 */ 
	
	@Override
	public void onLowMemory() {
		Trace.i(TAG, "on low memory !!!");
		BitmapAjaxCallback.clearCache();
		super.onLowMemory();
	}
	
	 /**关闭程序时停止网络服务并清理缓存
	 */ 
	
	@Override
	public void onTerminate() {
		shutdown();
		// AQUtility cleans the cache only once it grows past triggerSize, and then trims it down
		// to targetSize.
		long triggerSize = 3000000;
		long targetSize = 2000000;
		AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
		super.onTerminate();
	}	
	
	/**停止网络服务
	 */ 
	
	private void shutdown() {
		Network.shutdown();
	}
	
	public static Context getInstance() {
		return _context;
	}
	
	/**获取支持的图片密度数据
	 */ 
	
	public static int getDensityDpi(){
		// Zero means the value has not been read yet; the first call needs a non-null _context,
		// and later calls keep the cached value even if setActivityContext swaps the context.
		if(_densityDpi == 0)
		{
			DisplayMetrics dm = _context.getResources().getDisplayMetrics(); 	
			_densityDpi = dm.densityDpi;
		}
		return _densityDpi;
	}

	/**
	 * ChangePwdActivity reads this flag and leaves out its Authorization header while it is true.
	 */
	public static void setLogoLogin(boolean isTrue){
		isLogoTrue = isTrue;
	}
	
	public static boolean getLogoLogin(){
		return isLogoTrue;
	}
	
	/**获取所支持的密度因子
	 */ 
	
	public static float getDensity()
	{
		// Same lazy caching as getDensityDpi, using the float scale factor instead of the dpi
		// value.
		if(_density == 0)
		{
			DisplayMetrics dm = _context.getResources().getDisplayMetrics(); 	
			_density = dm.density;
		}
		return _density;
	}
	
	/**设置context
	 */
	
	public static void setActivityContext(Context context){
		// Overwrites the same field that onCreate set, so getInstance and getActivityContext both
		// return whichever context was stored last.
		_context = context;
	}
	
	/**获取context
	 */ 
	public static Context getActivityContext(){
		return _context;
	}

	/**获取当前的_currentTestTopic
	 */
	
	public static TestTopic getCurrentTestTopic() {
		return _currentTestTopic;
	}
	
	/**保存当前的_currentTestTopic
	 */
	
	public static void setCurrentTestTopic(TestTopic currentTestTopic) {
		ApplicationGikoo._currentTestTopic = currentTestTopic;
	}
}
