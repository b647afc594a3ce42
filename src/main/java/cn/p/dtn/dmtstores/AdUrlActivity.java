/*
 * Displays the page given in the AdUrl extra inside a WebView with JavaScript and zoom enabled,
 * and shows the load progress and the page title. Links containing the product marker open the
 * product screen, and all other links load in the same WebView. A static instance reference lets
 * other code reach the live activity. Back navigation walks the WebView history before it returns
 * home.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.caltalia.R;

public class AdUrlActivity  extends Activity {

	private WebView webView;
	private String urlString;
	private static AdUrlActivity instance;  
	private ProgressBar progressBar;
	private TextView txtUrlName;
	private Button back;
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.home_ad_url);
		
		urlString = getIntent().getStringExtra("AdUrl");
		txtUrlName = (TextView)findViewById(R.id.home_url_name);
		webView = (WebView)findViewById(R.id.home_webView);
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		progressBar.setMax(100); 
		instance = this;
		Button back = (Button) findViewById(R.id.finish_btn);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AdUrlActivity.this.finish();
			}
		});
		
		webView.setWebChromeClient(new AdchromeClient());
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Example: for a URL that contains the marker and ends in "=57", the text after
				// the first '=' ("57") is passed on as the product id. Returning true keeps the
				// WebView from handling any URL by itself.
				if (url.contains("sixtythreejps://?2")) {
					toProduct(url.substring(url.indexOf("=") + 1));
				} else {
					view.loadUrl(url);
				}
				
				return true;
			}
		});
		webView.loadUrl(urlString);
		webView.setVisibility(View.VISIBLE);
	}
	private class AdchromeClient extends  WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					progressBar.setProgress(newProgress);
				}

			});
			// setVisibility is called only here, so once a load reaches 100 the bar stays hidden
			// for later page loads.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
				
			}
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			
			txtUrlName.setText(title);
			super.onReceivedTitle(view, title);
		}
	}
	
	private void toProduct(String productId){
		Bundle bundle = new Bundle();
		bundle.putString("productId", productId);
		cn.com.dalmetra.utils.ActivityUtil.toActivity(this, ProductNewActivity.class,bundle, null);
	}
	
	public static AdUrlActivity getIntance() {    
        return instance;    
    }
	
	@Override
	protected void onDestroy() {
		// Cleared only when it still points at this activity, so a newer instance set by a later
		// onCreate is not wiped.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if(webView!=null&&webView.canGoBack()){
			webView.goBack();
		}else{
			// With no WebView history left, the home screen is opened before the default back
			// handling finishes this activity.
			cn.com.dalmetra.utils.ActivityUtil.toHome(this);
			super.onBackPressed();	
		}
	
		
	}
}
