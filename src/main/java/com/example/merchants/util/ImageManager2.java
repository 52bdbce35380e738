/*
 * Loads network images on a two-thread pool and posts results to the main thread through a
 * Handler. Each call shows the default resource at once and records the URL as the view's latest
 * request. A finished download is applied only if that URL is still recorded for the view.
 */
package com.example.merchants.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.example.merchants.http.HttpUtils;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片显示：先显示默认图，后台下载成功后替换
 */
public class ImageManager2 {
	private static ImageManager2 instance;
	private ExecutorService pool = Executors.newFixedThreadPool(2);
	private Handler handler = new Handler(Looper.getMainLooper());
	// 每个ImageView最后一次请求的地址，列表复用时丢弃旧的结果
	private Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	/**
	 * The context is unused; all callers share one instance and one pool.
	 */
	public static synchronized ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2();
		}
		return instance;
	}

	public void displayImage(ImageView imageView, String url, int defaultRes) {
		displayImage(imageView, url, defaultRes, 0);
	}

	/** size大于0时图片缩放为size x size */
	public void displayImage(final ImageView imageView, final String url, int defaultRes, final int size) {
		imageView.setImageResource(defaultRes);
		requests.put(imageView, url);
		// Empty URLs and the text "null" keep the default image and start no download. They still
		// replace the recorded URL, so an older pending result is dropped.
		if (TextUtils.isEmpty(url) || url.equals("null")) {
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				InputStream in = HttpUtils.getStreamFromURL(url);
				if (in != null) {
					try {
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A missing stream or a failed decode leaves bitmap null, so the default image
				// stays.
				if (bitmap != null && size > 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null && url.equals(requests.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
