/*
 * Checks the alert activity that a notification opens. It shows a dialog with the intent's title
 * and text, the app icon and close and launch buttons, and sets window flags to show over the lock
 * screen. start builds the activity from an intent with extras and drives it to resumed. click
 * presses a button on the latest dialog and idles the looper so the click is handled. The
 * wallpaper flag follows the keyguard state, so the test toggles it and pauses and resumes the
 * activity.
 */
package ralrarex.android.plugin.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith( RobolectricTestRunner.class )
public class AlertActivityTest
{
	/**
	 * The application context, used for the intents, the resource lookup and the keyguard service.
	 */
	private final Context app_ = RuntimeEnvironment.getApplication();

	//通知からAndroidが起動するように
	private ActivityController<AlertActivity> start()
	{
		Intent intent = new Intent( app_, AlertActivity.class )
						.putExtra( "title", "お知らせ" )
						.putExtra( "text", "準備ができました" );
		return Robolectric.buildActivity( AlertActivity.class, intent ).setup();
	}

	private static void click( int which )
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton( which ).performClick();
		// Idling lets queued work from the click run before the dialog state is checked.
		shadowOf( Looper.getMainLooper() ).idle();
		assertFalse( dialog.isShowing() );
	}

	@Test
	public void showsAlertOverLockScreenWithWallpaperOnlyWhileLocked()
	{
		ActivityController<AlertActivity> controller = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( dialog.isShowing() );
		ShadowAlertDialog shadow = shadowOf( dialog );
		assertEquals( "お知らせ", shadow.getTitle() );
		assertEquals( "準備ができました", shadow.getMessage() );
		// The icon is looked up by name in the game's package; the nonzero check keeps the
		// equality below from passing as 0 == 0.
		int icon = app_.getResources().getIdentifier( "app_icon", "drawable", "net.pelratra.android.airplane_en" );
		assertNotEquals( 0, icon );
		assertEquals( icon, shadow.getIconId() );
		// Positive is the close button and negative is the launch button.
		assertEquals( "閉じる", dialog.getButton( DialogInterface.BUTTON_POSITIVE ).getText() );
		assertEquals( "起動する", dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).getText() );

		Window window = controller.get().getWindow();
		assertTrue( shadowOf( window ).getFlag( LayoutParams.FLAG_SHOW_WHEN_LOCKED ) );
		assertTrue( shadowOf( window ).getFlag( LayoutParams.FLAG_DISMISS_KEYGUARD ) );
		assertTrue( shadowOf( window ).getFlag( LayoutParams.FLAG_TURN_SCREEN_ON ) );
		// Before any keyguard change the window has no wallpaper flag.
		assertFalse( shadowOf( window ).getFlag( LayoutParams.FLAG_SHOW_WALLPAPER ) );

		//壁紙はキーガード中だけ
		KeyguardManager km = (KeyguardManager)app_.getSystemService( Context.KEYGUARD_SERVICE );
		// Restricted input mode makes the keyguard read as locked; the flag changes only after a
		// pause and resume.
		shadowOf( km ).setinRestrictedInputMode( true );
		controller.pause().resume();
		assertTrue( shadowOf( window ).getFlag( LayoutParams.FLAG_SHOW_WALLPAPER ) );
		shadowOf( km ).setinRestrictedInputMode( false );
		controller.pause().resume();
		assertFalse( shadowOf( window ).getFlag( LayoutParams.FLAG_SHOW_WALLPAPER ) );
	}

	@Test
	public void opensWithoutExtras()
	{
		// The activity is started with no extras at all, and the dialog still shows.
		Robolectric.buildActivity( AlertActivity.class ).setup();
		assertTrue( ShadowAlertDialog.getLatestAlertDialog().isShowing() );
	}

	@Test
	public void closeButtonFinishes()
	{
		AlertActivity activity = start().get();
		click( DialogInterface.BUTTON_POSITIVE );
		assertTrue( activity.isFinishing() );
		// Close only finishes the activity and starts nothing.
		assertNull( shadowOf( activity ).getNextStartedActivity() );
	}

	@Test
	public void launchButtonStartsGameAsNewTask()
	{
		AlertActivity activity = start().get();
		click( DialogInterface.BUTTON_NEGATIVE );
		assertTrue( activity.isFinishing() );
		Intent next = shadowOf( activity ).getNextStartedActivity();
		assertEquals( "net.pelratra.android.airplane_en", next.getComponent().getPackageName() );
		assertEquals( "main.Main", next.getComponent().getClassName() );
		// The launch targets main.Main in the game's package, with FLAG_ACTIVITY_NEW_TASK set.
		assertTrue( ( next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK ) != 0 );
	}
}
