/*
 * Supplies a pager with one image page per ImagePath entry, passing each entry's poster path, link
 * and mobile type to an ImageFragment through its argument Bundle. The fragment reads those
 * arguments in onCreate and builds a full-size ImageView in onCreateView. Entries with mobile type
 * -1 show a bundled default picture. Any other entry loads its poster through ImageLoader, and
 * tapping it opens AdUrlActivity with the entry's link.
 */
package cn.com.dalmetra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.ImagePath;
import cn.p.dtn.dmtstores.AdUrlActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HomeViewPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The caller's list is stored as is, so getCount and getItem see any later change made to it.
	 */
	private ArrayList<ImagePath> imagePaths;

	public HomeViewPagerAdapter(FragmentManager fm,
			ArrayList<ImagePath> imagePaths) {
		super(fm);
		this.imagePaths = imagePaths;
	}

	@Override
	public Fragment getItem(int index) {

		// Each call creates a new fragment whose arguments are set before it is returned, because
		// onCreate reads them.
		ImageFragment imageFragment = ImageFragment.getIntance();
		Bundle bundle = new Bundle();
		// The index must be between 0 and getCount() - 1, or get throws.
		ImagePath imagePath = imagePaths.get(index);
		bundle.putString("imagePath", imagePath.Poster);
		bundle.putString("pathUrl", imagePath.PosterUrl);
		bundle.putInt("mobileType",imagePath.MobileType);
		imageFragment.setArguments(bundle);
		return imageFragment;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	public int getSize() {
		return imagePaths.size();
	}

	public static class ImageFragment extends Fragment implements
			View.OnClickListener {
		private ImageLoader imageLoader;
		private String imagePath;
		private String imageUrl;
		private int mobileType;
		private ImageView imageView;

		public static ImageFragment getIntance() {

			return new ImageFragment();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			imageLoader = ImageLoader.getInstance();
			Bundle bundle = getArguments();
			imagePath = bundle.getString("imagePath");
			imageUrl = bundle.getString("pathUrl");
			mobileType=bundle.getInt("mobileType");

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// The view is kept in a field across view re-creations of the same fragment. A reused
			// view that is still attached to its old parent is detached first, because Android
			// throws if a view that already has a parent is added to another.
			if (imageView == null) {
				imageView = new ImageView(getActivity());
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				ViewGroup viewGroup = (ViewGroup) imageView.getParent();
				if (viewGroup != null)
					viewGroup.removeView(imageView);
			}
			// Mobile type -1 gets the default picture and no click listener, so tapping it opens
			// nothing.
			if(mobileType==-1){
				imageView.setImageResource(R.drawable.default_ad_bg);
			}else {
				imageView.setClickable(true);
				// The bundled picture stays visible until ImageLoader replaces it with the poster
				// loaded from imagePath.
				imageView.setImageResource(R.drawable.dmt);
				imageView.setOnClickListener(this);
				imageLoader.displayImage(imagePath, imageView);
			}
			

			return imageView;
		}

		@Override
		public void onClick(View v) {
			// The link given as "pathUrl" reaches AdUrlActivity under the extra key "AdUrl".
			Intent intent = new Intent(getActivity(), AdUrlActivity.class);
			intent.putExtra("AdUrl", imageUrl);
			startActivity(intent);
		}
	}

}
