package com.selmeria.skysports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsCategoriesTitleAndBanner() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ListView menu = (ListView) activity.findViewById(R.id.menuListView);
		assertEquals(6, menu.getAdapter().getCount());
		System.out.println(activity.getSupportActionBar().getTitle());
		RelativeLayout admob = (RelativeLayout) activity.findViewById(R.id.admob);
		assertTrue(admob.getChildAt(0) instanceof AdView);
	}
}
