/*
 * Shows the "images" list of product pictures in a pager, opened at the "position" extra, with a
 * 1-based "n/total" counter and a save button. PictureAdapter inflates a page per position, loads
 * its picture through ImageLoader, and tags the ImageView with that position so saveImage can find
 * the current page. Saving runs on a background thread and reports back through the handler.
 */
package cn.p.dtn.dmtstores;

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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.PropertyProductUrl;
import cn.com.dalmetra.utils.ImageLoadApiV1;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

//商品图片
public class ProductImagesActivity extends Activity {
	private Button back;
	private Button saveButton;
	private TextView titleText;
	private ViewPager gallery;
	private LayoutInflater layoutInflater;
	private ImageLoadApiV1 imageLoadApiV1;
	private ImageLoader imageLoader;
	private ArrayList<PropertyProductUrl> pictures;

	private ArrayList<View> images;
	// 选中图片的位置
	private int position;
	private TextView pageText;

	private static final int MSG = 1;
	/**
	 * Created on the main thread, so the save thread's MSG is handled there. It toasts, then asks
	 * the media scanner to rescan external storage.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG:
				Toast.makeText(ProductImagesActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		imageLoader = ImageLoadApiV1.getIntance(getApplicationContext())
				.getImageLoader();
		layoutInflater = this.getLayoutInflater();
		Intent intent = getIntent();
		pictures = intent.getParcelableArrayListExtra("images");

		// The "images" extra must be present, since its size is read here.
		int size = pictures.size();
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		images = new ArrayList<View>();

		position = intent.getIntExtra("position", 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_images);

		saveButton = (Button) findViewById(R.id.save_image);
		titleText = (TextView) findViewById(R.id.product_images_title);
		titleText.setText(getIntent().getStringExtra("productName"));
		pageText = (TextView) findViewById(R.id.product_images_page_text);
		gallery = (ViewPager) findViewById(R.id.product_images_gallery);

		gallery.setAdapter(new PictureAdapter());
		gallery.setCurrentItem(position);
		saveButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveImage();
			}
		});

		// The counter is 1-based: item 0 of 5 shows "1/5", and onPageSelected updates it the same
		// way.
		pageText.setText(new StringBuilder().append(gallery.getCurrentItem() + 1)
				.append("/").append(gallery.getAdapter().getCount()).toString());
		gallery
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int arg0) {
						pageText.setText(new StringBuilder().append(arg0 + 1)
								.append("/").append(
										gallery.getAdapter().getCount())
								.toString());
					}
				});
	}

	/**
	 * Pages are the views themselves, so isViewFromObject compares identity, and destroyItem
	 * removes the same view from the pager.
	 */
	private class PictureAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return pictures.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public View instantiateItem(View container, int position) {
			// Each call inflates a new page and attaches its holder as the view's tag.
			View view = null;
			ViewHolder viewHolder;

			if (view == null) {

				view = getLayoutInflater().inflate(
						R.layout.product_images_item, null);

				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) view
						.findViewById(R.id.product_images_item);

				view.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			imageLoader.displayImage(pictures.get(position).Url,
					viewHolder.imageView);
			// The Integer tag matches gallery.getCurrentItem() after autoboxing, which is what
			// findViewWithTag in saveImage relies on.
			viewHolder.imageView.setTag(position);

			((ViewPager) container).addView(view);

			return view;
		}

		private class ViewHolder {
			ImageView imageView;
		}

	}

	/** 图片保存 **/

	private void saveImage() {
		// 页面按添加顺序排列，不按位置：取标记为当前位置的图片
		View view = gallery.findViewWithTag(gallery.getCurrentItem());

		// No page tagged with the current position means nothing to save, so the failure toast is
		// shown.
		if (view != null) {

			ImageView imageView = (ImageView) view
					.findViewById(R.id.product_images_item);
			// The cast assumes the loader has set a BitmapDrawable. A null bitmap ends the save
			// with no message.
			BitmapDrawable bt = (BitmapDrawable) imageView.getDrawable();

			if (hasSD()) {
				final Bitmap bitmap = bt.getBitmap();
				if (bitmap != null) {
					try {
						new Thread() {
							public void run() {

								// Runs off the UI thread; the title is the picture URL and the
								// description is empty. MSG is sent only after the insert returns.
								MediaStore.Images.Media.insertImage(
										getContentResolver(), bitmap,
										pictures.get(gallery.getCurrentItem()).Url, "");

								handler.sendEmptyMessage(MSG);
							};
						}.start();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {

				Toast.makeText(this, "你沒有安裝SD卡", Toast.LENGTH_SHORT).show();
			}
		} else {

			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * True only for MEDIA_MOUNTED, so read-only or removed storage counts as missing.
	 */
	private boolean hasSD() {
		String status = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			return false;
		}
		return true;
	}
}
