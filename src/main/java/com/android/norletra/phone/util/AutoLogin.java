/*
 * Manages login state kept in Preference. autoLogin posts credentials to the server's user/login/
 * endpoint and, when the reply carries a token, stores the returned profile fields under fixed
 * preference keys. The setUserInfo overloads write a profile from either a LoginEntity or a login
 * JSON reply, and setChangeUserInfo rewrites the editable subset after a profile change.
 * cleanUserInfo blanks the stored fields, and checkError decides whether a reply counts as
 * success, reporting failures through the callback.
 */
package com.android.norletra.phone.util;

import android.content.Context;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.entity.LoginEntity;
import com.android.norletra.phone.hk.R;

import norletra.core.json.IPostExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;

import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class AutoLogin {
	private static final String TAG = AutoLogin.class.getSimpleName();

	private Context context;

	public AutoLogin(Context context) {
		this.context = context;
	}

	/**
	 * Receives true with the nick name, or false with a localized error text taken from resources.
	 */
	public interface OnLoginResultCallback {
		void onLoginResult(boolean successful, String message);
	}

	/**
	 * 自动登录，登录成功会写入登录信息到preference
	 */
	public final static void autoLogin(final Context context, final String name, final String pwd,
			final String domain, final OnLoginResultCallback onLoginResult) {
		// With no callback there is no way to report the result, so no request is sent.
		if (onLoginResult == null) {
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", name);
		params.put("password", pwd);
		params.put("domain", domain);
		params.put("auth", "token");
		// Only this copy, without the password, is logged; params still carries the password to
		// the server.
		HashMap<String, Object> loggedParams = new HashMap<String, Object>(params);
		loggedParams.remove("password");
		Trace.i(TAG, "the login map == " + loggedParams);
		ResourceManager.postData(ApplicationGikoo.GENERAL_URL + "user/login/", params, 
				new IResourceDownloadCallback() {
					@Override
					public void GetResourceCallback(Object data) {
						Trace.i(TAG, "the login return json == " + data);
						JSONObject json = (JSONObject) data;
						// On success the callback fires before setUserInfo writes the new profile,
						// so the callback runs before those preferences are updated.
						if (checkError(context, json, onLoginResult)) {
							String real_name = json.optString("nick_name");
							onLoginResult.onLoginResult(true, real_name);
							setUserInfo(json, context, real_name, pwd);
						}
					}
			}, new IPostExtra() {
				@Override
				public void extraActions(HttpPost httpPost) {
					// Reads the token saved by an earlier login through the application's current
					// activity context; when none is stored, the request goes out without an
					// Authorization header, and otherwise a token abc is sent as "Token abc".
					String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
					if (token == null || "".equals(token.trim()))return;
					Trace.i("devlog", "add Authorization token");
					httpPost.addHeader("Authorization", "Token " + token);
				}
			}, false, context);

	}
	/**
	 * 清除本地保存的登录信息
	 * @param context
	 */
	public static void cleanUserInfo(Context context){
		// Each key is set to the empty string rather than removed; phone and account_name, which
		// setUserInfo writes, are not among these keys.
		Preference.setUserInfo(context, "nick_name", "");
		Preference.setUserInfo(context, "company_name", "");
		Preference.setUserInfo(context, "token", "");
		Preference.setUserInfo(context, "real_name", "");
		Preference.setUserInfo(context, "province", "");
		Preference.setUserInfo(context, "city", "");
		Preference.setUserInfo(context, "icon", "");
		Preference.setUserInfo(context, "ue_id", "");
		Preference.setUserInfo(context, "gender", "");
		Preference.setUserInfo(context, "email", "");
		Preference.setUserInfo(context, "pwd", "");
	}
	
	public static void setUserInfo(Context context, LoginEntity loginEntity) {
		String nick_name = loginEntity.getNick_name();
		String company_name = loginEntity.getCompany_name();
		String token = loginEntity.getToken();
		String real_name = loginEntity.getReal_name();
		String province = loginEntity.getProvince();
		String city = loginEntity.getCity();
		String icon = loginEntity.getIcon();
		// Appending "" turns the entity's id and gender into text for storage.
		String ue_id = loginEntity.getUe_id() + "";
		String gender = loginEntity.getGender() + "";
		String email = loginEntity.getEmail();
		String phone = loginEntity.getPhone();
		String account_name = loginEntity.getAccount_name();
		icon.replace("//", "/");
		Preference.setUserInfo(context, "nick_name", nick_name);
		Preference.setUserInfo(context, "company_name", company_name);
		Preference.setUserInfo(context, "token", token);
		Preference.setUserInfo(context, "real_name", real_name);
		Preference.setUserInfo(context, "province", province);
		Preference.setUserInfo(context, "city", city);
		Preference.setUserInfo(context, "icon", icon);
		Preference.setUserInfo(context, "ue_id", ue_id);
		Preference.setUserInfo(context, "gender", gender);
		Preference.setUserInfo(context, "email", email);
		Preference.setUserInfo(context, "phone", phone);
		Preference.setUserInfo(context, "account_name", account_name);
	}

	public static void setUserInfo(JSONObject json, Context context, String name, String pwd) {
		// optString returns "" for a missing key, so any field absent from the reply overwrites
		// the stored value with an empty string.
		String nick_name = json.optString("nick_name");
		String company_name = json.optString("company_name");
		String token = json.optString("token");
		String real_name = json.optString("real_name");
		String province = json.optString("province");
		String city = json.optString("city");
		String icon = json.optString("icon");
		String ue_id = json.optString("ue_id");
		String gender = json.optString("gender");
		String email = json.optString("email");
 		String account_name = json.optString("account_name");
		icon.replace("//", "/");
		Preference.setUserInfo(context, "nick_name", nick_name);
		Preference.setUserInfo(context, "company_name", company_name);
		Preference.setUserInfo(context, "token", token);
		Preference.setUserInfo(context, "real_name", real_name);
		Preference.setUserInfo(context, "province", province);
		Preference.setUserInfo(context, "city", city);
		Preference.setUserInfo(context, "icon", icon);
		Preference.setUserInfo(context, "ue_id", ue_id);
		Preference.setUserInfo(context, "gender", gender);
		Preference.setUserInfo(context, "email", email);
		Preference.setUserInfo(context, "account_name", account_name);
	}
	
	/**
	 * Only the six fields a profile edit returns are rewritten; token, email and the other keys
	 * keep their values.
	 */
	public static void setChangeUserInfo(JSONObject json, Context context) {
		String nick_name = json.optString("nick_name");
		String province = json.optString("province");
		String city = json.optString("city");
		String icon = json.optString("icon");
		String gender = json.optString("gender");
		String phone = json.optString("phone");
		icon.replace("//", "/");
		Preference.setUserInfo(context, "nick_name", nick_name);
		Preference.setUserInfo(context, "province", province);
		Preference.setUserInfo(context, "city", city);
		Preference.setUserInfo(context, "icon", icon);
		Preference.setUserInfo(context, "gender", gender);
		Preference.setUserInfo(context, "phone", phone);
	}

	/**
	 * Success needs a non-blank token and a result other than the string "-2147483648". That
	 * result alongside a token reports neterr_alert, and a blank or missing token reports
	 * login_fail; both report false.
	 */
	private static boolean checkError(Context context, JSONObject json,
			OnLoginResultCallback onLoginResult) {
		boolean result = false;
		String token = json.optString("token");
		if(!"".equals(token.trim())){
			if (json.optString("result").equals("-2147483648")) {
				onLoginResult.onLoginResult(false,
						context.getString(R.string.neterr_alert));
			} else {
				result = true;
			}
		}else{
			onLoginResult.onLoginResult(false,
					context.getString(R.string.login_fail));
		}
		return result;
	}

}
