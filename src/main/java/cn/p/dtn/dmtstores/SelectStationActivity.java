/*
 * Shows a list of cities and returns the tapped one to the caller with setResult. An intent extra
 * "city" equal to 1 selects air cities loaded by CityMgr.query into AirsAdapter; any other value
 * shows the train cities held in Constant.trainsCitys through TrainsAdapter. The side bar gets
 * listTags and the list view and jumps through the adapter's getPositionForSection, whose section
 * index is a position in listTags. The row whose name equals the "CityName" extra is marked with
 * an icon and blue text.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.db.AirCity;
import cn.com.dalmetra.db.CityMgr;

import java.util.ArrayList;

import p.cn.SideBar;
import p.cn.constant.Constant;
import p.cn.entity.TrainsCity;

/**
 * 车站列表
 * 
 */
public class SelectStationActivity extends Activity {
	private ListView cityListView;
	private String cityNameString;
	private Button backButton;
	/**
	 * Defaults to -1 when the "select" extra is absent and is used as the result code, so the
	 * caller can tell which request the choice answers.
	 */
	private int selectCity;
	private CityMgr cityMgr;
	private ArrayList<AirCity> airCities;
	private SideBar trainsSideBar;
	/**
	 * Section indices from the side bar index this array: 0 is the hot-city tag, 1 to 26 are the
	 * letters A to Z.
	 */
	private String[] listTags = { "热门", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.select_stat);
		cityMgr = new CityMgr(this);
		// 获取页面传过来的CODE值
		selectCity = getIntent().getIntExtra("select", -1);
		cityNameString = getIntent().getStringExtra("CityName");
		initView();
		if (getIntent().getIntExtra("city", 0) == 1) {
			airCities = cityMgr.query();
			cityListView.setAdapter(new AirsAdapter(airCities));
		} else {
			cityListView.setAdapter(new TrainsAdapter());
		}

	}

	private void initView() {

		cityListView = (ListView) findViewById(R.id.station_list);
		trainsSideBar = (SideBar) findViewById(R.id.trains_side);
		// 设置listTags中字母
		trainsSideBar.setSideTipList(listTags);
		trainsSideBar.setListView(cityListView);
		cityListView.setClickable(true);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// The mode is read again from the intent so the tap handler indexes the same list
				// the adapter in onCreate shows, with arg2 as the row position.
				if (getIntent().getIntExtra("city", 0) == 1) {
					// Air results carry the CityThreeCode value under "cityCode" while train
					// results below carry "cityID", so the caller must read the key that matches
					// the mode it requested.
					intent.putExtra("cityCode",
							airCities.get(arg2).CityThreeCode);
					intent.putExtra("cityName", airCities.get(arg2).CityName);
					setResult(selectCity, intent);
				} else {
					intent.putExtra("cityName", Constant.trainsCitys.get(arg2).getCityName());
					intent.putExtra("cityID", Constant.trainsCitys.get(arg2).getCityId());
					setResult(selectCity, intent);
				}
				finish();
			}
		});
	}

	private class AirsAdapter extends BaseAdapter implements SectionIndexer {
		private ArrayList<AirCity> airCities;

		public AirsAdapter(ArrayList<AirCity> airCities) {
			this.airCities = airCities;
		}

		@Override
		public int getCount() {
			return airCities.size();
		}

		@Override
		public Object getItem(int position) {
			return airCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectStationActivity.this.getApplicationContext())
						.inflate(R.layout.select_stat_item, null);
				viewHolder = new ViewHolder();
				viewHolder.cityTextView = (TextView) convertView
						.findViewById(R.id.txt_city_item);
				viewHolder.tagView = (TextView) convertView
						.findViewById(R.id.txt_city_key);
				viewHolder.selectImageView = (ImageView) convertView
						.findViewById(R.id.trains_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			AirCity airCity = airCities.get(position);
			String cityKey = airCity.EnName.substring(0, 1);
			Log.e("TAG", cityKey);
			if (cityNameString.equals(airCities.get(position).CityName)) {
				viewHolder.selectImageView.setVisibility(View.VISIBLE);
				viewHolder.cityTextView.setTextColor(Color.parseColor("#0074B6"));
			} else {
				viewHolder.selectImageView.setVisibility(View.GONE);
				viewHolder.cityTextView.setTextColor(Color.parseColor("#000000"));
			}
			// Row 0 always shows the hot-cities header; later rows with isHot 1 never show one,
			// and other rows show one only when their first letter differs from the row above.
			if (position == 0) {
				viewHolder.tagView.setVisibility(View.VISIBLE);
				viewHolder.tagView.setText("热门城市");

			} else {
				if (airCity.isHot == 1) {
					viewHolder.tagView.setVisibility(View.GONE);
				} else {
					// For example a row "Baotou" after "Beijing" shares key "B" and hides its
					// header, while "Changsha" after them shows "C".
					if (cityKey.equals(airCities.get(position - 1).EnName.substring(0, 1))) {
						viewHolder.tagView.setVisibility(View.GONE);
					} else {
						viewHolder.tagView.setVisibility(View.VISIBLE);
						viewHolder.tagView.setText(cityKey);
					}
				}
			}
			viewHolder.cityTextView.setText(airCity.CityName);
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			// Scans rows in order and returns the first whose one-letter key contains the tag, or
			// -1 when none does; for section 0 the two-character hot tag can never fit in a
			// one-character key, so that section always gives -1.
			String TAG = listTags[section];
			int len = getCount();
			for (int i = 0; i < len; i++) {
				if (airCities.get(i).EnName.substring(0, 1).contains(TAG)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0 and getSections returns null; only
			// getPositionForSection carries a real mapping.
			return 0;
		}

		class ViewHolder {
			TextView tagView, cityTextView;
			ImageView selectImageView;
		}

	}

	private class TrainsAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Holds the city of the row being drawn; getView replaces it at the start of every call,
		 * so the initial empty object is never shown.
		 */
		private TrainsCity trainsCity = new TrainsCity();

		public TrainsAdapter() {

		}

		@Override
		public int getCount() {
			return Constant.trainsCitys.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			trainsCity = Constant.trainsCitys.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectStationActivity.this.getApplicationContext())
						.inflate(R.layout.select_stat_item, null);
				viewHolder = new ViewHolder();
				viewHolder.cityTextView = (TextView) convertView
						.findViewById(R.id.txt_city_item);
				viewHolder.tagView = (TextView) convertView
						.findViewById(R.id.txt_city_key);
				viewHolder.selectImageView = (ImageView) convertView
						.findViewById(R.id.trains_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (cityNameString.equals(Constant.trainsCitys.get(position).getCityName())) {
				viewHolder.selectImageView.setVisibility(View.VISIBLE);
				viewHolder.cityTextView.setTextColor(Color.parseColor("#0074B6"));
			} else {
				viewHolder.selectImageView.setVisibility(View.GONE);
				viewHolder.cityTextView.setTextColor(Color.parseColor("#000000"));
			}
			// Same header rule as the air list, but the key comes from getCityKey and hot cities
			// get no special case, so a header appears whenever the key changes from the row
			// above.
			if (position == 0) {
				viewHolder.tagView.setVisibility(View.VISIBLE);
				viewHolder.tagView.setText("热门城市");

			} else {
				if (trainsCity.getCityKey().equals(Constant.trainsCitys.get(position - 1).getCityKey())) {
					viewHolder.tagView.setVisibility(View.GONE);
				} else {
					viewHolder.tagView.setVisibility(View.VISIBLE);
					viewHolder.tagView.setText(trainsCity.getCityKey());
				}
			}
			viewHolder.cityTextView.setText(trainsCity.getCityName());
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			String TAG = listTags[section];
			int len = getCount();
			for (int i = 0; i < len; i++) {
				// Uses contains rather than equals, so a key longer than one character matches
				// when it includes the tag anywhere.
				if (Constant.trainsCitys.get(i).getCityKey().contains(TAG)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		class ViewHolder {
			TextView tagView, cityTextView;
			ImageView selectImageView;
		}

	}

}
