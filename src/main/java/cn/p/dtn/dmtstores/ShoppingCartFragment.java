/*
 * Shows the logged-in user's cart from the server and lets the user change counts, check lines,
 * delete checked lines in edit mode, or send checked lines to checkout. Every server call goes
 * through call(), which adds dtn, clientID and auth and routes the reply to one handler that acts
 * on the message code. The list is reloaded whenever the fragment resumes while visible or becomes
 * unhidden, and every loaded line starts checked. Checkout first asks NetWorkActivity for the
 * default address (code 49) and opens the order page only when that result comes back.
 */
package cn.p.dtn.dmtstores;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.ui.MyShopCartOrderDateActivity;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.com.dalmetra.utils.PayUtil;
import cn.com.dalmetra.utils.ServerApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;
import p.cn.entity.ShoppingCartProductInfo;

/**
 * 购物车标签：服务器上的购物车商品，改数量、勾选后结算；"编辑"状态下勾选的商品可以删除。
 * 结算时把勾选的商品放进 ActivityUtil.shoppingCarProducts，取默认地址（49）后打开
 * MyShopCartOrderDateActivity。
 */
public class ShoppingCartFragment extends Fragment implements View.OnClickListener {

	/**
	 * One code per kind of request, so the shared handler knows which reply it has received.
	 */
	private static final int MSG_LIST = 1;
	private static final int MSG_COUNT = 2;
	private static final int MSG_DELETE = 3;

	private ArrayList<ShoppingCartProductInfo> products = new ArrayList<ShoppingCartProductInfo>();
	/**
	 * The selected lines, taken from products; the footer totals and the delete and checkout
	 * actions use only this list.
	 */
	private ArrayList<ShoppingCartProductInfo> checked = new ArrayList<ShoppingCartProductInfo>();
	private CartAdapter adapter;
	private TextView editView, emptyView, numberView, priceView;
	private CheckBox allCheck;
	private Button payButton;
	private boolean editing;
	// 正在改数量的商品和新数量，服务器同意后才改
	private ShoppingCartProductInfo changing;
	private int changingCount;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies can arrive after the fragment has left its activity; in that case they are
			// dropped.
			if (getActivity() == null) {
				return;
			}
			// 11117 marks a failed request; the cart state stays as it was.
			if (msg.what == 11117) {
				Toast.makeText(getActivity(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				// A reply with Success false changes nothing locally, so a refused count change or
				// delete leaves the list as it was.
				if (!json.getBoolean("Success")) {
					Toast.makeText(getActivity(), json.getString("Message"), Toast.LENGTH_SHORT).show();
				} else if (msg.what == MSG_LIST) {
					showProducts(json.getJSONArray("ProductList"));
				} else if (msg.what == MSG_COUNT) {
					changing.setNumber(changingCount);
					refresh();
				} else if (msg.what == MSG_DELETE) {
					Toast.makeText(getActivity(), json.getString("Message"), Toast.LENGTH_SHORT).show();
					// Removes the lines that are checked when the reply arrives, then clears the
					// selection.
					products.removeAll(checked);
					checked.clear();
					refresh();
				}
			} catch (JSONException e) {
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shopping_cart, container, false);
		editView = (TextView) view.findViewById(R.id.shopping_cart_edit);
		emptyView = (TextView) view.findViewById(R.id.shop_cart_empty_view);
		numberView = (TextView) view.findViewById(R.id.shopping_cart_number);
		priceView = (TextView) view.findViewById(R.id.shopping_cart_count_price);
		allCheck = (CheckBox) view.findViewById(R.id.shop_cart_is_comfirm);
		payButton = (Button) view.findViewById(R.id.shopping_cart_pay_head);
		ListView list = (ListView) view.findViewById(R.id.shopping_cart_list);
		adapter = new CartAdapter();
		list.setAdapter(adapter);
		list.setEmptyView(emptyView);
		editView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		allCheck.setOnClickListener(this);
		payButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume can run while this tab is hidden; loading then waits for onHiddenChanged to
		// report it shown.
		if (!isHidden()) {
			load();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			load();
		}
	}

	/** 读取当前用户的购物车；没登录时提示登录。 */
	private void load() {
		// Clears the lists before the login check, so a logged-out user sees the empty view with
		// the login hint rather than an old cart.
		products.clear();
		checked.clear();
		refresh();
		if (!Constant.dtnInfo.isLogoned()) {
			emptyView.setText("登录后查看购物车");
			return;
		}
		emptyView.setText("购物车是空的");
		call("GetShoppingCar", MSG_LIST, null);
	}

	private void call(String method, int what, HashMap<String, Object> params) {
		call(method, what, params, handler);
	}

	private void call(String method, int what, HashMap<String, Object> params, Handler handler) {
		// params is null for calls with no arguments of their own; the common fields are added to
		// whatever map is given.
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("clientID", 2);
		params.put("auth", "test");
		// The reply is read from the method + Result element (for example GetShoppingCarResult)
		// and arrives with the given what.
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, method, method + "Result",
				"http://tempuri.org/", what);
	}

	private void showProducts(JSONArray lines) throws JSONException {
		products.clear();
		checked.clear();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			// A missing field throws JSONException, which the handler catches, showing the raw
			// reply instead.
			ShoppingCartProductInfo product = new ShoppingCartProductInfo(line.getInt("CartId"),
					line.getInt("ProductId"), line.getString("ProductName"), line.getString("SmallPic"),
					line.getDouble("Price"), line.getInt("Count"), line.getString("Properties"),
					line.getString("YdProperty"));
			products.add(product);
			checked.add(product);
		}
		refresh();
	}

	/** 重画列表和底部的件数、合计、按钮。 */
	private void refresh() {
		int number = 0;
		double money = 0;
		// Totals cover checked lines only: counts 2 and 1 at prices 10.5 and 3 give 3 items and
		// 2*10.5 + 1*3 = 24.
		for (ShoppingCartProductInfo product : checked) {
			number += product.getNumber();
			money += product.getNumber() * product.getPrice();
		}
		numberView.setText("已选 " + number + " 件");
		priceView.setText("合计：￥" + PayUtil.formatTwoValue(money));
		// The select-all box is ticked only when there is at least one line and every line is
		// checked; an empty cart leaves it clear.
		allCheck.setChecked(!products.isEmpty() && checked.size() == products.size());
		editView.setText(editing ? "完成" : "编辑");
		// In edit mode the same button deletes; otherwise it checks out and shows the checked item
		// count.
		payButton.setText(editing ? "删除" : "结算(" + number + ")");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_cart_edit:
			editing = !editing;
			refresh();
			break;
		case R.id.shop_cart_empty_view:
			if (!Constant.dtnInfo.isLogoned()) {
				startActivity(new Intent(getActivity(), LoginNewActivity.class));
			}
			break;
		case R.id.shop_cart_is_comfirm:
			// When onClick runs, the box already shows its new state, which decides whether all
			// lines or none end up checked.
			checked.clear();
			if (allCheck.isChecked()) {
				checked.addAll(products);
			}
			refresh();
			break;
		case R.id.shopping_cart_pay_head:
			if (checked.isEmpty()) {
				Toast.makeText(getActivity(), editing ? "请选择要删除的商品" : "请选择要结算的商品", Toast.LENGTH_SHORT).show();
			} else if (editing) {
				StringBuilder ids = new StringBuilder();
				for (ShoppingCartProductInfo product : checked) {
					// Cart ids are joined with commas, so ids 5 and 9 give "5,9".
					ids.append(ids.length() > 0 ? "," : "").append(product.getCartId());
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("cartIds", ids.toString());
				call("DeleteShoppingCar", MSG_DELETE, params);
			} else {
				// 结算页从 ActivityUtil 读要买的商品，默认收货地址由 49 取来
				ActivityUtil.shoppingCarProducts = new ArrayList<ShoppingCartProductInfo>(checked);
				// NetWorkActivity code 49 runs GetDefaultConsignee and returns the reply text in
				// the address extra.
				Intent intent = new Intent(getActivity(), NetWorkActivity.class);
				intent.putExtra("requestCode", 49);
				startActivityForResult(intent, 49);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// NetWorkActivity sets result 49 only on success, so a failed or cancelled lookup opens
		// nothing.
		if (requestCode == 49 && resultCode == 49) {
			Intent intent = new Intent(getActivity(), MyShopCartOrderDateActivity.class);
			// The address is passed on as the raw reply string.
			intent.putExtra("address", data.getStringExtra("address"));
			startActivity(intent);
		}
	}

	private class CartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled, so every field and listener is set again for the current product.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.shopping_cart_product_item, parent, false);
			}
			final ShoppingCartProductInfo product = products.get(position);
			ImageView icon = (ImageView) view.findViewById(R.id.shopping_cart_product_icon);
			ImageLoadApiV1.getIntance(getActivity()).displayImage(product.getIcon(), icon);
			((TextView) view.findViewById(R.id.shopping_cart_new_product_name)).setText(product.getName());
			((TextView) view.findViewById(R.id.cart_properties)).setText(product.getProperties());
			((TextView) view.findViewById(R.id.cart_price)).setText("￥" + PayUtil.formatTwoValue(product.getPrice()));
			((TextView) view.findViewById(R.id.cart_count)).setText(String.valueOf(product.getNumber()));
			final CheckBox check = (CheckBox) view.findViewById(R.id.shopping_cart_product_delete);
			check.setChecked(checked.contains(product));
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box has already toggled when onClick runs, so its state says whether to
					// add or remove the line.
					if (check.isChecked()) {
						checked.add(product);
					} else {
						checked.remove(product);
					}
					refresh();
				}
			});
			// 点图片回到商品页，带上购物车里选的属性和价格
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cn.com.dalmetra.utils.ActivityUtil.toProductActivity(getActivity(),
							String.valueOf(product.getId()), true, product.getProperties(), product.getPrice());
				}
			});
			View.OnClickListener count = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One listener serves both buttons: cart_add adds one, and any other id
					// subtracts one.
					int number = product.getNumber() + (v.getId() == R.id.cart_add ? 1 : -1);
					// A count below 1 is refused locally and nothing is sent.
					if (number < 1) {
						Toast.makeText(getActivity(), "数量不能少于1件", Toast.LENGTH_SHORT).show();
						return;
					}
					final int newCount = number;
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("cartId", product.getCartId());
					params.put("count", number);
					// 每个请求带着自己的商品和数量，回复时才交给 handler
					call("UpdateShoppingCarCount", MSG_COUNT, params, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// The shared fields are set only when this request's reply is handled,
							// so with several requests in flight each reply applies its own line
							// and count. The count changes only if the shared handler finds
							// Success.
							changing = product;
							changingCount = newCount;
							handler.handleMessage(msg);
						}
					});
				}
			};
			view.findViewById(R.id.cart_add).setOnClickListener(count);
			view.findViewById(R.id.cart_min).setOnClickListener(count);
			return view;
		}
	}
}
