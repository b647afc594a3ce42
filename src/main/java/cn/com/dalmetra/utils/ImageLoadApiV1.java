/*
 * Lazily creates one process-wide wrapper around ImageLoader's singleton, using the application
 * context and default options that cache in memory and on disk. The singleton is initialised only
 * if it has not been already. getIntance is synchronized, so concurrent first calls build only one
 * wrapper, and a Context passed after the first call is ignored.
 */
package cn.com.dalmetra.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载。第一次 getIntance 时初始化 ImageLoader.getInstance()（内存和磁盘缓存），
 * 直接用 ImageLoader.getInstance() 的页面要在它之后。
 */
public class ImageLoadApiV1 {

	private static ImageLoadApiV1 intance;
	private ImageLoader imageLoader;

	private ImageLoadApiV1(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		imageLoader = ImageLoader.getInstance();
		// Skips init when the shared loader is already initialised, so an earlier configuration is
		// kept.
		if (!imageLoader.isInited()) {
			imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.defaultDisplayImageOptions(options).build());
		}
	}

	public static synchronized ImageLoadApiV1 getIntance(Context context) {
		if (intance == null) {
			intance = new ImageLoadApiV1(context);
		}
		return intance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void displayImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView);
	}
}
