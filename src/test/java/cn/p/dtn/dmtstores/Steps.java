package cn.p.dtn.dmtstores;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.ui.MyOrderDetailActivity;
import server.Data;

/** Steps of the buying screens that the shared Ui lacks. */
public class Steps {

	/** Opens the screen `from` started last, dropping it from the for-result list too. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
		if (forResult != null && forResult.intent == intent) {
			shadowOf(from).getNextStartedActivityForResult();
		}
		return (T) Ui.open(intent);
	}

	/** Runs each NetWorkActivity `from` has started, handing the results back, until none is left. */
	public static void network(Activity from) throws Exception {
		for (int i = 0; i < 10; i++) {
			idle(0);
			ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
			if (request == null || !request.intent.getComponent().getClassName().equals(NetWorkActivity.class.getName())) {
				return;
			}
			final Activity net = next(from);
			Ui.waitFor(() -> net.isFinishing());
			shadowOf(from).receiveResult(request.intent, shadowOf(net).getResultCode(), shadowOf(net).getResultIntent());
		}
	}

	/** Hands the result of a screen that `from` started for a result back to it. */
	public static void result(Activity from, Activity finished) throws Exception {
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		Ui.idle();
	}

	/** Runs the main looper for that many milliseconds of its clock (delayed posts included). */
	public static void idle(int millis) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Ui.idle();
	}

	/** The row at that position of a list, laid out as on a screen. */
	public static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Opens a product as the list items and home tiles do: NetWorkActivity 11112 fetches it and
	 * ProductNewActivity gets the reply as "product". Waits for its price, freight and reviews.
	 */
	public static ProductNewActivity product(Activity home, int productId) throws Exception {
		home.startActivityForResult(new Intent(home, NetWorkActivity.class).putExtra("requestCode", 11112)
				.putExtra("productId", productId), 11112);
		final Activity net = next(home);
		Ui.waitFor(() -> net.isFinishing());
		final ProductNewActivity product = Ui.open(new Intent(home, ProductNewActivity.class)
				.putExtra("product", shadowOf(net).getResultIntent().getStringExtra("idProduct")));
		idle(1000);
		Ui.waitFor(() -> Ui.text(product, R.id.product_new_source_price).startsWith("销售价")
				&& product.findViewById(R.id.product_new_source_buy).isEnabled());
		return product;
	}

	/** Logs in and opens a product, ready to buy. */
	public static ProductNewActivity product(String dtn, String password, int productId) throws Exception {
		Activity home = Ui.start();
		Ui.login(dtn, password);
		return product(home, productId);
	}

	/** Buys the open product now: the order screen, its points and freight loaded. */
	public static MyOrderDetailActivity buy(ProductNewActivity product) throws Exception {
		Ui.click(product, R.id.product_new_source_buy);
		network(product);
		final MyOrderDetailActivity order = next(product);
		Ui.waitFor(() -> order.findViewById(R.id.p_yd_check).isEnabled());
		return order;
	}

	/** Asks for a company invoice (type 1) with that title on the order screen. */
	public static void invoice(Activity order, String title) throws Exception {
		Ui.click(order, R.id.rl_invoice);
		Activity invoice = next(order);
		Ui.click(invoice, R.id.rb_type1);
		Ui.type(invoice, R.id.invoiceHead_et, title);
		clickText(invoice, "确定");
		result(order, invoice);
	}

	/** Confirms the order screen's order and opens the pay screen. */
	public static Activity confirm(Activity order, int button) throws Exception {
		Ui.click(order, button);
		network(order);
		return next(order);
	}

	/** Picks the Alipay client on the order screen and confirms; returns the order text the Alipay stand-in got. */
	public static String alipay(Activity order, int button) throws Exception {
		((Spinner) order.findViewById(R.id.pay_way)).setSelection(1);
		Ui.idle();
		ShadowLog.clear();
		confirm(order, button);
		Ui.waitFor(() -> "交易失败,支付已取消".equals(Ui.toast()));
		return ShadowLog.getLogsForTag("PayTask").get(0).msg;
	}

	/** Types the pay password on the pay screen and pays. */
	public static void pay(Activity pay, String password) throws Exception {
		Ui.type(pay, R.id.pay_password, password);
		Ui.click(pay, R.id.new_confirm_pay);
		network(pay);
	}

	/** The stored order of that id, as the server keeps it. */
	/** The order the last purchase stored. */
	public static JsonObject lastOrder() {
		JsonArray orders = Data.list("orders");
		return orders.get(orders.size() - 1).getAsJsonObject();
	}

	/** Clicks the button showing that text (buttons bound by android:onClick have no id). */
	public static void clickText(Activity activity, String text) throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Ui.idle();
	}
}
