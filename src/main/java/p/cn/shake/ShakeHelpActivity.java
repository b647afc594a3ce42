/*
 * Shows a help page in a WebView inside the product detail layout, under a fixed title, with zoom
 * controls enabled. Every link the user follows is loaded in the same WebView, and following the
 * one fixed home address closes the activity.
 */
package p.cn.shake;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.com.caltalia.R;

public class ShakeHelpActivity extends Activity {

	private TextView titleText;
	private Button back;
	private WebView webView;
	String mUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		// 画
		titleText = (TextView) findViewById(R.id.product_detail_name);
		titleText.setText("摇摇乐说明");
		webView = (WebView) findViewById(R.id.webView);
		// Returning true means this client handles each navigation itself: it loads the URL in
		// place, records it in mUrl and compares it with the home address to decide whether to
		// finish.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				mUrl = url;
				if (mUrl.equals("http://www.home.example/")) {
					finish();
				}
				return true;
			}
		});
		WebSettings setting = webView.getSettings();
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		String url = "http://help.shop.example/mobile/yyl.htm";
		webView.loadUrl(url);
	}
}
