/*
 * Runs the filter panel of a search screen: the user picks a product type, then picks a value for
 * each search parameter loaded for that type, and confirms or clears the selection. Tapping the
 * all-type row opens TypeActivity with the stored product types; result code 1 brings back a type
 * id and name, which starts a SOAP request for that type's parameters. The response is passed
 * through the handler to the main thread, parsed into SearchParams and shown in the list. Tapping
 * a parameter row opens MoreTypeActivity, and result code 2 writes the chosen value back into that
 * row. The confirm button sends the type id, the joined value ids and the price value id to the
 * host through ScreenListener.
 */
package cn.com.n2013.classification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.n2013.classification.adapter.TypeListAdapter;
import cn.com.n2013.classification.bean.ProductType;
import cn.com.n2013.classification.bean.SearchParams;
import cn.com.n2013.classification.bean.SearchParamsValue;
import cn.com.dalmetra.utils.ActivityUtil;
import cn.com.dalmetra.utils.HttpResponseListener;
import cn.com.dalmetra.utils.HttpSoapUtil;
import cn.com.dalmetra.utils.ListDateUitl;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.ToastUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

@SuppressLint("HandlerLeak") public class SearchRightFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private View view;
	private View allTypeView;
	/**
	 * Filled only by setDataToView; while it is null the all-type row shows a loading toast
	 * instead of opening TypeActivity.
	 */
	private ArrayList<ProductType> productTypes;// 所有类型
	private ListView listView;
	private TypeListAdapter typeListAdapter;
	/**
	 * The message code the handler uses for a successful response; MSG_1 is the request code used
	 * when opening MoreTypeActivity.
	 */
	private static final int MSG = 1;
	private static final int MSG_1 = 2;
	/**
	 * Index of the parameter row last tapped; result code 2 uses it to choose which SearchParams
	 * gets the returned value.
	 */
	private int currentCheckPosition;
	private Button clearBtn, sureBtn;
	private ScreenListener screenListener;
	/**
	 * "0" means no type is chosen; it is sent as the first argument of screen on confirm.
	 */
	private String currentTypeId = "0";
	private TextView typeNameTextView;

	/**
	 * The host activity must implement this: tpids is the type id, tfids the hyphen-joined value
	 * ids, price the price value id or "0".
	 */
	public interface ScreenListener {
		void screen(String tpids, String tfids, String price);
	}

	@Override
	public void onAttach(Activity activity) {
		// If the host does not implement ScreenListener, the cast throws, the exception is printed
		// and screenListener stays null.
		try {
			screenListener = (ScreenListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls; on reuse it is first detached from its old
		// parent, since a view with a parent cannot be added to another.
		if (view == null) {
			view = inflater.inflate(R.layout.search_right_fragment_layout, null);
			initView();
		} else {
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(view);
			}
		}
		return view;
	}

	private void initView() {
		listView = (ListView) view.findViewById(R.id.search_right_listview);
		clearBtn = (Button) view.findViewById(R.id.search_clear_btn);
		sureBtn = (Button) view.findViewById(R.id.search_sure_clean);
	
		allTypeView = view.findViewById(R.id.all_type_view);
		typeNameTextView = (TextView) allTypeView
				.findViewById(R.id.type_name_text_view);
		allTypeView.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
	}

	/**
	 * 保存所有类型数据
	 * 
	 * @param productTypes
	 */
	public void setDataToView(ArrayList<ProductType> productTypes) {
		// A null list is ignored, so any earlier list is kept.
		if (productTypes != null) {
			this.productTypes = productTypes;
		}
	}

	/**
	 * Bound to the looper of the thread that builds the fragment, so the network callbacks post
	 * here and the list is updated on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG:
				String jsonString = (String) msg.obj;
				try {
					// Reads the "Params" array of the response; on a JSONException the error is
					// printed and the current list is left as it is.
					ArrayList<SearchParams> dataSourse = ListDateUitl
							.getListDate(SearchParams.class, jsonString,
									"Params",
									new TypeToken<List<SearchParams>>() {
									}.getType());
					setDataToViews(dataSourse);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// Sent by the failure callback of startRequest.
			case 11117:
				ToastUtils.showToast(getActivity(),
						"网络错误,稍后再试");
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		currentCheckPosition = position;
		Bundle bundle = new Bundle();
		SearchParams searchParam=(SearchParams) typeListAdapter.getDataSourse().get(position);
	    // Passes the row's values, its name and its current choice, so MoreTypeActivity can show
	    // what is selected now.
	    bundle.putParcelableArrayList("searchParams", searchParam.paramvalues);
		bundle.putString("typeName", searchParam.paramname);
        bundle.putInt("typeVid", searchParam.currentCheckVid);
		ActivityUtil.toRsultActivity(SearchRightFragment.this,MoreTypeActivity.class, bundle, MSG_1);
	}

	private void startRequest(String tpids) {
		// Calls the SOAP operation GetSearchParam and reads GetSearchParamResult; both callbacks
		// only post to the handler.
		HttpSoapUtil.funtion(ServerApi.SEARCH_URL(), getParams(tpids), "GetSearchParam",
				"GetSearchParamResult", "http://tempuri.org/",
				new HttpResponseListener() {

					@Override
					public void success(String res) {
						Message message = handler.obtainMessage();
						message.what = MSG;
						message.obj = res;
						handler.sendMessage(message);
					}

					@Override
					public void failure(String message) {
						handler.sendEmptyMessage(11117);
					}
				});
	}

	/**
	 * 获取参数列表
	 */
	private HashMap<String, Object> getParams(String typeID) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		// Every request sends the fixed appID 5 and the auth string together with the chosen type
		// id.
		maps.put("appID", 5);
		maps.put("authString", "AUTH_STRING_PLACEHOLDER");
		maps.put("typeId", typeID);
		return maps;
	}

	/**
	 * 将数据填充到页面
	 * 
	 * @param dataSourse
	 */
	private void setDataToViews(ArrayList<SearchParams> dataSourse) {
		if (dataSourse != null) {
			// Each response replaces the adapter, so earlier rows and their choices are dropped.
			typeListAdapter=null;
			typeListAdapter = new TypeListAdapter<SearchParams>(dataSourse,LayoutInflater.from(getActivity()), SearchParams.class);
			listView.setAdapter(typeListAdapter);
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Branches on resultCode, not requestCode: 1 comes from TypeActivity, 2 comes after a
		// parameter value is picked.
		switch (resultCode) {
		case 1:
			// The old parameter list is cleared before the request for the new type is sent.
			typeListAdapter = null;
			listView.setAdapter(null);
			Bundle bundle = data.getExtras();
			currentTypeId = bundle.getString("typeIds");
			typeNameTextView.setText(data.getStringExtra("typeName"));
			startRequest(currentTypeId);
			break;
		case 2:
			SearchParamsValue searchParamsValue=data.getParcelableExtra("searchParam");
			SearchParams searchParam=(SearchParams) typeListAdapter.getDataSourse().get(currentCheckPosition);
	        searchParam.currentCheckTypeName=searchParamsValue.Value;
	        searchParam.currentCheckVid=searchParamsValue.Vid;
	        typeListAdapter.notifyDataSetChanged();
	        break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_clear_btn:
			clearQueryParams();
			break;
		case R.id.search_sure_clean:
			// Example: type "12", rows with vids 3, -1 and 7, and a price row with vid 5 give
			// screen("12", "3-7", "5").
			screenListener.screen(currentTypeId,getQueryParams() ,getPriceParams());
			break;
		case R.id.all_type_view:
            if(productTypes!=null){
            	Bundle bundle=new Bundle();
    			bundle.putInt("typeFlag", 0);
    			bundle.putParcelableArrayList("productTypes",productTypes);
    			ActivityUtil.toRsultActivity(SearchRightFragment.this,TypeActivity.class, bundle, 1);
            }else{
            	ToastUtils.showToast(getActivity(),"数据正在加载中...");
            }
			break;
		default:
			break;
		}
	}

	/**
	 * 获取查询条件
	 */
	private String getQueryParams() {
		// Joins the chosen vid of each row except the 价格 row, skipping rows still at -1, then
		// removes the trailing hyphen: vids 3 and 7 give "3-7-" and then "3-7". Returns "" when no
		// adapter, list or choice exists.
		if (typeListAdapter != null) {
			ArrayList<SearchParams> dataSourse = typeListAdapter
					.getDataSourse();
			if (dataSourse != null) {
				StringBuffer stringBuffer = new StringBuffer("");
				for (SearchParams searchPrams : dataSourse) {
					if (!"价格".equals(searchPrams.paramname)) {
						if (-1 != searchPrams.currentCheckVid) {
							stringBuffer.append(searchPrams.currentCheckVid)
									.append("-");
						}
					}
				}
				String string = stringBuffer.toString();
				if ("".equals(string)) {
					return "";
				} else {
					return string.substring(0,
							stringBuffer.toString().length() - 1);
				}
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * 获取价格条件
	 */
	private String getPriceParams() {
		// Returns the vid of the first 价格 row that has a choice, or "0" when there is no adapter
		// or no such choice.
		if (typeListAdapter != null) {
			ArrayList<SearchParams> dataSourse = typeListAdapter
					.getDataSourse();
			for (SearchParams searchPrams : dataSourse) {
				if ("价格".equals(searchPrams.paramname)) {
					if (-1 != searchPrams.currentCheckVid) {
						return searchPrams.currentCheckVid + "";
					}
				}
			}
		}
		return "0";
	}

	/**
	 * 清空查询条件
	 */
	private void clearQueryParams() {
		// Resets every row to no choice (-1 and an empty name), then drops the adapter so the list
		// is empty until a new type is chosen.
		if (typeListAdapter != null) {
			ArrayList<SearchParams> dataSourse = typeListAdapter
					.getDataSourse();
			for (SearchParams searchPrams : dataSourse) {
				searchPrams.currentCheckTypeName = "";
				searchPrams.currentCheckVid = -1;
			}
			typeListAdapter.notifyDataSetChanged();
			typeListAdapter=null;
			listView.setAdapter(null);
		}
		currentTypeId = "0";
		typeNameTextView.setText("");
	}
	
	// 用关键字搜索条件发生了改变
	public void keyWordChange() {
		typeListAdapter = null;
		listView.setAdapter(null);
		currentCheckPosition = -1;
		currentTypeId = "0";
		typeNameTextView.setText("");
	}
}
