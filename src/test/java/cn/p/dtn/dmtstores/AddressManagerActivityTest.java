/*
 * Runs the address screens through the Steps helpers. manager() logs in, opens the address row of
 * the settings tab and returns AddressManagerActivity after its load. The add and edit screens
 * report back to the manager through Steps.result, and each change is checked both in the list's
 * row count and in the addresses of server.Data. The last test opens the same screen from an
 * order's address row, where its title reads as choosing rather than managing, and checks that the
 * chosen address reaches the placed order.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.ui.MyOrderDetailActivity;
import server.Data;

/** Delivery addresses: the "my" tab's list, adding, editing, deleting, choosing one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressManagerActivityTest {

	/** The "my" tab's address row of a logged-in dmt1001. */
	private static AddressManagerActivity manager() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.my_all_address);
		Steps.network(home);
		return Steps.next(home);
	}

	@Test
	public void addressesAreAddedEditedAndDeleted() throws Exception {
		AddressManagerActivity manager = manager();
		assertEquals("管理收货地址", Ui.text(manager, R.id.address_title));
		ListView list = (ListView) manager.findViewById(R.id.select_address_listview);
		// The account starts with two addresses.
		assertEquals(2, list.getAdapter().getCount());

		// A new address in 上海 > 上海市 > 浦东新区.
		Ui.click(manager, R.id.address_manager_add_address);
		Activity add = Steps.next(manager);
		Steps.network(add);
		((Spinner) add.findViewById(R.id.province_spinner)).setSelection(1);
		Steps.network(add);
		((Spinner) add.findViewById(R.id.regon_spinner)).setSelection(1);
		Steps.network(add);
		Ui.type(add, R.id.new_address_person_name, "李雷");
		Ui.type(add, R.id.new_address_mobile, "13900000009");
		Ui.type(add, R.id.new_address_zarcode, "200120");
		Ui.type(add, R.id.new_address_address, "世纪大道100号");
		Ui.click(add, R.id.add_tv);
		Steps.network(add);
		// The new address gets ConsigneeId 3, after the two that already exist, and the list grows
		// to three.
		Steps.result(manager, add);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("浦东新区", Data.find("addresses", "ConsigneeId", 3).get("Region").getAsString());

		// Its name changed.
		Steps.row(list, 2).findViewById(R.id.my_edit_address).performClick();
		Activity edit = Steps.next(manager);
		Steps.network(edit);
		Ui.type(edit, R.id.new_address_person_name, "韩梅梅");
		Ui.click(edit, R.id.new_address_confirm);
		Steps.network(edit);
		assertEquals("韩梅梅", Data.find("addresses", "ConsigneeId", 3).get("ConsigneeName").getAsString());
		// Region is checked again, because saving the name must keep the region.
		assertEquals("浦东新区", Data.find("addresses", "ConsigneeId", 3).get("Region").getAsString());

		// The one in 广州 deleted: one row goes.
		Steps.row(list, 1).findViewById(R.id.my_delect_address).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Steps.network(manager);
		assertEquals("删除成功", Ui.toast());
		assertEquals(2, list.getAdapter().getCount());
		// With row 1 gone, the edited address moves up from row 2 to row 1.
		assertEquals("韩梅梅", ((TextView) Steps.row(list, 1).findViewById(R.id.select_address_item_main)).getText()
				.toString());
		assertEquals(2, Data.list("addresses").size());
	}

	@Test
	public void aNewAddressNeedsAMobileNumber() throws Exception {
		AddressManagerActivity manager = manager();
		Ui.click(manager, R.id.address_manager_add_address);
		Activity add = Steps.next(manager);
		Steps.network(add);
		Ui.type(add, R.id.new_address_person_name, "李雷");
		Ui.click(add, R.id.add_tv);
		// Zip code and address are empty too, but the mobile number is the field the screen
		// reports.
		assertEquals("请输入手机号码", Ui.toast());
	}

	@Test
	public void anOrderGoesToTheChosenAddress() throws Exception {
		final MyOrderDetailActivity order = Steps.buy(Steps.product("dmt1001", "123456", 1001));
		Ui.click(order, R.id.my_shopping_address);
		Steps.network(order);
		AddressManagerActivity manager = Steps.next(order);
		assertEquals("选择收货地址", Ui.text(manager, R.id.address_title));
		ListView list = (ListView) manager.findViewById(R.id.select_address_listview);
		// Row 1 is the Guangzhou address. Passing the row view lets the click handler read it, and
		// the order then shows it and sends it as Consignee and ConsigneeAdd.
		list.performItemClick(Steps.row(list, 1), 1, 1);
		Steps.result(order, manager);
		Steps.network(order);
		assertEquals("广东广州天河区体育西路1号", Ui.text(order, R.id.shop_address));
		Steps.confirm(order, R.id.confirm_order);
		assertEquals("张三", Steps.lastOrder().get("Consignee").getAsString());
		assertEquals("广东广州天河区体育西路1号", Steps.lastOrder().get("ConsigneeAdd").getAsString());
	}
}
