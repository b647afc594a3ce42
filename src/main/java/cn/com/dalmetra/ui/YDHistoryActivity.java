/*
 * Shows the user's points history in a ListActivity. onCreate adds a header that holds the total
 * and a progress indicator, then requestData fetches the records with an HTTP GET. On success,
 * setDataToView fills the header total and builds one list row per item. On a network failure or
 * an unparsable reply, only the progress view is hidden and a toast is shown.
 */
package cn.com.dalmetra.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;

/**
 * 优惠点明细：累计获得的优惠点和每一笔的日期、点数（新的在前）。
 */
public class YDHistoryActivity extends ListActivity {

	private TextView totalView;
	private View progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yd_history_activity);
		View header = getLayoutInflater().inflate(R.layout.yd_history_header_view, null);
		totalView = (TextView) header.findViewById(R.id.yd_total_money);
		progressView = header.findViewById(R.id.yd_progress);
		// The header is not selectable, so clicks only reach record rows; it is added before
		// setDataToView calls setListAdapter.
		getListView().addHeaderView(header, null, false);
		requestData();
	}

	private void requestData() {
		RequestParams params = new RequestParams();
		params.put("type", "1");
		params.put("nodecode", Constant.dtnInfo.getDtn());
		// The sign is the MD5 of the node code followed by a fixed suffix, using the same node
		// code that is sent as nodecode.
		params.put("sign", MD5Util.MD5String(Constant.dtnInfo.getDtn() + "123456"));
		params.put("sid", "81120");
		HttpClientApiV1.getHttoClientApiV1Instance().get(ServerApi.NEW_URL(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// Hidden before parsing, so the spinner stops even when parsing throws.
						progressView.setVisibility(View.GONE);
						try {
							setDataToView(new JSONObject(content));
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showToast(YDHistoryActivity.this, "数据错误,稍后再试");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						progressView.setVisibility(View.GONE);
						ToastUtils.showToast(YDHistoryActivity.this, "网络错误,稍后再试");
					}
				});
	}

	private void setDataToView(JSONObject jsonObject) throws JSONException {
		// A false Status leaves the header total blank and the list empty, with no message.
		if (!jsonObject.getBoolean("Status")) {
			return;
		}
		totalView.setText(jsonObject.getString("YdNumTotal"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		JSONArray items = jsonObject.getJSONArray("Items");
		for (int i = 0; i < items.length(); i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			// The first column joins Time and Remark with two spaces; for example, Time "t1" and
			// Remark "shop" give "t1  shop".
			row.put("time", items.getJSONObject(i).getString("Time") + "  "
					+ items.getJSONObject(i).getString("Remark"));
			// Points are shown with a plus sign, so a YdNum of "5" becomes "+5".
			row.put("money", "+" + items.getJSONObject(i).getString("YdNum"));
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(this, rows, R.layout.yd_history_list_item, new String[] { "time",
				"money" }, new int[] { R.id.yd_time, R.id.yd_money }));
	}
}
