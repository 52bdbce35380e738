/*
 * Turns raw touch events into pull-to-refresh and load-more. The header sits in a wrapper and
 * starts at height 0. Dragging down at the top grows it; releasing past its natural height enters
 * refreshing and calls onRefresh, otherwise the header collapses. Dragging up at the last row adds
 * to mPullUp, and releasing past 50dp, or clicking the footer, calls onLoadMore. mRefreshing and
 * mLoading block new requests until stopRefresh or stopLoadMore clears them.
 */
package com.example.merchants.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.merchants.ui.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 自带一个头部（列表位置0），所以条目位置要减1
 */
public class XListView extends ListView {
	/**
	 * Drag resistance: 90 px of finger travel grows the header by 50 px.
	 */
	private static final float PULL_RATE = 1.8f;

	private IXListViewListener mListener;
	private View mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private int mHeaderHeight;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	private int mLoadDistance;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means no gesture is being tracked; the next event seen becomes the start point.
	 */
	private float mLastY = -1;
	private float mPullUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部放在一个容器里，通过改变它的高度显示/隐藏
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Measuring unconstrained gives the header's natural height before any layout; a 60dp
		// fallback is used if that comes out 0.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = mHeaderView.getMeasuredHeight() > 0 ? mHeaderView.getMeasuredHeight() : (int) (60 * density);
		mLoadDistance = (int) (50 * density);
		LinearLayout headerBox = new LinearLayout(context);
		// Height 0 hides the header while its wrapper stays in the list as a row.
		headerBox.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerBox, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Only the content is hidden, so the footer row still counts in getCount even while
		// load-more is off.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
		setHeaderState(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			setFooterState(false);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderState(false);
		// Collapses fully, so the next pull starts from 0.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		setFooterState(false);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling keeps going while any header shows, even when the finger moves up, so the
			// header can shrink back within the same drag.
			int visible = getHeaderHeight();
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				// Example: a header at 30 px with a 36 px move down gives 30 + 36 / 1.8 = 50 px;
				// negative results clamp to 0.
				setHeaderHeight((int) (visible + deltaY / PULL_RATE));
				setHeaderState(getHeaderHeight() > mHeaderHeight);
			} else if (mEnablePullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative when moving up, so subtracting it adds distance.
				mPullUp -= deltaY;
				setFooterState(mPullUp > mLoadDistance);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderHeight) {
					mRefreshing = true;
					// Snaps to exactly the natural height and swaps the arrow for the progress bar
					// while refreshing.
					setHeaderHeight(mHeaderHeight);
					mHeaderArrow.setVisibility(View.GONE);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			// mPullUp only grows while load-more is enabled and idle; startLoadMore repeats that
			// check for the footer-click path.
			if (mPullUp > mLoadDistance) {
				startLoadMore();
			} else if (!mLoading && mEnablePullLoad) {
				setFooterState(false);
			}
			mPullUp = 0;
			break;
		}
		// ListView still gets every event, so normal scrolling continues alongside the pull
		// handling.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Shared by the release and the footer click, so any trigger during loading is ignored.
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterHint.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		// Clamped so an upward drag can only collapse the header, never give it a negative height.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	/** ready: 已拉过头部高度，松开即刷新 */
	private void setHeaderState(boolean ready) {
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	/** ready: 已上拉足够距离，松开即加载 */
	private void setFooterState(boolean ready) {
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
