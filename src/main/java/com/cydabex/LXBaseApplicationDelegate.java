package com.cydabex;

import android.support.annotation.CallSuper;

/**
 * Base of every class listed under the "com.cydabex.ApplicationDelegate" meta-data. Subclasses
 * extend it directly and keep a public no-argument constructor.
 */
public class LXBaseApplicationDelegate
{
    @CallSuper
    public boolean Initialize()
    {
        return true;
    }

    @CallSuper
    public void Release()
    {

    }
}
