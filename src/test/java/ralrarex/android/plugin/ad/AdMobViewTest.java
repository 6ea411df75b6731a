/*
 * Tests the banner plug-in under Robolectric at xhdpi, with the game activity set up before each
 * test. Most calls go through onGameThread, which runs them on a new thread while the test thread
 * keeps idling the main looper, so work posted to the UI thread can finish. shown_ tracks whether
 * a banner is still up, and the @After hook removes it. popup and adView read the latest popup and
 * its ad for assertions, and PluginExample reuses them.
 */
package ralrarex.android.plugin.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import main.Main;

@RunWith( RobolectricTestRunner.class )
@Config( qualifiers = "xhdpi" )
public class AdMobViewTest
{
	/**
	 * Set by create and by the direct call in the load test; cleared after a test removes the
	 * banner itself.
	 */
	private boolean shown_;

	@Before
	public void startGame()
	{
		Robolectric.setupActivity( Main.class );
	}

	@After
	public void removeBanner() throws Exception
	{
		// removeAdMobView throws NullPointerException when no banner exists, so cleanup runs only
		// while one is up.
		if( shown_ )
		{
			AdMobView.removeAdMobView();
		}
	}

	//ゲームのスレッドから呼び、その間メインルーパーを回す
	public static <T> T onGameThread( Callable<T> call ) throws Exception
	{
		// A lambda can't assign locals, so out[0] holds the call's result and out[1] anything it
		// threw.
		Object[] out = new Object[ 2 ];
		Thread game = new Thread( () ->
			{
				try
				{
					out[ 0 ] = call.call();
				}
				catch( Throwable e )
				{
					out[ 1 ] = e;
				}
			} );
		game.start();
		// join waits at most 5 ms between idles, so tasks the call posts to the main looper still
		// run while it is waiting.
		while( game.isAlive() )
		{
			shadowOf( Looper.getMainLooper() ).idle();
			game.join( 5 );
		}
		if( out[ 1 ] != null )
		{
			// The exception is rethrown on the test thread so that expected-exception tests see
			// its original type.
			throw (Exception)out[ 1 ];
		}
		return (T)out[ 0 ];
	}

	private AdMobView create( int adSize ) throws Exception
	{
		AdMobView view = onGameThread( () -> AdMobView.createAdMobView( adSize, "unit-1" ) );
		shown_ = true;
		return view;
	}

	public static PopupWindow popup()
	{
		return shadowOf( RuntimeEnvironment.getApplication() ).getLatestPopupWindow();
	}

	public static AdView adView()
	{
		// The popup's content is a ViewGroup whose first child is the AdView.
		return (AdView)( (ViewGroup)popup().getContentView() ).getChildAt( 0 );
	}

	@Test
	public void createShowsScaledPopupWithAdView() throws Exception
	{
		assertNotNull( create( 0 ) );
		assertTrue( popup().isShowing() );
		WindowManager.LayoutParams window = (WindowManager.LayoutParams)popup().getContentView().getRootView().getLayoutParams();
		assertEquals( Gravity.BOTTOM, window.gravity );
		// At xhdpi the density is 2, so the 320x50 dp banner for size 0 becomes 640x100 px.
		assertEquals( 640, popup().getWidth() );
		assertEquals( 100, popup().getHeight() );
		assertEquals( "unit-1", adView().getAdUnitId() );
		assertSame( AdSize.BANNER, adView().getAdSize() );
	}

	@Test( expected = ArrayIndexOutOfBoundsException.class )
	public void sizeOutsideListReachesCaller() throws Exception
	{
		// Index 6 lies outside the size list, and the exception thrown on the game thread reaches
		// the test through onGameThread.
		onGameThread( () -> AdMobView.createAdMobView( 6, "unit-1" ) );
	}

	@Test
	public void loadedOnlyAfterFirstLoadAndMoreThan25ms() throws Exception
	{
		//UIスレッドから呼ぶとロードはまだルーパーに残っている
		AdMobView view = AdMobView.createAdMobView( 0, "unit-1" );
		shown_ = true;
		assertTrue( view.isStart() );
		assertFalse( view.isLoad() );
		long before = System.currentTimeMillis();
		shadowOf( Looper.getMainLooper() ).idle();
		for( int i = 0; i < 500 && !view.isLoad(); i++ )
		{
			Thread.sleep( 2 );
		}
		assertTrue( view.isLoad() );
		// Passing both checks shows that isLoad needs more than 25 ms since creation as well as
		// the load callback.
		assertTrue( System.currentTimeMillis() - before > 25 );
	}

	@Test
	public void onlySmartBannerShowsInLandscape() throws Exception
	{
		// In landscape, size 4 stays visible when measured while size 0 turns invisible, and
		// measuring again in portrait makes size 0 visible, so visibility is decided at measure
		// time.
		RuntimeEnvironment.setQualifiers( "+land" );
		AdMobView smart = create( 4 );
		smart.measure( 0, 0 );
		assertEquals( View.VISIBLE, smart.getVisibility() );
		AdMobView.removeAdMobView();

		AdMobView banner = create( 0 );
		banner.measure( 0, 0 );
		assertEquals( View.INVISIBLE, banner.getVisibility() );
		RuntimeEnvironment.setQualifiers( "+port" );
		banner.measure( 0, 0 );
		assertEquals( View.VISIBLE, banner.getVisibility() );
	}

	@Test
	public void removeClosesPopupAndThenFailsWithNoBanner() throws Exception
	{
		create( 0 );
		// After removal the popup is closed and emptied, and a second removal throws, so shown_ is
		// cleared to keep @After from removing again.
		onGameThread( () -> { AdMobView.removeAdMobView(); return null; } );
		shown_ = false;
		assertFalse( popup().isShowing() );
		assertEquals( 0, ( (ViewGroup)popup().getContentView() ).getChildCount() );
		assertThrows( NullPointerException.class, AdMobView::removeAdMobView );
	}
}
