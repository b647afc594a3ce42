/*
 * Lets the user tick travellers from the shared list ActivityUtil.pass. The selection lives in the
 * shared ActivityUtil.checkedPas, so it outlives this screen and no result is set. Tapping a row
 * toggles membership, and refresh() redraws the list and the count label. Adding a person opens
 * AddPerson and refreshes on return; the cancel button just finishes. PasAdapter reads both shared
 * lists on every draw and keeps no copy of them.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.Pas;
import cn.p.dtn.dmtstores.ActivityUtil;

/**
 * 从常用乘客（ActivityUtil.pass）里勾选乘车人（ActivityUtil.checkedPas）
 */
public class SelectPersonActivity extends Activity {

	private BaseAdapter adapter;
	private TextView personNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_train_person);
		personNum = (TextView) findViewById(R.id.trian_person_num);
		ListView listView = (ListView) findViewById(R.id.select_person_listview);
		adapter = new PasAdapter(getLayoutInflater(), R.layout.train_select_person_item, R.id.check_person);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes ActivityUtil.pass directly, matching PasAdapter.
				Pas pas = ActivityUtil.pass.get(position);
				// remove() returns false when the person was not selected, so one call both
				// unselects and detects the add case; membership uses Pas equality.
				if (!ActivityUtil.checkedPas.remove(pas)) {
					ActivityUtil.checkedPas.add(pas);
				}
				refresh();
			}
		});
		findViewById(R.id.select_add_person_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectPersonActivity.this, AddPerson.class);
				intent.putExtra("type", 1);
				// onActivityResult refreshes for any request and result code, so a newly added
				// traveller shows up.
				startActivityForResult(intent, 605);
			}
		});
		findViewById(R.id.select_person_no_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refresh();
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
		personNum.setText("已选 " + ActivityUtil.checkedPas.size() + " 人");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refresh();
	}

	/** 常用乘客（ActivityUtil.pass），勾上的是选中的（ActivityUtil.checkedPas）；机票预订也用它。 */
	static class PasAdapter extends BaseAdapter {
		/**
		 * The row layout and checkbox id come from the caller; getView inflates the layout and
		 * fills the view with checkBoxId.
		 */
		private final LayoutInflater inflater;
		private final int layout;
		private final int checkBoxId;

		PasAdapter(LayoutInflater inflater, int layout, int checkBoxId) {
			this.inflater = inflater;
			this.layout = layout;
			this.checkBoxId = checkBoxId;
		}

		@Override
		public int getCount() {
			// A null pass list counts as empty; getItem and getView then are not called, because
			// there are no rows.
			return ActivityUtil.pass == null ? 0 : ActivityUtil.pass.size();
		}

		@Override
		public Object getItem(int position) {
			return ActivityUtil.pass.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused as they are; the text and checked state are reset
				// below.
				convertView = inflater.inflate(layout, null);
			}
			Pas pas = ActivityUtil.pass.get(position);
			CheckBox checkBox = (CheckBox) convertView.findViewById(checkBoxId);
			checkBox.setText(pas.UserName + "    " + AddPerson.cardName(pas.PwkType) + " " + pas.PwkNo);
			// The tick is recomputed from checkedPas on every draw, so it follows the shared
			// selection.
			checkBox.setChecked(ActivityUtil.checkedPas.contains(pas));
			return convertView;
		}
	}
}
