// Stand-in for the Unity engine's player (no registry serves Unity): only the field the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	//ゲームのアクティビティ(main.Mainが設定する)
	public static Activity currentActivity;
}
