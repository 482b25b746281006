/*
 * Forwards this activity's lifecycle events and activity results to the LXSystemUtil singleton,
 * and keeps a static reference to the current instance.
 */
package com.cydabex.unity;

import android.content.Intent;
import android.os.Bundle;

import com.ralnovio.cydabex.LXSystemUtil;

public class LXUnityMainActivity extends LXUnityBaseActivity
{	
	private static LXUnityMainActivity _mainActivity = null;

	public static LXUnityMainActivity getMainActivity()
	{
		return _mainActivity;	
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LXSystemUtil.getSingleton().ActivityResult(requestCode, resultCode, data);
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so getMainActivity already returns this instance while the
		// base class is creating.
		_mainActivity = this;
		super.onCreate(savedInstanceState);
		
		// The other callbacks call getSingleton without creating, so they depend on this call
		// having run.
		LXSystemUtil.getSingletonAndCreate(this);
	}
	
	protected void onDestroy()
	{		
		super.onDestroy();
		LXSystemUtil.getSingleton().Destroy();
	}
	
	protected void onPause()
	{
		super.onPause();
		LXSystemUtil.getSingleton().Pause();
	}

	protected void onResume()
	{
		super.onResume();
		LXSystemUtil.getSingleton().Resume();
	}
}
