/*
 * Stand-in for the Unity engine's activity (the engine is a host program and is not rebuilt):
 * a plain Activity that registers itself as the engine's running activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
