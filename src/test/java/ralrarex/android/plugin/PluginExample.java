/*
 * Drives the plug-in end to end under Robolectric the way a host would, printing results instead
 * of asserting them. The game activity is set up first, and a banner is requested from a
 * background thread. The test then spins the main looper until the banner reports loaded, prints
 * the popup size and ad unit, and removes the banner. Next, the alert activity is launched from an
 * intent carrying a title and text, as a notification would launch it, and its launch button is
 * pressed.
 */
package ralrarex.android.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.gms.ads.AdView;

import main.Main;
import ralrarex.android.plugin.ad.AdMobView;
import ralrarex.android.plugin.ad.AdMobViewTest;
import ralrarex.android.plugin.notification.AlertActivity;

//プラグインをホストの役で動かす例: mvn -B test -Dtest=PluginExample
@RunWith( RobolectricTestRunner.class )
@Config( qualifiers = "xhdpi" )
public class PluginExample
{
	@Test
	public void run() throws Exception
	{
		//Androidのランチャーがゲームを起動し、ゲームのスクリプトがバナーを出す
		Robolectric.setupActivity( Main.class );
		AdMobView view = AdMobViewTest.onGameThread( () -> AdMobView.createAdMobView( 0, "example-unit" ) );
		// AdView.loadAd only posts the load report to the main looper, so isLoad can turn true
		// only while the looper is idled; the 5 ms sleep gives the more than 25 ms that isLoad
		// also waits for.
		while( !view.isLoad() )
		{
			shadowOf( Looper.getMainLooper() ).idle();
			Thread.sleep( 5 );
		}
		PopupWindow popup = AdMobViewTest.popup();
		AdView ad = AdMobViewTest.adView();
		System.out.println( "banner loaded: popup " + popup.getWidth() + "x" + popup.getHeight() + ", ad unit " + ad.getAdUnitId() );
		// Removal is called from a game thread just like creation, and onGameThread returns only
		// after that thread ends, so the next line sees the popup after removal.
		AdMobViewTest.onGameThread( () -> { AdMobView.removeAdMobView(); return null; } );
		System.out.println( "banner removed: popup showing " + popup.isShowing() );

		//通知からAndroidがアラートを起動する
		Intent intent = new Intent( RuntimeEnvironment.getApplication(), AlertActivity.class )
						.putExtra( "title", "Example" )
						.putExtra( "text", "Time to fly" );
		// setup takes the activity through create, start and resume, and that shows the dialog
		// read on the next line.
		AlertActivity alert = Robolectric.buildActivity( AlertActivity.class, intent ).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println( "alert: " + shadowOf( dialog ).getTitle() + " / " + shadowOf( dialog ).getMessage() );
		// The negative button is the launch button; idling the looper lets the click run before
		// the started activity is read back.
		dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		System.out.println( "pressed " + dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).getText()
						+ ": started " + shadowOf( alert ).getNextStartedActivity().getComponent().flattenToShortString() );
	}
}
