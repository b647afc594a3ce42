/*
 * Books one cabin of the flight held in Constant.flightData, then pays for it on the same screen.
 * onCreate picks the cabin and fills in the flight details. It then clears the shared
 * ActivityUtil.checkedPas selection and loads saved passengers, either from the personList extra
 * or through NetWorkActivity (request 603). Tapping a row toggles that passenger in checkedPas,
 * and refresh recomputes the total. Submitting sends an Order request; on success the layout
 * switches to a payment view whose button sends Pay, after which the order list opens.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.db.CityMgr;
import cn.com.dalmetra.entity.CabinData;
import cn.com.dalmetra.entity.FlightData;
import cn.com.dalmetra.entity.InvoiceState;
import cn.com.dalmetra.entity.Pas;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.utils.ServerApi;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.RSA.RsaHelper;
import p.cn.constant.Constant;
import p.cn.entity.AddressInfo;

/**
 * 预订 Constant.flightData 的一个舱位：乘客、保险、联系电话；提交后用差旅余额支付
 */
public class AirTicketBookingActivity extends Activity implements View.OnClickListener {

	private static final String[] INSURANCES = { "不购买", "航空意外险 ￥20/人" };
	/**
	 * Parallel to INSURANCES: the insurance index selects both the label and the per-person price.
	 */
	private static final int[] INSURANCE_PRICES = { 0, 20 };
	// 机场建设费和燃油附加费，每人
	private static final int TAX = 50;
	private CabinData cabinData;
	/**
	 * Index into INSURANCES; it stays 0 (no insurance) until the dialog sets it.
	 */
	private int insurance;
	// 报销凭证（InvoiceState 的类型）和邮寄地址
	private int invoiceType = 1;
	private AddressInfo invoiceAddress;
	private BaseAdapter adapter;
	private TextView personNo, totalPrice, insuranceType;
	private EditText phone;
	/**
	 * Set from the Order response; the later Pay request needs it.
	 */
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_ticket_booking_activity);
		FlightData flightData = Constant.flightData;
		// Defaults to 0, the first cabin, when the extra is absent.
		int cabinPosition = getIntent().getIntExtra("cabinPosition", 0);
		// 更多舱位里选的，舱位在第一个舱位的 moreFlight 里
		cabinData = getIntent().getBooleanExtra("isChild", false)
				? flightData.CabinDatas.get(0).moreFlight.FlightDatas.get(0).CabinDatas.get(cabinPosition)
				: flightData.CabinDatas.get(cabinPosition);
		CityMgr cityMgr = new CityMgr(this);
		setText(R.id.air_booking_flight_no, flightData.AirwaysName + flightData.FlightNo);
		setText(R.id.air_booking_flight_mod, flightData.FlightModel);
		setText(R.id.air_booking_depcity, cityMgr.queryCityCode(flightData.DepartCity));
		setText(R.id.air_booking_arrivecity, cityMgr.queryCityCode(flightData.ArrivalCity));
		setText(R.id.air_booking_deptime, flightData.DepartTime);
		setText(R.id.air_booking_arrivetime, flightData.ArrivalTime);
		setText(R.id.air_booking_flight_flag, cabinData.CabinName + " " + cabinData.Discount);
		setText(R.id.air_booking_ticket_price, cabinData.Price);
		// The tax is displayed per person; refresh multiplies it by the passenger count.
		setText(R.id.air_booking_other_price, TAX + "");
		insuranceType = (TextView) findViewById(R.id.air_booking_insurance_type);
		insuranceType.setText(INSURANCES[insurance]);
		personNo = (TextView) findViewById(R.id.air_booking_add_person_no);
		totalPrice = (TextView) findViewById(R.id.air_total_price);
		phone = (EditText) findViewById(R.id.air_booking_person_phone);
		findViewById(R.id.air_booking_select_insurance).setOnClickListener(this);
		findViewById(R.id.air_isneed_invoice).setOnClickListener(this);
		setText(R.id.is_need_invoice_text, InvoiceState.getName(invoiceType));
		findViewById(R.id.air_add_persons).setOnClickListener(this);
		findViewById(R.id.submit_air_order).setOnClickListener(this);

		// The selection is static and shared with AddPerson, so anything left from an earlier
		// booking is dropped first.
		ActivityUtil.checkedPas.clear();
		adapter = new SelectPersonActivity.PasAdapter(getLayoutInflater(), R.layout.air_select_person_item,
				R.id.air_check_person);
		ListView personList = (ListView) findViewById(R.id.air_person);
		personList.setAdapter(adapter);
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is used directly as an index into ActivityUtil.pass.
				Pas pas = ActivityUtil.pass.get(position);
				// Pas does not override equals, so remove matches this exact object. A false
				// result means the passenger was not selected, so the tap selects them; otherwise
				// the tap has just deselected them.
				if (!ActivityUtil.checkedPas.remove(pas)) {
					ActivityUtil.checkedPas.add(pas);
				}
				refresh();
			}
		});
		// 常用乘客：随页面带来的，或者向服务器取
		String persons = getIntent().getStringExtra("personList");
		if (persons != null) {
			setPersons(persons);
		} else {
			Intent intent = new Intent(this, NetWorkActivity.class);
			intent.putExtra("requestCode", 603);
			// The passenger list comes back through onActivityResult with request and result code
			// 603.
			startActivityForResult(intent, 603);
		}
		// No passenger is selected yet, so the first total is 0.0.
		refresh();
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private void setPersons(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// When IsSuccess is false the current pass list is kept. A JSON error is only logged.
			if (jsonObject.getBoolean("IsSuccess")) {
				ActivityUtil.pass = new Gson().fromJson(jsonObject.getString("Data"), new TypeToken<List<Pas>>() {
				}.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 总价 = (票价 + 机建燃油 + 保险) × 人数 */
	private void refresh() {
		adapter.notifyDataSetChanged();
		int count = ActivityUtil.checkedPas.size();
		personNo.setText("乘客（已选 " + count + " 人）");
		// Price is text parsed as a double. For example, price 800, tax 50, insurance 20 and 2
		// passengers give (800 + 50 + 20) × 2 = 1740.0. A non-numeric Price throws
		// NumberFormatException.
		totalPrice.setText((Double.valueOf(cabinData.Price) + TAX + INSURANCE_PRICES[insurance]) * count + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.air_booking_select_insurance:
			new AlertDialog.Builder(this).setTitle("选择保险")
					.setItems(INSURANCES, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes INSURANCES and INSURANCE_PRICES together.
							insurance = which;
							insuranceType.setText(INSURANCES[which]);
							refresh();
						}
					}).show();
			break;
		case R.id.air_isneed_invoice: // 报销凭证：要邮寄时选配送地址
			// Request code 3; the invoice screen must answer with result code 3 for its choice to
			// be taken.
			startActivityForResult(new Intent(this, IsNeedInvoiceActivity.class).putExtra("type", invoiceType)
					.putExtra("addressInfo", invoiceAddress), 3);
			break;
		case R.id.air_add_persons:
			Intent intent = new Intent(this, AddPerson.class);
			intent.putExtra("type", 1);
			// AddPerson appends to pass and checkedPas itself; onActivityResult then refreshes the
			// list.
			startActivityForResult(intent, 605);
			break;
		case R.id.submit_air_order:
			// Checks run in order: at least one passenger first, then a non-blank phone.
			if (ActivityUtil.checkedPas.size() == 0) {
				Toast.makeText(this, "请选择乘客", Toast.LENGTH_SHORT).show();
			} else if ("".equals(phone.getText().toString().trim())) {
				Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
			} else {
				RequestParams params = new RequestParams();
				params.put("dtn", Constant.dtnInfo.getDtn());
				params.put("PlatOth", cabinData.PlatOth);
				// The selected Pas objects are sent as a JSON array.
				params.put("Passengers", new Gson().toJson(ActivityUtil.checkedPas));
				params.put("Tel", phone.getText().toString().trim());
				// Sends the per-person price (0 or 20), not the index.
				params.put("Insurance", INSURANCE_PRICES[insurance] + "");
				params.put("Invoice", invoiceType + "");
				// The address id is sent only for invoice type 2, and only once an address has
				// been chosen.
				if (invoiceType == 2 && invoiceAddress != null) {
					params.put("ConsigneeId", invoiceAddress.getPersonId() + "");
				}
				request("Order", params);
			}
			break;
		// This button exists only in the payment layout that replaces the form after a successful
		// Order.
		case R.id.pay_air_order_submit:
			// Unlike the phone, the password is not trimmed, so surrounding spaces are kept.
			String password = ((EditText) findViewById(R.id.pay_air_oder_psw)).getText().toString();
			if ("".equals(password)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				RequestParams params = new RequestParams();
				params.put("dtn", Constant.dtnInfo.getDtn());
				params.put("OrderNo", orderNo);
				// The password is sent encrypted through RsaHelper.
				params.put("PayPwd", RsaHelper.getRSAPayPassword(password));
				request("Pay", params);
			}
			break;
		}
	}

	/** 下单成功后换成支付页面；支付成功后去机票订单 */
	private void request(final String operation, RequestParams params) {
		HttpClientApiV1.getHttoClientApiV1Instance().get(ServerApi.AIR_URL() + operation, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							// A false Result shows the server's Message and leaves the current
							// layout in place.
							if (!jsonObject.getBoolean("Result")) {
								Toast.makeText(AirTicketBookingActivity.this, jsonObject.getString("Message"),
										Toast.LENGTH_SHORT).show();
							} else if ("Order".equals(operation)) {
								orderNo = jsonObject.getString("OrderNo");
								// Swaps in the payment layout; its submit button is then routed to
								// this activity's onClick.
								setContentView(R.layout.air_pay_info_activity);
								setText(R.id.pay_air_order_no, orderNo);
								setText(R.id.pay_air_order_price, jsonObject.getString("Amount"));
								findViewById(R.id.pay_air_order_submit).setOnClickListener(AirTicketBookingActivity.this);
							} else {
								// Any successful operation other than Order is Pay, which leads to
								// the order list.
								Intent intent = new Intent(AirTicketBookingActivity.this, AirOrderActivity.class);
								intent.putExtra("type", 1);
								startActivity(intent);
								// Finishing here means pressing back from the order list skips the
								// paid booking.
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String content) {
						Toast.makeText(AirTicketBookingActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match; a cancelled request returns a different code and is skipped, so
		// data is never read when null.
		if (requestCode == 603 && resultCode == 603) {
			setPersons(data.getStringExtra("personList"));
		} else if (requestCode == 3 && resultCode == 3) {
			invoiceType = data.getIntExtra("type", 1);
			// A missing address stays null, so a mailed invoice without an address is submitted
			// without ConsigneeId.
			invoiceAddress = (AddressInfo) data.getSerializableExtra("addressInfo");
			setText(R.id.is_need_invoice_text, InvoiceState.getName(invoiceType));
		}
		// Runs for every result, so passengers added in AddPerson show up in the list and the
		// total.
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared selection so it does not carry over to the next screen that uses
		// checkedPas.
		ActivityUtil.checkedPas.clear();
	}
}
