// Stand-in for the ad service's banner view (no ads are served here): an empty view of the banner's
// size that shows nothing, with only the members CrashableActivity calls.
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout
{
	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
		setMinimumWidth(size.Width);
		setMinimumHeight(size.Height);
	}

	public void loadAd(AdRequest request)
	{
	}
}
