/*
 * Lists the plugins in two sections, installed and not installed, and opens the detail screen for
 * a tapped entry. onResume rebuilds both lists from HomeNewConstant.getFixedInfos() by reading
 * each plugin's flag from the "insertions" preferences. It then hides an empty section and tells
 * the adapters to redraw. The adapters read the yesInfos and noInfos fields directly, so replacing
 * those fields and calling notifyDataSetChanged is how new data reaches the screen. The rebuild
 * happens on every resume, so a plugin toggled in InsertionActivity moves to the other section
 * when the user comes back.
 */
package p.cn.insertion.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;

import java.util.ArrayList;

import p.cn.constant.HomeNewConstant;
import p.cn.constant.HomeNewInfo;

/**
 * 插件列表Activity
 */
public class InsertionsActivity extends Activity {
	private View yesView, noView;
	private Button back;
	private ListView yesListView, noListView;
	/**
	 * Both lists start empty, so the adapters report a count of zero until the first onResume
	 * fills them.
	 */
	private ArrayList<HomeNewInfo> yesInfos = new ArrayList<HomeNewInfo>(),
			noInfos = new ArrayList<HomeNewInfo>();
	private LayoutInflater layoutInflater;
	private SharedPreferences sharedPreferences;
	private YesListAdapter yesListAdapter;
	private NoListAdapter noListAdapter;
	/**
	 * Must match the prefix used in InsertionActivity, or the two screens read different keys.
	 */
	private String insert = "insertion";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = getLayoutInflater();
		sharedPreferences = getSharedPreferences("insertions", 0);
		initView();
	}

	private void initView() {
		setContentView(R.layout.insertions);
		yesView = findViewById(R.id.insertions_yes);
		noView = findViewById(R.id.insertions_no);
		yesListView = (ListView) findViewById(R.id.insertions_yes_list);
		noListView = (ListView) findViewById(R.id.insertions_no_list);
		// The adapters are created once; onResume only swaps the lists they read.
		yesListAdapter = new YesListAdapter();
		noListAdapter = new NoListAdapter();
		yesListView.setAdapter(yesListAdapter);
		noListView.setAdapter(noListAdapter);
	}

	/**
	 * 设置YES列表数据,是否已安装
	 */
	private ArrayList<HomeNewInfo> getYesInfos() {
		ArrayList<HomeNewInfo> infos = new ArrayList<HomeNewInfo>();
		ArrayList<HomeNewInfo> tempInfos = HomeNewConstant.getFixedInfos();
		int size = tempInfos.size();
		for (int i = 0; i < size; i++) {
			HomeNewInfo info = tempInfos.get(i);
			int id = info.getId();
			// A missing key defaults to true, so a plugin that was never toggled counts as
			// installed and lands in this list.
			if (sharedPreferences.getBoolean(insert + id, true)) {
				// The condition has already shown the value is true, so every entry returned here
				// has insert set to true.
				info.setInsert(sharedPreferences
						.getBoolean(insert + id, true));
				infos.add(info);
			}
		}
		return infos;
	}

	/**
	 * 设置NO列表数据，是否已安装
	 */
	private ArrayList<HomeNewInfo> getNoInfos() {
		ArrayList<HomeNewInfo> infos = new ArrayList<HomeNewInfo>();
		ArrayList<HomeNewInfo> tempInfos = HomeNewConstant.getFixedInfos();
		int size = tempInfos.size();
		for (int i = 0; i < size; i++) {
			HomeNewInfo info = tempInfos.get(i);
			int id = info.getId();
			// The same default of true applies, so only plugins explicitly stored as false appear
			// here, each with insert set to false.
			if (!sharedPreferences.getBoolean(insert + id, true)) {
				info.setInsert(sharedPreferences
						.getBoolean(insert + id, true));
				infos.add(info);
			}
		}
		return infos;
	}

	@Override
	protected void onResume() {
		super.onResume();
		yesInfos = getYesInfos();
		noInfos = getNoInfos();
		// A section with no entries is hidden as a whole; for example, when every plugin is
		// installed the "no" section disappears.
		if (yesInfos.size() == 0) {
			yesView.setVisibility(View.GONE);
		} else {
			yesView.setVisibility(View.VISIBLE);
		}
		if (noInfos.size() == 0) {
			noView.setVisibility(View.GONE);
		} else {
			noView.setVisibility(View.VISIBLE);
		}
		yesListAdapter.notifyDataSetChanged();
		noListAdapter.notifyDataSetChanged();
		// The listeners index the current yesInfos and noInfos, so a position maps to the same
		// entry the adapter drew for it.
		yesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HomeNewInfo info = yesInfos.get(position);
				Intent intent = new Intent(InsertionsActivity.this,InsertionActivity.class);
				// Changes made on the detail screen reach this screen through the stored
				// preference, which the next onResume reads.
				intent.putExtra("info", info);
				startActivity(intent);
			}
		});
		noListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HomeNewInfo info = noInfos.get(position);
				Intent intent = new Intent(InsertionsActivity.this,InsertionActivity.class);
				intent.putExtra("info", info);
				startActivity(intent);
			}
		});
	}

	private class YesListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return yesInfos.size();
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
			// A recycled row is reused when one is passed in, and insertions_item is inflated only
			// otherwise; icon and name are set on every call, so a reused row never shows an old
			// plugin.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.insertions_item, null);
			}
			HomeNewInfo info = yesInfos.get(position);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.insertions_item_icon);
			icon.setImageResource(info.getIcon());
			TextView name = (TextView) convertView
					.findViewById(R.id.insertions_item_name);
			name.setText(info.getName());
			return convertView;
		}
	}

	private class NoListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return noInfos.size();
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
			// Same row binding as YesListAdapter, reading noInfos instead.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.insertions_item, null);
			}
			HomeNewInfo info = noInfos.get(position);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.insertions_item_icon);
			icon.setImageResource(info.getIcon());
			TextView name = (TextView) convertView
					.findViewById(R.id.insertions_item_name);
			name.setText(info.getName());
			return convertView;
		}
	}

}
