/*
 * Stand-in for the SlidingMenu library, which no package registry serves: a small working
 * replacement with only the members the app calls. The menu is a row of the behind view and a
 * shadow at its edge, laid over the left of the content and hidden until toggled.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {

	public static final int TOUCHMODE_MARGIN = 0;

	private final View shadow;

	public SlidingMenu(Context context) {
		super(context);
		// Starts hidden, with the menu closed.
		setVisibility(View.GONE);
		shadow = new View(context);
		addView(shadow, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		addView(menu, 0, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Switches visibility at once, while the library's toggle slides the menu open or shut with an
	 * animation.
	 */
	public void toggle() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void setBehindWidthRes(int resId) {
		// Child 0 is the menu only after setMenu; called earlier, this resizes the shadow instead.
		getChildAt(0).getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setTouchModeAbove(int mode) {
		// No gestures here: the menu opens and closes through toggle alone.
	}
}
