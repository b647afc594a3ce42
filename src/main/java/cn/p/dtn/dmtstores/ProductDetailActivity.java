/*
 * Shows a product page in a WebView with JavaScript and zoom on, titled by the "productName"
 * extra. The page address is ServerApi.PRODUCT_URL() plus the "productId" extra, or -1 when that
 * is absent. A progress bar with a maximum of 100 follows loading and hides once it reaches 100.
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
import cn.com.dalmetra.utils.ServerApi;

//商品详情
public class ProductDetailActivity extends Activity {
	private ProgressBar progressBar;

	private TextView titleText;
	private Button back;
	private WebView webView;
	String mUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setMax(100);

		titleText = (TextView) findViewById(R.id.product_detail_name);
		titleText.setText(getIntent().getStringExtra("productName"));

		webView = (WebView) findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				final int tmpnewProgress = newProgress;
				new Handler().post(new Runnable() {
					public void run() {
						progressBar.setProgress(tmpnewProgress);
					}
				});
				// Hiding happens at once, while the progress value set through the posted Runnable
				// arrives later.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}

		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside the same WebView; returning true tells it the app has handled
				// the load. One fixed shop address closes this screen instead.
				view.loadUrl(url);
				mUrl = url;
				if (mUrl.equals("http://www.shop.example/")) {
					finish();
				}

				return true;
			}
		});

		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);

		String url = ServerApi.PRODUCT_URL()
				+ getIntent().getIntExtra("productId", -1);
		webView.loadUrl(url);
	}
}
