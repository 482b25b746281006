/*
 * Activity delegate that passes activity results to the in-app billing manager after the base
 * delegate has handled them. Initialize and destroy only defer to the base class.
 */
package com.ralnovio.cydabex;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.cydabex.LXBaseActivityDelegate;
import com.cydabex.LXIABManager;

public class LXPurchaseDelegate extends LXBaseActivityDelegate {
	@Override
	public boolean Initialize() {
		if (!super.Initialize()) return false;

		return true;
	}

	@Override
	public void activityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.activityResult(requestCode, resultCode, data);

		// When no billing manager singleton exists yet, the result is not forwarded.
		if (LXIABManager.getSingleton() != null)
			LXIABManager.getSingleton().activityResult(requestCode, resultCode, data);
	}

	@Override
	public void destroy() {
		super.destroy();
	}
}
