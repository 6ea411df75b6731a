/*
 * Shows a notification's title and text as a dialog over the lock screen, turning the screen on,
 * with the data taken from the launching Intent's extras. The close button and a cancel both
 * finish the activity. The launch button starts main.Main in this package through a PendingIntent
 * and then finishes. onResume shows the wallpaper behind the dialog only while the keyguard
 * restricts input.
 */
package ralrarex.android.plugin.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import ralrarex.android.plugin.Config;

public class AlertActivity extends Activity
{
	@Override
	public void onCreate( Bundle bundle )
	{
		super.onCreate( bundle );

		Window window = getWindow();
		// These flags let the dialog appear over the lock screen, dismiss a non-secure keyguard
		// and wake the display.
		window.addFlags(
						LayoutParams.FLAG_DISMISS_KEYGUARD
						| LayoutParams.FLAG_SHOW_WHEN_LOCKED
						);
		window.addFlags( LayoutParams.FLAG_TURN_SCREEN_ON );
		
		Intent it = getIntent();
		int key = it.getIntExtra( "key", 0 );
		
		String ticker = it.getStringExtra( "ticker" );
		
		String title = it.getStringExtra( "title" );
		
		String text = it.getStringExtra( "text" );
		
		String sound = it.getStringExtra( "sound" );
		
		int vibrate = it.getIntExtra( "vibrate", 0 );
		
		int light = it.getIntExtra( "light", 0 );
		
		// Resolved by name at run time; getIdentifier returns 0 when the package has no drawable
		// called app_icon.
		int icon = getResources().getIdentifier( "app_icon", "drawable", getPackageName() );
		
		// Stored before the dialog is built so the button and cancel listeners can finish this
		// activity.
		activity_ = this;
		final AlertDialog dialog = new AlertDialog.Builder( this, android.R.style.Theme_Holo_Light_Dialog )
								.setTitle( title )
								.setMessage( text )
								.setIcon( icon )
								.setPositiveButton(
													"閉じる",
													new DialogInterface.OnClickListener()
													{
														public void onClick( DialogInterface dialog, int which )
														{
															// cancel also fires the OnCancelListener below,
															// which calls finish as well.
															dialog.cancel();
															activity_.finish();
														}
													} )
								.setNegativeButton(
													"起動する",
													new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick( DialogInterface dialog, int which )
														{
															Intent intent = new Intent( Intent.ACTION_MAIN );
															intent.addCategory( Intent.CATEGORY_LAUNCHER );
															// The target is named by a class string, so renaming
															// main.Main breaks this button without any compile
															// error.
															intent.setClassName( getPackageName(), "main.Main" );
															intent.setFlags(
																			Intent.FLAG_ACTIVITY_NEW_TASK
																			| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
																			| Intent.FLAG_ACTIVITY_NO_USER_ACTION );
															// Request code 0 with FLAG_CANCEL_CURRENT cancels
															// any existing matching PendingIntent and creates a
															// new one before it is sent.
															PendingIntent pendingIntent = PendingIntent.getActivity(
																			activity_,
																			0,
																			intent,
																			PendingIntent.FLAG_CANCEL_CURRENT );
															try
															{
																pendingIntent.send();
															}
															catch( PendingIntent.CanceledException e )
															{
																// A cancelled PendingIntent is only reported when
																// Config.PRINT is on; the dialog still closes either
																// way.
																if( Config.PRINT )
																{
																	e.printStackTrace();
																}
															}
															dialog.cancel();
															activity_.finish();
														}
													} )
								.setOnCancelListener(
													new DialogInterface.OnCancelListener()
													{
														public void onCancel( DialogInterface dialog )
														{
															activity_.finish();
														}
													} )
								.create();
		// A transparent window background leaves only the Holo light dialog's own frame visible.
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		dialog.show();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		KeyguardManager km = (KeyguardManager)( getSystemService( Context.KEYGUARD_SERVICE ) );
		// Checked on each resume, so the wallpaper flag follows the lock state: added while
		// locked, cleared otherwise.
		if( km.inKeyguardRestrictedInputMode() )
		{
			getWindow().addFlags( LayoutParams.FLAG_SHOW_WALLPAPER );
		}
		else
		{
			getWindow().clearFlags( LayoutParams.FLAG_SHOW_WALLPAPER );
		}
	}
	
	private Activity activity_;
}
