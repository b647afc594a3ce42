/*
 * Shows a product's name, image and a QR code fetched from a SOAP service, and lets the user save
 * the screen as an image. onCreate fills the views from the launching intent, and its productId
 * starts the SOAP request. The handler takes the JSON reply, loads the code image and keeps its
 * URL in path. A menu button opens a one-item dialog that saves the root view's drawing cache to
 * the media store, which works only after the reply has set path.
 */
package cn.com.dalmetra.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ProductDialogUtil;
import cn.com.dalmetra.utils.ProductDialogUtil.ProductDialogListener;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.ToastUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会场产品二维码界面
 */
@SuppressLint("HandlerLeak")
public class ProductCode extends Activity {
	private TextView productName;
	private ImageView productIco;
	private ImageView productCodeIco;
	private ImageLoader imageLoader;
	private ProductDialogUtil dialogUtil;
	/**
	 * Root layout; its drawing cache, enabled in initView, is the picture that gets saved.
	 */
	private View view;
	private Button button;
	/**
	 * URL of the QR code from the last successful reply; it stays null until then, and while it is
	 * null saveImage does nothing.
	 */
	private String path;
	private TextView productRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_code_layout);
		imageLoader = ImageLoader.getInstance();
		initView();
		setDataToview();
		dialogUtil = new ProductDialogUtil(this);
		dialogUtil.setContentView(R.layout.dialog_util_layout);
		dialogUtil.setItemTitle(new String[] { "二维码图片储存" });
		dialogUtil.setListener(new ProductDialogListener() {

			@Override
			public void onClick(int id) {
				switch (id) {
				case R.id.dialog_item_one:
					dialogUtil.close();
					// The code image has no drawable until the loader finishes, so a null drawable
					// means the reply or the download is still pending.
					BitmapDrawable bitmapDrawable = (BitmapDrawable) productCodeIco.getDrawable();
					if (bitmapDrawable != null) {
						saveImage(bitmapDrawable.getBitmap());
					} else {
						ToastUtils.showToast(ProductCode.this, "数据正在加载..");
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void close() {
				// nothing
			}
		});
	}

	private void initView() {
		productIco = (ImageView) findViewById(R.id.product_code_product_ico);
		productCodeIco = (ImageView) findViewById(R.id.product_code_image);
		productName = (TextView) findViewById(R.id.product_code_product_name);
		button = (Button) findViewById(R.id.product_code_more_btn);
		view = findViewById(R.id.product_code_rootView);
		productRemark = (TextView) findViewById(R.id.product_code_remark);
		view.setDrawingCacheEnabled(true);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialogUtil.show();
			}
		});
	}

	private void setDataToview() {
		Intent intent = getIntent();
		productName.setText(intent.getStringExtra("productName"));
		imageLoader.displayImage(intent.getStringExtra("productImage"), productIco);
		// A missing productId extra becomes -1 and is still sent to the service.
		getCodePath(intent.getIntExtra("productId", -1));
	}

	private void getCodePath(int productId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("productid", productId);
		params.put("auth", "test");
		params.put("AppStoreid", "81120");
		// The handler acts only on what 1, the same value passed as the last argument here.
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetProductErcCodeV2",
				"GetProductErcCodeV2Result", "http://tempuri.org/", 1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// The reply needs a true Success. A missing key or malformed text throws
					// JSONException, which is only printed. If Success is true but Remark is
					// missing, the code image still loads, because setDataToCode runs first.
					if (jsonObject.getBoolean("Success")) {
						setDataToCode(jsonObject.getString("ProductErcCode"));
						productRemark.setText(jsonObject.getString("Remark"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	private void setDataToCode(String path) {
		this.path = path;
		imageLoader.displayImage(path, productCodeIco);
	}

	private void saveImage(Bitmap bitmap) {
		// Saving needs mounted external storage, a known path and a successful insert, and otherwise
		// returns silently. The scan-file broadcast asks the media scanner to scan external storage.
		if (hasSD()) {
			if (path != null) {
				// Stores the root view's drawing cache, so the saved picture is the whole layout,
				// titled with the code URL; a null result means the insert failed.
				String saved = MediaStore.Images.Media.insertImage(getContentResolver(), view.getDrawingCache(), path, "");
				if (saved == null) {
					return;
				}
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
				this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			}
		}
	}

	/**
	 * 获取SD卡信息
	 */
	private boolean hasSD() {
		String status = Environment.getExternalStorageState();
		// Only a fully mounted state counts, so read-only mounted storage returns false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
}
