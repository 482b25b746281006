package com.cydabex;

import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * What an activity hands on to its delegates and plugins. LXSystemUtil calls these by name.
 */
public interface LXIActivityDelegate
{
    boolean Initialize();

    void Release();

    void activityResult(int requestCode, int resultCode, @Nullable Intent data);

    void destroy();

    void pause();

    void resume();
}
