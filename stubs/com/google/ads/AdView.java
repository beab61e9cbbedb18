/*
 * Stand-in for the old AdMob SDK's banner view, an ad service that is not rebuilt: a plain
 * placeholder of the ad's size, with no network, that turns grey once loadAd is called.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {

	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setText("Ad");
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * Only recolours the placeholder, while the SDK's loadAd requests an ad over the network and
	 * shows it.
	 */
	public void loadAd(AdRequest adRequest) {
		setBackgroundColor(Color.GRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}
}
