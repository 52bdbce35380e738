/*
 * Drives member sign-up end to end under Robolectric against MerchantServer. Invite looks up an
 * inviter by phone or hands off to a scanner, PublicRegister collects personal data and checks an
 * SMS code, SecuritySettingActivity takes a payment password and security questions, and
 * RegisterHeadActivity takes an avatar and the agreement tick before submitting. The static
 * helpers chain: invite and register open the first screens with PHONE, fill enters the form and
 * returns the code the server sent, and personalData types that code in to reach the security
 * screen. Results are checked in the launched intents' registInfo JSON and in the server's member
 * table.
 */
package com.example.merchants.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.MerchantServer;

public class MemberSignUpTest extends ServerCase {
	/**
	 * The applicant's number. It is passed as the "phone" extra and is the key under which the SMS
	 * code and the new member row are read back.
	 */
	static final String PHONE = "13900000009";

	/**
	 * ProgressDialog extends AlertDialog, so a busy indicator shown during a request would
	 * otherwise be returned in place of the list or confirmation dialog the caller wants to act
	 * on.
	 */
	static AlertDialog shownDialog() {
		until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		// Read again after the wait, because until only reports that the condition held.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The device's media store: at Android 11+ a targetSdk-22 app's file:// camera output is scanned into it; this one keeps the file's address. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override public Bundle call(String method, String path, Bundle in) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		/**
		 * Every other provider operation is inert: queries return no cursor and writes touch zero
		 * rows.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static Invite invite() {
		return start(Invite.class, new Intent().putExtra("phone", PHONE));
	}

	static PublicRegister register() {
		// Skips Invite and supplies the same invite code and phone extras that Invite passes on
		// after a confirmed lookup.
		return start(PublicRegister.class, new Intent().putExtra("pubInvCode", "YF100001").putExtra("phone", PHONE));
	}

	/** Fills PublicRegister (sex by its dialog), has an SMS code sent and returns that code. */
	static String fill(PublicRegister reg) {
		type(reg, R.id.etName, "吴涛");
		type(reg, R.id.etNickname, "涛子");
		click(reg, R.id.btnSelectSex);
		// Item 0 is the first sex option; the check below and the "Male" value later in registInfo
		// both follow from this choice.
		shadowOf(shownDialog()).clickOnItem(0);
		assertEquals("男", text(reg, R.id.etSex));
		type(reg, R.id.etEmail, "wutao@example.com");
		type(reg, R.id.etSet, "123456");
		type(reg, R.id.etAffirmPassWord, "123456");
		click(reg, R.id.btnSendSms);
		waitToast("验证码已发送");
		// The code is read back from the server by phone number, so the test never has to know it
		// in advance.
		return MerchantServer.smsCode(PHONE);
	}

	static SecuritySettingActivity personalData(PublicRegister reg) {
		// fill's return value goes straight into the code field, so the verify click succeeds with
		// a matching code.
		type(reg, R.id.etAuth, fill(reg));
		click(reg, R.id.btnVerify);
		return next(reg, SecuritySettingActivity.class);
	}

	/**
	 * Plays the camera, gallery or crop app: it writes a 63x100 JPEG at quality 90 to the Uri's
	 * path, creating parent folders, and returns the file so callers can compare bytes.
	 */
	static File jpeg(Uri uri) throws IOException {
		File f = new File(uri.getPath());
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(63, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f;
	}

	@Test
	public void inviterLookupOpensRegisterAfterNicknameConfirmed() {
		Invite inv = invite();
		click(inv, R.id.btnregisiter);
		// An empty inviter phone, then a too-short one, each get their own toast before any lookup
		// result is shown.
		waitToast("请输入邀请人手机号码");
		type(inv, R.id.txtPhone, "1380000");
		click(inv, R.id.btnregisiter);
		waitToast("请输入正确的邀请人手机号码");
		// Each pair is an inviter phone and the refusal toast expected for that inviter's
		// invite-code state. The loop reuses one Invite screen, which shows that a refusal leaves
		// the screen open.
		String[][] refused = { { "13800000002", "邀请人的公众邀请码正在审核中，无法邀请" },
				{ "13800000003", "邀请人的公众邀请码被禁用，无法邀请" }, { "13800000004", "邀请人的公众邀请码被退回，无法邀请" },
				{ "13800000005", "邀请人不存在公众邀请码" } };
		for (String[] r : refused) {
			type(inv, R.id.txtPhone, r[0]);
			click(inv, R.id.btnregisiter);
			waitToast(r[1]);
		}
		type(inv, R.id.txtPhone, "13800000001");
		click(inv, R.id.btnregisiter);
		// Only the positive button of this nickname confirmation moves on to PublicRegister.
		AlertDialog confirm = shownDialog();
		assertEquals("您确定邀请人的昵称是强哥？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PublicRegister reg = next(inv, PublicRegister.class);
		// The invite code comes from the looked-up inviter, not from anything typed on this
		// screen.
		assertEquals("YF100001", reg.getIntent().getStringExtra("pubInvCode"));
		assertEquals(PHONE, text(reg, R.id.etPhone));
	}

	@Test
	public void scannedCodeOpensRegister() {
		Invite inv = invite();
		click(inv, R.id.btnScanPublic);
		CaptureActivity scan = next(inv, CaptureActivity.class);
		// The scan screen is given the code through its viewfinder view, and cancel_scan passes it
		// on; PublicRegister still receives both the code and the phone.
		type(scan, R.id.viewfinder_view, "YF100001");
		click(scan, R.id.cancel_scan);
		PublicRegister reg = next(scan, PublicRegister.class);
		assertEquals("YF100001", reg.getIntent().getStringExtra("pubInvCode"));
		assertEquals(PHONE, text(reg, R.id.etPhone));
	}

	@Test
	public void personalDataCheckedWithSmsCode() throws Exception {
		PublicRegister reg = register();
		// On an empty form, verify stops at the first required field, the real name.
		click(reg, R.id.btnVerify);
		waitToast("请输入真实姓名");
		fill(reg);
		// A second send for the same phone is refused with a retry-later toast, so sending is
		// limited per number.
		click(reg, R.id.btnSendSms);
		waitToast("短信已发送，请过2分钟后再试。");
		type(reg, R.id.etAffirmPassWord, "654321");
		click(reg, R.id.btnVerify);
		waitToast("输入密码和确认密码不一致，请重新输入密码");

		// A fresh screen is used because the first still holds mismatched passwords.
		SecuritySettingActivity sec = personalData(register());
		JSONObject info = new JSONObject(sec.getIntent().getStringExtra("registInfo"));
		assertEquals("YF100001", info.getString("pubInvCode"));
		assertEquals("Male", info.getString("sex"));
		assertEquals(PHONE, info.getString("phone"));
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		PublicRegister reg = register();
		// Picks a code that surely differs from the real one: if the server sent 000000, 111111 is
		// typed instead.
		type(reg, R.id.etAuth, fill(reg).equals("000000") ? "111111" : "000000");
		click(reg, R.id.btnVerify);
		waitToast("短信验证码不正确");
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void securityQuestionsChosenOrSkipped() throws Exception {
		JSONObject start = new JSONObject().put("phone", PHONE);
		SecuritySettingActivity sec = start(SecuritySettingActivity.class,
				new Intent().putExtra("registInfo", start.toString()));
		// The payment password is checked before any question.
		click(sec, R.id.btnSubmit);
		waitToast("请输入支付密码");
		type(sec, R.id.txtPassword, "888888");
		type(sec, R.id.txtConfirmPassword, "888888");
		// Both the first and second questions use index 0 so that submit hits the
		// duplicate-question check.
		pick(sec, R.id.txtFirstQ, SelectQuestionActivity.class, 0);
		assertEquals("您母亲的姓名是？", text(sec, R.id.txtFirstQ));
		type(sec, R.id.txtFirstA, "李梅");
		pick(sec, R.id.txtSecondQ, SelectQuestionActivity.class, 0);
		type(sec, R.id.txtSecondA, "吴刚");
		pick(sec, R.id.txtThirdQ, SelectQuestionActivity.class, 2);
		type(sec, R.id.txtThirdA, "实验小学");
		click(sec, R.id.btnSubmit);
		waitToast("第一个和第二个提示问题相同，请选择不同提示问题");
		pick(sec, R.id.txtSecondQ, SelectQuestionActivity.class, 1);
		click(sec, R.id.btnSubmit);
		RegisterHeadActivity head = next(sec, RegisterHeadActivity.class);
		JSONObject info = new JSONObject(head.getIntent().getStringExtra("registInfo"));
		// Each answer is stored as "id,answer", joined by "|"; the ids are the picked index plus
		// one (0→1, 1→2, 2→3).
		assertEquals("1,李梅|2,吴刚|3,实验小学", info.getString("questionAnswer"));
		assertEquals("888888", info.getString("PaymentPwd"));

		// Skipping from the same screen sends empty pairs and an empty payment password.
		click(sec, R.id.btnJump);
		info = new JSONObject(next(sec, RegisterHeadActivity.class).getIntent().getStringExtra("registInfo"));
		assertEquals(",|,|,", info.getString("questionAnswer"));
		assertEquals("", info.getString("PaymentPwd"));
	}

	@Test
	public void headPictureAgreementAndSubmitCreateMember() throws Exception {
		// Mounting external storage lets the picture paths under getExternalStorageDirectory be
		// written, and MediaStoreStandIn answers the media-store authority.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// Invite is started only so that its finishing can be checked at the end.
		Invite inv = invite();
		PublicRegister reg = register();
		SecuritySettingActivity sec = personalData(reg);
		click(sec, R.id.btnJump);
		RegisterHeadActivity head = next(sec, RegisterHeadActivity.class);

		click(head, R.id.txt_register);
		RegisterAgreement agreement = next(head, RegisterAgreement.class);
		// The title arrives asynchronously; the body goes into the WebView through
		// loadDataWithBaseURL.
		until(() -> text(agreement, R.id.txtTitle).equals("云帆平台会员注册协议"));
		WebView web = (WebView) agreement.findViewById(R.id.register_webView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("会员义务"));

		click(head, R.id.btnHeadSub);
		waitToast("请上传头像");
		click(head, R.id.btnHead);
		// Item 1 opens the gallery and item 0 the camera.
		shadowOf(shownDialog()).clickOnItem(1);
		Intent gallery = shadowOf(head).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = jpeg(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg")));
		// Bytes taken beforehand show that handling the picked picture leaves the user's file
		// unchanged.
		byte[] own = Files.readAllBytes(picked.toPath());
		shadowOf(head).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertArrayEquals(own, Files.readAllBytes(picked.toPath()));
		CheckBox agreed = (CheckBox) head.findViewById(R.id.check_register);
		// Even with an avatar set, submitting without the agreement tick is refused.
		agreed.setChecked(false);
		click(head, R.id.btnHeadSub);
		waitToast("请选择注册协议");
		agreed.setChecked(true);

		click(head, R.id.btnHead);
		shadowOf(shownDialog()).clickOnItem(0);
		Intent camera = shadowOf(head).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data; the screen reads the file at EXTRA_OUTPUT, then asks
		// for a crop whose "output" file is written the same way.
		jpeg((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(head).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(head).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		jpeg((Uri) crop.getParcelableExtra("output"));
		shadowOf(head).receiveResult(crop, Activity.RESULT_OK, null);

		// A successful submit opens RegisterMerchant and finishes all four screens of the flow.
		click(head, R.id.btnHeadSub);
		waitToast("注册成功");
		next(head, RegisterMerchant.class);
		for (Activity a : new Activity[] { inv, reg, sec, head })
			assertTrue(a.isFinishing());

		Map<String, String> member = server.row("member", "account", PHONE);
		assertEquals("吴涛", member.get("name"));
		assertEquals("1", member.get("inviter"));
		assertTrue(member.get("photo").endsWith(".jpg"));
		// Logging in with the new account shows the member row is usable.
		login(PHONE);
	}
}
