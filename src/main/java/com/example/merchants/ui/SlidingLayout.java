/*
 * Shows or hides the side menu purely through layout margins, with no animation. The scroll
 * methods set the menu's left margin to 0, or back to minus its width, and keep
 * isLeftLayoutVisible in step. Swipes are read on any view passed to setScrollEvent by comparing
 * raw X between finger down and finger up.
 */
package com.example.merchants.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 首页的左侧菜单：第一个子View是菜单，第二个是内容。
 * 菜单宽度为屏幕宽度减去右侧留白，隐藏时左边距为负的菜单宽度
 */
public class SlidingLayout extends LinearLayout implements View.OnTouchListener {
	private static final int MENU_PADDING_DP = 80;
	private static final int SWIPE_DP = 60;

	private View leftLayout;
	private LinearLayout.LayoutParams leftLayoutParams;
	private boolean isLeftLayoutVisible;
	private int swipeDistance;
	private float xDown;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Threshold in pixels; at density 2.0 a swipe must exceed 60 * 2 = 120 px.
		swipeDistance = (int) (SWIPE_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		leftLayout = getChildAt(0);
		leftLayoutParams = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
		// Example: a 1080 px screen at density 3.0 gives a menu 1080 - 240 = 840 px wide, hidden
		// at margin -840.
		leftLayoutParams.width = screenWidth - (int) (MENU_PADDING_DP * getResources().getDisplayMetrics().density);
		leftLayoutParams.leftMargin = -leftLayoutParams.width;
		leftLayout.setLayoutParams(leftLayoutParams);
		View content = getChildAt(1);
		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
		// Giving the content the full screen width keeps it from shrinking while the menu shows,
		// so it is pushed partly past the right edge instead.
		contentParams.width = screenWidth;
		content.setLayoutParams(contentParams);
	}

	/** 在内容区的view上左右滑动可显示/隐藏菜单 */
	public void setScrollEvent(View view) {
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			xDown = event.getRawX();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// Only the distance between down and up counts; moves in between are ignored. A right
			// swipe opens only a closed menu, and a left swipe closes only an open one.
			float dx = event.getRawX() - xDown;
			if (dx > swipeDistance && !isLeftLayoutVisible) {
				leftLayout.setVisibility(View.VISIBLE);
				scrollToLeftLayout();
				// 滑动不算点击
				event.setAction(MotionEvent.ACTION_CANCEL);
			} else if (dx < -swipeDistance && isLeftLayoutVisible) {
				scrollToRightLayout();
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		// Returning false leaves the touched view to handle the event as well, such as scrolling.
		return false;
	}

	public boolean isLeftLayoutVisible() {
		return isLeftLayoutVisible;
	}

	/** 显示菜单 */
	public void scrollToLeftLayout() {
		leftLayoutParams.leftMargin = 0;
		leftLayout.setLayoutParams(leftLayoutParams);
		isLeftLayoutVisible = true;
	}

	/** 隐藏菜单 */
	public void scrollToRightLayout() {
		leftLayoutParams.leftMargin = -leftLayoutParams.width;
		leftLayout.setLayoutParams(leftLayoutParams);
		isLeftLayoutVisible = false;
	}

	public View getLeftLayout() {
		return leftLayout;
	}
}
