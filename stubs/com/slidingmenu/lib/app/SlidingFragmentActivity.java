/*
 * Stand-in for the SlidingMenu library's activity, which no package registry serves: it puts the
 * behind view into the window beside the content, so findViewById finds its views too.
 */
package com.slidingmenu.lib.app;

import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	public void setBehindContentView(int layoutResId) {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, null));
		addContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Null until setBehindContentView runs, while the library builds its menu when the activity is
	 * created.
	 */
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
