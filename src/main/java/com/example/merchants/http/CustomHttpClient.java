/*
 * Sends form and multipart POST requests and query-string GET requests through one shared Apache
 * HttpClient, and returns the response body as a UTF-8 string. Each public request method builds
 * its entity or URL, then takes the client from getHttpClient. That method creates the client once
 * and reuses it with a thread-safe pooled connection manager. Only status 200 yields a body; any
 * other status drains the entity and throws. Encoding, protocol and I/O failures are likewise
 * rethrown as RuntimeException with the same message, so callers deal with a single unchecked
 * exception type.
 */
package com.example.merchants.http;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.apache.james.mime4j.util.CharsetUtil;

public class CustomHttpClient
{

	/** Single instance of our HttpClient */
	private static HttpClient customHttpClient;

	/**
	 * Log tag, the simple class name CustomHttpClient.
	 */
	private static String TAG = CustomHttpClient.class.getSimpleName();

	private static final String CHARSET_UTF8 = "UTF-8";

	/** Default socket timeout, in milliseconds. */
	private static final int DEFAULT_SOCKET_TIMEOUT = 20 * 1000; // 20secs
	/** Maximum total number of pooled connections. */
	private static final int DEFAULT_MAX_CONNECTIONS = 30;

	/**
	 * Applied through setSocketBufferSize when the shared client is built: 8192 bytes, i.e. 8 KiB.
	 */
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;

	/** Private constructor */
	private CustomHttpClient()
	{
	}

	/**
	 * Builds a multipart body in which each varargs pair becomes a UTF-8 text part. Each map in
	 * files then supplies a part name under key "name" and a file path under key "path". A file
	 * that exists is streamed as image/jpg with filename name + ".jpg", so name "front" gives
	 * "front.jpg". Returns null when a 200 response carries no entity.
	 */
	public static String PostFromWebByHttpClient(Context c, String url, List<Map<String, String>> files,
			NameValuePair... nameValuePairs)
	{
		MultipartEntity me = new MultipartEntity();

		try {

			for (NameValuePair nameValuePair : nameValuePairs) {
				StringBody sb = new StringBody(nameValuePair.getValue(), CharsetUtil.UTF_8);
				me.addPart(nameValuePair.getName(), sb);
			}

			// A null files list throws NullPointerException before any request is sent; an empty
			// list sends only the text parts.
			for (Map<String, String> map : files) {
				String name = map.get("name");
				String path = map.get("path");
				File file = new File(path);
				if (file.exists()) {
					InputStreamBody isb = new InputStreamBody(new FileInputStream(path), "image/jpg", name + ".jpg");
					me.addPart(name, isb);
				} else {
					// Missing files are sent as empty fields
					me.addPart(name, new StringBody("", CharsetUtil.UTF_8));
				}
			}

			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("charset", CHARSET_UTF8);
			httpPost.setEntity(me);

			Log.w(TAG, me.toString());
			HttpClient httpClient = getHttpClient(c);
			HttpResponse resp = httpClient.execute(httpPost);
			// Only exactly 200 counts as success; a 201 or 204 falls into the failure branch and
			// throws.
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = resp.getEntity();
				return entity == null ? null : EntityUtils.toString(entity, CHARSET_UTF8);
			} else {
				Log.w(TAG, "请求失败,StatusCode:" + resp.getStatusLine().getStatusCode());
				// Consuming the remaining content lets the pooled connection be reused before the
				// exception leaves the method.
				if (resp.getEntity() != null) {
					resp.getEntity().consumeContent();
				}
				throw new RuntimeException("请求失败");
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("请求失败", e);
		} catch (ClientProtocolException e) {
			throw new RuntimeException("请求失败", e);
		} catch (IOException e) {
			throw new RuntimeException("请求失败", e);
		}
	}

	/**
	 * Same flow as the overload above, but parts are added in the order varargs pairs, then files,
	 * then pairList. There is no existence check: a missing path makes FileInputStream throw,
	 * which surfaces as RuntimeException before any request is sent.
	 */
	public static String PostFromWebByHttpClient(Context c, String url, List<Map<String, String>> files,
			List<NameValuePair> pairList, NameValuePair... nameValuePairs)
	{
		MultipartEntity me = new MultipartEntity();

		try {

			for (NameValuePair nameValuePair : nameValuePairs) {
				StringBody sb = new StringBody(nameValuePair.getValue(), CharsetUtil.UTF_8);
				me.addPart(nameValuePair.getName(), sb);
			}

			for (Map<String, String> map : files) {
				String name = map.get("name");
				String path = map.get("path");
				InputStreamBody isb = new InputStreamBody(new FileInputStream(path), "image/jpg", name + ".jpg");
				me.addPart(name, isb);
			}

			for (int i = 0; i < pairList.size(); i++) {
				StringBody sb = new StringBody(pairList.get(i).getValue(), CharsetUtil.UTF_8);
				me.addPart(pairList.get(i).getName(), sb);
			}

			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("charset", CHARSET_UTF8);
			httpPost.setEntity(me);

			Log.w(TAG, me.toString());
			HttpClient httpClient = getHttpClient(c);
			HttpResponse resp = httpClient.execute(httpPost);
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = resp.getEntity();
				return entity == null ? null : EntityUtils.toString(entity, CHARSET_UTF8);
			} else {
				Log.w(TAG, "请求失败,StatusCode:" + resp.getStatusLine().getStatusCode());
				if (resp.getEntity() != null) {
					resp.getEntity().consumeContent();
				}
				throw new RuntimeException("请求失败");
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("请求失败", e);
		} catch (ClientProtocolException e) {
			throw new RuntimeException("请求失败", e);
		} catch (IOException e) {
			throw new RuntimeException("请求失败", e);
		}
	}

	/**
	 * HttpPost请求Web数据
	 * 
	 * @param c
	 *            Context类
	 * @param url
	 *            URL地址
	 * @param nameValuePairs
	 *            参数
	 * @return 响应字符串
	 */
	public static String PostFromWebByHttpClient(Context c, String url, NameValuePair... nameValuePairs)
	{
		// Sends the pairs as a UTF-8 application/x-www-form-urlencoded body; a null varargs array
		// is treated as no parameters and posts an empty form.
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (nameValuePairs != null) {
				for (int i = 0; i < nameValuePairs.length; i++) {
					params.add(nameValuePairs[i]);
				}
			}
			UrlEncodedFormEntity urlEncoded = new UrlEncodedFormEntity(params, CHARSET_UTF8);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(urlEncoded);

			HttpClient httpClient = getHttpClient(c);
			HttpResponse resp = httpClient.execute(httpPost);
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = resp.getEntity();
				return entity == null ? null : EntityUtils.toString(entity, CHARSET_UTF8);
			} else {
				Log.w(TAG, "请求失败,StatusCode:" + resp.getStatusLine().getStatusCode());
				if (resp.getEntity() != null) {
					resp.getEntity().consumeContent();
				}
				throw new RuntimeException("请求失败");
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("请求失败", e);
		} catch (ClientProtocolException e) {
			throw new RuntimeException("请求失败", e);
		} catch (IOException e) {
			throw new RuntimeException("请求失败", e);
		}
	}

	/**
	 * HttpGet请求Web数据
	 * 
	 * @param c
	 *            Context类
	 * @param uri
	 *            URL地址
	 * @param nameValuePairs
	 *            参数
	 * @return 响应字符串
	 */
	public static String getFromWebByHttpClient(Context c, String uri, NameValuePair... nameValuePairs)
	{
		// Appends a query string only when pairs exist, encoding each name and value with
		// URLEncoder. For example, uri plus pairs (q, "a b") and (p, "1") becomes uri?q=a+b&p=1. A
		// null name or value makes URLEncoder throw NullPointerException, which these catch blocks
		// do not wrap.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(uri);
			if (nameValuePairs != null && nameValuePairs.length > 0) {
				sb.append("?");
				for (int i = 0; i < nameValuePairs.length; i++) {
					if (i > 0) {
						sb.append("&");
					}
					sb.append(String.format("%s=%s", URLEncoder.encode(nameValuePairs[i].getName(), CHARSET_UTF8),
							URLEncoder.encode(nameValuePairs[i].getValue(), CHARSET_UTF8)));
				}
			}
			HttpGet httpRequest = new HttpGet(sb.toString());
			HttpClient httpclient = getHttpClient(c);
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得返回的字符串
				return EntityUtils.toString(httpResponse.getEntity(), CHARSET_UTF8);
			} else {
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
				throw new RuntimeException("请求失败");
			}
		} catch (ParseException e) {
			// A ParseException from reading the body is wrapped the same way as I/O failures.
			throw new RuntimeException("请求失败", e);
		} catch (IOException e) {
			throw new RuntimeException("请求失败", e);
		}
	}

	/**
	 * Gets a HttpClient to send HTTP requests
	 * 
	 * @return A HttpClient with connection parameters set
	 */
	public static synchronized HttpClient getHttpClient(Context c)
	{
		if (customHttpClient == null) {
			HttpParams httpParams = new BasicHttpParams();
			// Timeouts in milliseconds: up to 1 s to lease a pooled connection, 3 s to connect,
			// and 4 s of silence while reading.
			ConnManagerParams.setTimeout(httpParams, 1000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 4000);

			// At most 10 concurrent connections to one host and port, and 30 across all routes.
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(10);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
			ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);

			// Requests with a body first send Expect: 100-continue to ask the server before the
			// body is transmitted.
			HttpProtocolParams.setUseExpectContinue(httpParams, true);

			// Pooled connections are reused without first testing whether the server has closed
			// them.
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, CHARSET_UTF8);

			String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";

			HttpProtocolParams.setUserAgent(httpParams, userAgent);

			HttpConnectionParams.setTcpNoDelay(httpParams, true);

			HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);

			// http uses plain sockets on port 80 and https the default SSL socket factory on port
			// 443; URLs with any other scheme cannot be executed.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// The thread-safe manager lets the single client serve requests from several threads
			// at once.
			ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

			customHttpClient = new DefaultHttpClient(manager, httpParams);
		}
		return customHttpClient;
	}

}
