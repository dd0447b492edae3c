/*
 * Background service that makes one long-poll request for a push message each time it is started
 * and turns any message it receives into a system notification. onStartCommand checks the stored
 * can_push flag and, when it is "0" or empty, sends a GET built from the stored long_polling base
 * and token through HttpConnectionUtils with _handler. The handler's succeed parses the reply,
 * shows its "message" text if that is non-empty, and stops the service.
 */
package com.android.norletra.phone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.gikooiap.http.util.HttpConnectionUtils;
import com.android.gikooiap.http.util.HttpPushHandler;
import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.LoginActivity;
import com.android.norletra.phone.util.Preference;

import norletra.core.log.Trace;

import io.vov.vitamio.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCheckService extends Service {
	public static final String ACTION = "com.android.gikooiap.hk.PUSH_MESSAGE";
	public static final String BEGINACTION = "com.android.gikooiap.hk.BEGIN_PUSH_MESSAGE";
	public static final String CANCELACTION = "com.android.gikooiap.hk.UN_PUSH_MESSAGE";

	private NotificationManager mNotifMan;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only ever started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Trace.i("push service", "create:push service");
	}

	@SuppressWarnings("static-access")
	private void getPushCotent() {
		Trace.d("devlog", "pushService conect intnet");
		String url = Preference.getUserInfo(this, "long_polling");
		String token = Preference.getUserInfo(this, "token");
		HttpConnectionUtils hu = new HttpConnectionUtils(_handler);
		// The timeout=20 parameter is passed to the server, and the token goes into the query
		// string exactly as stored.
		url = url + "/sub?token=" + token + "&timeout=20";
		hu.get(url);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Trace.i("push service", "start command:checkRunnable start");
		Trace.e("devlog", "pushService Start");
		ApplicationGikoo.setActivityContext(this);
 
		String canpush=Preference.getUserInfo(this, "can_push");
		Trace.d("devlog", "can push value ===="+canpush);
		// Any other can_push value sends no request, but the service still returns START_STICKY
		// and stays alive.
		if("0".equals(canpush)||"".equals(canpush))
			getPushCotent();
		// START_STICKY asks the system to recreate the service after it is killed; that calls
		// onStartCommand again and so starts a new poll when allowed.
		return START_STICKY;
	}

	private Handler _handler = new HttpPushHandler(this) {
		@SuppressWarnings("deprecation")
		@Override
		protected void succeed(Object jObject) {
			Trace.i("devlog", "推送返回数据：" + jObject);
			try {
				// A null reply becomes "", which the JSONObject constructor rejects, so it lands
				// in the catch and no notification is shown.
				String responseStr = jObject == null ? "" : jObject.toString()
						.trim();
				JSONObject json = new JSONObject(responseStr);
				String time_out = json.optString("TIME_OUT");
				String msg = json.optString("message");
				if (!"".equals(time_out)) {
				}
				if (!"".equals(msg)) {
					showNotification(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This runs after the try/catch, so the service stops after every successful reply,
			// whether it parsed or not; the next poll needs a fresh start.
			stopSelf();
			super.succeed(jObject);
		};
		@SuppressWarnings("deprecation")
		@Override
		protected void failed(JSONObject jObject) {
			super.failed(jObject);
		};
	};

	/**
	 * 消息通知
	 * 
	 * @param content
	 *            要显示的信息(消息内容)
	 */
	@SuppressWarnings("deprecation")
    private void showNotification(String content){
		Trace.i("Push Notification text:", content);
		// 创建一个Notification
		Notification notification = new Notification();

		// Auto-cancel removes the notification once it is tapped; DEFAULT_ALL adds the default
		// sound, vibration and lights.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_ALL;

		notification.when = System.currentTimeMillis();
		// The icon resource id also serves as the notify id, so each new message replaces the
		// previous notification instead of adding another.
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = content;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(getPackageName(),
				".Splash"));
		intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// setClass replaces the component set above, so tapping the notification opens
		// LoginActivity.
		intent.setClass(this, LoginActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				0);

		notification.setLatestEventInfo(this, "示例学习平台", content,
				contentIntent);
		// 把Notification传递给NotificationManager
		mNotifMan.notify(notification.icon, notification);
	}
}
