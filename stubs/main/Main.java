// Stand-in for the game's launcher activity that the Unity build ships: like Unity's player,
// it makes itself UnityPlayer.currentActivity.
package main;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class Main extends Activity
{
	@Override
	protected void onCreate( Bundle bundle )
	{
		super.onCreate( bundle );
		UnityPlayer.currentActivity = this;
	}
}
