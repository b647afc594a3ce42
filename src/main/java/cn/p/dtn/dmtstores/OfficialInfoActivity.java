/*
 * Shows an information page in a WebView titled 官方资讯, with zoom and built-in zoom controls
 * enabled, and keeps followed links inside the view.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.com.caltalia.R;

public class OfficialInfoActivity extends Activity  
{
	private WebView webView;
	String mUrl;
	private TextView titleText;
	private Button back;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);
        titleText = (TextView) findViewById(R.id.product_detail_name);
        titleText.setText("官方资讯");
        
        webView = (WebView) findViewById(R.id.webView);

        webView.setWebChromeClient(new WebChromeClient()
        {
        });

        webView.setWebViewClient(new WebViewClient()
        {
            // Returning true means the WebView does not handle the link itself, and the explicit
            // loadUrl keeps navigation in this view. When the link is exactly the shop's root
            // address, trailing slash included, the screen finishes.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                mUrl = url;

                if(mUrl.equals("http://www.shop.example/"))
                {
                	finish();
                }
              
                return true;
            }
        });
        
        WebSettings setting = webView.getSettings();
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true); 
        String url="http://www.info.example";
        webView.loadUrl(url);
    }
}
