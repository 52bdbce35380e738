// Stand-in (stubs/): the row of a small swipe-menu list in place of the widget library the code imports.
package com.extemple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the row of a swipe-menu list widget library (not available from any registry).
 * The row content fills the width; the menu lies to its right and is revealed by scrolling
 * this layout horizontally. The swipe itself is tracked by {@link TListView}.
 */
public class TSlidLayout extends LinearLayout {
	/** Position of the row in the list, set by the adapter. */
	public int pos;
	private View menu;

	public TSlidLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void addItemAndMenu(View content, View menu) {
		this.menu = menu;
		addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		addView(menu, new LinearLayout.LayoutParams(menu.getMeasuredWidth(),
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Shows x pixels of the menu (0 = closed). */
	void scrollMenu(int x) {
		scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
	}

	/** After a swipe: open fully when more than half is shown, else close. */
	void settle() {
		scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
	}

	void hideMenu() {
		scrollTo(0, 0);
	}

	private int menuWidth() {
		return menu == null ? 0 : menu.getWidth();
	}
}
