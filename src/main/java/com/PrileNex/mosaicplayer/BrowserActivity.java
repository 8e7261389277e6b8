/*
 * Shows the web page whose address arrives as the "url" string extra of the launching intent, in a
 * WebView with JavaScript enabled.
 */
package com.PrileNex.mosaicplayer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// Activity for displaying internet web page inside app

public class BrowserActivity extends Activity
{	
    private WebView webView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simplebrowser);
        this.webView = (WebView)findViewById(R.id.webView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        
        // The launching intent is expected to carry extras with a "url" entry; the page load
        // starts as soon as the activity is created.
        Bundle bundle = getIntent().getExtras();
        final String url = bundle.getString("url");
        this.webView.loadUrl(url); 
    }

	@Override
    public void onStart()
    {
    	super.onStart(); 
    }
}
