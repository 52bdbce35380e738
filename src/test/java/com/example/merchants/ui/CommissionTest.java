/*
 * Robolectric tests of the commission and withdrawal screens: the commission list and entry
 * detail, the withdrawal records with paging and reload on resume, a successful withdrawal, and
 * the amount checks made before any request. The helpers chain from login to the withdraw screen.
 * records keeps its ActivityController, so tests can pause and resume that screen and watch it
 * reload.
 */
package com.example.merchants.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.merchants.widget.CustomViewPager;
import com.example.merchants.widget.ITypefacedUtil;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CommissionTest extends ServerCase {

	/** The list row at position (header rows included), after the list has more than min rows. */
	static View row(Activity screen, int position, int min) {
		ListView list = (ListView) screen.findViewById(R.id.listView_record);
		// Waits until the list holds more than min items and has a child view for the position.
		until(() -> list.getCount() > min && list.getChildCount() > position);
		// Child views are indexed from the first visible position, so the offset turns a list
		// position into a child index.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void clickRow(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView_record);
		// Passes position as both the position and the id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	static MyCommissionActivity commission() {
		MerchantRecordActivity home = login("13800000001");
		click(home, R.id.commission);
		return next(home, MyCommissionActivity.class);
	}

	static ActivityController<GetCashRecordActivity> records(MyCommissionActivity commission) {
		click(commission, R.id.cash_btn);
		// Checks the launched intent, then builds the records screen from it so the test keeps its
		// controller.
		Intent intent = started(commission);
		assertEquals(GetCashRecordActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GetCashRecordActivity.class, intent).setup();
	}

	static GetCashActivity withdraw(GetCashRecordActivity records) {
		// Waits for the records list before pressing the withdraw button.
		row(records, 1, 4);
		click(records, R.id.btn_record_Mycash);
		GetCashActivity cash = next(records, GetCashActivity.class);
		CustomViewPager cards = (CustomViewPager) cash.findViewById(R.id.cashbankPage);
		// The card pager fills asynchronously; two cards are expected.
		until(() -> cards.getAdapter().getCount() == 2);
		return cash;
	}

	@Test
	public void commissionListOpensEntryDetail() {
		MyCommissionActivity commission = commission();
		View header = row(commission, 1, 9);
		assertEquals("王强", text(header, R.id.name));
		assertEquals("3150.00", text(header, R.id.money));
		// Compared by identity, so the number typeface must be one shared instance.
		assertSame(ITypefacedUtil.getTypeface(commission, ITypefacedUtil.FACE_NUMBER),
				((TextView) header.findViewById(R.id.money)).getTypeface());
		View entry = row(commission, 2, 9);
		assertEquals("70.00元", text(entry, R.id.txt_money));
		assertEquals("赵磊", text(entry, R.id.txt_commission));
		assertEquals("2015-07-07 10:00:00", text(entry, R.id.txt_gradeDate));
		clickRow(commission, 2);
		CommissionDetailsActivity detail = next(commission, CommissionDetailsActivity.class);
		assertEquals("代理佣金", text(detail, R.id.title_tv));
		assertEquals("￥70.00", text(detail, R.id.zongshu));
		assertEquals("￥2200.00", text(detail, R.id.money));
		assertEquals("220", text(detail, R.id.number));
		assertEquals("已结算", text(detail, R.id.states));
		assertEquals("2015-07-07 10:00:00", text(detail, R.id.date));
		assertEquals("区级代理下级商户返佣", text(detail, R.id.remark));
	}

	@Test
	public void withdrawalRecordsOpenRecordDetail() {
		copies("wd", "1", 10);
		ActivityController<GetCashRecordActivity> list = records(commission());
		GetCashRecordActivity records = list.get();
		View pending = row(records, 1, 4);
		assertEquals("￥300.00", text(pending, R.id.cash));
		assertEquals("（处理中）", text(pending, R.id.cash_status));
		assertEquals("中国建设银行", text(pending, R.id.cash_bank));
		assertEquals("（失败）", text(row(records, 2, 4), R.id.cash_status));
		assertEquals("（已完成）", text(row(records, 3, 4), R.id.cash_status));
		// Calls load-more directly, then waits for more than 2 + 12 rows.
		records.onLoadMore();
		row(records, 1, 2 + 12);
		clickRow(records, 1);
		GetCashDetail detail = next(records, GetCashDetail.class);
		assertEquals("银行卡类型：中国建设银行", text(detail, R.id.bankType));
		assertEquals("银行卡卡号：6217000010005678", text(detail, R.id.bankCode));
		assertEquals("提现时间：2015-07-20 10:00:00", text(detail, R.id.getcashDate));
		assertEquals("状态：处理中", text(detail, R.id.txt_status));
		assertEquals("300.00", text(detail, R.id.txt_amount));
		assertEquals("提现申请处理中", text(detail, R.id.txt_description).trim());
		// Resuming reloads from the start, so the count settles back from over 2 + 12 to 2 + 10.
		list.pause().resume();
		settle();
		assertEquals(2 + 10, ((ListView) records.findViewById(R.id.listView_record)).getCount());
	}

	@Test
	public void withdrawalOnDefaultCardIsPendingAndLowersBalance() {
		ActivityController<GetCashRecordActivity> records = records(commission());
		GetCashActivity cash = withdraw(records.get());
		assertEquals("￥2350.00", text(cash, R.id.balance));
		CustomViewPager cards = (CustomViewPager) cash.findViewById(R.id.cashbankPage);
		// The pager must open at index 1; the card details are then read from pager child 1.
		assertEquals(1, cards.getCurrentItem());
		View card = cards.getChildAt(1);
		assertEquals("6217000010005678", text(card, R.id.bankCardNo));
		ImageView logo = (ImageView) card.findViewById(R.id.bankLogo);
		// The logo is checked by the resource id its drawable was created from.
		assertEquals(R.drawable.bank_logo_0105, shadowOf(logo.getDrawable()).getCreatedFromResId());
		type(cash, R.id.txtGetcash, "150");
		click(cash, R.id.btnGetCash);
		waitToast("提现申请已提交");
		assertTrue(cash.isFinishing());
		// Resuming the kept controller reloads the records, putting the new withdrawal in row 1.
		records.pause().resume();
		View added = row(records.get(), 1, 5);
		assertEquals("￥150.00", text(added, R.id.cash));
		assertEquals("（处理中）", text(added, R.id.cash_status));
		assertEquals("6217000010005678", text(added, R.id.cash_bankCode));
		click(records.get(), R.id.btn_record_Mycash);
		// The next withdraw screen gets the earlier 2350.00 less the 150 just withdrawn: 2200.00.
		assertEquals("￥2200.00", shadowOf(records.get()).getNextStartedActivity().getStringExtra("balance"));
	}

	@Test
	public void amountUnder100OrOverBalanceIsRefusedWithoutRequest() throws IOException {
		GetCashActivity cash = withdraw(records(commission()).get());
		// Kept so the test can later prove that refused amounts open no new waiting dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		type(cash, R.id.txtGetcash, "99.99");
		click(cash, R.id.btnGetCash);
		waitToast("提现金额不能小于100元");
		type(cash, R.id.txtGetcash, "2350.01");
		click(cash, R.id.btnGetCash);
		waitToast("提现金额不能大于可提现金额");
		type(cash, R.id.txtGetcash, ".");
		click(cash, R.id.btnGetCash);
		waitToast("请输入正确的提现金额");
		// The same dialog object means none of the three refused amounts made a request; the wd
		// table still has 3 rows.
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertEquals(3, server.table("wd").size());
		// With the network off, the request fails and a toast reports it.
		offline(() -> {
			type(cash, R.id.txtGetcash, "100");
			click(cash, R.id.btnGetCash);
			waitToast("网络请求失败，请稍后重试");
		});
		// Marking card 2 as verifying makes the next withdrawal fail on the server side.
		server.row("card", "id", "2").put("Status", "Verifying");
		type(cash, R.id.txtGetcash, "100");
		click(cash, R.id.btnGetCash);
		// Waits until the progress dialog gives way to an alert, then reads its message.
		until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("银行卡不可用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
