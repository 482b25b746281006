/*
 * Keeps a static handle to the most recently created activity and records which thread ran its
 * onCreate; the other lifecycle overrides only pass through to Activity.
 */
package com.cydabex;

import android.app.Activity;
import android.os.Bundle;

public class LXBaseActivity extends Activity implements LXIBaseActivity
{
	private static LXBaseActivity _baseActivity = null;
	public static LXBaseActivity getBaseActivity() {return _baseActivity; }

	public static final int REQUEST_CODE_BASE = 1000;
	public static final int REQUEST_SERVICE_CODE_BASE = 2000;
	public static final int REQUEST_DELEGATE_CODE_BASE = 3000;
	public static final int REQUEST_PLUGIN_CODE_BASE = 5000;

	private long mThreadID = -1;

	@Override
	public long getThreadID() 
	{ 
		return mThreadID;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so getBaseActivity already returns this activity during the
		// framework call; mThreadID stays -1 until the line below runs.
		_baseActivity = this;
		super.onCreate(savedInstanceState);
		mThreadID = Thread.currentThread().getId();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
