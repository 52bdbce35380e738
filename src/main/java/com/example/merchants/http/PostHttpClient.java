/*
 * Creates an HttpPost for the given URL, an empty parameter list and a DefaultHttpClient, all held
 * in locals of its single static method, and returns nothing to the caller.
 */
package com.example.merchants.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class PostHttpClient {

	public static void PostByHttpclient(Context context,String url,NameValuePair...nameValuePairs){
		//创建一个封装post请求的连接面
		HttpPost httpRequest = new HttpPost(url);
		//创建集合
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		//创建http的请求实例（get/post）
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		
	}
}
