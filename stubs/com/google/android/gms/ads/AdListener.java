// Stand-in for the ad SDK's ad event listener (an ad service, not served by a reachable registry).
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}
}
