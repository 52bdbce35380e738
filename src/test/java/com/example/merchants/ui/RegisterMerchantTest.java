/*
 * Walks the merchant registration wizard against MerchantServer. RegisterMerchant checks the
 * owner's phone, then MerchantBaseInfo, BuisnessInfo, ReceiveMoneyAccount and MerchantPicture each
 * add fields to the registInfo JSON extra and start the next screen. Most tests open one screen on
 * its own with hand-made registInfo and inspect the intent it starts. One test goes from the
 * record list to the stored merchant row and the uploaded logo, and another recreates the picture
 * screen to check which pictures survive.
 */
package com.example.merchants.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RegisterMerchantTest extends ServerCase {

	static JSONObject registInfo(Intent intent) throws Exception {
		return new JSONObject(intent.getStringExtra("registInfo"));
	}

	/** Taps field and picks row in the list dialog it shows. */
	static void choose(Activity screen, int field, int row) {
		click(screen, field);
		// Expects the tap to show a list dialog and clicks the given row in it.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
	}

	/** Answers the camera (null uri) or gallery intent that a tap on button starts with a picture. */
	static void photo(Activity screen, int button, Uri gallery) throws Exception {
		click(screen, button);
		// Item 0 is the camera and item 1 the gallery, chosen by whether a gallery Uri was given.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(gallery == null ? 0 : 1);
		Intent asked = started(screen);
		// A 120x90 bitmap filled with one colour is the picture returned in both cases.
		Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff3366cc);
		Intent answer = new Intent();
		if (gallery == null) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			// The camera answer carries the bitmap itself in the "data" extra rather than a file.
			answer.putExtra("data", picture);
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
			// Registers the PNG bytes for that Uri so that the screen's content resolver reads
			// them when it opens the picked picture.
			shadowOf(screen.getContentResolver()).registerInputStream(gallery, new ByteArrayInputStream(png.toByteArray()));
			answer.setData(gallery);
		}
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, answer);
	}

	@Test
	public void checkMemberFillsNameOrOpensInvite() {
		RegisterMerchant register = start(RegisterMerchant.class);
		type(register, R.id.etUserNumber, "13800000001");
		click(register, R.id.btnCheck);
		// A member's number fills in the name and sex once the lookup returns.
		until(() -> text(register, R.id.etName).equals("王强"));
		assertEquals("男", text(register, R.id.etSex));

		type(register, R.id.etUserNumber, "13912345678");
		click(register, R.id.btnCheck);
		// An unknown number opens Invite with that phone before the toast appears.
		Intent invite = started(register);
		assertEquals(Invite.class.getName(), invite.getComponent().getClassName());
		assertEquals("13912345678", invite.getStringExtra("phone"));
		waitToast("该手机号还不是会员，请先注册");
	}

	@Test
	public void badPhoneIsRefused() {
		RegisterMerchant register = start(RegisterMerchant.class);
		// A number starting with 2 fails the phone format check, so no lookup is made and nothing
		// is started.
		type(register, R.id.etUserNumber, "23800000001");
		click(register, R.id.btnCheck);
		waitToast("请输入正确的手机号码");
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals("", text(register, R.id.etName));
	}

	@Test
	public void baseInfoTakesCategoryWithoutSecondLevelAndCity() throws Exception {
		RegisterMerchant register = start(RegisterMerchant.class);
		type(register, R.id.etUserNumber, "13800000002");
		type(register, R.id.etName, "李丽");
		type(register, R.id.etSex, "女");
		click(register, R.id.btnVerify);
		MerchantBaseInfo base = next(register, MerchantBaseInfo.class);
		assertEquals("13800000002", text(base, R.id.etPhone));

		pick(base, R.id.etMerchantType, SelectQuestionActivity.class, 0);
		pick(base, R.id.etStyle, SelectQuestionActivity.class, 0);
		// Re-picking the type at index 2 clears the style, and that category has no second level:
		// tapping style both shows the toast and writes it into the field.
		pick(base, R.id.etMerchantType, SelectQuestionActivity.class, 2);
		assertEquals("生活服务", text(base, R.id.etMerchantType));
		assertEquals("", text(base, R.id.etStyle));
		click(base, R.id.etStyle);
		waitToast("暂无此二级类别");
		assertEquals("暂无此二级类别", text(base, R.id.etStyle));
		pick(base, R.id.etCity, SelectQuestionActivity.class, 1);
		assertEquals("上海市", text(base, R.id.etCity));
		// Picking done, the first empty text field, the full name, blocks the next step.
		click(base, R.id.btnVerify);
		waitToast("请输入商户全称");

		type(base, R.id.etAllName, "丽人洗衣店");
		type(base, R.id.etSimpleName, "丽人洗衣");
		type(base, R.id.etLable, "干洗");
		type(base, R.id.etAbstract, "社区洗衣店");
		click(base, R.id.btnVerify);
		Intent business = started(base);
		assertEquals(BuisnessInfo.class.getName(), business.getComponent().getClassName());
		JSONObject info = registInfo(business);
		// The type is index 2 plus one and the city index 1 plus one.
		assertEquals("李丽/女/3/3/2/13800000002", String.join("/", info.getString("realName"), info.getString("sex"),
				info.getString("type"), info.getString("style"), info.getString("city"), info.getString("phone")));
	}

	@Test
	public void businessInfoNeedsItsFieldsAndAValidFax() throws Exception {
		BuisnessInfo business = start(BuisnessInfo.class, new Intent()
				.putExtra("registInfo", "{\"phoneNumber\":\"13800000002\"}").putExtra("dianhua", "13800000002"));
		assertEquals("13800000002", text(business, R.id.legal_person_number));
		click(business, R.id.btnVerify);
		waitToast("请输入营业执照号");
		type(business, R.id.business_licence_number, "310115000654321");
		type(business, R.id.legal_person, "李丽");
		type(business, R.id.authority_person, "李丽");
		type(business, R.id.authority_email, "lili@example.com");
		// A fax containing a letter is refused, while an area code, dash and digits pass.
		type(business, R.id.portraiture, "6500-12a");
		click(business, R.id.btnVerify);
		waitToast("请输入正确的传真号码");
		type(business, R.id.portraiture, "021-65001235");
		click(business, R.id.btnVerify);
		Intent account = started(business);
		assertEquals(ReceiveMoneyAccount.class.getName(), account.getComponent().getClassName());
		JSONObject info = registInfo(account);
		// phoneNumber from the incoming JSON is still present, so each screen adds to the JSON it
		// receives.
		assertEquals("310115000654321/021-65001235/13800000002/13800000002", String.join("/", info.getString("businessNumber"),
				info.getString("fax"), info.getString("legalPersonNumber"), info.getString("phoneNumber")));
	}

	@Test
	public void receivingAccountTakesBankAndItsBranch() throws Exception {
		// An empty JSON object is enough to open the screen.
		ReceiveMoneyAccount account = start(ReceiveMoneyAccount.class, new Intent().putExtra("registInfo", "{}"));
		choose(account, R.id.account_type, 0);
		assertEquals("个人账户", text(account, R.id.account_type));
		choose(account, R.id.bankName, 3);
		assertEquals("中国银行", text(account, R.id.bankName));
		pick(account, R.id.bank_net, SelectBankStationActivity.class, 0);
		assertEquals("中国银行北京中关村支行", text(account, R.id.bank_net));
		type(account, R.id.bank_UserName, "李丽");
		type(account, R.id.bank_account, "6216610100003456");
		type(account, R.id.identification_cardNumber, "110101198502022345");
		click(account, R.id.btnVerify);
		Intent pictures = started(account);
		assertEquals(MerchantPicture.class.getName(), pictures.getComponent().getClassName());
		JSONObject info = registInfo(pictures);
		// Account type 1 comes from item 0, the personal account; the bank code and branch id come
		// from the chosen bank and its branch.
		assertEquals("1/0104/104100000004/110101198502022345", String.join("/", info.getString("accountType"),
				info.getString("bankCode"), info.getString("bankNetId"), info.getString("idCard")));
	}

	@Test
	public void personalAccountNeedsFullIdNumber() {
		ReceiveMoneyAccount account = start(ReceiveMoneyAccount.class, new Intent().putExtra("registInfo", "{}"));
		// Fields are typed directly rather than picked; a 14-digit ID number is refused for a
		// personal account.
		type(account, R.id.account_type, "个人账户");
		type(account, R.id.bank_net, "中国银行北京中关村支行");
		type(account, R.id.bank_UserName, "李丽");
		type(account, R.id.bank_account, "6216610100003456");
		type(account, R.id.identification_cardNumber, "11010119850202");
		click(account, R.id.btnVerify);
		waitToast("请输入正确的身份证号");
		assertNull(shadowOf(account).getNextStartedActivity());
	}

	@Test
	public void registeringCreatesMerchantWithPictures() throws Exception {
		MerchantRecordActivity list = login("13800000001");
		click(list, R.id.record_merchant);
		RegisterMerchant register = next(list, RegisterMerchant.class);
		type(register, R.id.etUserNumber, "13800000007");
		click(register, R.id.btnCheck);
		until(() -> text(register, R.id.etName).equals("孙悦"));
		click(register, R.id.btnVerify);

		MerchantBaseInfo base = next(register, MerchantBaseInfo.class);
		pick(base, R.id.etMerchantType, SelectQuestionActivity.class, 0);
		pick(base, R.id.etStyle, SelectQuestionActivity.class, 0);
		assertEquals("中餐", text(base, R.id.etStyle));
		pick(base, R.id.etCity, SelectQuestionActivity.class, 0);
		type(base, R.id.etAllName, "悦来饺子馆");
		type(base, R.id.etSimpleName, "悦来饺子");
		type(base, R.id.etLable, "饺子");
		type(base, R.id.etAbstract, "手工水饺");
		click(base, R.id.btnVerify);

		BuisnessInfo business = next(base, BuisnessInfo.class);
		type(business, R.id.business_licence_number, "110105000999999");
		type(business, R.id.legal_person, "孙悦");
		type(business, R.id.authority_person, "孙悦");
		type(business, R.id.authority_email, "sunyue@example.com");
		// No fax is typed here and the screen still moves on, so the fax is checked only when it
		// is filled in.
		click(business, R.id.btnVerify);

		ReceiveMoneyAccount account = next(business, ReceiveMoneyAccount.class);
		choose(account, R.id.account_type, 1);
		choose(account, R.id.bankName, 1);
		pick(account, R.id.bank_net, SelectBankStationActivity.class, 1);
		type(account, R.id.bank_UserName, "北京悦来饺子馆");
		type(account, R.id.bank_account, "0200001234567899999");
		// Account item 1 is chosen and no ID number is typed, yet the screen moves on.
		click(account, R.id.btnVerify);

		MerchantPicture pictures = next(account, MerchantPicture.class);
		click(pictures, R.id.btnSuccess);
		// Submitting with no pictures asks for the logo first.
		waitToast("请上传商户Logo");
		photo(pictures, R.id.btnLogo, null);
		photo(pictures, R.id.btnOpen, Uri.parse("content://media/external/images/media/7"));
		photo(pictures, R.id.btnBusiness, null);
		click(pictures, R.id.btnSuccess);
		// Success returns to the record list and finishes every wizard screen.
		MerchantRecordActivity after = next(pictures, MerchantRecordActivity.class);
		for (Activity flow : new Activity[] { register, base, business, account, pictures })
			assertTrue(flow.isFinishing());

		Map<String, String> merchant = server.row("merchant", "allName", "悦来饺子馆");
		// The row joins status, owner, member account, class, account category and branch code for
		// the new merchant.
		assertEquals("Projecting/1/13800000007/101/3/102100000048", String.join("/", merchant.get("status"), merchant.get("owner"),
				merchant.get("memAccount"), merchant.get("classID"), merchant.get("accountCategory"), merchant.get("branchCode")));
		for (String file : new String[] { "upload_app_img", "upload_zhizhao_img", "logoBigUrl", "logoMidUrl", "logoSmllUrl" })
			assertFalse(merchant.get(file).isEmpty());
		try (InputStream logo = new URL(server.base() + "/pic/" + merchant.get("upload_logo_img")).openStream()) {
			// The logo served under /pic/ must match, byte for byte, the large logo file the
			// picture screen kept locally.
			assertArrayEquals(Files.readAllBytes(Path.of(MerchantPicture.SD_CARD_IMAGE_L)), logo.readAllBytes());
		}
		ListView rows = (ListView) after.findViewById(R.id.listView_record);
		// More than two rows means the reload includes the new merchant; position 1 holds it, just
		// after the header.
		until(() -> rows.getCount() > 2);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("悦来饺子馆", text(row, R.id.mctName));
		assertEquals("状态：完善中", text(row, R.id.developStatus));
	}

	@Test
	public void picturesOutliveARecreatedScreenAndAnUnsavedOneIsAskedAgain() throws Exception {
		// A controller is built so that the screen can be recreated partway through.
		ActivityController<MerchantPicture> screen = Robolectric.buildActivity(MerchantPicture.class,
				new Intent().putExtra("registInfo", "{}")).setup();
		photo(screen.get(), R.id.btnLogo, null);
		// A folder inside SD_CARD_IMAGE_B makes that path a directory, so the business picture
		// can't be saved as a file there.
		File blocked = new File(MerchantPicture.SD_CARD_IMAGE_B, "dir");
		blocked.mkdirs();
		photo(screen.get(), R.id.btnBusiness, null);
		click(screen.get(), R.id.btnOpen);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = started(screen.get());
		// Recreating between the camera request and its result checks that the new instance still
		// takes the result and keeps the earlier logo.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
		click(screen.get(), R.id.btnSuccess);
		// Only the business picture, whose save was blocked, is asked for again.
		waitToast("请上传营业执照的照片");
		// Deleting the inner folder and then SD_CARD_IMAGE_B itself clears the path for other
		// tests.
		blocked.delete();
		blocked.getParentFile().delete();
	}
}
