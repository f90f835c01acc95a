package org.syvilor;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose first child is a ViewPager. It does not clip its children, so pages beside
 * the current one can show at the edges.
 */
public class PagerContainer extends FrameLayout {
	private ViewPager mPager = null;

	public PagerContainer(Context context) {
		super(context);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPager = (ViewPager) getChildAt(0);
	}

	/** The ViewPager inflated as this container's first child. */
	public ViewPager getViewPager() {
		return mPager;
	}
}
