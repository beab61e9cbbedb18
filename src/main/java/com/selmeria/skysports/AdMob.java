/*
 * Builds a banner ad for the given activity, adds it to the RelativeLayout with id admob in the
 * window's view tree, then requests an ad.
 */
package com.selmeria.skysports;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMob {

	public static void requestAd(Activity activity) {
	
		final View rootView = activity.getWindow().getDecorView().getRootView();
		
		AdRequest adRequest = new AdRequest();	
		
		AdView adView = new AdView(activity, AdSize.BANNER, Config.ADMOB_PUBLISHER_APP_ID);
		// The layout must already contain this RelativeLayout.
		RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.admob);
		rl.addView(adView);

		adView.loadAd(adRequest);

	}
}
