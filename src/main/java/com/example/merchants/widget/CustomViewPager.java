/*
 * Adds no behaviour to ViewPager; only the two-argument constructor that layout inflation calls
 * exists.
 */
package com.example.merchants.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 提现界面的银行卡翻页（布局中按全名使用）
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
