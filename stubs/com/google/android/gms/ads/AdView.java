// Stand-in for the ad SDK's banner view (an ad service, not served by a reachable registry): it
// fetches no ad; loadAd reports a load to the listener later on the main looper, as a real load arrives.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
	private String adUnitId_;
	private AdSize adSize_;
	private AdListener adListener_;

	public AdView( Context context )
	{
		super( context );
	}

	public void setAdUnitId( String adUnitId )
	{
		adUnitId_ = adUnitId;
	}

	public String getAdUnitId()
	{
		return adUnitId_;
	}

	public void setAdSize( AdSize adSize )
	{
		adSize_ = adSize;
	}

	public AdSize getAdSize()
	{
		return adSize_;
	}

	public void setAdListener( AdListener adListener )
	{
		adListener_ = adListener;
	}

	public void loadAd( AdRequest adRequest )
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable()
			{
				public void run()
				{
					if( adListener_ != null )
					{
						adListener_.onAdLoaded();
					}
				}
			} );
	}
}
