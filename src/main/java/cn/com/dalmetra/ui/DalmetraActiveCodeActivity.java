/*
 * Lists the node's activation codes and lets the user open one for activation. After 500 ms it
 * requests the items, parses Items with Gson into Code objects and shows their code strings, or
 * shows an empty-state text when there are none. Tapping a row starts ActiveAccountActivity for a
 * result with that code, and a result code of 1 removes the code from the shown list. codess backs
 * the adapter and is shared by the click, result and binding paths.
 */
package cn.com.dalmetra.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.Code;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.utils.DialogUtils;
import cn.com.dalmetra.utils.ServerApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;

public class DalmetraActiveCodeActivity extends ListActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * This is the request code for startActivityForResult, and onActivityResult checks it again.
	 */
	private static final int MSG = 1;
	/**
	 * This same list instance is handed to the adapter, so removing from it and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<String> codess;
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private DialogUtils dialogUtils;
	private ArrayList<Code> codes;
	private Gson gson;
	private TextView emptyView;
	private Intent intent;

	/**
	 * This holds the tapped code so onActivityResult knows which entry to remove.
	 */
	private String currentSelectCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_code_activity);
		listView = getListView();
		initEmptyView();
		// A ColorDrawable of 0 is fully transparent, so a pressed row shows no highlight.
		listView.setSelector(new ColorDrawable(0)); // 去除点击是的黑色背景色
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestData();
			}
		}, 500);
	}

	/**
	 * The view is only built here and is attached to the layout only when the server returns an
	 * empty list.
	 */
	private void initEmptyView() {
		emptyView = new TextView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		emptyView.setLayoutParams(layoutParams);
		emptyView.setTextSize(20);
		emptyView.setTextColor(Color.BLACK);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText("您当前没有激活码");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One Intent is reused across taps, and putExtra overwrites "code" each time.
		if (intent == null) {
			intent = new Intent(this, ActiveAccountActivity.class);
		}
		currentSelectCode =  codess.get(position);
		intent.putExtra("code", currentSelectCode);
		startActivityForResult(intent, MSG);
	}

	/**
	 * 请求数据
	 */
	private void requestData() {
		dialogUtils = new DialogUtils(this);
		dialogUtils.show();
		RequestParams params = new RequestParams();
		params.put("type", "2");

		params.put("nodecode", Constant.dtnInfo.getDtn());
		// The sign is MD5 of the node code plus a fixed suffix, the same scheme the earnings
		// screen uses.
		params.put("sign",
				MD5Util.MD5String(Constant.dtnInfo.getDtn()+ "123456"));

		HttpClientApiV1.getHttoClientApiV1Instance().get(ServerApi.NEW_URL(),
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						dialogUtils.close();
						try {
							// A parse failure is only printed, with no message to the user, and
							// the list stays empty.
							setDataToView(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						dialogUtils.close();
						Toast.makeText(DalmetraActiveCodeActivity.this,
								"网络错误,稍后再试", Toast.LENGTH_SHORT).show();
						super.onFailure(error, content);
					}

				});
	}

	private void setDataToView(String data) throws JSONException {
		Log.e("TAG", data);
		JSONObject jsonObject = new JSONObject(data);
		if (jsonObject.getBoolean("Status")) {
			gson = new Gson();
			Type type = new TypeToken<List<Code>>() {
			}.getType(); // 指定集合对象属性

			// Items holds a JSON array as a string, and the TypeToken keeps the List<Code> element
			// type for Gson.
			codes = gson.fromJson(jsonObject.getString("Items"), type);
			if (codes.size() > 0) {
				adapter = new ArrayAdapter<String>(this,
						R.layout.active_code_list_item, R.id.activie_code_name,
						getCode(codes));
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
			} else {
				ViewGroup viewGroup = (ViewGroup) listView.getParent();
				// Index 3 requires the list's parent to already hold at least three children, or
				// addView throws.
				viewGroup.addView(emptyView, 3);
				listView.setEmptyView(emptyView);
				listView.setAdapter(null);
			}
		}
	}

	/**
	 * Each call replaces codess with a new list, in the same order as codes.
	 */
	private ArrayList<String> getCode(ArrayList<Code> codes) {
		codess = new ArrayList<String>();
		for (Code code : codes) {
			codess.add(code.Code);
		}
		return codess;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 removes the entry; remove(Object) drops the first equal string, so
		// with duplicate codes only one row goes.
		if (requestCode == MSG && resultCode == 1) {
			codess.remove(currentSelectCode);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
