/*
 * Stands in for the app's backend: the "*.ashx" JSON services under /MerchantAndroid/ that the
 * activities post to (endpoints and keys as in ../shared/server-contract.md). A small in-memory
 * server on the JDK's com.sun.net.httpserver, seeded from stubs/server/seed.txt and changed by the
 * requests; it also serves the pictures it holds at GET /MerchantAndroid/pic/<name>.
 * Run: mvn -q exec:java -Dexec.mainClass=server.MerchantServer [-Dexec.args=PORT]   (default 8010)
 */
package server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class MerchantServer {
	static final String SEED = "stubs/server/seed.txt";
	static final int PAGE = 10;
	static final List<String> LEVELS = List.of("省级", "市级", "区级");
	/** 46 characters: the app keeps MemberInviteCode.substring(46) as the invite code. */
	static final String INVITE_URL = "http://127.0.0.1/MerchantAndroid/Invite?icode=";
	static final String[] MERCHANT_TEXT = { "memAccount", "classID", "allName", "abbreviation", "tel", "webSite",
			"merchantTags", "cityID", "briefIntro", "businessLicense", "taxCertificate", "legal", "officialContacts",
			"treasurer", "treasurerPhone", "fax", "officialMail", "officialContactsPhone", "accountCategory", "bankName",
			"bankCode", "branchCode", "branchName", "name", "iDCard", "accountNo" };
	static final String[] MERCHANT_FILES = { "upload_logo_img", "upload_app_img", "upload_zhizhao_img", "logoBigUrl",
			"logoMidUrl", "logoSmllUrl" };
	static final String[] MERCHANT_DETAIL = { "Description=desc", "ResMemAccount=memAccount", "Classid=classID",
			"Allname=allName", "Abbreviation=abbreviation", "Tel=tel", "Website=webSite", "Cityid=cityID",
			"Merchanttags=merchantTags", "Briefintro=briefIntro", "Businesslicense=businessLicense", "Legal=legal",
			"Officialcontacts=officialContacts", "Treasurer=treasurer", "Treasurerphone=treasurerPhone", "Fax=fax",
			"Officialmail=officialMail", "Officialcontactsphone=officialContactsPhone",
			"Accountcategory=accountCategory", "Bankname=bankName", "Bankcode=bankCode", "Branchname=branchName",
			"Branchcode=branchCode", "Bankcardname=name", "Cardnumber=accountNo", "Idcard=iDCard", "CreateDate=date" };
	static final String[] SHOP_TEXT = { "shopName", "cityID", "areaID", "districtID", "address", "busInfo",
			"openingHours", "tel", "mapX", "mapY", "hc" };
	static final String[] WAGE = { "WageNum", "CreateDate", "WageSouth", "RechargeNum", "State", "JinZZNum" };

	private static volatile MerchantServer current;
	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final Map<String, List<Map<String, String>>> db = new HashMap<>();
	private final Map<String, byte[]> pics = new ConcurrentHashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final Random random = new Random();
	private int uploads;

	// ---- public API (runs and tests) ----

	public static void main(String[] args) throws IOException {
		System.out.println("MerchantServer listening at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8010).base());
	}

	/** Starts on a free port of 127.0.0.1. */
	public static MerchantServer start() throws IOException {
		return start(0);
	}

	public static MerchantServer start(int port) throws IOException {
		return current = new MerchantServer(port);
	}

	private MerchantServer(int port) throws IOException {
		load();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/MerchantAndroid";
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "MerchantServer");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/MerchantAndroid/", this::handle);
		http.start();
	}

	/** http://127.0.0.1:PORT/MerchantAndroid, the value for the merchants.server setting. */
	public String base() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Forgets every change and upload: back to the seed. */
	public synchronized void reset() throws IOException {
		load();
	}

	/** The last SMS code the most recently started server sent to phone, or null. */
	public static String smsCode(String phone) {
		synchronized (current) {
			return current.sms.get(phone);
		}
	}

	/** The live rows of a seed table (member, merchant, shop, team, wage, wd, card, version, ...). */
	public synchronized List<Map<String, String>> table(String name) {
		return db.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first row of table whose col equals value, or null; changes to it are seen by the server. */
	public synchronized Map<String, String> row(String table, String col, String value) {
		List<Map<String, String>> l = rows(table, col, value);
		return l.isEmpty() ? null : l.get(0);
	}

	// ---- transport ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/MerchantAndroid/".length());
			byte[] pic = path.startsWith("pic/") ? pics.get(path.substring(4)) : null;
			Map<String, Object> reply = null;
			if (path.endsWith(".ashx")) {
				Req q = new Req(ex);
				synchronized (this) {
					reply = call(path.substring(0, path.length() - 5), q);
				}
			}
			if (pic != null)
				send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", pic);
			else if (reply != null)
				send(ex, 200, "application/json; charset=utf-8", json(new StringBuilder(), reply).toString().getBytes(UTF_8));
			else
				send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	/** Request parameters (names case-insensitive) and uploaded files of a form or multipart post. */
	static final class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> f = new HashMap<>();

		Req(HttpExchange ex) throws IOException {
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
			if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find())
				multipart(new String(body, ISO_8859_1), "--" + b.group(1));
			else
				form(new String(body, UTF_8));
			form(Objects.toString(ex.getRequestURI().getRawQuery(), ""));
		}

		private void form(String s) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty())
					p.putIfAbsent(key(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8)),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}

		/** Body held as ISO-8859-1 text, one char a byte; a part without filename is UTF-8 text. */
		private void multipart(String body, String boundary) {
			for (String part : body.split(Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (!n.find())
					continue;
				String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				if (!part.substring(0, h).contains("filename="))
					p.put(key(n.group(1)), new String(v.getBytes(ISO_8859_1), UTF_8));
				else if (!v.isEmpty())
					f.put(key(n.group(1)), v.getBytes(ISO_8859_1));
			}
		}

		private static String key(String name) {
			return name.toLowerCase(Locale.ROOT);
		}

		String g(String name) {
			return p.getOrDefault(key(name), "");
		}

		boolean has(String name) {
			return p.containsKey(key(name));
		}
	}

	static StringBuilder json(StringBuilder sb, Object o) {
		if (o instanceof Map<?, ?> m) {
			String sep = "{";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				json(sb.append(sep), e.getKey()).append(':');
				json(sb, e.getValue());
				sep = ",";
			}
			return sb.append(m.isEmpty() ? "{}" : "}");
		} else if (o instanceof List<?> l) {
			String sep = "[";
			for (Object e : l) {
				json(sb.append(sep), e);
				sep = ",";
			}
			return sb.append(l.isEmpty() ? "[]" : "]");
		} else if (o == null || o instanceof Boolean)
			return sb.append(o);
		else if (o instanceof BigDecimal d)
			return sb.append(d.toPlainString());
		sb.append('"');
		for (char c : o.toString().toCharArray()) {
			switch (c) {
			case '"', '\\' -> sb.append('\\').append(c);
			case '\n' -> sb.append("\\n");
			case '\r' -> sb.append("\\r");
			case '\t' -> sb.append("\\t");
			default -> sb.append(c < 0x20 || c == 0x2028 || c == 0x2029 ? String.format("\\u%04x", (int) c) : c);
			}
		}
		return sb.append('"');
	}

	// ---- data ----

	/** Seed file: "@table col|col|..." then one row a line split by "|"; a "*" row gives the defaults of empty cells. */
	private synchronized void load() throws IOException {
		db.clear();
		pics.clear();
		sms.clear();
		uploads = 0;
		List<String> cols = List.of();
		Map<String, String> def = Map.of();
		List<Map<String, String>> rows = null;
		for (String line : Files.readAllLines(Path.of(SEED), UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			if (line.startsWith("@")) {
				String[] h = line.substring(1).split(" ", 2);
				cols = List.of(h[1].split("\\|"));
				def = Map.of();
				db.put(h[0], rows = new ArrayList<>());
				continue;
			}
			String[] c = line.split("\\|", -1);
			Map<String, String> r = new LinkedHashMap<>();
			for (int i = 0; i < cols.size(); i++)
				r.put(cols.get(i), i < c.length && !c[i].isEmpty() ? c[i] : def.getOrDefault(cols.get(i), ""));
			if (c[0].equals("*"))
				def = r;
			else
				rows.add(r);
		}
		for (Map<String, String> r : table("pic")) {
			BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 48 * 48; i++)
				im.setRGB(i % 48, i / 48, Integer.parseInt(r.get("rgb"), 16));
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(im, "png", o);
			pics.put(r.get("name"), o.toByteArray());
		}
	}

	private List<Map<String, String>> rows(String table, String col, String value) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : table(table))
			if (r.getOrDefault(col, "").equals(value))
				l.add(r);
		return l;
	}

	private Map<String, String> add(String table, Object... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("id", newId(table, "id"));
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], (String) kv[i + 1]);
		table(table).add(r);
		return r;
	}

	private String newId(String table, String col) {
		int max = 0;
		for (Map<String, String> r : table(table))
			if (r.getOrDefault(col, "").matches("\\d{1,9}"))
				max = Math.max(max, Integer.parseInt(r.get(col)));
		return String.valueOf(max + 1);
	}

	/** Stores an uploaded file under a new name, or keeps old when the part is missing or empty. */
	private String save(Req q, String field, String old) {
		byte[] b = q.f.get(field.toLowerCase(Locale.ROOT));
		if (b == null)
			return old;
		String name = "u" + (++uploads) + ".jpg";
		pics.put(name, b);
		return name;
	}

	private String pic(String name) {
		return name == null || name.isEmpty() ? "" : base + "/pic/" + name;
	}

	private static String v(Map<String, String> r, String col) {
		return r == null ? "" : r.getOrDefault(col, "");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static BigDecimal sum(List<Map<String, String>> l, String col) {
		BigDecimal s = BigDecimal.ZERO.setScale(2);
		for (Map<String, String> r : l)
			s = s.add(new BigDecimal(r.get(col)));
		return s.setScale(2, RoundingMode.HALF_UP);
	}

	private static boolean isLevel(String level) {
		return LEVELS.contains(level);
	}

	/** Newest first by the date column, then by id. */
	private static List<Map<String, String>> newest(List<Map<String, String>> l, String col) {
		l.sort(Comparator.comparing((Map<String, String> r) -> r.get(col))
				.thenComparing(r -> Integer.parseInt(r.get("id"))).reversed());
		return l;
	}

	private static <T> List<T> page(List<T> l, Req q) {
		int p = q.g("pageIndex").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(q.g("pageIndex"))) : 1;
		return l.subList(Math.min(l.size(), (p - 1) * PAGE), Math.min(l.size(), p * PAGE));
	}

	private static <T> List<Object> map(List<T> l, Function<T, Object> fn) {
		List<Object> out = new ArrayList<>();
		for (T t : l)
			out.add(fn.apply(t));
		return out;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Copies columns of a row: "Key" or "Key=column". */
	private static Map<String, Object> pick(Map<String, String> r, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys) {
			String[] kc = k.split("=");
			m.put(kc[0], v(r, kc[kc.length - 1]));
		}
		return m;
	}

	private static Map<String, Object> ok(String msg, Object... kv) {
		Map<String, Object> m = obj("status", true, "msg", msg);
		m.putAll(obj(kv));
		return m;
	}

	private static Map<String, Object> no(String msg) {
		return obj("status", false, "msg", msg);
	}

	// ---- endpoints ----

	private Map<String, Object> call(String name, Req q) {
		return switch (name) {
		case "Login_1" -> login(q);
		case "AppsVersion" -> appsVersion(q);
		case "CheckMember" -> checkMember(q);
		case "PhoneIsExist" -> phoneIsExist(q);
		case "PublicInviteSMSVld" -> sendSms(q);
		case "PublicInviteInfoVld" -> checkSignUp(q);
		case "MemberSecurityQuestion" -> ok("获取成功", "Questions", map(table("question"), r -> pick(r, "Question", "QuestionValue")));
		case "Agreement" -> table("agreement").isEmpty() ? no("暂无协议") : ok("获取成功", "infoAbout", pick(table("agreement").get(0), "Title", "Content"));
		case "PublicInviteSubmit" -> signUp(q);
		case "MerchantListNew_1" -> merchantList(q);
		case "MerchantDetailNew" -> merchantDetail(q);
		case "MerchantSubmit_1" -> merchantSubmit(q);
		case "MerchantOptions_1" -> merchantOptions(q);
		case "MerchantClassLevelOne_1" -> classes("0");
		case "MerchantClassLevelTwo_1" -> classes(q.g("classId"));
		case "CityList" -> ok("获取成功", "CityList", map(rows("city", "parent", q.g("parentId")), r -> pick(r, "CityName", "CityId")));
		case "GetGldTranList_1" -> transactions(q);
		case "MerchantShopList_1" -> shopList(q);
		case "MerchantShopSubmit_1" -> shopSubmit(q);
		case "MerchantShopDetail_1" -> shopDetail(q);
		case "MerchantShopOptions_1" -> shopDelete(q);
		case "YuanGongList_2" -> staffList(q);
		case "YuanGongAdd" -> teamAdd(q);
		case "YuanGongedit" -> teamEdit(q);
		case "YuanGongDel_1" -> staffDelete(q);
		case "YuanGongDetail_1" -> staffWages(q);
		case "MyMarket_1" -> agentList(q);
		case "AgentNextWangeChange" -> agentWages(q);
		case "MyWageInfo" -> myWages(q);
		case "AutInfo" -> autInfo(q);
		case "MemberWithdrawalsRecordNew" -> withdrawals(q);
		case "MemberWithdrawal" -> withdraw(q);
		case "BankCarList" -> bankCards(q);
		case "CNAPSList_1" -> branches(q);
		default -> null;
		};
	}

	private Map<String, Object> login(Req q) {
		Map<String, String> m = row("member", "account", q.g("account"));
		if (m == null || !m.get("password").equals(q.g("password")))
			return no("账号或密码错误");
		return ok("登录成功", "SstateTime", now(), "agentinfos", obj("UserId", m.get("id"), "Account", m.get("account"),
				"Name", m.get("name"), "MctID", "0", "Type", "1", "Role", m.get("role"), "HeadUrl", pic(m.get("photo")),
				"MemberId", m.get("memberid")));
	}

	private Map<String, Object> appsVersion(Req q) {
		Map<String, String> r = row("version", "type", q.g("versionType"));
		return r == null ? no("未知的版本类型") : ok("获取成功", "appsVersion", obj("versionNumber", r.get("versionNumber"),
				"appPkgUrl", pic(r.get("appPkgUrl")), "coreIntro", r.get("coreIntro")));
	}

	private Map<String, Object> checkMember(Req q) {
		Map<String, String> m = row("member", "account", q.g("phoneNumber"));
		return m == null ? no("该手机号还不是会员，请先注册")
				: ok("查询成功", "RealName", m.get("name"), "Sex", m.get("sex"), "PhotoBigUrl", pic(m.get("photo")));
	}

	private Map<String, Object> phoneIsExist(Req q) {
		Map<String, String> m = row("member", "account", q.g("phone"));
		if (m == null || m.get("invcode").isEmpty())
			return no("邀请人不存在公众邀请码");
		return ok("查询成功", "inviteCode", obj("InviteCodeStatus", m.get("invstatus"), "MemberInviteCode",
				INVITE_URL + m.get("invcode"), "NickName", m.get("nick")));
	}

	private Map<String, Object> sendSms(Req q) {
		String phone = q.g("phone");
		if (!phone.matches("1\\d{10}"))
			return no("手机号码不正确");
		sms.put(phone, String.format("%06d", random.nextInt(1000000)));
		System.out.println("MerchantServer: SMS code for " + phone + " is " + sms.get(phone));
		return ok("验证码已发送");
	}

	/** Why phone can't sign up with smsCode, or null. */
	private String signUpError(String phone, String smsCode) {
		if (row("member", "account", phone) != null)
			return "该手机号已是会员";
		return smsCode.isEmpty() || !smsCode.equals(sms.get(phone)) ? "短信验证码不正确" : null;
	}

	private Map<String, Object> checkSignUp(Req q) {
		String err = signUpError(q.g("phoneNumber"), q.g("smsCode"));
		if (err == null && !q.g("password").equals(q.g("confirmPassword")))
			err = "两次输入的密码不一致";
		return err == null ? ok("验证通过") : no(err);
	}

	private Map<String, Object> signUp(Req q) {
		String phone = q.g("phoneNumber"), code = q.g("pubInvCode");
		Map<String, String> inviter = code.isEmpty() ? null : row("member", "invcode", code);
		String err = signUpError(phone, q.g("smsCode"));
		if (err == null && (inviter == null || !inviter.get("invstatus").equals("PublicInviteCodePassed")))
			err = "邀请码无效";
		if (err == null && q.g("passWord").isEmpty())
			err = "请输入登录密码";
		if (err != null)
			return no(err);
		add("member", "account", phone, "password", q.g("passWord"), "name", q.g("realName"), "nick", q.g("nickName"),
				"sex", q.g("sex"), "email", q.g("email"), "role", "1", "photo", save(q, "photoBigUrl", ""),
				"memberid", newId("member", "memberid"), "invstatus", "",
				"invcode", "", "inviter", inviter.get("id"), "paypwd", q.g("paymentPwd"), "qa", q.g("questionAnswer"));
		sms.remove(phone);
		return ok("注册成功");
	}

	// merchants

	private Map<String, Object> merchantList(Req q) {
		Map<String, String> u = row("member", "id", q.g("userId"));
		if (u == null)
			return no("用户不存在");
		Set<String> owners = new HashSet<>(Set.of(u.get("id")));
		if (u.get("role").equals("0"))
			for (Map<String, String> t : team(u.get("id"), false))
				owners.add(t.get("member"));
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> m : table("merchant"))
			if (owners.contains(m.get("owner")))
				l.add(m);
		return ok("获取成功", "MchantList", map(page(newest(l, "date"), q), m -> {
			Map<String, Object> o = pick(m, "MerchantId=id", "AllName=allName", "OfficialContactsPhone=officialContactsPhone",
					"OfficialContacts=officialContacts", "CreateDate=date", "Status=status");
			o.put("Name", v(row("member", "id", m.get("owner")), "name"));
			return o;
		}));
	}

	private Map<String, Object> merchantDetail(Req q) {
		Map<String, String> m = row("merchant", "id", q.g("merchantId"));
		if (m == null)
			return no("商户不存在");
		Map<String, String> mem = row("member", "account", m.get("memAccount")),
				cls = row("class", "ClassID", m.get("classID")), parent = row("class", "ClassID", v(cls, "parent"));
		List<Map<String, String>> shops = rows("shop", "merchant", m.get("id"));
		Map<String, Object> o = pick(m, MERCHANT_DETAIL);
		o.putAll(obj("ResMemRealName", v(mem, "name"), "ResMemSex", v(mem, "sex"),
				"Parentclassname", parent == null ? null : parent.get("ClassName"), "Classname", v(cls, "ClassName"),
				"Cityname", v(row("city", "CityId", m.get("cityID")), "CityName"), "Logo", pic(m.get("upload_logo_img")),
				"Applactionformphoto", pic(m.get("upload_app_img")), "Businesslicensephoto", pic(m.get("upload_zhizhao_img")),
				"Address", shops.isEmpty() ? "" : shops.get(0).get("address"),
				"TotalNum", sum(rows("tran", "merchant", m.get("id")), "RturnMoney").toPlainString()));
		return ok("获取成功", "Merchant", o);
	}

	private static boolean editable(Map<String, String> m) {
		return m.get("status").equals("Projecting") || m.get("status").equals("Returned");
	}

	private Map<String, Object> merchantSubmit(Req q) {
		boolean create = q.g("option").equals("1");
		Map<String, String> m = create ? Map.of("owner", q.g("userId"), "status", "Projecting", "desc", "")
				: row("merchant", "id", q.g("merchantID"));
		if (!create && !q.g("option").equals("2"))
			return no("未知的操作");
		if (m == null)
			return no("商户不存在");
		if (!editable(m))
			return no("该商户当前状态不能修改");
		Map<String, String> n = new LinkedHashMap<>(m);
		for (String f : MERCHANT_TEXT)
			if (q.has(f))
				n.put(f, q.g(f));
		String err = row("member", "id", n.get("owner")) == null ? "用户不存在"
				: v(n, "allName").isEmpty() ? "请填写商户全称"
				: row("member", "account", v(n, "memAccount")) == null ? "商户会员不存在"
				: row("class", "ClassID", v(n, "classID")) == null ? "请选择商户类别"
				: row("city", "CityId", v(n, "cityID")) == null ? "请选择所在城市" : null;
		if (err != null)
			return no(err);
		for (String f : MERCHANT_FILES)
			n.put(f, save(q, f, v(n, f)));
		if (!create) {
			m.putAll(n);
			return ok("商户信息修改成功");
		}
		n.put("id", newId("merchant", "id"));
		n.put("date", now());
		table("merchant").add(n);
		return ok("商户提交成功");
	}

	private Map<String, Object> merchantOptions(Req q) {
		Map<String, String> m = row("merchant", "id", q.g("merchantID"));
		if (m == null)
			return no("商户不存在");
		if (!editable(m))
			return no("该商户当前状态不能操作");
		if (q.g("option").equals("1")) {
			m.put("status", "Processing");
			return ok("已提交审核");
		} else if (q.g("option").equals("2")) {
			table("merchant").remove(m);
			table("shop").removeIf(s -> s.get("merchant").equals(m.get("id")));
			return ok("商户已删除");
		}
		return no("未知的操作");
	}

	private Map<String, Object> classes(String parent) {
		return ok("获取成功", "MerchantClassList", map(rows("class", "parent", parent), r -> pick(r, "ClassName", "ClassID")));
	}

	private Map<String, Object> transactions(Req q) {
		if (row("merchant", "id", q.g("MerchantID")) == null)
			return no("商户不存在");
		List<Map<String, String>> l = rows("tran", "merchant", q.g("MerchantID"));
		return ok("获取成功", "total", String.valueOf(l.size()), "left", sum(l, "RturnMoney").toPlainString(),
				"ybtrList", map(l, r -> pick(r, "RealJin", "RturnMoney", "CreateDate", "Jinzhongzi")));
	}

	// shops

	private Map<String, Object> shopList(Req q) {
		if (row("merchant", "id", q.g("merchantId")) == null)
			return no("商户不存在");
		return ok("获取成功", "merchantShop", map(page(rows("shop", "merchant", q.g("merchantId")), q), s -> pick(s,
				"MerchantShopId=id", "ShopName=shopName", "OpeningHours=openingHours", "Phone=tel", "Modifydate=modify")));
	}

	private Map<String, Object> shopSubmit(Req q) {
		boolean create = q.g("option").equals("1");
		Map<String, String> s = create ? null : row("shop", "id", q.g("merchantShopId"));
		if (create ? row("merchant", "id", q.g("merchantID")) == null : s == null || !q.g("option").equals("2"))
			return no(create ? "商户不存在" : "门店不存在");
		if (q.g("shopName").isEmpty())
			return no("请填写门店名称");
		if (create)
			s = add("shop", "merchant", q.g("merchantID"));
		for (String f : SHOP_TEXT)
			s.put(f, q.g(f));
		s.put("modify", now());
		return ok(create ? "门店添加成功" : "门店修改成功");
	}

	private Map<String, Object> shopDetail(Req q) {
		Map<String, String> s = row("shop", "id", q.g("merchantShopId"));
		if (s == null)
			return no("门店不存在");
		Map<String, Object> o = pick(s, "ShopName=shopName", "Cityid=cityID", "Areaid=areaID", "Districtid=districtID",
				"Address=address", "Businfo=busInfo", "OpeningHours=openingHours", "Phone=tel", "MapX=mapX", "MapY=mapY",
				"Hc=hc");
		o.putAll(obj("MctName", v(row("merchant", "id", s.get("merchant")), "allName"),
				"CityName", v(row("city", "CityId", s.get("cityID")), "CityName"),
				"Areaname", v(row("city", "CityId", s.get("areaID")), "CityName"),
				"Districtname", v(row("city", "CityId", s.get("districtID")), "CityName")));
		return ok("获取成功", "merchantShop", List.of(o));
	}

	private Map<String, Object> shopDelete(Req q) {
		Map<String, String> s = row("shop", "id", q.g("merchantShopID"));
		if (s == null)
			return no("门店不存在");
		table("shop").remove(s);
		return ok("门店已删除");
	}

	// staff and agents: "team" rows, an agent's level is a level name, a staff member's a percentage

	private List<Map<String, String>> team(String boss, boolean agents) {
		List<Map<String, String>> l = rows("team", "boss", boss);
		l.removeIf(t -> isLevel(t.get("level")) != agents);
		return l;
	}

	private Map<String, Object> staffList(Req q) {
		return ok("获取成功", "YuanGongModelList", map(team(q.g("UsersID"), false), t -> {
			Map<String, String> m = row("member", "id", t.get("member"));
			return obj("RealName", v(m, "name"), "YongJinLevelID", t.get("level"), "PhotoBigUrl", pic(v(m, "photo")),
					"YuanGongID", t.get("id"), "Account", v(m, "account"), "YongJin", earned(t), "YongJinID", t.get("yjid"));
		}));
	}

	private Map<String, Object> agentList(Req q) {
		return ok("获取成功", "AgtModel", map(team(q.g("UsersID"), true), t -> {
			Map<String, String> m = row("member", "id", t.get("member"));
			return obj("Name", v(m, "name"), "Level", t.get("level"), "Photo", pic(v(m, "photo")), "AgentID", t.get("id"),
					"Phone", v(m, "account"), "YongJin", earned(t), "AgentName", v(m, "nick"));
		}));
	}

	/** Commission earned through a team row. */
	private String earned(Map<String, String> t) {
		return sum(rows("wage", "via", t.get("id")), "WageNum").toPlainString();
	}

	private static boolean badLevel(String level) {
		return !isLevel(level) && !(level.matches("\\d{1,3}(\\.\\d+)?") && Double.parseDouble(level) <= 100);
	}

	private Map<String, Object> teamAdd(Req q) {
		Map<String, String> boss = row("member", "id", q.g("UsersID")), m = row("member", "account", q.g("account"));
		String level = q.g("yongJinLevelID");
		if (boss == null || m == null)
			return no("该会员不存在");
		if (m == boss)
			return no("不能添加自己");
		for (Map<String, String> t : rows("team", "boss", boss.get("id")))
			if (t.get("member").equals(m.get("id")))
				return no("该会员已添加过");
		if (badLevel(level))
			return no("佣金比例不正确");
		add("team", "boss", boss.get("id"), "member", m.get("id"), "level", level, "yjid", newId("team", "yjid"));
		return ok(isLevel(level) ? "代理添加成功" : "员工添加成功");
	}

	private Map<String, Object> teamEdit(Req q) {
		Map<String, String> t = row("team", "id", q.g("YuanGongID"));
		String level = q.g("yongJinLevelID");
		if (t == null)
			return no("记录不存在");
		if (badLevel(level) || isLevel(level) != isLevel(t.get("level")))
			return no(isLevel(t.get("level")) ? "请选择代理级别" : "佣金比例不正确");
		t.put("level", level);
		return ok("修改成功");
	}

	private Map<String, Object> staffDelete(Req q) {
		Map<String, String> t = row("team", "id", q.g("yuanGongID"));
		if (t == null || isLevel(t.get("level")))
			return no("员工不存在");
		table("team").remove(t);
		return ok("员工已删除");
	}

	// commission entries: "wage" rows of an earner (user), earned through a team row (via) or directly

	private List<Object> wages(List<Map<String, String>> l, Req q, String remark, String label) {
		return map(page(newest(l, "CreateDate"), q), r -> {
			Map<String, Object> o = pick(r, WAGE);
			o.putAll(pick(r, remark + "=desc", label + "=source"));
			return o;
		});
	}

	private Map<String, Object> staffWages(Req q) {
		Map<String, String> t = row("team", "yjid", q.g("YongJinID"));
		return t == null ? no("员工不存在") : ok("获取成功", "ListWageInfo", wages(rows("wage", "via", t.get("id")), q, "desc", "CreateBy"));
	}

	private Map<String, Object> agentWages(Req q) {
		if (row("team", "id", q.g("AgentID")) == null)
			return no("代理不存在");
		List<Map<String, String>> l = rows("wage", "via", q.g("AgentID"));
		l.removeIf(r -> !r.get("user").equals(q.g("userid")));
		return ok("获取成功", "WageList", wages(l, q, "Desc", "CreateBy"));
	}

	private Map<String, Object> myWages(Req q) {
		Map<String, String> u = row("member", "id", q.g("userid"));
		if (u == null)
			return no("用户不存在");
		List<Map<String, String>> l = rows("wage", "user", u.get("id"));
		return ok("获取成功", "Name", u.get("name"), "TotalNum", sum(l, "WageNum").toPlainString(), "HeadStr",
				pic(u.get("photo")), "ListWageInfo", wages(l, q, "desc", "SourceName"));
	}

	private Map<String, Object> autInfo(Req q) {
		Map<String, String> a = row("aut", "user", q.g("UsersID"));
		if (a == null)
			return no("暂无授权信息");
		Map<String, Object> o = ok("获取成功", "Picture", pic(a.get("Picture")));
		o.putAll(pick(a, "Startdate", "EndDate", "level", "ComName"));
		return o;
	}

	// cash: balance = earned commission - withdrawals not refused

	private BigDecimal balance(String user) {
		List<Map<String, String>> w = rows("wd", "user", user);
		w.removeIf(r -> r.get("Status").equals("HasRefused"));
		return sum(rows("wage", "user", user), "WageNum").subtract(sum(w, "Amount"));
	}

	private Map<String, Object> withdrawals(Req q) {
		if (row("member", "id", q.g("userId")) == null)
			return no("用户不存在");
		return ok("获取成功", "Income", balance(q.g("userId")), "WithdrawalsRecord",
				map(page(newest(rows("wd", "user", q.g("userId")), "CreateDate"), q), r -> {
					Map<String, Object> o = pick(r, "Status", "BankName", "CreateDate", "AccountNo", "Descript");
					o.put("Amount", new BigDecimal(r.get("Amount")));
					return o;
				}));
	}

	private Map<String, Object> withdraw(Req q) {
		Map<String, String> u = row("member", "id", q.g("userId")), card = row("card", "id", q.g("memberBankCardId"));
		if (u == null || card == null || !card.get("member").equals(u.get("memberid"))
				|| !card.get("Status").equals("VerificationSucc"))
			return no("银行卡不可用");
		BigDecimal amount = q.g("amount").matches("\\d{1,9}(\\.\\d{1,2})?") ? new BigDecimal(q.g("amount")) : BigDecimal.ZERO;
		if (amount.signum() <= 0)
			return no("提现金额不正确");
		if (amount.compareTo(balance(u.get("id"))) > 0)
			return no("提现金额超过可提现余额");
		add("wd", "user", u.get("id"), "Amount", amount.setScale(2).toPlainString(),
				"Status", "Pending", "BankName", card.get("BankName"), "AccountNo", card.get("CardNumber"),
				"CreateDate", now(), "Descript", "<p>提现申请已提交，等待处理</p>");
		return ok("提现申请已提交");
	}

	private Map<String, Object> bankCards(Req q) {
		List<Map<String, String>> l = rows("card", "member", q.g("memberid"));
		l.removeIf(c -> !q.g("bnkListType").isEmpty() && !c.get("Status").equals(q.g("bnkListType")));
		return ok("获取成功", "memberBankCard", map(l, c -> {
			Map<String, Object> o = pick(c, "Status", "MemberBankCardId=id", "OrgCode", "CardNumber", "IDCard");
			o.put("IsDefault", c.get("IsDefault").equals("true"));
			return o;
		}));
	}

	private Map<String, Object> branches(Req q) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : table("bank"))
			if ((q.g("OrgCode").isEmpty() || r.get("OrgCode").equals(q.g("OrgCode"))) && r.get("OrgName").contains(q.g("OrgName")))
				l.add(r);
		return ok("获取成功", "cNAPSInfo", map(l, r -> pick(r, "OrgName", "OrgValue")));
	}
}
