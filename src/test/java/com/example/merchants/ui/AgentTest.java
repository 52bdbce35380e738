/*
 * Robolectric tests that drive the agent screens from login onwards. They check both what the
 * screens show and what the server fixture stores. The static helpers chain, each returning the
 * screen its tap started, so later tests and other test classes can begin deeper in the flow.
 */
package com.example.merchants.ui;

import static com.example.merchants.ui.StaffTest.clicked;
import static com.example.merchants.ui.StaffTest.moreAfterFailure;
import static com.example.merchants.ui.StaffTest.row;
import static com.example.merchants.ui.StaffTest.showsPicture;
import static com.example.merchants.ui.StaffTest.swipe;
import static com.example.merchants.ui.StaffTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AgentTest extends ServerCase {

	/**
	 * Logs in with a fixture account and opens the agent list from the home screen tile.
	 */
	static AgentActivity agentList() {
		return next(clicked(login("13800000001"), R.id.layout_agent), AgentActivity.class);
	}

	static AgentDetailActivity firstAgent() {
		AgentActivity list = agentList();
		ListView lv = list.findViewById(R.id.lv);
		// Taps the first agent row to open its detail screen.
		tap(lv, row(lv, 2, 0));
		return next(list, AgentDetailActivity.class);
	}

	static void chooseLevel(int which) {
		// Chooses an item by index in the latest list dialog, which is how the level picker is
		// answered.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void listCallsAndMessages() {
		AgentActivity list = agentList();
		ListView lv = list.findViewById(R.id.lv);
		View first = row(lv, 2, 0);
		assertEquals("陈静", text(first, R.id.tv_top));
		assertEquals("佣金:180.00", text(first, R.id.tv_yongjin));
		// The avatar loads in the background, so the test waits instead of asserting at once.
		until(() -> showsPicture(first.findViewById(R.id.touxiang)));
		swipe(lv, first, 300);
		// A 300 px swipe must scroll the row's tsl view, exposing the call and message buttons.
		assertTrue(first.findViewById(R.id.tsl).getScrollX() > 0);
		// Cleared so that the next started activity is the one from the menu click.
		shadowOf(list).clearNextStartedActivities();
		first.findViewById(R.id.menu_hello).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000005", call.getDataString());
		first.findViewById(R.id.menu_send).performClick();
		assertEquals("smsto:13800000005", shadowOf(list).getNextStartedActivity().getDataString());
	}

	@Test
	public void commissionHistoryOpensDetail() throws IOException {
		AgentDetailActivity detail = firstAgent();
		ListView history = detail.findViewById(R.id.listView_record);
		// History loads asynchronously. The wait at the end expects two more rows once more
		// entries load.
		until(() -> history.getCount() == 2 + 2 + 1);
		assertEquals("陈静", text(detail, R.id.name_tv));
		assertEquals("静姐", text(detail, R.id.name_create));
		assertEquals("180.00", text(detail, R.id.yongjin_tv));
		// Clicks position 2 with a null view to open that entry's detail.
		history.performItemClick(null, 2, 2);
		CommissionDetailsActivity entry = next(detail, CommissionDetailsActivity.class);
		assertEquals("￥80.00", text(entry, R.id.zongshu));
		assertEquals("市级代理下级商户返佣", text(entry, R.id.remark));
		moreAfterFailure(detail, "5");
		until(() -> history.getCount() == 2 + 4 + 1);
	}

	@Test
	public void addAgentWithLevel() {
		AgentActivity list = agentList();
		AddAgentActivity add = next(clicked(list, R.id.btn_add), AddAgentActivity.class);
		type(add, R.id.phone, "13800000007");
		until(() -> "孙悦".equals(text(add, R.id.name)));
		until(() -> showsPicture(add.findViewById(R.id.touxiang)));
		click(add, R.id.dengji_txt);
		chooseLevel(0);
		assertEquals("省级", text(add, R.id.dengji_txt));
		click(add, R.id.btn_save);
		waitToast("代理添加成功");
		assertTrue(add.isFinishing());

		// A fresh list must show the new agent, and the server must store the level chosen at
		// index 0.
		ListView lv = start(AgentActivity.class).findViewById(R.id.lv);
		assertEquals("孙悦", text(row(lv, 3, 2), R.id.tv_top));
		assertEquals("省级", server.row("team", "member", "7").get("level"));
	}

	@Test
	public void addRefusedBeforeLevelChosen() {
		AddAgentActivity add = next(clicked(agentList(), R.id.btn_add), AddAgentActivity.class);
		type(add, R.id.phone, "13800000007");
		until(() -> "孙悦".equals(text(add, R.id.name)));
		click(add, R.id.btn_save);
		// Without a level, the save is refused and the team table keeps its 4 rows.
		waitToast("请输入佣金比例");
		assertEquals(4, server.table("team").size());
	}

	@Test
	public void editStoresNewLevel() {
		ResiveAgentActivity edit = next(clicked(firstAgent(), R.id.btn_edit), ResiveAgentActivity.class);
		assertEquals("陈静", text(edit, R.id.name));
		assertEquals("13800000005", text(edit, R.id.phone));
		assertEquals("市级", text(edit, R.id.yongjin));
		click(edit, R.id.yongjin);
		chooseLevel(2);
		click(edit, R.id.btn_save);
		waitToast("修改成功");
		assertTrue(edit.isFinishing());
		// Index 2 in the picker must reach the server row with id 3.
		assertEquals("区级", server.row("team", "id", "3").get("level"));
	}
}
