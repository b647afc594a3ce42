/*
 * Shows a shop's product categories as ViewPager pages, with one indicator dot per page.
 * Categories come as JSON in the "cateData" extra. The fields categories, fragments and dots are
 * kept as parallel lists with matching indexes: noData removes the current index from all three,
 * and addCate appends to all three and then moves to the last page after 500 ms. Every
 * notifyDataSetChanged rebuilds all pages, because ShopClassAdapter reports every item as changed.
 * An ACTION_CATE_CHANGE broadcast passes a category id to the registered listener and marks the
 * pager for a refresh on the next resume when the broadcast's shopId matches.
 */
package cn.com.dalmetra.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.Category;
import cn.p.dtn.dmtstores.ActivityUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class OneShopActivity extends FragmentActivity implements OneShopClassFragment.FragmentChangeListener
{
	private static final int MSG1 = 0X02;
	/**
	 * Broadcast action registered in onCreate. The receiver acts only on intents with this action.
	 */
	private static final String CATECHAGEACTION = "ACTION_CATE_CHANGE";

	private ViewPager viewPager;
	private ShopClassAdapter shopClassAdapter;
	private pagerChageRunnable chageRunnable;
	private ArrayList<Category>	categories;
	private ArrayList<OneShopClassFragment> fragments;
	private ArrayList<View> dots = new ArrayList<View>();
	private Gson gson;
	private LinearLayout dotsView;
	private CateChangeBroadcastReceiver broadcastReceiver;
	private ViewPagerChangeListeners changeListeners;
	/**
	 * Set by the receiver and cleared in onResume after the pager is refreshed for a matching
	 * shop.
	 */
	private boolean isChange;
	private String currentUploadShopId;

	public OneShopActivity()
	{
		// The fragment list exists before onCreate, so initData can fill it.
		fragments = new ArrayList<OneShopClassFragment>();
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		registerBroadcastReceiver();
		chageRunnable = new pagerChageRunnable();
		setContentView(R.layout.one_shop_activity);
		// Adds this activity to the shared list only once, even if onCreate runs again for the
		// same instance.
		if (!ActivityUtil.goToShopCartActivitys.contains(this))
		{
			ActivityUtil.goToShopCartActivitys.add(this);
		}
		gson = new Gson();
		initView();
		String cateDatas = getIntent().getStringExtra("cateData");
		initData(cateDatas);
		shopClassAdapter = new ShopClassAdapter(getSupportFragmentManager());
		// ViewPager treats a limit below 1 as 1, so neighbouring pages are still kept.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(shopClassAdapter);
		// Needs at least one category in cateData; with none, dots is empty and get(0) throws.
		dots.get(0).findViewById(R.id.dot).setBackgroundResource(R.drawable.dot_selected);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				initDotVIew(position);
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}
	
	private void initView()
	{
		viewPager = (ViewPager) findViewById(R.id.one_activity_pager);
		dotsView = (LinearLayout) findViewById(R.id.one_shop_dots);
	}
	

	private void registerBroadcastReceiver()
	{
		broadcastReceiver = new CateChangeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CATECHAGEACTION);
		registerReceiver(broadcastReceiver, intentFilter);
	}

	
	
	private void initData(String data)
	{
		// Builds one fragment and one dot for each parsed category, so the three lists start with
		// equal sizes.
		categories = gson.fromJson(data, new TypeToken<List<Category>>(){}.getType());
		for (int i = 0; i < categories.size(); i++)
		{	
			OneShopClassFragment oneShopClassFragment = new OneShopClassFragment();
			View dot = getLayoutInflater().inflate(R.layout.product_picture_dot, null);
			dots.add(dot);
			dotsView.addView(dot);
			fragments.add(oneShopClassFragment);
		}
	}

	public void setChangeListener(ViewPagerChangeListeners viewPagerChangeListeners)
	{
		this.changeListeners = viewPagerChangeListeners;
	}
	/**
	 * 当fragment中商品分类没有商品时删除当前分类
	 * position 当前fragment在activity中的位置
	 * @param Currentposition
	 */
	@Override
	public void noData(int Currentposition)
	{
		// The favourites and recommended categories are protected. The user sees "当前分类不可删除" ("this
		// category cannot be deleted") and nothing is removed.
		Category category = categories.get(viewPager.getCurrentItem());
		if ("店主最爱".equals(category.CategoryName)||"推介商品".equals(category.CategoryName))
		{
			Toast.makeText(this, "当前分类不可删除", Toast.LENGTH_SHORT).show();
			return;
		} 
		
		
		// The same index is removed from all four collections so they stay aligned. The dots are
		// then highlighted again for whatever page the pager now shows.
		int position = currentPager();
		categories.remove(position);
		fragments.remove(position);
		dotsView.removeViewAt(position);
		dots.remove(position);
		dotsView.invalidate();
		shopClassAdapter.notifyDataSetChanged();
		initDotVIew(viewPager.getCurrentItem());
		
	}

	@Override
	public void changeTitle(String title)
	{
		// Renames the page currently shown. The rebuild makes getItem pass the new title to the
		// fragment.
		Category category = categories.get(viewPager.getCurrentItem());
		category.CategoryName = title;
		shopClassAdapter.notifyDataSetChanged();
	}
	@Override
	public void delectClass()
	{
		
		
		
	}
	
	
	private int currentPager()
	{	
		return viewPager.getCurrentItem();
	}
 
	/**
	 * Clears every dot and then selects one, so currentOffset must be a valid index into dots.
	 */
	private void initDotVIew(int currentOffset)
	{
		for (int i = 0; i < dots.size(); i++)
		{
			dots.get(i).findViewById(R.id.dot).setBackgroundResource(R.drawable.dot_not_selected);
		}
		dots.get(currentOffset).findViewById(R.id.dot).setBackgroundResource(R.drawable.dot_selected);
	}

	
	
	@Override
	public void addCate(String name,String cateid)
	{
		// Appends to categories, fragments and dots together, so index i in each still refers to
		// the same page.
		Category category = new Category();
	     category.CategoryName = name;
	     category.CategoryId =cateid;
		categories.add(category);
		OneShopClassFragment fragment = new OneShopClassFragment();
		fragments.add(fragment);
		shopClassAdapter.notifyDataSetChanged();
		View dot = getLayoutInflater().inflate(R.layout.product_picture_dot, null);
		dots.add(dot);
		dotsView.addView(dot);
		toNewPager();
	}

	/**
	 * 跳转到最后一个（新添加的）分类页
	 */
	private void toNewPager()
	{
		// The runnable reads categories.size() when it runs, so it moves to whatever page is last
		// after the delay.
		handler.postDelayed(chageRunnable, 500);
	}

	private class pagerChageRunnable implements Runnable
	{

		@Override
		public void run()
		{
			viewPager.setCurrentItem(categories.size() - 1);
		}
	}

	

	private class ShopClassAdapter extends FragmentStatePagerAdapter
	{
		FragmentManager fm = null;
		public ShopClassAdapter(FragmentManager fm)
		{
			super(fm);
			this.fm = fm;
			
		}
		/**
		 * POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages, which is how
		 * removals, renames and additions appear.
		 */
		@Override
	     public int getItemPosition(Object object)
	     {
	      return POSITION_NONE;
	     }
		@Override
		public Fragment getItem(int position)
		{
			// Fragments come from the list and are reused unless still added, in which case a new
			// one takes its place. Their arguments are set again on every getItem call.
			OneShopClassFragment shopClassFragment = fragments.get(position);
			if (shopClassFragment.isAdded())
			{
				shopClassFragment = new OneShopClassFragment();
				fragments.set(position, shopClassFragment);
			}
			Bundle bundle1 = new Bundle();
			Category category = categories.get(position);
			bundle1.putString("title", category.CategoryName);
			bundle1.putString("cateid", category.CategoryId);
			// Every page gets the shopId from this activity's own intent.
			bundle1.putString("shopId", getIntent().getStringExtra("shopId"));
			shopClassFragment.setArguments(bundle1);
			return shopClassFragment;
		}

		@Override
		public int getCount()
		{
			// The page count comes from fragments, which is kept the same length as categories.
			return fragments.size();
		}
	}
	
	
	private class CateChangeBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (CATECHAGEACTION.equals(intent.getAction()))
			{
				isChange=true;
				// setChangeListener must have been called before this broadcast arrives, because
				// the listener is used without a check.
				changeListeners.change(intent.getStringExtra("cateid"),true);
				currentUploadShopId =intent.getStringExtra("shopId") ;
			}
			
		}
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes only when a change was received for the same shopId as this activity, and then
		// clears the flag so the next resume does not refresh again.
		if(isChange&&currentUploadShopId.equals(getIntent().getStringExtra("shopId")))
		{
			shopClassAdapter.notifyDataSetChanged();
			isChange = false;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
}
