/*
 * Shows web image search results for a keyword passed in the launching intent, inside a WebView
 * with close, back and forward buttons. An optional dimming overlay is added for night mode. When
 * the keyword extra is missing, a toast is shown and the activity finishes before any view is
 * wired. JavaScript is enabled, and SSL errors are handed to a dialog that holds the error
 * handler.
 */
package com.jalrira.stardroid.activities;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.jalrira.stardroid.R;
import com.jalrira.stardroid.views.NightModeFilterView;
import com.jalrira.stardroid.views.source.SslAlertDialog;

public class ImageSearchWebViewActivity extends AppCompatActivity {
	/**
	 * Intent extra keys read in onCreate; the search word is required, and the night-mode flag is
	 * optional.
	 */
	public static final String KEY_SEARCH_WORD = "KEY_SEARCH_WORD";
	public static final String KEY_NIGHT_MODE = "KEY_NIGHT_MODE";
	
	private WebView mImageSearchWebView;
	private NightModeFilterView mNightModeFilterView;
	private boolean mIsNightMode = false;
	private String mSearchKeyword = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.image_search_web_view);
        
        Intent intent = getIntent();
        mSearchKeyword = intent.getStringExtra(KEY_SEARCH_WORD);
        // Only null is rejected; an empty string passes and is searched as-is.
        if(mSearchKeyword == null) {
        	Toast.makeText(this, "Invalid Keyword", Toast.LENGTH_SHORT).show();
        	finish();
        } else {
        	// Defaults to false when the caller omits the extra.
        	mIsNightMode = intent.getBooleanExtra(KEY_NIGHT_MODE, false);

        	mImageSearchWebView = (WebView)findViewById(R.id.image_search_webView);
            WebSettings webSettings = mImageSearchWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            mImageSearchWebView.setWebViewClient(new WebViewClient() {
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning the default result lets the WebView itself load the link, so
                    // navigation stays inside this screen and in its back/forward history.
                    return super.shouldOverrideUrlLoading(view, url);
			    }
				@Override
				public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
					// let the user decide whether to proceed
					SslAlertDialog dialog = new SslAlertDialog(handler ,ImageSearchWebViewActivity.this);
					dialog.show();
				}
            });
            Button closeButton = (Button)findViewById(R.id.close_image_search);
            closeButton.setOnClickListener(new OnClickListener() {
	    			@Override
				public void onClick(View v) {
	    				finish();
				}
			});
            Button backButton = (Button)findViewById(R.id.back_image_search);
            backButton.setOnClickListener(new OnClickListener() {
	    			@Override
				public void onClick(View v) {
	    				mImageSearchWebView.goBack();
				}
			});
            Button forwardButton = (Button)findViewById(R.id.forwad_image_search);
            forwardButton.setOnClickListener(new OnClickListener() {
	    			@Override
				public void onClick(View v) {
            			mImageSearchWebView.goForward();
				}
			});
            mNightModeFilterView = (NightModeFilterView)findViewById(R.id.image_search_night_mode_filter);
            // In night mode the filter is shown at brightness level 3; otherwise it is GONE, so it
            // takes no layout space.
            if(mIsNightMode) {
            	mNightModeFilterView.setVisibility(View.VISIBLE);
            	mNightModeFilterView.setBrightness(3);
            } else {
            	mNightModeFilterView.setVisibility(View.GONE);
            }
            
            // Encoded once and used for both q and oq; for example, "M 31" becomes "M%2031".
            String encodedKeyword = Uri.encode(mSearchKeyword);
	        // The keyword is passed as a format argument, not as format text, so % signs produced
	        // by encoding are not read as format specifiers; the template's two %s are its only
	        // placeholders.
	        String url = String.format("https://www.google.co.jp/search?"
	        		+ "site=imghp"
	        		+ "&tbm=isch"
	        		+ "&source=hp"
	        		+ "&biw=1200"
	        		+ "&bih=1835"
	        		+ "&q=%s"
	        		+ "&oq=%s"
	        		+ "&gs_l=img.3...7434.13959.0.14814.7.3.4.0.0.0.84.226.3.3.0....0...1.1j4.64.img..5.2.85.liqWqx1daLM",
	        		encodedKeyword, encodedKeyword);
	        mImageSearchWebView.loadUrl(url);
        }
	}
}
