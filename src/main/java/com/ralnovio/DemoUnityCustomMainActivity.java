/*
 * Runs SavesRestoring.DoSmth on this activity first, then hands creation to the inherited Unity
 * main activity's onCreate.
 */
package com.ralnovio;

import android.os.Bundle;

import com.savegame.SavesRestoring;

// 参考 com.cydabex.unity.LXUnityMainActivity
public class DemoUnityCustomMainActivity extends com.cydabex.unity.LXUnityMainActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SavesRestoring.DoSmth(this);

		super.onCreate(savedInstanceState);
	}
}
