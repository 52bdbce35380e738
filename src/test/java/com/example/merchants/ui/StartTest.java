/*
 * Covers start-up and the merchant list: the launcher entry and version check on the logo screen,
 * login validation and the remembered fields, login after failed requests, and the list's paging,
 * pull to refresh, side menu, row routing and exit confirmation. The list helpers unwrap
 * XListView's HeaderViewListAdapter, so counts and views cover merchant rows only. Server rows are
 * edited before screens load to steer what they show. Intents the screens fire are read back from
 * Robolectric's shadows rather than starting the next screens.
 */
package com.example.merchants.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends ServerCase {

	@Test
	public void launcherOpensLoginWhenVersionIsCurrent() {
		// Resolves the launcher intent within the app's own package, checking that the manifest
		// makes LogoActivity the entry point.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		assertEquals(LogoActivity.class.getName(), entry.activityInfo.name);
		LogoActivity logo = start(LogoActivity.class, launch);
		assertNotNull(shadowOf(logo).getContentView());
		// With the seeded version current, no dialog appears and the logo screen goes on to login.
		next(logo, LoginActivity.class);
	}

	@Test
	public void newerVersionOffersDownloadOrClosesApp() {
		// Raising the stored version number for this app type makes the logo screen offer an
		// update.
		server.row("version", "type", "AgentManage").put("versionNumber", "1.1");
		LogoActivity logo = start(LogoActivity.class);
		until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("修复已知问题，优化商户录入流程", ((TextView) dialog.findViewById(R.id.tip)).getText().toString());
		dialog.findViewById(R.id.download).performClick();
		Intent download = shadowOf(logo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Download opens the package address on the server in a view intent.
		assertEquals(server.base() + "/pic/app.apk", download.getDataString());

		LogoActivity again = start(LogoActivity.class);
		// A second start shows a new dialog; waiting for one other than the first avoids reading
		// the old one.
		until(() -> ShadowDialog.getLatestDialog() != dialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		// Cancel closes the app: the screen finishes and starts nothing else.
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login);
		// The empty account is refused before the password is checked; each refusal is a toast.
		waitToast(login.getString(R.string.check_account_not_null));
		type(login, R.id.userName, "13800000001");
		click(login, R.id.login);
		waitToast(login.getString(R.string.check_password_not_null));
		type(login, R.id.password, "654321");
		click(login, R.id.login);
		waitToast("账号或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginStoresMemberAndRemembersFields() {
		LoginActivity login = start(LoginActivity.class);
		// Ticking both remember boxes makes the next LoginActivity start with both fields filled.
		click(login, R.id.checkBox_userName);
		click(login, R.id.checkBox_password);
		type(login, R.id.userName, "13800000001");
		type(login, R.id.password, "123456");
		click(login, R.id.login);
		next(login, MerchantRecordActivity.class);
		SharedPreferences prefs = login.getSharedPreferences(Constants.SHARED_NAME, 0);
		// Login stores the member's fields in shared preferences, with the logo as a full address
		// on this server.
		assertEquals("1|13800000001|王强|0|1001|" + server.base() + "/pic/head1.png", prefs.getString("UserId", "") + "|"
				+ prefs.getString("Account", "") + "|" + prefs.getString("Name", "") + "|" + prefs.getString("Role", "")
				+ "|" + prefs.getString("MemberId", "") + "|" + prefs.getString("Logo", ""));

		LoginActivity again = start(LoginActivity.class);
		assertEquals("13800000001", text(again, R.id.userName));
		assertEquals("123456", text(again, R.id.password));
		// Unticking remember-password before logging in again clears the stored password, while
		// the login still succeeds.
		click(again, R.id.checkBox_password);
		click(again, R.id.login);
		next(again, MerchantRecordActivity.class);
		assertEquals("", prefs.getString(Constants.PWD, ""));
	}

	@Test
	public void refusedRequestsLeaveLoginWorking() {
		for (int i = 0; i < 11; i++) {
			try {
				HttpUtils.postByHttpClient(RuntimeEnvironment.getApplication(), Constants.WEB_SERVICE_ADDRESS + "/Missing.ashx");
				// fail() throws an AssertionError, which the RuntimeException catch does not
				// swallow, so a request that returns normally fails the test; login afterwards
				// must still work.
				fail();
			} catch (RuntimeException refused) {
			}
		}
		login("13800000001");
	}

	static ListAdapter rows(XListView list) {
		// XListView wraps its adapter to add header and footer views; the wrapped adapter holds
		// only merchant rows, so counts and positions here skip those.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static List<String> shown(XListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			// Builds each row fresh from the adapter, so every merchant is read, not only those on
			// screen.
			View row = rows(list).getView(i, null, list);
			// Each row becomes its name, status and inviter joined by spaces, the form the lists
			// below are written in.
			out.add(((TextView) row.findViewById(R.id.mctName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.developStatus)).getText() + " "
					+ ((TextView) row.findViewById(R.id.people2)).getText());
		}
		return out;
	}

	static String opened(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	static void touch(View view, int action, float y) {
		// Always touches at x 50; only y varies, so a sequence of calls drags vertically.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
	}

	@Test
	public void merchantListPagesAndRefreshes() {
		MerchantRecordActivity screen = login("13800000001");
		XListView list = (XListView) screen.findViewById(R.id.listView_record);
		// The first page holds 10 merchants.
		until(() -> rows(list).getCount() == 10);
		assertEquals(List.of("北京悦来家常菜馆 状态：完善中 邀请人:王强", "老北京火锅城 状态：已签约 邀请人:王强",
				"欢唱KTV 状态：冻结 邀请人:王强", "海淀牛排馆 状态：已签约 邀请人:张伟", "张记包子铺 状态：完善中 邀请人:张伟",
				"麦霸KTV 状态：已退回 邀请人:王强", "麻辣香锅店 状态：完善中 邀请人:王强", "意式披萨坊 状态：已签约 邀请人:王强",
				"星光影城 状态：审核中 邀请人:王强", "川味小馆 状态：已签约 邀请人:王强"), shown(list));

		// Tapping the footer loads the next page, adding the 3 remaining merchants for a total of
		// 13.
		click(screen, R.id.xlistview_footer_content);
		until(() -> rows(list).getCount() == 13);
		assertEquals(List.of("快修家电服务部 状态：完善中 邀请人:王强", "洁家洗衣店 状态：已退回 邀请人:王强",
				"望京西餐厅 状态：审核中 邀请人:王强"), shown(list).subList(10, 13));

		// After the rename, a 390 px pull down (y 10 to 400) and release refreshes the list, which
		// drops back to the first page of 10 with the new name first.
		server.row("merchant", "id", "1").put("allName", "悦来菜馆新店");
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 200);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		until(() -> rows(list).getCount() == 10 && shown(list).get(0).startsWith("悦来菜馆新店"));
	}

	@Test
	public void merchantListMenuRowsAndExit() {
		MerchantRecordActivity screen = login("13800000001");
		XListView list = (XListView) screen.findViewById(R.id.listView_record);
		ImageView head = (ImageView) screen.findViewById(R.id.menuButton);
		// Also waits until the menu button shows a loaded bitmap of the checked width, not its
		// placeholder.
		until(() -> rows(list).getCount() == 10 && head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 48);
		assertEquals("王强", text(screen, R.id.name));

		View menu = screen.findViewById(R.id.menu);
		click(screen, R.id.menuButton);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.staff_management).getVisibility());
		// An open menu has a left margin of 0; closed, the margin is negative, moving it off
		// screen.
		assertEquals(0, ((LinearLayout.LayoutParams) menu.getLayoutParams()).leftMargin);
		int[] entries = { R.id.mine_info, R.id.commission, R.id.staff_management, R.id.layout_agent };
		Class<?>[] screens = { MineInfoActivity.class, MyCommissionActivity.class, ChangeNickActivity.class, AgentActivity.class };
		// opened consumes one intent per click, so each entry's screen is read in turn.
		for (int i = 0; i < entries.length; i++) {
			click(screen, entries[i]);
			assertEquals(screens[i].getName(), opened(screen));
		}
		click(screen, R.id.menuButton);
		assertTrue(((LinearLayout.LayoutParams) menu.getLayoutParams()).leftMargin < 0);

		// Position 1 is the first merchant after the header. Its Projecting status routes to
		// MerchantDetailActivity with the id, status and name extras that ShopRecordTest passes.
		list.performItemClick(null, 1, 0);
		Intent projecting = shadowOf(screen).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), projecting.getComponent().getClassName());
		assertEquals("1|Projecting|北京悦来家常菜馆", projecting.getStringExtra("merchantId") + "|"
				+ projecting.getStringExtra("status") + "|" + projecting.getStringExtra("allName"));
		// The second merchant's status routes to NewMerchantDetailActivity instead.
		list.performItemClick(null, 2, 0);
		assertEquals(NewMerchantDetailActivity.class.getName(), opened(screen));
		click(screen, R.id.record_merchant);
		assertEquals(RegisterMerchant.class.getName(), opened(screen));

		// Back only raises the confirmation; the screen finishes only after the positive button.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定要退出云帆平台？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(screen.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		until(screen::isFinishing);
	}

	@Test
	public void roleOneWithoutMerchantsSeesNoStaffEntryAndAddButton() {
		MerchantRecordActivity screen = login("13800000005");
		// This account's list loads nothing, so the wait is for the loading dialog to close rather
		// than for rows.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, rows((XListView) screen.findViewById(R.id.listView_record)).getCount());
		// This account gets no staff entry, and the empty layout's own button opens merchant
		// registration.
		assertEquals(View.GONE, screen.findViewById(R.id.staff_management).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_nomerchant).getVisibility());
		click(screen, R.id.btn_record_merchant);
		assertEquals(RegisterMerchant.class.getName(), opened(screen));
	}
}
