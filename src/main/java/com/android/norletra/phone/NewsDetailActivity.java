/*
 * Shows one news article, whose id comes in the "news_id" extra, in a WebView. onCreate shows a
 * progress dialog and GETs the article from the news endpoint, adding the user's token when one is
 * stored. The callback then closes the dialog and loads the JSON "content" field as HTML.
 */
package com.android.norletra.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IGetExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;
import norletra.core.widget.CustomProgressDialog;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class NewsDetailActivity extends Activity {

	private WebView wenContent;
	private ImageButton back;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);

		wenContent = (WebView) findViewById(R.id.web_content);
		progressDialog = CustomProgressDialog.createDialog(this);
		// The back key cannot close the dialog; tapping its image is the way to dismiss it while
		// the article loads.
		progressDialog.setCancelable(false);
		ImageView progressView = progressDialog.getImageClick();
		progressView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
			}
		});
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String id = getIntent().getExtras().getString("news_id");
		progressDialog.show();
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL
				+ "news/" + id + "/",
				new IResourceDownloadCallback() {

					@Override
					public void GetResourceCallback(Object json) {
						progressDialog.dismiss();
						Trace.i("获取新闻内容：" + json);
						// optString gives "" when content is missing, which loads an empty page.
						// With a null base URL, relative links in the HTML have no site to resolve
						// against.
						String contextTxt = ((JSONObject) json).optString("content");
						wenContent.loadDataWithBaseURL(null, contextTxt,
								"text/html", "utf-8", null);
					}
				}, new IGetExtra() {

					@Override
					public void extraActions(HttpGet get) {
						String token = Preference.getUserInfo(
								ApplicationGikoo.getActivityContext(), "token");
						// A blank or whitespace-only token sends the request with no Authorization
						// header.
						if (token != null && !"".equals(token.trim())) {
							Trace.i("mzw", "add Authorization token");
							get.addHeader("Authorization", "Token " + token);
						}
					}
				}, false, NewsDetailActivity.this);
	}
	

	protected void setText(String contextTxt) {
		
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

}
