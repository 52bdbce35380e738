/*
 * Covers staff management: the staff list with its swipe menus, adding a member after the phone
 * lookup, the commission history with paging and a failed request, editing a commission, and the
 * authorisation info screen. Lists fill through background tasks and image loads, so the row wait
 * settles queued AsyncTasks and advances the looper clock before reading laid-out children. The
 * touch helpers build MotionEvent sequences and send them through the ListView, so its own touch
 * handling decides between a swipe and a tap. Results are checked in the server's tables, and
 * offline stands in for a lost network in the middle of a flow.
 */
package com.example.merchants.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.merchants.widget.XListView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;

public class StaffTest extends ServerCase {

	static ChangeNickActivity staffList() {
		// Opens the staff list from the merchant list's menu entry after logging in.
		return next(clicked(login("13800000001"), R.id.staff_management), ChangeNickActivity.class);
	}

	/**
	 * Returns the screen, so a click and the following next fit in one expression.
	 */
	static <T extends Activity> T clicked(T screen, int id) {
		click(screen, id);
		return screen;
	}

	/** Waits for the list to show n rows and returns row i. */
	static View row(ListView lv, int n, int i) {
		// Queued tasks finish first. Then each pass advances the looper by 20 ms, so delayed posts
		// such as image loads or layout also run.
		settle();
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Both counts must match: getCount is the adapter's data, getChildCount is the rows
			// actually laid out, and getChildAt reaches only laid-out rows.
			return lv.getCount() == n && lv.getChildCount() == n;
		});
		return lv.getChildAt(i);
	}

	static boolean showsPicture(ImageView image) {
		// The placeholder resource means no picture has arrived yet; any other source counts as
		// shown.
		return shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.invite_reg_no_photo;
	}

	/** Swipes the row left by dx pixels through the list's touch handling. */
	static void swipe(ListView lv, View row, int dx) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the row's right edge, at its vertical middle.
		float x = row.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves of dx/5 each, 10 ms apart. With dx 400 the pointer is 80, 160, 240, 320 and
		// 400 px to the left, a gradual drag the list reads as a swipe.
		for (int i = 1; i <= 5; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - dx * i / 5f, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - dx, y, 0));
	}

	static void tap(ListView lv, View row) {
		long t = SystemClock.uptimeMillis();
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Only 30 ms between down and up, so the list sees a tap, not a long press.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
		// Advances the looper half a second so the click handling the list posts after a tap runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Asks a commission history for a further page while the server is down, then again once 10 copies of wage row id make one. */
	static void moreAfterFailure(XListView.IXListViewListener history, String id) throws IOException {
		// While the server is down the load-more request fails, and the failure toast must appear.
		offline(() -> {
			history.onLoadMore();
			waitToast("网络请求失败，请稍后重试");
		});
		// The copies keep every other field of that wage row, so they join the same history and
		// make up another page.
		copies("wage", id, 10);
		// The retry must succeed now that the server is back; callers wait for the new rows.
		history.onLoadMore();
	}

	@Test
	public void listSwipesToDeleteCallAndMessage() {
		ChangeNickActivity list = staffList();
		ListView lv = list.findViewById(R.id.lv);
		View first = row(lv, 2, 0);
		assertEquals("张伟", text(first, R.id.tv_top));
		assertEquals("佣金:10%", text(first, R.id.tv_yongjin));
		until(() -> showsPicture(first.findViewById(R.id.touxiang)));

		// The swipe exposes the row's menu; a positive scroll on tsl shows that it opened.
		swipe(lv, first, 400);
		View tsl = first.findViewById(R.id.tsl);
		assertTrue(tsl.getScrollX() > 0);
		// Clears intents from earlier steps so that the next read is the call intent.
		shadowOf(list).clearNextStartedActivities();
		first.findViewById(R.id.menu_hello).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
		first.findViewById(R.id.menu_send).performClick();
		assertEquals("smsto:13800000003", shadowOf(list).getNextStartedActivity().getDataString());

		first.findViewById(R.id.menu_delete).performClick();
		waitToast("员工已删除");
		assertEquals("刘洋", text(row(lv, 1, 0), R.id.tv_top));
		// The row now in position 0 must not be left scrolled open after the delete.
		assertEquals(0, lv.getChildAt(0).findViewById(R.id.tsl).getScrollX());
		assertNull(server.row("team", "id", "1"));

		next(clicked(list, R.id.btn_add), MyCode.class);
	}

	@Test
	public void addStaffAfterPhoneCheck() {
		MyCode add = next(clicked(staffList(), R.id.btn_add), MyCode.class);
		// Typing alone starts the phone lookup; an unregistered number gives the toast.
		type(add, R.id.phone, "13800000099");
		waitToast("该手机号还不是会员，请先注册");
		type(add, R.id.phone, "13800000007");
		until(() -> "孙悦".equals(text(add, R.id.name)));
		until(() -> showsPicture(add.findViewById(R.id.touxiang)));
		click(add, R.id.btn_save);
		// Saving without a commission rate is refused with a toast.
		waitToast("请输入佣金比例");
		type(add, R.id.yongjin, "12");
		click(add, R.id.btn_save);
		waitToast("员工添加成功");
		assertTrue(add.isFinishing());

		// A fresh list screen loads from the server, where the new member is the third row.
		ListView lv = start(ChangeNickActivity.class).findViewById(R.id.lv);
		View added = row(lv, 3, 2);
		assertEquals("孙悦", text(added, R.id.tv_top));
		assertEquals("佣金:12%", text(added, R.id.tv_yongjin));
	}

	@Test
	public void addRefusedBeforePhoneChecked() {
		MyCode add = next(clicked(staffList(), R.id.btn_add), MyCode.class);
		// A name typed by hand with a number one digit short is refused, because no lookup has
		// confirmed the phone.
		type(add, R.id.name, "孙悦");
		type(add, R.id.phone, "1380000000");
		type(add, R.id.yongjin, "12");
		click(add, R.id.btn_save);
		waitToast("请确认该用户手机号是否注册城与城");
		// A valid number is looked up, then replaced with the short one, and saving must still be
		// refused, so an earlier successful lookup does not carry over. settle waits for each
		// lookup task before going on.
		type(add, R.id.phone, "13800000007");
		settle();
		type(add, R.id.phone, "1380000000");
		click(add, R.id.btn_save);
		settle();
		waitToast("请确认该用户手机号是否注册城与城");
		// Nothing was written: the team table keeps its seeded 4 rows.
		assertEquals(4, server.table("team").size());
	}

	@Test
	public void commissionHistoryOpensDetail() throws IOException {
		ChangeNickActivity list = staffList();
		ListView lv = list.findViewById(R.id.lv);
		// Opens the detail through touch events, so the list's own click handling decides.
		tap(lv, row(lv, 2, 0));
		StaffDetailActivity detail = next(list, StaffDetailActivity.class);
		ListView history = detail.findViewById(R.id.listView_record);
		// 3 history entries, plus 2 entries before them and 1 after.
		until(() -> history.getCount() == 2 + 3 + 1);
		assertEquals("张伟", text(detail, R.id.name_tv));
		assertEquals("27.00", text(detail, R.id.yongjin_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.layout_nograde).getVisibility());
		// Position 2 is the first history entry, after the two leading entries.
		history.performItemClick(null, 2, 2);
		CommissionDetailsActivity entry = next(detail, CommissionDetailsActivity.class);
		assertEquals("￥6.00", text(entry, R.id.zongshu));
		assertEquals("海淀牛排馆充值返佣", text(entry, R.id.remark));
		moreAfterFailure(detail, "8");
		// The retried page adds three entries, giving 2 + 6 + 1.
		until(() -> history.getCount() == 2 + 6 + 1);

		// Removing every wage row whose via is 2 leaves the second member's detail, opened next,
		// with no history, so its empty layout must show.
		server.table("wage").removeIf(w -> "2".equals(w.get("via")));
		tap(lv, row(lv, 2, 1));
		StaffDetailActivity none = next(list, StaffDetailActivity.class);
		until(() -> none.findViewById(R.id.listView_record).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.layout_nograde).getVisibility());
	}

	@Test
	public void editChangesCommission() throws IOException {
		ChangeNickActivity list = staffList();
		ListView lv = list.findViewById(R.id.lv);
		tap(lv, row(lv, 2, 0));
		StaffDetailActivity detail = next(list, StaffDetailActivity.class);
		ModifyStaffActivity edit = next(clicked(detail, R.id.btn_edit), ModifyStaffActivity.class);
		assertEquals("张伟", text(edit, R.id.name));
		assertEquals("13800000003", text(edit, R.id.phone));
		assertEquals("10", text(edit, R.id.yongjin));
		type(edit, R.id.yongjin, "20");
		// The first save runs while the server is down and must fail with a toast; the retry after
		// the restart saves.
		offline(() -> {
			click(edit, R.id.btn_save);
			waitToast("网络请求失败，请稍后重试");
		});
		click(edit, R.id.btn_save);
		waitToast("修改成功");
		assertTrue(edit.isFinishing());
		// The commission percentage is stored in the team row's level field.
		assertEquals("20", server.row("team", "id", "1").get("level"));
	}

	@Test
	public void mineInfoShowsAuthorisation() {
		MineInfoActivity info = next(clicked(login("13800000001"), R.id.mine_info), MineInfoActivity.class);
		// Waits for the request to fill the validity field before checking all the fields.
		until(() -> !text(info, R.id.name).isEmpty());
		assertEquals("2015-01-01至2016-12-31", text(info, R.id.name));
		assertEquals("市级代理", text(info, R.id.grade));
		assertEquals("北京云帆科技有限公司", text(info, R.id.address));
		until(() -> showsPicture(info.findViewById(R.id.image)));
	}
}
