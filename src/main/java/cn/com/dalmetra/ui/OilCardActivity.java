/*
 * Shows the user's oil card orders as a paged list loaded through a SOAP call. Half a second after
 * onCreate, requestData shows a dialog and sends signed parameters, and the reply comes back to
 * handler as a MSG message. handler closes the dialog and passes the JSON to getData, which
 * creates OilCardAdapter on the first reply and appends to its list on later ones. Tapping an
 * order opens NetWorkActivity with request code 103, and a 103 result sends the returned details
 * on to OrderDetailsActivity. Completed orders that have shipments show a nested list built by
 * OilCardOrderAdapter.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.OilCard;
import cn.com.dalmetra.entity.OrderCardItem;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.DialogUtils;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.com.dalmetra.utils.ServerApi;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;
import p.cn.orders.OrderDetailsActivity;

public class OilCardActivity extends Activity implements OnItemClickListener,OnScrollListener
{
	/**
	 * What-code handed to HttpClientV2ForSoap with each request and matched in handler to tell a
	 * data reply apart from the error code.
	 */
	private final static int MSG = 0X01;
	
	
	private AnimationDrawable delayAnimation;
	/**
	 * Page sent by the first request; getData raises it only while it is below the server's
	 * PageCount.
	 */
	private int currentPageIndex = 1;
	private TextView emptyView;
	private ImageLoader imageLoader;
	private DialogUtils dialogUtils;

	private ListView listView;

	private OilCardAdapter cardAdapter;
	private Gson gson;
	/**
	 * Position of the last tapped order, kept so onActivityResult can pass it to
	 * OrderDetailsActivity.
	 */
	private int selectId;
	
	private int totalCount;
	private View  footerView;
	private HashMap<String, Object> params;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oil_card_activity);
		findviewById();
		imageLoader = ImageLoadApiV1.getIntance(getApplicationContext()).getImageLoader();
		// The first page is requested through the same handler that later gets the reply, so
		// onDestroy's removeCallbacksAndMessages also drops this runnable if the activity closes
		// within the 500 ms.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				requestData(currentPageIndex);
			}
		}, 500);

	}

	/**
	 * Handles two message kinds: the error code closes the dialog if one exists and shows a toast,
	 * and MSG carries the raw reply string.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 11117: network error
			if (msg.what == 11117)
			{
				if (dialogUtils != null)
				{
					dialogUtils.close();
				}
				Toast.makeText(OilCardActivity.this, "网络错误,稍后再试", Toast.LENGTH_SHORT).show();
			} else if (msg.what == OilCardActivity.MSG)
			{
				// No null check is needed here because requestData creates dialogUtils before it
				// sends the request that produces MSG.
				dialogUtils.close();
				try
				{
					// A malformed reply is only printed, so the list keeps whatever it already
					// showed.
					getData((String) msg.obj);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

		}

	};

	/**
	 * Builds a new full-size centered text view on each call, telling the user there are no
	 * orders.
	 */
	private void initEmptyView()
	{
		emptyView = new TextView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		emptyView.setLayoutParams(params);
		emptyView.setTextSize(20);
		emptyView.setTextColor(Color.BLACK);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText("您当前没有订单信息");

	}

	private void findviewById()
	{
		listView = (ListView) findViewById(R.id.oil_card_listview);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		switch (parent.getId())
		{
		case R.id.oil_card_listview:
			this.selectId = position;
			/**
			 * <li>1:表示“待发货”</li> <li>2：表示“待收货”</li> <li>3:表示“交易成功”</li>
			 * */
			int type = 0;
			// This is the same list that getData appends to, so the tapped position indexes the
			// right order.
			ArrayList<OilCard> oilCards = cardAdapter.getDataSourse();
			OilCard card = oilCards.get(position);
			// The status text is mapped to the codes listed above. Any other status leaves type at
			// 0.
			if ("待发货".equals(card.StatusString))
			{
				type = 1;
			} else if ("待收货".equals(card.StatusString))
			{
				type = 2;
			} else if ("交易成功".equals(card.StatusString))
			{
				type = 3;
			}

			Intent intent = new Intent(this, NetWorkActivity.class);
			intent.putExtra("orderType", type);
			intent.putExtra("orderId", card.OrderId);
			intent.putExtra("requestCode", 103);
			// The request code 103 is also put in the extras, and onActivityResult acts only when
			// the result code is 103 as well.
			startActivityForResult(intent, 103);
			break;
		default:
			break;

		}

	}

	/**
	 * 油卡订单
	 * 
	 * @param PageIndex
	 *            当前页数
	 * */
	private void requestData(int PageIndex)
	{
		
		// The dialog and parameter map are created once and reused for every page. Clearing the
		// map keeps keys from an earlier call from being sent again.
		if (dialogUtils == null) {dialogUtils = new DialogUtils(this);}
		if (params == null) {params = new HashMap<String, Object>();}
		dialogUtils.show();
		params.clear();
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("pageIndex", PageIndex);
		// The signature is the MD5 of the dtn, the page number and a fixed suffix joined as text.
		// For page 2 the hashed text is the dtn followed by "2" and then the suffix.
		String sign = MD5Util.MD5String(Constant.dtnInfo.getDtn() + PageIndex + "test");
		params.put("sign", sign);
		// Passes the SOAP method name, the result element, the namespace and the what-code. The
		// reply arrives later on handler, not as a return value.
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetYkOrder", "GetYkOrderResult", "http://tempuri.org/", OilCardActivity.MSG);
	}

	private void getData(String result) throws JSONException
	{
		JSONObject obj = new JSONObject(result);
		// getBoolean throws JSONException when the key is missing, and that is caught in handler.
		// When Success is false, nothing changes.
		Boolean flag = obj.getBoolean("Success");

		if (flag)
		{
			// pageCount takes the server's PageCount, and totalCount takes OrderCount.
			int pageCount = obj.getInt("PageCount");
			totalCount = obj.getInt("OrderCount");
			if (gson == null)
			{
				gson = new Gson();
			}
			// The YKOrder text is parsed as a JSON array of orders. The result may be null, and
			// both branches below check for that.
			ArrayList<OilCard> oilCards = gson.fromJson(obj.getString("YKOrder"), new TypeToken<List<OilCard>>()
			{
			}.getType());
			// A null adapter means this is the first reply: it either installs the list or falls
			// back to the empty view.
			if (cardAdapter == null)
			{
				if (oilCards != null)
				{
					cardAdapter = new OilCardAdapter(oilCards);
					listView.setAdapter(cardAdapter);
					listView.setOnItemClickListener(OilCardActivity.this);
				} else
				{
					listView.setAdapter(null);
					// The empty view is inserted at index 2 of the ListView's parent, which needs
					// that parent to already hold at least two children; with a null adapter the
					// ListView then shows it.
					initEmptyView();
					((ViewGroup) listView.getParent()).addView(emptyView, 2);
					listView.setEmptyView(emptyView);
				}
			} else
			{
				if (oilCards != null)
				{
					// Runs only for replies after the first. When currentPageIndex is below
					// pageCount the counter is raised; otherwise footerView is taken off
					// the list.
					if(currentPageIndex<pageCount)
					{
						currentPageIndex++;
					}else
					{
						listView.removeFooterView(footerView); 
					}
					// Appends to the list the adapter already holds, so notifyDataSetChanged is
					// enough to show the new rows.
					cardAdapter.getDataSourse().addAll(oilCards);
					cardAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		
	}

	private void intFooterView()
	{
		// The icon's background must be an AnimationDrawable, or the cast below throws.
		footerView = getLayoutInflater().inflate(R.layout.list_foot_new, null);
		  ImageView load = (ImageView) footerView.findViewById(R.id.list_foot_net_work_icon);
		   delayAnimation = (AnimationDrawable) load.getBackground();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request 103 with result 103 is acted on. The result of OrderDetailsActivity
		// (request 2014) falls to the default branch.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 103:
			if (resultCode == 103)
			{
				Intent intent = new Intent(OilCardActivity.this, OrderDetailsActivity.class);
				intent.putExtra("selectId", this.selectId);
				intent.putExtra("orderDetails", data.getStringExtra("GetOrderDetails"));
				startActivityForResult(intent, 2014);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops any pending runnable or reply so that handler never touches views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the order list it was given, and exposes that same list through getDataSourse for
	 * appending and lookups.
	 */
	private class OilCardAdapter extends BaseAdapter
	{
		private ArrayList<OilCard> oilCards;

		public OilCardAdapter(ArrayList<OilCard> oilCards)
		{
			this.oilCards = oilCards;
		}

		@Override
		public int getCount()
		{
			return oilCards.size();
		}

		@Override
		public Object getItem(int position)
		{
			return oilCards.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Rows are inflated once, and their child views are cached in a ViewHolder tag for
			// reuse when the row is recycled.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.oilcard_list_item, null);

				holder = new ViewHolder();
				holder.oilCardOrderNo = (TextView) convertView.findViewById(R.id.oil_order_no);
				holder.oilOrderMoney = (TextView) convertView.findViewById(R.id.oil_order_money);
				holder.oilCardOrderCreateTime = (TextView) convertView.findViewById(R.id.oil_order_create_time);
				holder.oilCardPs = (TextView) convertView.findViewById(R.id.oil_card_order_ps);
				holder.oilCardIco = (ImageView) convertView.findViewById(R.id.oil_card_ico);
				holder.listView = (ListView) convertView.findViewById(R.id.oil_card_order_listView);
				holder.oilCardState = (TextView) convertView.findViewById(R.id.oil_card_order_state);
				holder.oilCardStatusView = convertView.findViewById(R.id.oil_card_state_view);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			OilCard oilCard = oilCards.get(position);
			holder.oilCardOrderNo.setText(oilCard.OrderId + "");
			holder.oilOrderMoney.setText("￥" + oilCard.Amount);
			holder.oilCardOrderCreateTime.setText(oilCard.PayTime);
			holder.oilCardPs.setText(oilCard.ProductName);
			// Because rows are recycled, each branch sets the visibility of both the nested list
			// and the status view. Completed orders with a shipment list show the list; all others
			// show the status text.
			if ("交易成功".equals(oilCard.StatusString) && oilCard.YKExpressList != null)
			{
				holder.oilCardStatusView.setVisibility(View.GONE);
				holder.listView.setVisibility(View.VISIBLE);
				holder.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				// A new nested adapter is built on every bind. The item click listener is the
				// activity, whose onItemClick ignores clicks from any list other than the main
				// one.
				holder.listView.setAdapter(new OilCardOrderAdapter(oilCard.YKExpressList));
				holder.listView.setOnItemClickListener(OilCardActivity.this);
			} else
			{
				holder.listView.setVisibility(View.GONE);
				holder.oilCardStatusView.setVisibility(View.VISIBLE);
				holder.oilCardState.setText(oilCard.StatusString);
			}
			String url = oilCard.SmallPic;
			// The image loader fetches SmallPic in the background and sets it on the icon when
			// done.
			imageLoader.displayImage(url, holder.oilCardIco);
			return convertView;
		}

		public ArrayList<OilCard> getDataSourse()
		{
			return oilCards;
		}

		private class ViewHolder
		{
			public TextView oilCardOrderNo;
			public TextView oilOrderMoney;
			public TextView oilCardOrderCreateTime;
			public TextView oilCardPs;
			public ImageView oilCardIco;
			public ListView listView;
			public TextView oilCardState;
			public View oilCardStatusView;
		}
	}

	/**
	 * Lists the shipments of one completed order, one row per OrderCardItem, inside a row of the
	 * main list.
	 */
	private class OilCardOrderAdapter extends BaseAdapter
	{
		private ArrayList<OrderCardItem> cardItems;

		public OilCardOrderAdapter(ArrayList<OrderCardItem> cardItems)
		{
			this.cardItems = cardItems;
		}

		@Override
		public int getCount()
		{
			return cardItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return cardItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.oilcard_list_item_item, null);
				viewHolder = new ViewHolder();
				viewHolder._oilCardState = (TextView) convertView.findViewById(R.id._oil_card_state);
				viewHolder._oilCardTime = (TextView) convertView.findViewById(R.id._oil_card_time);
				viewHolder._oilCardNumble = (TextView) convertView.findViewById(R.id._numble_oil_card);
				viewHolder._oilCardMoney = (TextView) convertView.findViewById(R.id._oil_card_money);
				viewHolder._oilCardlogistics = (TextView) convertView.findViewById(R.id._oil_logistics);
				viewHolder._oilCardlogisticsNO = (TextView) convertView.findViewById(R.id._oil_logistics_no);
				viewHolder.view1 = convertView.findViewById(R.id._oil_card_view1);
				viewHolder.view2 = convertView.findViewById(R.id._oil_card_view2);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			OrderCardItem cardItem = cardItems.get(position);
			viewHolder._oilCardTime.setText(cardItem.PlanTime);
			// The row number is position + 1 in Chinese, so position 0 gives "第一次发卡" ("first card
			// issue").
			viewHolder._oilCardNumble.setText("第" + getChinese(position+1) + "次发卡");
			viewHolder._oilCardMoney.setText(cardItem.Amount + "");
			// An ExpressStatus of 0 means not shipped, so the logistics views are hidden. Any
			// other value shows the express number, the express type and "已发货" (shipped).
			if (cardItem.ExpressStatus == 0)
			{
				viewHolder._oilCardState.setText("未发货");
				viewHolder.view1.setVisibility(View.GONE);
				viewHolder.view2.setVisibility(View.GONE);
			} else
			{
				viewHolder.view1.setVisibility(View.VISIBLE);
				viewHolder.view2.setVisibility(View.VISIBLE);
				viewHolder._oilCardlogisticsNO.setText(cardItem.Expressno);
				viewHolder._oilCardlogistics.setText(cardItem.ExpressType);
				viewHolder._oilCardState.setText("已发货");
			}

			return convertView;
		}

		/**
		 * Maps 1, 2 and 3 to Chinese numerals. Any other value returns an empty string, so a
		 * fourth shipment's label has no number.
		 */
		private String getChinese(int position)
		{
			String temp = "";
			switch (position)
			{
			case 1:
				temp = "一";
				break;
			case 2:
				temp = "二";

				break;
			case 3:
				temp = "三";
				break;

			}
			return temp;
		}

		private class ViewHolder
		{
			public TextView _oilCardState;
			public TextView _oilCardTime;
			public TextView _oilCardNumble;
			public TextView _oilCardMoney;
			public TextView _oilCardlogistics;
			public TextView _oilCardlogisticsNO;
			public View view1;
			public View view2;
		}

	}
}
