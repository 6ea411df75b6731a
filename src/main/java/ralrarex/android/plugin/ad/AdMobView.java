/*
 * Shows one AdMob banner in a PopupWindow at the bottom of the Unity player's activity, driven
 * from Unity through the static createAdMobView and removeAdMobView calls. Each of those calls
 * posts its work to the UI thread and then blocks the calling thread. It polls the volatile sync_
 * flag every 10 ms until the runnable finishes, then rethrows any exception the runnable stored in
 * error_. The popup and layouts are static and reused across calls, while each create builds a
 * fresh AdMobView whose AdView starts loading at once. isLoad reports when the first ad has
 * loaded.
 */
package ralrarex.android.plugin.ad;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

//UnityPlayerのアクティビティ上にPopupWindowで広告を表示する
public class AdMobView extends ViewGroup
{
	///////////////////////////////////////////////////////////////////////////
	//定数
	///////////////////////////////////////////////////////////////////////////
	
	private static AdSize[] ADSIZE_LIST =
	{
		AdSize.BANNER,
		AdSize.FULL_BANNER,
		AdSize.LEADERBOARD,
		AdSize.MEDIUM_RECTANGLE,
		AdSize.SMART_BANNER,
		AdSize.WIDE_SKYSCRAPER
	};
	
	////////////////////////////////////////////////////////////////////////////////////
	//関数
	////////////////////////////////////////////////////////////////////////////////////
	
	private AdMobView( int adSize, String adUnitId )
	{
		// The view is built on the activity Unity currently exposes; the AdView inside it is what
		// gets placed in the popup, not this view itself.
		super(UnityPlayer.currentActivity);

		adView_ = new AdView( UnityPlayer.currentActivity );
		adView_.setAdUnitId( adUnitId );
		// adSize indexes ADSIZE_LIST, 0 being BANNER through 5 being WIDE_SKYSCRAPER; any other
		// value throws ArrayIndexOutOfBoundsException here, which createAdMobView's runnable
		// catches and the caller then sees rethrown.
		adView_.setAdSize( ADSIZE_LIST[ adSize ] );
	}
	
	public static AdMobView createAdMobView( int adSize, String adUnitId ) throws Exception
	{
		// Arguments go into static fields because the runnable reads them on the UI thread; sync_
		// is raised before posting so the wait loop below cannot pass before the runnable has run.
		adSize_ = adSize;
		adUnitId_ = adUnitId;
		sync_ = true;
		error_ = null;
		UnityPlayer.currentActivity.runOnUiThread(
						new Runnable()
						{
							public void run()
							{
								try
								{
									Activity act = UnityPlayer.currentActivity;

									if( popupWindow_ == null )
									{
										popupWindow_ = new PopupWindow( act );
									}
									if( linearLayout_ == null )
									{
										linearLayout_ = new LinearLayout( act );
									}
									if( mainLinearLayout_ == null )
									{
										mainLinearLayout_ = new LinearLayout( act );
									}
									
									//pixel採集
									DisplayMetrics dm = new DisplayMetrics();
									act.getWindowManager().getDefaultDisplay().getMetrics( dm );
									//とりあえずこれを基準として
									int zoom = (int)( dm.density * DisplayMetrics.DENSITY_DEFAULT + 0.5f ) * 100 / DisplayMetrics.DENSITY_DEFAULT;
									//横320 縦50を基準にする
									int base = 320;
									// With zoom 200 the popup is 640 by 100 pixels, a 320 by 50
									// banner scaled to the screen; the height keeps the 50/320
									// ratio of the base width.
									int x = base * zoom / 100;
									int y = base * 50 / 320 * zoom / 100;
									popupWindow_.setWidth( x );
									popupWindow_.setHeight( y );
									
									popupWindow_.setWindowLayoutMode( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
									popupWindow_.setClippingEnabled( false );
									popupWindow_.setBackgroundDrawable( new BitmapDrawable() );
									
									ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
									param.setMargins( 0, 0, 0, 0 );
									
									linearLayout_.setOrientation( LinearLayout.VERTICAL );
									
									// A new AdMobView replaces any earlier one on every call, and
									// start begins its ad request; removeAllViews then drops the
									// previous AdView from the reused layout before the new one is
									// added.
									admobView_ = new AdMobView( adSize_, adUnitId_ );
									if( admobView_.isStart() == false )
									{
										admobView_.start();
									}
									linearLayout_.removeAllViews();
									linearLayout_.addView( admobView_.adView_, param );
									popupWindow_.setContentView( linearLayout_ );
									// mainLinearLayout_ only serves as the anchor passed to
									// showAtLocation; the popup is placed with bottom gravity and
									// no offset.
									popupWindow_.showAtLocation( mainLinearLayout_, Gravity.BOTTOM, 0, 0 );
									popupWindow_.update();
								}
								catch( Exception e )
								{
									// Stored rather than thrown, because an exception here would
									// surface on the UI thread; the waiting caller rethrows it.
									error_ = e;
								}
								finally
								{
									// Cleared in finally so the waiting caller is released even
									// when setup fails.
									sync_ = false;
								}
							}
						} );
		// Interruptions are swallowed, so the caller keeps waiting until the UI thread clears
		// sync_.
		while( sync_ )
		{
			try
			{
				Thread.sleep( 10 );
			}
			catch( InterruptedException e )
			{
			}
		}
		if( error_ != null )
		{
			throw error_;
		}
		return admobView_;
	}
	
	public static void removeAdMobView() throws Exception
	{
		sync_ = true;
		error_ = null;
		UnityPlayer.currentActivity.runOnUiThread(
						new Runnable()
						{
							public void run()
							{
								try
								{
									// Needs a prior successful createAdMobView; otherwise
									// admobView_ or the layout is null, and the resulting
									// NullPointerException is stored and rethrown to the caller.
									linearLayout_.removeView( admobView_.adView_ );
									popupWindow_.dismiss();
									admobView_ = null;
								}
								catch( Exception e )
								{
									error_ = e;
								}
								finally
								{
									sync_ = false;
								}
							}
						} );
		while( sync_ )
		{
			try
			{
				Thread.sleep( 10 );
			}
			catch( InterruptedException e )
			{
			}
		}
		if( error_ != null )
		{
			throw error_;
		}
	}
	
	@Override
	//防衛としてthrowを捕まえる
	protected void dispatchDraw( Canvas canvas )
	{
		try
		{
			super.dispatchDraw( canvas );
		}
		catch( Throwable e )
		{
		}
	}
	
	@Override
	//防衛としてthrowを捕まえる
	protected boolean drawChild( Canvas canvas, View child, long drawingTime )
	{
		// Starts as true, so true is returned whenever the superclass draw throws.
		boolean result = true;
		try
		{
			result = super.drawChild( canvas, child, drawingTime );
		}
		catch( Throwable e )
		{
		}
		return result;
	}
	
	//ロード完了から25ms経過していればロード済みとみなす
	private long loadBeginTime_;
	/**
	 * Set once, on the first onAdLoaded; later loads do not move loadBeginTime_.
	 */
	private boolean load_;
	public boolean isLoad()
	{
		// For example, with the first load at t=1000 ms this stays false until t=1026 ms.
		return load_ && ( System.currentTimeMillis() - loadBeginTime_) > 25L;
	}
	
	private boolean start_;
	public boolean isStart()
	{
		return start_;
	}
	
	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b )
	{
		//何もしない
	}
	
	@Override
		public void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		
		Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		// SMART_BANNER stays visible in every orientation; other sizes show only when the display
		// is taller than wide, so landscape hides them.
		if( ADSIZE_LIST[ adSize_ ] == AdSize.SMART_BANNER )
		{
			setVisibility( View.VISIBLE );
		}
		else
		{
			if( displayHeight > displayWidth )
			{
				setVisibility( View.VISIBLE );
			}
			else
			{
				setVisibility( View.INVISIBLE );
			}
		}
	}

	public void start()
	{
		// Set before the posted request runs, so isStart is already true when start returns.
		start_ = true;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					AdRequest adRequest = new AdRequest.Builder().build();
					adView_.loadAd( adRequest );
					
					adView_.setAdListener( new AdListener()
									{
										@Override
										public void onAdLoaded()
										{
											//黒の背景にする
											adView_.setBackgroundColor( Color.BLACK );
											
											if( load_ == false )
											{
												load_ = true;
												loadBeginTime_ = System.currentTimeMillis();
											}
										}
									});
				}
			} );
	}

	////////////////////////////////////////////////////////////////////////////////////
	//メンバ変数
	////////////////////////////////////////////////////////////////////////////////////

	private static AdMobView admobView_;
	private static PopupWindow popupWindow_;
	private static LinearLayout linearLayout_;
	private static LinearLayout mainLinearLayout_;
	private static int adSize_;
	private static String adUnitId_;
	private static Exception error_;
	/**
	 * Each instance's own AdView; the static fields hold one popup and layout chain shared by all
	 * instances.
	 */
	private AdView adView_;

	/**
	 * volatile so the caller's wait loop sees the UI thread's write in finally.
	 */
	private static volatile boolean sync_;
}
