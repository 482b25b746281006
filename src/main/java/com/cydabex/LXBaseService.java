package com.cydabex;

import android.content.Context;
import android.support.annotation.CallSuper;

/**
 * Base of the services made through LXSystemUtil.makeServiceObject, which needs this (Context)
 * constructor.
 */
public class LXBaseService
{
    protected Context _context;

    public LXBaseService(Context context)
    {
        _context = context;
    }

    @CallSuper
    public boolean Initialize()
    {
        return true;
    }
}
