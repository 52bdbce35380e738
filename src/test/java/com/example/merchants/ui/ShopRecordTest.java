/*
 * Exercises one merchant's shop screens against the seeded server: listing, adding through the
 * pickers and the map screen, editing, and deleting. shops logs in and opens ShopRecordActivity
 * directly with the extras a merchant detail screen passes, then waits until either the empty
 * layout shows or rows appear. The other helpers read rows through the list's adapter and open a
 * shop's detail. What the screens write is checked in the server's tables, and back replays pause
 * and resume so that screens which reload in onResume pick up the changes.
 */
package com.example.merchants.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

public class ShopRecordTest extends ServerCase {

	/** The shop list of merchant id, opened as MerchantDetailActivity's managerShop does, after a login. */
	static ShopRecordActivity shops(String id, String status, String allName) {
		login("13800000001");
		ShopRecordActivity list = start(ShopRecordActivity.class, new Intent().putExtra("merchantId", id)
				.putExtra("status", status).putExtra("allName", allName));
		// Either outcome ends the wait, so callers assert which one they got.
		until(() -> list.findViewById(R.id.layout_noshop).getVisibility() == View.VISIBLE || rows(list) > 0);
		return list;
	}

	static int rows(ShopRecordActivity list) {
		// Two adapter entries are not shops, one of them before the first shop as row's i + 1
		// shows. A list of 2 shops therefore has a count of 4.
		return ((ListView) list.findViewById(R.id.listView_record)).getAdapter().getCount() - 2;
	}

	static View row(ShopRecordActivity list, int i) {
		ListView view = list.findViewById(R.id.listView_record);
		// Position i + 1 skips the leading entry. The view is built fresh from the adapter, so it
		// reflects the current data, not only the rows laid out on screen.
		return view.getAdapter().getView(i + 1, null, view);
	}

	static String cell(ShopRecordActivity list, int i, int id) {
		return text(row(list, i), id);
	}

	static ShopDetailActivity open(ShopRecordActivity list, int i) {
		ListView view = list.findViewById(R.id.listView_record);
		// The click position and id are shifted by one as well, to match the adapter.
		view.performItemClick(row(list, i), i + 1, i + 1);
		ShopDetailActivity detail = next(list, ShopDetailActivity.class);
		// The detail fields fill after the screen's own request, so this waits for a shop name
		// before returning.
		until(() -> text(detail, R.id.shopName).length() > 0);
		return detail;
	}

	/** Like a return to a screen: its onPause and onResume run. */
	static void back(Activity screen) {
		// Pausing then resuming, without stopping, is enough to rerun the screen's onResume work,
		// such as reloading its list or reading values another screen left behind.
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(screen);
		in.callActivityOnResume(screen);
	}

	@Test
	public void listShowsTheMerchantsShopsAndNoneForAnother() {
		// Gives shop 2 a name longer than the cell shows before the list loads, so the second row
		// must show it cut short with an ellipsis.
		server.row("shop", "id", "2").put("shopName", "悦来菜馆望京西路二十四小时营业旗舰总店");
		ShopRecordActivity list = shops("1", "Projecting", "北京悦来家常菜馆");
		assertEquals(2, rows(list));
		assertEquals("悦来菜馆三里屯店|联系电话：01065001234|营业时间：10:00-22:00|2015-06-21 10:00:00", String.join("|",
				cell(list, 0, R.id.shopName), cell(list, 0, R.id.shopPhone), cell(list, 0, R.id.shopOpeningtime),
				cell(list, 0, R.id.shopDate)));
		assertEquals("悦来菜馆望京西路二十四小时营业旗...", cell(list, 1, R.id.shopName));
		// Opening row 0 passes shop id 1, which confirms that row order follows the seeded shops.
		assertEquals("1", open(list, 0).getIntent().getStringExtra("shopId"));

		// Merchant 2 has no shops, so the empty layout appears, and its own add button must also
		// lead to AddShop.
		ShopRecordActivity empty = shops("2", "Processing", "望京西餐厅");
		assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_noshop).getVisibility());
		click(empty, R.id.btn_record_shop);
		next(empty, AddShop.class);
	}

	@Test
	public void addShopThroughPickersAndMapThenListed() {
		ShopRecordActivity list = shops("6", "Projecting", "快修家电服务部");
		click(list, R.id.add_shop);
		AddShop add = next(list, AddShop.class);
		assertEquals("添加店铺", text(add, R.id.txtTitle));
		assertEquals("快修家电服务部", text(add, R.id.mctAllName));
		type(add, R.id.shopName, "快修家电望京店");
		// The picks go city, then area, then district, because each list depends on the one
		// before; the chosen rows end up stored as ids 1, 11 and 112.
		pick(add, R.id.city, SelectQuestionActivity.class, 0);
		pick(add, R.id.area, SelectQuestionActivity.class, 0);
		pick(add, R.id.towns, SelectQuestionActivity.class, 1);
		assertEquals("望京", text(add, R.id.towns));

		click(add, R.id.shopAddress);
		Activity map = next(add, com.example.baidumapsdk.demo.PoiSearchDemo.class);
		// The map screen's four fields carry address, x, y and level in this order, as its save
		// handler reads them.
		type(map, R.id.searchkey, "望京街10号");
		type(map, R.id.city, "116.48");
		type(map, R.id.map_next_data, "39.99");
		type(map, R.id.search, "17");
		click(map, R.id.save);
		assertTrue(map.isFinishing());
		// The map screen finishes without returning a result, so AddShop only shows the address
		// after its onResume runs again.
		back(add);
		assertEquals("望京街10号", text(add, R.id.shopAddress));

		type(add, R.id.businessInfo, "09:00-18:00");
		// The first submit still lacks the advisory phone, so a toast must appear instead of a
		// save; the second submit goes through.
		click(add, R.id.btnSubmit);
		waitToast("请输入咨询电话");
		type(add, R.id.advisoryTelephone, "01064700000");
		click(add, R.id.btnSubmit);
		waitToast("门店添加成功");
		assertTrue(add.isFinishing());
		// The row is found by merchant id; merchant 6 had no shops, so this is the one just added.
		Map<String, String> shop = server.row("shop", "merchant", "6");
		// The picked ids and the typed map values are stored exactly as entered.
		assertEquals("1|11|112|望京街10号|116.48|39.99|17", String.join("|", shop.get("cityID"), shop.get("areaID"),
				shop.get("districtID"), shop.get("address"), shop.get("mapX"), shop.get("mapY"), shop.get("hc")));

		// The list reloads in onResume, so the new shop appears only after back.
		back(list);
		until(() -> rows(list) == 1);
		assertEquals("快修家电望京店", cell(list, 0, R.id.shopName));
	}

	@Test
	public void districtBeforeAreaIsRefused() {
		ShopRecordActivity list = shops("1", "Projecting", "北京悦来家常菜馆");
		click(list, R.id.add_shop);
		AddShop add = next(list, AddShop.class);
		pick(add, R.id.city, SelectQuestionActivity.class, 0);
		// With a city but no area chosen, tapping the district field must only toast and must open
		// no picker.
		click(add, R.id.towns);
		waitToast("请先选择区域");
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void editShopStoresTheChange() {
		ShopDetailActivity detail = open(shops("1", "Projecting", "北京悦来家常菜馆"), 0);
		assertEquals("店铺详细信息", text(detail, R.id.txtTitle));
		click(detail, R.id.city);
		Activity picker = next(detail, SelectQuestionActivity.class);
		// Backing out of the picker returns no data; delivering that result must leave the loaded
		// fields unchanged, as the next assertion checks.
		click(picker, R.id.btnTopBack);
		shadowOf(detail).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("北京悦来家常菜馆|北京市|朝阳区|三里屯|三里屯路19号|家常菜、宴请", String.join("|", text(detail, R.id.mctAllName),
				text(detail, R.id.city), text(detail, R.id.area), text(detail, R.id.towns), text(detail, R.id.shopAddress),
				text(detail, R.id.busInfo)));
		// Only the district changes, to row 1 (stored as 112), while map x keeps its loaded
		// 116.455, so the fields left untouched are sent back as they were.
		pick(detail, R.id.towns, SelectQuestionActivity.class, 1);
		type(detail, R.id.businessInfo, "09:00-23:00");
		click(detail, R.id.btnSubmit);
		waitToast("门店修改成功");
		assertTrue(detail.isFinishing());
		Map<String, String> shop = server.row("shop", "id", "1");
		assertEquals("09:00-23:00|112|116.455", shop.get("openingHours") + "|" + shop.get("districtID") + "|" + shop.get("mapX"));
	}

	@Test
	public void deleteShopAfterConfirm() {
		ShopRecordActivity list = shops("1", "Projecting", "北京悦来家常菜馆");
		// Row 1 is shop 2, which must be gone afterwards.
		ShopDetailActivity detail = open(list, 1);
		click(detail, R.id.btnDelete);
		// The delete tap only raises this confirmation; the shop is removed after the positive
		// button.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除店铺？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("门店已删除");
		assertTrue(detail.isFinishing());
		assertNull(server.row("shop", "id", "2"));
		back(list);
		// The list drops from 2 shops to 1 once it reloads.
		until(() -> rows(list) == 1);
	}
}
