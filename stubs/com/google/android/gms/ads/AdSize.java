// Stand-in for the ad SDK's banner sizes (an ad service, not served by a reachable registry).
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize();
	public static final AdSize FULL_BANNER = new AdSize();
	public static final AdSize LEADERBOARD = new AdSize();
	public static final AdSize MEDIUM_RECTANGLE = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();
	public static final AdSize WIDE_SKYSCRAPER = new AdSize();
}
