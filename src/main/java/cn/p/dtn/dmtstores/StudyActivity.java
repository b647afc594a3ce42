/*
 * Opens a fixed web page inside a WebView with zoom controls, under the title "学习园地". Every link
 * is loaded in the same view, and reaching one specific home address finishes the activity.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.com.caltalia.R;

public class StudyActivity extends Activity{
	private WebView webView;
	private Button back;
	private TextView titleText;
	String mUrl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		titleText = (TextView) findViewById(R.id.product_detail_name);
		titleText.setText("学习园地");
		webView = (WebView) findViewById(R.id.webView);
		// Returning true after loading the URL here keeps every link inside this WebView instead
		// of handing it to another app.
		webView.setWebViewClient(new WebViewClient(){  
	        @Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        	view.loadUrl(url);
	        	mUrl=url;
	        	// 跳回首页时关闭本页面
	        	if(mUrl.equals("http://www.portal.example/"))
	        	{
	        		finish();
	        	}
	        	return true;
	        }  
	        });
		WebSettings setting=webView.getSettings();
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		String url="http://study.example";
		// Loads the start page once the client and zoom settings are in place.
		webView.loadUrl(url);
	
	}
}
