/*
 * Shows a bundled HTML privacy policy in a WebView and slides up the read and cancel controls
 * after a one-second delay. Cookie settings are applied once during creation and again each time a
 * page finishes loading.
 */
package com.pelmevan.confidentid.fido;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows the privacy policy. Returns RESULT_OK when the user clicks "read",
 * RESULT_CANCELED otherwise.
 */
public class PrivacyPolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);

		Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);     
        // Delays the slide by 1000 ms so the policy text appears before the controls.
        slideUpAnimation.setStartOffset(1000);		
        
		final LinearLayout layoutContent = findViewById(R.id.content_controls);
		// Kept hidden until it is shown and animated at the end of onCreate.
		layoutContent.setVisibility(View.GONE);
        
		Button read = findViewById(R.id.privacy_read);
		read.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		
		Button cancel = findViewById(R.id.privacy_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		final WebView webView = findViewById(R.id.webview_pol);
		
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		        // Third-party cookie control exists only from Lollipop on; older versions get just
		        // the general accept flag.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		    	{
					CookieManager.getInstance().setAcceptThirdPartyCookies(webView,false);
					CookieManager.getInstance().setAcceptCookie(true);
				}
		    	else
		    	{
			   		CookieManager.getInstance().setAcceptCookie(true);
		    	}
		    }
		});
		
		webView.setScrollbarFadingEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// JavaScript is turned on for the loaded page, and the user agent is set to a fixed
		// string.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString("AndroidWebView");
		// Clears the cache, disk files included, before loading, so the asset is read afresh.
		webView.clearCache(true);
		// Loads the policy from the app's assets folder.
		webView.loadUrl("file:///android_asset/privacy.htm");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
    	{
    		CookieManager.getInstance().setAcceptThirdPartyCookies(webView,false);
    		CookieManager.getInstance().setAcceptCookie(true);
		}
    	else
    	{
	   		CookieManager.getInstance().setAcceptCookie(true);
    	}
        
		// Made visible just before the animation starts so the slide-up is seen.
		layoutContent.setVisibility(View.VISIBLE);
		layoutContent.startAnimation(slideUpAnimation);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up navigation counts as declining, the same as the cancel button.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	
}
