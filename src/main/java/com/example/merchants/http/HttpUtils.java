/*
 * Static helpers that pass HTTP GET and POST requests to CustomHttpClient and log each one as a
 * single line with the URL, the parameters and the response body. Successful calls are logged at
 * debug level while the debug flag is set. A RuntimeException from the client is logged at error
 * level and rethrown unchanged, so callers still receive it. Connectivity checks go to
 * NetWorkHelper, and two of them turn exceptions into false. getStreamFromURL opens a plain
 * HttpURLConnection without going through the client.
 */
package com.example.merchants.http;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class HttpUtils{
	/**
	 * 请求参数存放的Map二维数组主键 
	 */
	public static final String FILD_KEY_NAME = "name";
	/**
	 * 请求参数存放的Map二维数组主键 
	 */
	public static final String FILD_KEY_PATH = "path";
	/**
	 * Only read in this class and starts as true, so every successful request and its full
	 * response are written to the debug log.
	 */
	private static boolean debug = true;
	/**
	 * 用httpClient方式post数据
	 * */
	public static String postByHttpClient(Context context, String strUrl, NameValuePair... params) {
		// Stays empty when the client throws, so the error log always ends with an empty return
		// value.
		String result = "";
		try {
			 result =  CustomHttpClient.PostFromWebByHttpClient(context,
					strUrl, params);
			if(debug){
				StringBuffer str = new StringBuffer("url:"+strUrl + " ,params[");
				int count = 0;
				// The last parameter gets no trailing comma: for a=1 and b=2 the line reads url:U
				// ,params[a=1,b=2] ,return:R. With no parameters the brackets stay empty.
				for (NameValuePair param : params) {
					count++;
					if (count == params.length) {
						str.append(param.getName() + "=" + param.getValue());
					} else {
						str.append(param.getName() + "=" + param.getValue()+",");
					}
				}
				str.append("] ,return:" + result);
				
				Log.d("HttpUtils", str.toString());
			}
			return result;
		} catch (RuntimeException e) {
			// Reached only by unchecked exceptions, since nothing here declares checked ones; the
			// same request line is built for the error log and the original exception is rethrown.
			StringBuffer str = new StringBuffer("url:"+strUrl + " ,params[");
			int count = 0;
			for (NameValuePair param : params) {
				count++;
				if (count == params.length) {
					str.append(param.getName() + "=" + param.getValue());
				} else {
					str.append(param.getName() + "=" + param.getValue()+",");
				}
			}
			str.append("] ,return:" + result);
			Log.e("HttpUtils",str.toString());
			throw e;
		}
	}
	/**
	 * 用httpClient方式post数据
	 * */
	public static String postByHttpClient(Context context, String strUrl, List<Map<String,String>> files, NameValuePair... params) {
		String result = "";
		try {
			 result =  CustomHttpClient.PostFromWebByHttpClient(context,
					strUrl, files, params);
			if(debug){
				StringBuffer str = new StringBuffer("url:"+strUrl + " ,params[");
				int c = 0;
				for (Map<String,String> file : files) {
					c++;
					// This holds for every file because c never exceeds the list size, so each
					// file map is written as fileN={...} with a comma after it, ahead of the
					// parameters.
					if (c <= files.size()) {
						str.append("file" + c + "=" + file.toString() +",");
					}
				}
				int count = 0;
				for (NameValuePair param : params) {
					count++;
					if (count < params.length) {
						str.append(param.getName() + "=" + param.getValue()+",");
					} else {
						
						str.append(param.getName() + "=" + param.getValue());
					}
				}
				str.append("] ,return:" + result);
				Log.d("HttpUtils", str.toString());
			}
			return result;
		} catch (RuntimeException e) {
			// The error log lists only the varargs parameters and leaves the file maps out.
			StringBuffer str = new StringBuffer("url:"+strUrl + " ,params[");
			int count = 0;
			for (NameValuePair param : params) {
				count++;
				if (count == params.length) {
					str.append(param.getName() + "=" + param.getValue());
				} else {
					str.append(param.getName() + "=" + param.getValue()+",");
				}
			}
			str.append("] ,return:" + result);
			Log.e("HttpUtils",str.toString());
			throw e;
		}
	}
	/**
	 * 用httpClient方式post数据
	 * */
	public static String postByHttpClient(Context context, String strUrl, List<Map<String,String>> files,List<NameValuePair> pairList,  NameValuePair...nameValuePairs) {
		String result = "";
		try {
			 result =  CustomHttpClient.PostFromWebByHttpClient(context,
					strUrl, files,pairList ,nameValuePairs);
			if(debug){
				StringBuffer str = new StringBuffer("url:"+strUrl + " ,params[");
				// Every varargs pair ends with a comma and only the last pairList entry goes
				// without one: with a=1 and a pairList of b=2 the text is a=1,b=2, but with an
				// empty pairList it ends in a=1,.
				for (NameValuePair param :nameValuePairs) {
					
						str.append(param.getName() + "=" + param.getValue()+",");
				}
				for (int i = 0; i < pairList.size(); i++) {
					if ((i + 1) < pairList.size()) {
						str.append(pairList.get(i).getName() + "=" + pairList.get(i).getValue()+",");
					} else {
						
						str.append(pairList.get(i).getName() + "=" + pairList.get(i).getValue());
					}
				}
				str.append("] ,return:" + result);
				Log.d("HttpUtils", str.toString());
			}
			return result;
		} catch (RuntimeException e) {
			StringBuffer str = new StringBuffer("url:"+strUrl + " ,params[");
			for (NameValuePair param :nameValuePairs) {
				
					str.append(param.getName() + "=" + param.getValue()+",");
			}
			for (int i = 0; i < pairList.size(); i++) {
				if ((i + 1) < pairList.size()) {
					str.append(pairList.get(i).getName() + "=" + pairList.get(i).getValue()+",");
				} else {
					
					str.append(pairList.get(i).getName() + "=" + pairList.get(i).getValue());
				}
			}
			str.append("] ,return:" + result);
			Log.e("HttpUtils",str.toString());
			throw e;
		}
	}
	/**
	 * 用HTTPclint方式get数据
	 * */
	public static String getByHttpClient(Context context,String strUrl, NameValuePair... param) {
		String result = "";
		try {
			 result =  CustomHttpClient.getFromWebByHttpClient(context,strUrl, param);
			if(debug){
				// Parameters are logged in the same comma-separated form as the POST variants,
				// with no comma after the last one.
				StringBuffer str = new StringBuffer("url:"+strUrl + " ,params[");
				int count = 0;
				for (NameValuePair e : param) {
					count++;
					if (count == param.length) {
						str.append(e.getName() + "=" + e.getValue());
					} else {
						str.append(e.getName() + "=" + e.getValue()+",");
					}
				}
				str.append("] ,return:" + result);
				Log.d("HttpUtils", str.toString());
			}
			return result;
		} catch (RuntimeException e) {
			StringBuffer str = new StringBuffer("url:"+strUrl + " ,params[");
			int count = 0;
			for (NameValuePair pair : param) {
				count++;
				if (count == param.length) {
					str.append(pair.getName() + "=" + pair.getValue());
				} else {
					str.append(pair.getName() + "=" + pair.getValue()+",");
				}
			}
			str.append("] ,return:" + result);
			Log.e("HttpUtils", str.toString());
			throw e;
		}
	}
	 
	/**
	 * 判断网络是否可用
	 * @param pContext
	 * @return
	 */
	public static boolean isNetworkAvailable(Context pContext) {
		// There is no try block here, so anything NetWorkHelper throws reaches the caller, unlike
		// in the mobile and Wi-Fi checks below.
		return NetWorkHelper.isNetworkAvailable(pContext);
	}
	
	/**
	 * @return Mobile数据是否可用
	 */
	public static boolean isMobileDataEnable(Context pContext) {
		String TAG = "httpUtils.isMobileDataEnable()";
		boolean isMoblieEnable = false;
		try {
			// Any exception is logged and swallowed and the result stays false, so a failed check
			// reads the same as mobile data being off.
			isMoblieEnable = NetWorkHelper.isMobileDataEnable(pContext);

		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return (isMoblieEnable);
	}
	
	/**
	 * @param pContext
	 * @return Wifi数据是否可用
	 */
	public static boolean isWifiDataEnable(Context pContext) {
		String TAG = "httpUtils.isWifiDataEnable()";
		boolean isWifiEnable = false;
		try {
			// Handled the same way as the mobile check: an exception yields false instead of
			// propagating.
			isWifiEnable = NetWorkHelper.isWifiDataEnable(pContext);

		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return (isWifiEnable);

	}
	
	/**
	 * @return 当前的网络是否处于漫游状态
	 */
	public static boolean isNetworkRoaming(Context pContext) {

		return NetWorkHelper.isNetworkRoaming(pContext);
		
	}
	/** 打开URL连接并返回输入流，失败时返回null */
	public static InputStream getStreamFromURL(String imageURL) {
		// Any failure, from a malformed URL to an error raised by getInputStream, is printed and
		// null is returned, so callers must test for null. A returned stream is not closed here
		// and belongs to the caller.
		InputStream in = null;
 
		try {
			URL url = new URL(imageURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			in = connection.getInputStream();
 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (in);
	}
}
