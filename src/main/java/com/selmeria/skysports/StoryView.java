/*
 * Opens a story in a WebView: it titles the action bar from the "title" extra, and may replace
 * every occurrence of the first Config.STORY_URL_REPLACE_VALUES entry in the "link" extra with the
 * second before loading it.
 */
package com.selmeria.skysports;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows a story's page, started by MainActivity with the extras "link" and "title".
 */
public class StoryView extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_view);

		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

		String link = getIntent().getStringExtra("link");
		if (Config.STORY_URL_REPLACE) {
			link = link.replace(Config.STORY_URL_REPLACE_VALUES[0], Config.STORY_URL_REPLACE_VALUES[1]);
		}

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(Config.WEBJAVAENABLED);
		// With a WebViewClient set, links tapped in the page load in this WebView instead of going
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(link);
	}
}
