/*
 * Holds the server endpoint URLs and the string keys used across the app. Nearly every URL is
 * built by appending a handler path to WEB_SERVICE_ADDRESS. That base reads the merchants.server
 * system property once, when the class is first initialised, and falls back to a built-in address.
 * Setting the property after that point changes no URL. The key strings below the URLs hold field
 * names such as MemberId and VersionNumber; some are final and some are plain static fields that
 * any code can reassign.
 */
package com.example.merchants.common;

/**
 * Some constants share one endpoint: URL_STAFF_CHECKED and URL_CHECK_MEMBER both end in
 * CheckMember.ashx, and URL_MERCHANT_DETAIL and URL_SHOP_DETAIL_YONG both end in
 * MerchantDetailNew.ashx, so editing one path leaves its twin unchanged. URL_CHANGE_HEADER_PHOTO
 * is the one absolute address that ignores merchants.server.
 */
public class Constants {

	// 服务器请求地址（系统属性 merchants.server 可改）
	public static final String WEB_SERVICE_ADDRESS = System.getProperty("merchants.server", "http://203.0.113.10:8010/MerchantAndroid");
	//登录
	public static final String URL_LOGIN = WEB_SERVICE_ADDRESS + "/Login_1.ashx";
	//启动页
		public static final String URL_LOGO = WEB_SERVICE_ADDRESS + "/AppsVersion.ashx";
	//提现
	public static final String URL_GETCASH = WEB_SERVICE_ADDRESS + "/MemberWithdrawal.ashx";
	//提现记录
	public static final String URL_GETCASH_RECORD = WEB_SERVICE_ADDRESS + "/MemberWithdrawalsRecordNew.ashx";
	//注册时手机号是否已存在
	public static final String URL_PUBCODE_CONFIRM = WEB_SERVICE_ADDRESS + "/PhoneIsExist.ashx";
	//角色代码证明
	public static final String URL_PUBLIC_VID = WEB_SERVICE_ADDRESS + "/PublicInviteInfoVld.ashx";
	//手机验证码证明
	public static final String URL_PUBLIC_SMSVLD = WEB_SERVICE_ADDRESS + "/PublicInviteSMSVld.ashx";
	//代理邀请码证明
	public static final String URL_PUBLIC_CODE = WEB_SERVICE_ADDRESS + "/PublicInviteCodeVld.ashx";
	//提交注册邀请码
	public static final String URL_PUBLIC_SUBMIT = WEB_SERVICE_ADDRESS + "/PublicInviteSubmit.ashx";
	//安全问题列表
	public static final String URL_QUESTIONS = WEB_SERVICE_ADDRESS + "/MemberSecurityQuestion.ashx";
	//获取我的佣金
	public static final String URL_MY_COMMISION = WEB_SERVICE_ADDRESS + "/MyWageInfo.ashx";
	//授权相关代码的获取
	public static final String URL_SHOUQUAN_XINXI = WEB_SERVICE_ADDRESS + "/AutInfo.ashx";
	//协议声明
	public static final String URL_AGREEMENT = WEB_SERVICE_ADDRESS + "/Agreement.ashx";
	//城市列表
	public static final String URL_CITY_LIST = WEB_SERVICE_ADDRESS + "/CityList.ashx";
	//银行列表
	public static final String URL_BANK_LIST = WEB_SERVICE_ADDRESS + "/BankCarList.ashx";
	//网点列表
	public static final String URL_NET = WEB_SERVICE_ADDRESS + "/CNAPSList_1.ashx";

	//换头像
	public static final String URL_CHANGE_HEADER_PHOTO = "http://api.members.example/MemberInfoWebService.asmx/ChangePhoto";

	//商户注册部分
	//商户行业一级分类
	public static final String URL_MERCHANT_FIRST = WEB_SERVICE_ADDRESS + "/MerchantClassLevelOne_1.ashx";
	//商户行业二级分类
	public static final String URL_MERCHANT_SECOND = WEB_SERVICE_ADDRESS + "/MerchantClassLevelTwo_1.ashx";
	//商户基础数据获取
	public static final String URL_MERCHANT_OPTION = WEB_SERVICE_ADDRESS + "/MerchantOptions_1.ashx";
	//商户提交
	public static final String URL_MERCHANT_SUBMIT = WEB_SERVICE_ADDRESS + "/MerchantSubmit_1.ashx";
	//商户列表
	public static final String URL_MERCHANT_LIST = WEB_SERVICE_ADDRESS + "/MerchantListNew_1.ashx";
	//商户详情
	public static final String URL_MERCHANT_DETAIL = WEB_SERVICE_ADDRESS + "/MerchantDetailNew.ashx";
	//门店注册
	//商户下门店列表
	public static final String URL_SHOP_LIST = WEB_SERVICE_ADDRESS + "/MerchantShopList_1.ashx";
	//营业时间日期数据获取
	public static final String URL_SHOP_OPTION = WEB_SERVICE_ADDRESS + "/MerchantShopOptions_1.ashx";
	//门店提交
	public static final String URL_SHOP_SUBMIT = WEB_SERVICE_ADDRESS + "/MerchantShopSubmit_1.ashx";
	//门店详情
	public static final String URL_SHOP_DETAIL = WEB_SERVICE_ADDRESS + "/MerchantShopDetail_1.ashx";
	//二维码认证部分
	public static final String URL_EDUANDHUAFEI = WEB_SERVICE_ADDRESS + "/GetGldTranList_1.ashx";
	//员工部分
	//员工列表
	public static final String URL_STAFF_LIST = WEB_SERVICE_ADDRESS  + "/YuanGongList_2.ashx";

	//验证员工手机
	public static final String URL_STAFF_CHECKED = WEB_SERVICE_ADDRESS  + "/CheckMember.ashx";

	//员工提成详情
	public static final String URL_STAFF_COMMISION = WEB_SERVICE_ADDRESS  + "/YuanGongDetail_1.ashx";

	//添加员工
	public static final String URL_ADD_STAFF = WEB_SERVICE_ADDRESS  + "/YuanGongAdd.ashx";

	//删除员工
	public static final String URL_DELETE_STAFF = WEB_SERVICE_ADDRESS  + "/YuanGongDel_1.ashx";

	//修改员工
	public static final String URL_REVISE_STAFF = WEB_SERVICE_ADDRESS  + "/YuanGongedit.ashx";
	//代理商验证手机号
	public static final String URL_CHECK_MEMBER = WEB_SERVICE_ADDRESS + "/CheckMember.ashx";
	//代理商轮列表
	public static final String URL_AGLENT_LIST = WEB_SERVICE_ADDRESS + "/MyMarket_1.ashx";
	//设置代理提成
	public static final String URL_AGLENT_COMMISION = WEB_SERVICE_ADDRESS + "/AgentNextWangeChange.ashx";

	//商户详情
	public static final String URL_SHOP_DETAIL_YONG = WEB_SERVICE_ADDRESS + "/MerchantDetailNew.ashx";

	// 会员ID
	public static String MEMBER_ID = "MemberId";

    /**
     * The keys from MERCHANTID through ALLNAME are final like this one, while the keys from
     * ADDRESS onward are not.
     */
    public static final String SHARED_NAME = "userinfo";

	//商户Id
	public static final String MERCHANTID = "MerchantId";
	//商户名
	public static final String NAME = "Name";
	//授权店铺名
	public static final String SHOPNAME = "ShopName";
	//验证状态
	public static final String STATUS = "Status";
	//姓名
	public static final String ALLNAME = "AllName";
	/**
	 * These keys lack final, so a reassignment anywhere changes the value every later reader sees.
	 * Because they are not compile-time constants, other classes read them at run time instead of
	 * inlining the string.
	 */
	public static String ADDRESS = "Address";
	public static String MAPX = "MapX";
	public static String MAPY = "MapY";
	public static String LEVEL = "Level";
	public static String STATISTICALDATE = "StatisticalDate";
	// 服务器时间差
	public static String SERVER_TIME_DIFF = "serverTimeDiff";
	// 用户ID
	public static String USERID = "UserId";
	// 用户帐号
	public static String ACCOUNT = "Account";
	// 密码
	public static String PWD = "pwd";
	// 昵称
	public static String NICK = "Nick";
	//新版本号
	public static String NEWVERSION = "VersionNumber";
	//下载地址
	public static String APP_PKG_URL = "AppPkgUrl";
	//更新日志
	public static String CORE_INTRO = "CoreIntro";
	//logo
	public static String LOGO ="Logo";
	//phone
	public static String PHONE ="Phone";
	//type
	public static String TYPE ="Type";
	//role
	public static String ROLE ="Role";
}
