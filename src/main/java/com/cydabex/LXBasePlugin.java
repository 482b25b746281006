/*
 * Base for plugins that holds a name and a context. Initialize succeeds only when loadPlugin
 * returns true, and the base loadPlugin always does, so subclasses put their setup in loadPlugin
 * and return false to fail initialization. The lifecycle callbacks are empty here for subclasses
 * to extend.
 */
package com.cydabex;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

public class LXBasePlugin implements LXIActivityDelegate
{
    protected String _pluginName;
    protected Context _context;

    public LXBasePlugin(String pluginName, Context context)
    {
        _pluginName = pluginName;
        _context = context;
    }

    @Override
    public boolean Initialize()
    {
        if (false == loadPlugin())
            return false;
        return true;
    }

    @Override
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

    public String getPluginName()
    {
        return _pluginName;
    }

    /**
     * Overrides must call this through super, as the annotation requires.
     */
    @CallSuper
    public boolean loadPlugin()
    {
        return true;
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
