/*
 * Shows a list of SearchParamsValue entries passed in the "searchParams" extra, titled by
 * "typeName", and returns the one the user picks. Adapter rows are offset by one from
 * searchParamsValues. Row 0 is not a value, and picking it finishes with no result, while row i+1
 * returns element i under "searchParam". An optional "typeVid" extra preselects the row whose Vid
 * matches.
 */
package cn.com.n2013.classification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.n2013.classification.adapter.MoreTypeListAdapter;
import cn.com.n2013.classification.bean.SearchParamsValue;

import java.util.ArrayList;

/**
 * 更多分类框
 *
 */
public class MoreTypeActivity extends Activity implements OnItemClickListener {
	
	/**
	 * 选择结果的返回码
	 */
	private static final int MSG_1 = 2;

	/**
	 * 更多分类列表
	 */
	private ListView listView;
	
	/**
	 * TITLE文本
	 */
	private TextView title;
	
	/**
	 * 返回按钮
	 */
	private Button back;
	
	/**
	 * 分类的适配器
	 */
	private MoreTypeListAdapter moreTypeListAdapter;
	
	/**
	 * 分类数据
	 */
	private ArrayList<SearchParamsValue> searchParamsValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_type_layout);
		initView();
		setDataToview();
	}

	/***
	 * 初始化试图
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.search_more_type_list_view);
		listView.setOnItemClickListener(this);
		title = (TextView) findViewById(R.id.more_type_title_view);
		back = (Button) findViewById(R.id.more_type_back_btn);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/***
	 * 设置数据给试图
	 */ 
	private void setDataToview() {
		Bundle bundle = getIntent().getExtras();
		title.setText(bundle.getString("typeName"));
		searchParamsValues = bundle.getParcelableArrayList("searchParams");
		moreTypeListAdapter = new MoreTypeListAdapter(LayoutInflater.from(this), searchParamsValues);
		listView.setAdapter(moreTypeListAdapter);
		// The default of -1 means no row is preselected.
		int checkedId = bundle.getInt("typeVid", -1);
		if(checkedId != -1) {
			int position = getCheckedPosition(checkedId);
			moreTypeListAdapter.setSelectPosition(position);
		}
	}
	
	/**
	 * 根据Vid获取Position
	 * @param checkedId
	 */
	private int getCheckedPosition(int checkedId) {
		for(int i=0;i<searchParamsValues.size();i++) {
			SearchParamsValue value = searchParamsValues.get(i);
			if(value.Vid == checkedId) {
				return i+1;
			}
		}
		return -1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 finishes without setResult, so the caller gets the default canceled result.
		if(position != 0) {
			Intent intent = new Intent();
			intent.putExtra("searchParam", searchParamsValues.get(position-1));
			// The caller must check for result code 2 to receive the chosen value.
			setResult(MSG_1, intent);
		}
		finish();
	}
	
}
