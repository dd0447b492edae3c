/*
 * Turns JSON text into lists: focus modules from a "results" array and titles from a "data" array.
 * Neither method throws a JSONException. A parse error is printed, and whatever items were
 * collected before it are returned, so callers get an empty or partial list.
 */
package com.android.norletra.phone.util;

import com.android.norletra.phone.entity.FocusModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	
	public static ArrayList<FocusModule> getFocusArray(String items){
		ArrayList<FocusModule> al_focus = new ArrayList<FocusModule>();
		try {
			JSONObject result = new JSONObject(items);
			JSONArray moduleArray = result.optJSONArray("results");
			// an answer without the array has no items
			for (int j = 0; moduleArray != null && j < moduleArray.length(); j++) {
				JSONObject sets = (JSONObject)moduleArray.opt(j);
				FocusModule current_sets = new FocusModule();
				// optString gives an empty string for an absent key, so a module is still added
				// with blank picture or title.
				current_sets.android_pic = sets.optString("big_cover");
				current_sets.title = sets.optString("name");
				al_focus.add(current_sets);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return al_focus;
	}
	
	public static ArrayList<String> getListTitle(String items){
		ArrayList<String> title = new ArrayList<String>();
		try {
			JSONObject personInforJson = new JSONObject(items);
			JSONArray commentArray = personInforJson.optJSONArray("data");
			for (int i=0; commentArray != null && i<commentArray.length(); i++) {
				JSONObject obj = commentArray.optJSONObject(i);
				// getJSONObject throws when an entry has no "value" object; that ends the loop,
				// and the titles gathered before it are still returned.
				String name = obj.getJSONObject("value").optString("title");
				title.add(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return title;
	}

}
