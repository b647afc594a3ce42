/*
 * Shows the current device's charge cards for one status in a list, lets the user select cards,
 * and hands the selection on to a recharge or transfer screen. onCreate reads the starting status
 * and schedules a SOAP request; the shared handler gets the JSON reply and getData builds a fresh
 * CardAdapter from it. Tapping rows toggles cards in tempNetwalkingcards, which both the adapter's
 * check marks and the totals passed to the next screen are read from. A bottom popup switches
 * between the three statuses, and a result code of 1 from the next screen removes the selected
 * cards from the list.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.CardType;
import cn.com.dalmetra.entity.DalmetraCard;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.DialogUtils;
import cn.com.dalmetra.utils.ServerApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sulink.cn.myBrowserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;

public class CardTypeActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private ListView listView;
	private CardAdapter cardAdapter;
	private TextView titleView;
	private View bottomView;
	private TextView cardEmptyView;
	private Button transferBtn;
	private Button rechargeBtn;
	private Intent intent;
	/**
	 * Cards the user has selected. Rows show a check mark while their card is in this list, and it
	 * is cleared on a successful result or when switching to status 2 or 3.
	 */
	private ArrayList<DalmetraCard> tempNetwalkingcards = new ArrayList<DalmetraCard>();
	private View parentView;
	private Button noRechargeBtn;
	private Button okRechargeBtn;
	private Button okTransferBtn;
	private PopupWindow popupWindow;
	private int currentStatus; // 记录当前点击了PopView上面的那个button,默认是未充值的
	private DialogUtils dialogUtils;
	/**
	 * Request arguments, rebuilt as a new map before each SOAP call.
	 */
	private HashMap<String, Object> params;
	/**
	 * Comma-joined card ids. getCardTotalMoney rebuilds this, so it must run before toActivity
	 * reads it.
	 */
	private StringBuffer cardIds;
	private Gson gson;
	/**
	 * The message code the HTTP helper is given. handleMessage treats a message with this code as
	 * a reply whose obj is the JSON string.
	 */
	private static final int MSG = 1;
	private Button loadMoreBtn;
	private Button popCancleBtn;
	private Button pop_pre_cv_recharge;

	/**
	 * Views must be bound before the title is set, and the handler exists from construction, so
	 * the request can be scheduled here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_type_activity);
		initView();
		intent = getIntent();
		dialogUtils = new DialogUtils(this);
		currentStatus = intent.getIntExtra("status", 1); // 选卡状态页传来的状态
		titleView.setText(getCardState(currentStatus)); // 默认显示未充值的卡
		// The request runs 500 ms later through the handler, not directly.
		requestDataType(currentStatus);
	}

	private void initView() {
		listView = (ListView) this.findViewById(R.id.card_listview);
		titleView = (TextView) this.findViewById(R.id.card_type_title);
		bottomView = this.findViewById(R.id.card_bottom_view);
		transferBtn = (Button) this.findViewById(R.id.card_transfer);
		rechargeBtn = (Button) this.findViewById(R.id.card_rechager);
		cardEmptyView = (TextView) this.findViewById(R.id.card_empty_view);
		parentView = this.findViewById(R.id.card_parent_view);
		loadMoreBtn = (Button) this.findViewById(R.id.card_load_more_view);
		transferBtn.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
		loadMoreBtn.setOnClickListener(this);
	}

	/**
	 * Builds the status-switching popup once; showPopView calls this only while popupWindow is
	 * still null. Focusable plus outside-touchable lets a tap outside the popup close it, and the
	 * background is fully transparent.
	 */
	private void initPopView() {
		View view = this.getLayoutInflater().inflate(R.layout.pop_view_for_card,
				null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.Popuwindow_Animation);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.update();
		noRechargeBtn = (Button) view.findViewById(R.id.pop_no_recharge);
		okRechargeBtn = (Button) view.findViewById(R.id.pop_ok_recharge);
		okTransferBtn = (Button) view.findViewById(R.id.pop_ok_transfer);
		popCancleBtn = (Button) view.findViewById(R.id.card_pop_cancle);
		pop_pre_cv_recharge = (Button) view
				.findViewById(R.id.pop_pre_cv_recharge); // 点击去待充值CV
		// Every popup button is routed to this activity's onClick.
		pop_pre_cv_recharge.setOnClickListener(this);
		popCancleBtn.setOnClickListener(this);
		noRechargeBtn.setOnClickListener(this);
		okRechargeBtn.setOnClickListener(this);
		okTransferBtn.setOnClickListener(this);
	}

	private void showPopView() {
		if (popupWindow == null)
			initPopView();
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	private void closePopView() {
		// Only popup buttons reach this method, so the popup has already been created by then.
		popupWindow.dismiss();
	}

	private void requestDataType(int status) {
		initData(status);
	}

	/**
	 * Carries the status into the delayed task so requestData gets the value from when it was
	 * scheduled.
	 */
	private class requestRunnable implements Runnable {
		private int status;

		public requestRunnable(int status) {
			this.status = status;
		}

		@Override
		public void run() {
			requestData(status);
		}

	}

	/**
	 * The 500 ms delay goes through the handler, and onDestroy removes it if the activity closes
	 * first.
	 */
	private void initData(int status) {
		handler.postDelayed(new requestRunnable(status), 500);
	}

	/**
	 * Shows the progress dialog, which handleMessage closes on the reply or on the other handled
	 * code. The SOAP method name, result element and namespace must match the service's contract.
	 */
	private void requestData(int state) {
		dialogUtils.show();
		if (params != null)
			params.clear();
		params = new HashMap<String, Object>();
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("status", state);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params,
				"GetChargeCardList", "GetChargeCardListResult",
				"http://tempuri.org/", MSG);
	}

	/**
	 * Parses the CardList JSON array into cards and replaces the adapter. With a status of 1 and
	 * at least one card, the bottom bar is shown; otherwise it is hidden, and the empty view
	 * appears only when the list has no cards.
	 */
	private void getData(String data) {
		gson = new Gson();
		ArrayList<DalmetraCard> dalmetraCards = gson.fromJson(data,
				new TypeToken<List<DalmetraCard>>() {
				}.getType());
		if (dalmetraCards.size() == 0) {
			cardEmptyView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.GONE);
		} else if (dalmetraCards.size() > 0
				&& currentStatus == 1) {
			cardEmptyView.setVisibility(View.GONE);
			bottomView.setVisibility(View.VISIBLE);
		} else if (dalmetraCards.size() > 0
				&& currentStatus != 1) {
			bottomView.setVisibility(View.GONE);
			cardEmptyView.setVisibility(View.GONE);
		}
		// A new adapter is built on each load, so cardAdapter always holds the current list that
		// onItemClick and onActivityResult use.
		cardAdapter = new CardAdapter(dalmetraCards);
		listView.setAdapter(cardAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Selection works only while currentStatus matches CardType.NORECHARGE's type; in other
	 * statuses a tap does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (CardType.NORECHARGE.getType() == currentStatus) {
			// A tap toggles the card. If it is not yet selected it is added, otherwise it is
			// removed, so the same card never appears twice.
			if (!tempNetwalkingcards.contains(cardAdapter.getListData().get(
					position)))
				tempNetwalkingcards.add(cardAdapter.getListData().get(position));
			else
				tempNetwalkingcards.remove(cardAdapter.getListData().get(
						position));
			// Redraws the rows so each check mark follows tempNetwalkingcards.
			cardAdapter.changeChechedState(position);
		}
	}

	/**
	 * The bottom buttons open the next screen with a type: the transfer button passes OKRECHARGE
	 * and the recharge button passes NORECHARGE. A popup status button reloads only when it
	 * differs from the current status, and it closes the popup either way.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_load_more_view:
			showPopView();
			break;
		case R.id.card_transfer:
			toActivity(CardType.OKRECHARGE.getType());
			break;
		case R.id.card_rechager:
			toActivity(CardType.NORECHARGE.getType());
			break;
		case R.id.pop_pre_cv_recharge: // 去待充值CV充值页面
			go_Wait_Charge_CV();
			break;
		case R.id.pop_no_recharge:
			if (currentStatus != 1) {
				currentStatus = 1;
				titleView.setText(getCardState(1));
				requestData(CardType.NORECHARGE.getType());
			}
			closePopView();
			break;
		case R.id.pop_ok_recharge:
			if (currentStatus != 2) {
				// The reply comes back later on the main thread, so currentStatus is already 2
				// when getData checks it, even though it is set after the request.
				requestData(CardType.OKRECHARGE.getType());
				currentStatus = 2;
				titleView.setText(getCardState(2));
				tempNetwalkingcards.clear();
			}
			closePopView();
			break;
		case R.id.pop_ok_transfer:
			if (currentStatus != 3) {
				currentStatus = 3;
				tempNetwalkingcards.clear();
				titleView.setText(getCardState(3));
				requestData(CardType.OKTRANSFER.getType());
			}
			closePopView();
			break;
		case R.id.card_pop_cancle:
			closePopView();
			break;
		}
	}

	/**
	 * 充值CV功能
	 */
	private void go_Wait_Charge_CV() {
		// The URL has the form base + "?nodeid=" + node id + "&sign=" + MD5 of the node id
		// followed by "test", and the browser activity opens it.
		Intent intent = new Intent(this, myBrowserActivity.class);
		String tempUrl = ServerApi.WaitChargeCV() + "?";
		tempUrl = tempUrl + "nodeid=" + Constant.dtnInfo.getNodeId();
		String sign = Constant.dtnInfo.getNodeId() + "test";
		sign = MD5Util.MD5String(sign);
		tempUrl = tempUrl + "&sign=" + sign;
		intent.putExtra("url", tempUrl);
		startActivity(intent);
	}

	/**
	 * Sums Amount over the selected cards and rebuilds cardIds as a side effect. For example,
	 * cards with ids 5 and 9 and amounts 100 and 50 give 150 and "5,9,".
	 */
	private int getCardTotalMoney() {
		int cardTotalMoney = 0;
		cardIds = new StringBuffer();
		for (DalmetraCard dalmetraCard : tempNetwalkingcards) {
			cardTotalMoney += dalmetraCard.Amount;
			cardIds.append(dalmetraCard.CardId).append(",");
		}
		return cardTotalMoney;
	}

	/**
	 * Sums GiveEp over the selected cards. It returns 0 when none are selected.
	 */
	private int getCardGiveEP() {
		int cardGiveEP = 0;
		for (DalmetraCard dalmetraCard : tempNetwalkingcards)
			cardGiveEP += dalmetraCard.GiveEp;
		return cardGiveEP;
	}

	/**
	 * With no selection it shows a toast and returns, so cardIds is never trimmed while empty.
	 */
	private void toActivity(int type) {
		if (tempNetwalkingcards.size() == 0) {
			showToast("你没有选中任何充值卡");
			return;
		}
		Intent intent = new Intent(CardTypeActivity.this,
				CardRechargeAndTransfer.class);
		intent.putExtra("cardNum", tempNetwalkingcards.size());
		// This call must come before cardIds is read below, because it is the call that fills
		// cardIds.
		intent.putExtra("cardTotalMoney", getCardTotalMoney());
		intent.putExtra("cardGiveEP", getCardGiveEP());
		// Drops the trailing comma, so "5,9," becomes "5,9".
		intent.putExtra("cardIds",
				cardIds.toString().substring(0, cardIds.toString().length() - 1));
		intent.putExtra("type", type);
		// Request code 1 is what onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	/**
	 * Created with the main thread's looper, so replies can touch views directly. It also runs the
	 * delayed requestRunnable.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This code only closes the dialog and shows a network-error toast; the list is left
			// as it was.
			if (msg.what == 11117) {
				dialogUtils.close();
				showToast("网络错误,稍后再试");
			} else if (msg.what == MSG) {
				dialogUtils.close();
				try {
					// Expects an object with a boolean Success. On success it reads CardList, and
					// on failure it shows Message and the empty state.
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					if (jsonObject.getBoolean("Success")) {
						getData(jsonObject.getString("CardList"));
					} else {
						cardEmptyView.setVisibility(View.VISIBLE);
						bottomView.setVisibility(View.GONE);
						showToast(jsonObject.getString("Message"));
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed, or lacks an expected key, is shown like a
					// network error along with the empty state.
					e.printStackTrace();
					cardEmptyView.setVisibility(View.VISIBLE);
					bottomView.setVisibility(View.GONE);
					showToast("网络错误,稍后再试");
				}
			}
		}
	};

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending delayed request and any queued replies, so none of them reach views
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the recharge/transfer screen means the selected cards were used, so
		// they are taken out of the list shown here.
		if (requestCode == 1
				&& resultCode == 1) { // 从充值或者转让页面传过来的数据
			// This is the adapter's own list object, so removing from it changes what the adapter
			// shows once it is notified.
			ArrayList<DalmetraCard> dalmetraCards = cardAdapter.getListData();
			for (DalmetraCard dalmetraCard : tempNetwalkingcards)
				dalmetraCards.remove(dalmetraCard);
			tempNetwalkingcards.clear();
			cardAdapter.notifyDataSetChanged();
			// When the last card is removed, the empty view is shown and the bottom bar hidden;
			// otherwise their visibility is left unchanged.
			if (dalmetraCards.size() == 0) {
				cardEmptyView.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.GONE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * @param type
	 *            STATUS
	 * @return STATUS TEXT
	 */
	private String getCardState(int type) {
		// Maps 1, 2 and 3 to their Chinese status labels; any other value returns null.
		String cardStateName = null;
		switch (type) {
		case 1:
			cardStateName = "未充值";
			break;
		case 2:
			cardStateName = "已充值";
			break;
		case 3:
			cardStateName = "已转让";
			break;
		}
		return cardStateName;
	}

	/**
	 * Holds the parsed list for one status and reads the current selection from the outer activity
	 * to draw check marks.
	 */
	private class CardAdapter extends BaseAdapter {
		private ArrayList<DalmetraCard> dalmetraCards;

		public CardAdapter(ArrayList<DalmetraCard> dalmetraCards) {
			this.dalmetraCards = dalmetraCards;
		}

		@Override
		public int getCount() {
			return dalmetraCards.size();
		}

		@Override
		public Object getItem(int position) {
			return dalmetraCards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given, so setDataToView has to reset every styled
		 * property for the card it draws.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(convertView, position);
		}

		/**
		 * Cards with CardType 1 get the CV styling and any other type gets SV. Status 1 hides both
		 * time rows, 2 shows charge and arrival times, and any other value shows transfer and
		 * arrival times. Each branch sets visibility explicitly because rows are recycled.
		 */
		private void setDataToView(ViewHolder viewHolder, int position) {
			if (viewHolder != null) {
				DalmetraCard dalmetraCard = dalmetraCards.get(position);
				int type = dalmetraCard.CardType;
				int status = dalmetraCard.Status;
				if (type == 1) {
					viewHolder.ll_bg.setBackgroundResource(R.drawable.cv_card_bg);
					viewHolder.cardTitle_tv.setTextColor(getResources().getColor(
							R.color.title_color));
					viewHolder.cardTitle_tv.setText("CV充值码");
					viewHolder.card_money.setTextColor(getResources().getColor(
							R.color.title_color));
					viewHolder.card_no.setTextColor(getResources().getColor(
							R.color.title_color));
					viewHolder.chargeTime_tv.setTextColor(getResources().getColor(
							R.color.title_color));
					viewHolder.toCvTime_tv.setTextColor(getResources().getColor(
							R.color.title_color));
					viewHolder.divide_line.setBackgroundColor(getResources()
							.getColor(R.color.cv_divide_line_color));
					if (status == 1) { // 未充值
						viewHolder.recharge_iv
								.setImageResource(R.drawable.cv_unrecharge_icon);
						viewHolder.chargeTime_tv.setVisibility(View.GONE);
						viewHolder.toCvTime_tv.setVisibility(View.GONE);
					} else if (status == 2) { // 已充值
						viewHolder.recharge_iv
								.setImageResource(R.drawable.cv_recharge_icon);
						viewHolder.chargeTime_tv.setVisibility(View.VISIBLE);
						viewHolder.chargeTime_tv.setText("充值时间："
								+ dalmetraCard.ChargeTime);
						viewHolder.toCvTime_tv.setVisibility(View.VISIBLE);
						viewHolder.toCvTime_tv.setText("到账时间：" + dalmetraCard.ToCvTime);
					} else { // 已转让
						viewHolder.recharge_iv
								.setImageResource(R.drawable.cv_sale_icon);
						viewHolder.chargeTime_tv.setVisibility(View.VISIBLE);
						viewHolder.chargeTime_tv.setText("转让时间："
								+ dalmetraCard.TransferTime);
						viewHolder.toCvTime_tv.setVisibility(View.VISIBLE);
						viewHolder.toCvTime_tv.setText("到账时间："
								+ dalmetraCard.ToCvTime);
					}
					viewHolder.buyTime_tv.setTextColor(getResources().getColor(
							R.color.title_color));
				} else {
					viewHolder.ll_bg.setBackgroundResource(R.drawable.sv_card_bg);
					viewHolder.cardTitle_tv.setText("SV充值码");
					viewHolder.cardTitle_tv.setTextColor(getResources().getColor(
							R.color.sv_text_color));
					viewHolder.card_money.setTextColor(getResources().getColor(
							R.color.sv_text_color));
					viewHolder.card_no.setTextColor(getResources().getColor(
							R.color.sv_text_color));
					viewHolder.chargeTime_tv.setTextColor(getResources().getColor(
							R.color.sv_text_color));
					viewHolder.toCvTime_tv.setTextColor(getResources().getColor(
							R.color.sv_text_color));
					viewHolder.divide_line.setBackgroundColor(getResources()
							.getColor(R.color.sv_divide_line_color));
					if (status == 1) { // 未充值
						viewHolder.recharge_iv
								.setImageResource(R.drawable.sv_unrecharge_icon);
						viewHolder.chargeTime_tv.setVisibility(View.GONE);
						viewHolder.toCvTime_tv.setVisibility(View.GONE);
					} else if (status == 2) { // 已充值
						viewHolder.recharge_iv
								.setImageResource(R.drawable.sv_recharge_icon);
						viewHolder.chargeTime_tv.setVisibility(View.VISIBLE);
						viewHolder.chargeTime_tv.setText("充值时间："
								+ dalmetraCard.ChargeTime);
						viewHolder.toCvTime_tv.setVisibility(View.VISIBLE);
						viewHolder.toCvTime_tv.setText("到账时间：" + dalmetraCard.ToCvTime);
					} else { // 已转让
						viewHolder.recharge_iv
								.setImageResource(R.drawable.sv_sale_icon);
						viewHolder.chargeTime_tv.setVisibility(View.VISIBLE);
						viewHolder.chargeTime_tv.setText("转让时间："
								+ dalmetraCard.TransferTime);
						viewHolder.toCvTime_tv.setVisibility(View.VISIBLE);
						viewHolder.toCvTime_tv.setText("到账时间："
								+ dalmetraCard.ToCvTime);
					}
					viewHolder.buyTime_tv.setTextColor(getResources().getColor(
							R.color.sv_text_color));
				}
				// These fields are set the same way for both card types.
				viewHolder.card_money.setText("￥ " + dalmetraCard.Amount);
				viewHolder.card_no.setText("卡号：" + dalmetraCard.CardNo);
				viewHolder.buyTime_tv.setText("购买时间：" + dalmetraCard.BuyTime);
				viewHolder.giveEp.setText(dalmetraCard.GiveEp + "");
				// The check mark is shown only when this card is in the selection list, which
				// keeps recycled rows correct.
				viewHolder.imageView
						.setVisibility(!tempNetwalkingcards.contains(dalmetraCard) ? View.GONE
								: View.VISIBLE);
			}
		}

		/**
		 * Inflates the row and stores its ViewHolder as the tag the first time only. Recycled
		 * views reuse the holder, so findViewById is not repeated.
		 */
		private View getCustomView(View view, int position) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.card_list_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.cardTitle_tv = (TextView) view
						.findViewById(R.id.cardTitle_tv);
				viewHolder.card_money = (TextView) view
						.findViewById(R.id.card_money);
				viewHolder.card_no = (TextView) view.findViewById(R.id.card_no);
				viewHolder.buyTime_tv = (TextView) view
						.findViewById(R.id.buyTime_tv);
				viewHolder.chargeTime_tv = (TextView) view
						.findViewById(R.id.chargeTime_tv);
				viewHolder.toCvTime_tv = (TextView) view
						.findViewById(R.id.toCvTime_tv);
				viewHolder.ll_bg = view.findViewById(R.id.ll_bg);
				viewHolder.divide_line = view.findViewById(R.id.divide_line);
				viewHolder.giveEp = (TextView) view
						.findViewById(R.id.txt_Card_GiveEP);
				viewHolder.recharge_iv = (ImageView) view
						.findViewById(R.id.recharge_iv);
				viewHolder.imageView = (ImageView) view
						.findViewById(R.id.is_cheked_view);
				view.setTag(viewHolder);
			}
			setDataToView((ViewHolder) view.getTag(), position);
			return view;
		}

		/**
		 * The position is not used; all rows are refreshed, and each reads its check state from
		 * the selection list.
		 */
		public void changeChechedState(int position) {
			notifyDataSetChanged();
		}

		/**
		 * Returns the field itself, not a copy, so callers can change what the adapter shows.
		 */
		public ArrayList<DalmetraCard> getListData() {
			return dalmetraCards != null ? dalmetraCards : null;
		}

		private class ViewHolder {
			public TextView cardTitle_tv;
			public TextView card_money;
			public TextView card_no;
			public TextView buyTime_tv;
			public TextView chargeTime_tv;
			public TextView toCvTime_tv;
			public TextView giveEp;
			public View ll_bg;
			public View divide_line;
			public ImageView imageView;
			public ImageView recharge_iv;
		}
	}
}
