/*
 * Checks the merchant record list and its detail screens for an agent logged in against
 * MerchantServer. The list opens MerchantDetailActivity for records still being edited and
 * NewMerchantDetailActivity for others; from there records are edited through picker screens and
 * dialogs, sent for review, deleted, or shown with their transactions. The helpers chain: row
 * finds a merchant's adapter position, list logs in and waits for a known row, open clicks a row
 * and returns the next screen, and detail waits until that screen has loaded the name. Tests
 * change the server's merchant and tran tables and read them back through server.row.
 */
package com.example.merchants.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MerchantRecordTest extends ServerCase {

	/** Index in the list adapter (after XListView's header) of the row with that name, or -1. */
	static int row(MerchantRecordActivity list, String name) {
		// Scans adapter items rather than visible children, so rows off screen are found too.
		// Non-Map items such as the header are skipped, and the returned position can go straight
		// to performItemClick.
		ListView view = list.findViewById(R.id.listView_record);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object item = view.getAdapter().getItem(i);
			// The first matching name wins if two merchants share it.
			if (item instanceof Map && name.equals(((Map<?, ?>) item).get("AllName")))
				return i;
		}
		return -1;
	}

	static MerchantRecordActivity list() {
		MerchantRecordActivity list = login("13800000001");
		// Waiting for a seeded merchant means the asynchronous list load has finished.
		until(() -> row(list, "北京悦来家常菜馆") >= 0);
		return list;
	}

	static <T extends Activity> T open(MerchantRecordActivity list, String name, Class<T> screen) {
		ListView view = list.findViewById(R.id.listView_record);
		int i = row(list, name);
		// Passes a null view, with the same value used as both position and id.
		view.performItemClick(null, i, i);
		return next(list, screen);
	}

	static MerchantDetailActivity detail(String name) {
		MerchantDetailActivity detail = open(list(), name, MerchantDetailActivity.class);
		// The fields fill after a fetch, so the name is awaited before anything is read.
		until(() -> text(detail, R.id.etAllName).equals(name));
		return detail;
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static boolean loaded(Activity screen, int id) {
		Drawable image = ((ImageView) screen.findViewById(id)).getDrawable();
		// Loaded only when the view holds a BitmapDrawable exactly 48 pixels wide; any other
		// drawable or size counts as not yet loaded.
		return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getWidth() == 48;
	}

	@Test
	public void viewShowsTheRecord() {
		MerchantRecordActivity list = list();
		MerchantDetailActivity detail = open(list, "北京悦来家常菜馆", MerchantDetailActivity.class);
		until(() -> text(detail, R.id.etAllName).equals("北京悦来家常菜馆"));
		assertEquals("13800000007", text(detail, R.id.etUserNumber));
		assertEquals("孙悦", text(detail, R.id.etName));
		assertEquals("女", text(detail, R.id.etSex));
		assertEquals("餐饮美食", text(detail, R.id.etMerchantType));
		assertEquals("中餐", text(detail, R.id.etStyle));
		assertEquals("北京市", text(detail, R.id.etCity));
		assertEquals("公有账户", text(detail, R.id.account_type));
		assertEquals("中国工商银行北京朝阳支行", text(detail, R.id.bank_net));
		// With no return reason the reason line is hidden, and this record stays editable with the
		// edit button visible.
		assertEquals(View.GONE, detail.findViewById(R.id.txt_reason).getVisibility());
		until(() -> loaded(detail, R.id.uploadLogo) && loaded(detail, R.id.uploadOpen) && loaded(detail, R.id.uploadBusiness));
		assertTrue(detail.findViewById(R.id.etAllName).isEnabled());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnEdit).getVisibility());

		// This row opens the history screen instead, and its see_more leads to a detail screen
		// that shows the return reason.
		NewMerchantDetailActivity history = open(list, "麦霸KTV", NewMerchantDetailActivity.class);
		history.findViewById(R.id.see_more).performClick();
		MerchantDetailActivity returned = next(history, MerchantDetailActivity.class);
		until(() -> text(returned, R.id.txt_reason).equals("原因：联系人电话无法接通"));
		assertEquals(View.VISIBLE, returned.findViewById(R.id.txt_reason).getVisibility());
		assertTrue(returned.findViewById(R.id.etAllName).isEnabled());
	}

	@Test
	public void editThroughPickersAndResubmit() throws Exception {
		MerchantDetailActivity detail = detail("北京悦来家常菜馆");
		click(detail, R.id.etStyle);
		// The second-level style can't be picked before the first-level type.
		waitToast("请先选择商户一级类别");
		pick(detail, R.id.etMerchantType, SelectQuestionActivity.class, 1);
		assertEquals("休闲娱乐", text(detail, R.id.etMerchantType));
		// Changing the first-level type clears the style already chosen.
		assertEquals("", text(detail, R.id.etStyle));
		pick(detail, R.id.etStyle, SelectQuestionActivity.class, 0);
		assertEquals("KTV", text(detail, R.id.etStyle));
		pick(detail, R.id.etCity, SelectQuestionActivity.class, 1);
		assertEquals("上海市", text(detail, R.id.etCity));
		click(detail, R.id.account_type);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("个人账户", text(detail, R.id.account_type));
		click(detail, R.id.bankName);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("中国建设银行", text(detail, R.id.bankName));
		click(detail, R.id.bank_net);
		SelectBankStationActivity station = next(detail, SelectBankStationActivity.class);
		// The branch list first loads two entries, and the search narrows it to one.
		until(() -> ((ListView) station.findViewById(R.id.listView)).getAdapter().getCount() == 2);
		type(station, R.id.txtSearch, "陆家嘴");
		click(station, R.id.btnSearch);
		ListView branches = station.findViewById(R.id.listView);
		until(() -> branches.getAdapter().getCount() == 1);
		branches.performItemClick(null, 0, 0);
		// The picked branch's result is not delivered on its own, so the station's result code and
		// intent are fed back into the detail screen.
		shadowOf(detail).receiveResult(station.getIntent(), shadowOf(station).getResultCode(), shadowOf(station).getResultIntent());
		assertEquals("中国建设银行上海陆家嘴支行", text(detail, R.id.bank_net));

		// A 40x40 PNG in a temp file is the picture the gallery returns.
		File photo = File.createTempFile("logo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(detail, R.id.btnLogo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		type(detail, R.id.etAllName, "上海悦来KTV");
		type(detail, R.id.identification_cardNumber, "110101198001011234");
		click(detail, R.id.btnEdit);
		waitToast("商户信息修改成功");
		assertTrue(detail.isFinishing());
		Map<String, String> stored = server.row("merchant", "id", "1");
		assertEquals("上海悦来KTV", stored.get("allName"));
		// classID 201 comes from type index 1 with style index 0, cityID 2 from city index 1, and
		// accountCategory 1 from the personal account.
		assertEquals("201", stored.get("classID"));
		assertEquals("2", stored.get("cityID"));
		assertEquals("1", stored.get("accountCategory"));
		assertEquals("0105", stored.get("bankCode"));
		assertEquals("105290000025", stored.get("branchCode"));
		// The logo column changes away from the seeded name, while the business-paper column keeps
		// its old file.
		assertFalse(stored.get("upload_logo_img").equals("logo.png"));
		assertEquals("paper.png", stored.get("upload_app_img"));
		MerchantRecordActivity list = login("13800000001");
		until(() -> row(list, "上海悦来KTV") >= 0);

		// A second merchant edited without new pictures keeps its seeded logo columns, so a save
		// without a picture leaves file names as they were.
		MerchantDetailActivity other = open(list, "麻辣香锅店", MerchantDetailActivity.class);
		until(() -> text(other, R.id.etAllName).equals("麻辣香锅店"));
		pick(other, R.id.etMerchantType, SelectQuestionActivity.class, 1);
		pick(other, R.id.etStyle, SelectQuestionActivity.class, 0);
		click(other, R.id.btnEdit);
		waitToast("商户信息修改成功");
		Map<String, String> untouched = server.row("merchant", "id", "10");
		assertEquals("201", untouched.get("classID"));
		assertEquals("logo.png", untouched.get("upload_logo_img"));
		assertEquals("logo.png", untouched.get("logoSmllUrl"));
		// Removes files the detail screen wrote and the temp photo so that later tests start
		// without them.
		for (File saved : new File(MerchantDetailActivity.SD_CARD_TEMP_DIR).listFiles())
			saved.delete();
		photo.delete();
	}

	@Test
	public void emptyRequiredFieldIsRefusedWithoutRequest() {
		MerchantDetailActivity detail = detail("北京悦来家常菜馆");
		type(detail, R.id.etLable, "");
		// Matching the latest dialog before and after the click shows that no progress dialog
		// opened, so no request was sent.
		Dialog before = ShadowDialog.getLatestDialog();
		click(detail, R.id.btnEdit);
		waitToast("请输入商户标签");
		assertSame(before, ShadowDialog.getLatestDialog());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void submitForReview() {
		MerchantDetailActivity detail = detail("北京悦来家常菜馆");
		click(detail, R.id.btnVerify);
		confirm();
		waitToast("已提交审核");
		assertTrue(detail.isFinishing());
		// Confirming the review request moves the record to Processing on the server.
		assertEquals("Processing", server.row("merchant", "id", "1").get("status"));
		MerchantRecordActivity list = list();
		ListView view = list.findViewById(R.id.listView_record);
		View row = view.getAdapter().getView(row(list, "北京悦来家常菜馆"), null, view);
		assertEquals("状态：审核中", text(row, R.id.developStatus));
		// A record under review opens the history screen, and its detail view is read-only with
		// the edit button hidden.
		NewMerchantDetailActivity history = open(list, "北京悦来家常菜馆", NewMerchantDetailActivity.class);
		history.findViewById(R.id.see_more).performClick();
		MerchantDetailActivity readOnly = next(history, MerchantDetailActivity.class);
		assertFalse(readOnly.findViewById(R.id.etAllName).isEnabled());
		assertEquals(View.GONE, readOnly.findViewById(R.id.btnEdit).getVisibility());
	}

	@Test
	public void deleteRemovesIt() {
		MerchantDetailActivity detail = detail("北京悦来家常菜馆");
		click(detail, R.id.btnDelete);
		confirm();
		waitToast("商户已删除");
		assertTrue(detail.isFinishing());
		assertNull(server.row("merchant", "id", "1"));
		MerchantRecordActivity list = login("13800000001");
		// Another seeded row is awaited first, because -1 would also be returned before the list
		// had loaded.
		until(() -> row(list, "老北京火锅城") >= 0);
		assertEquals(-1, row(list, "北京悦来家常菜馆"));
	}

	@Test
	public void manageShopsOpensShopList() {
		MerchantDetailActivity detail = detail("北京悦来家常菜馆");
		click(detail, R.id.managerShop);
		// Only the intent is checked; it carries the merchant's id, status and full name for
		// ShopRecordActivity.
		Intent shops = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShopRecordActivity.class.getName(), shops.getComponent().getClassName());
		assertEquals("1", shops.getStringExtra("merchantId"));
		assertEquals("Projecting", shops.getStringExtra("status"));
		assertEquals("北京悦来家常菜馆", shops.getStringExtra("allName"));
	}

	@Test
	public void contractedMerchantShowsTransactions() {
		NewMerchantDetailActivity history = open(list(), "老北京火锅城", NewMerchantDetailActivity.class);
		// The amount and count fields come from a separate fetch after the header fields, so both
		// are awaited.
		until(() -> text(history, R.id.money).length() > 0 && text(history, R.id.number_all).length() > 0);
		assertEquals("孙悦", text(history, R.id.master_name));
		assertEquals("老北京火锅城", text(history, R.id.shop));
		assertEquals("13800000007", text(history, R.id.number));
		assertEquals("2015-06-29 10:00:00", text(history, R.id.date));
		assertEquals("中关村大街27号", text(history, R.id.adress));
		assertEquals(R.drawable.gr_xingbie, shadowOf(((ImageView) history.findViewById(R.id.master_sex)).getDrawable()).getCreatedFromResId());
		until(() -> loaded(history, R.id.merchants_logo));
		assertEquals("¥105.00", text(history, R.id.money));
		assertEquals("3", text(history, R.id.number_all));
		assertEquals("105.00", text(history, R.id.number_last));
		ListView view = history.findViewById(R.id.listView_record1);
		// The wrapped adapter's count leaves out header and footer views, so it counts
		// transactions only.
		assertEquals(3, ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount());
		// Position 2 of the outer adapter, past its header views, is the first transaction.
		View first = view.getAdapter().getView(2, null, view);
		assertEquals("充值:¥1000.00", text(first, R.id.txt_money));
		assertEquals("佣金:30.00", text(first, R.id.txt_yongjin));
		assertEquals("+100", text(first, R.id.txt_jinzhongzi));
		// A transaction for merchant 3 is inserted straight into the server table, and onRefresh
		// must reload both the list and the total count.
		server.table("tran").add(new HashMap<>(Map.of("merchant", "3", "RealJin", "100.00", "RturnMoney", "3.00",
				"CreateDate", "2015-07-10 10:00:00", "Jinzhongzi", "10")));
		history.onRefresh();
		until(() -> ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount() == 4);
		assertEquals("4", text(history, R.id.number_all));
		history.findViewById(R.id.see_more).performClick();
		MerchantDetailActivity readOnly = next(history, MerchantDetailActivity.class);
		until(() -> text(readOnly, R.id.etAllName).equals("老北京火锅城"));
		// Reached from a contracted merchant, the detail screen is read-only.
		assertFalse(readOnly.findViewById(R.id.etCity).isEnabled());
	}
}
