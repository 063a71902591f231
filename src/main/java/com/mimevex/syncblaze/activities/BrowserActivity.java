/*
 * Shows a web page in a WebView. The title and URL come from the launching intent's extras, and
 * load progress is reported in the window's progress bar.
 */
package com.mimevex.syncblaze.activities;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mimevex.syncblaze.R;

public class BrowserActivity extends SyncFragmentActivity {
	private String title = "";
	private String url = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
		Bundle extras = getIntent().getExtras();
		title = extras.getString("title");		
		url = extras.getString("url");
		
		// The progress feature must be requested before setContentView, or the window rejects it.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);			
        setTitle(title);
        setContentView(R.layout.browser);
        initialize();
	}
	
	@Override
	protected void initialize() {		
		WebView browser = (WebView)findViewById(R.id.file_viewer);		
		browser.getSettings().setJavaScriptEnabled(true);
		
		browser.getSettings().setBuiltInZoomControls(true);		
		
		browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports 0 to 100 while the window progress bar spans 0 to 10000, so 50
				// becomes 5000.
				setProgress(progress*100);
			}
		});
		
		browser.loadUrl(url);
	}		
}
