package com.cydabex;

import android.content.Intent;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Base of every class listed under the "com.cydabex.ActivityDelegate" meta-data. Subclasses
 * extend it directly and keep a public no-argument constructor.
 */
public class LXBaseActivityDelegate implements LXIActivityDelegate
{
    @Override
    @CallSuper
    public boolean Initialize()
    {
        Log.println(Log.INFO, "CYDABEX", "[LXActivityDelegate] (Initialize) " + getClass().getName());
        return true;
    }

    @Override
    @CallSuper
    public void Release()
    {

    }

    @Override
    @CallSuper
    public void activityResult(int requestCode, int resultCode, @Nullable Intent data)
    {

    }

    @Override
    @CallSuper
    public void destroy()
    {

    }

    @Override
    @CallSuper
    public void pause()
    {

    }

    @Override
    @CallSuper
    public void resume()
    {

    }
}
