package com.cydabex.unity;

import android.os.Bundle;

import com.cydabex.LXIBaseActivity;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity engine's activity with what LXBaseActivity adds to a plain one.
 */
public class LXUnityBaseActivity extends UnityPlayerActivity implements LXIBaseActivity
{
    private long mThreadID = -1;

    @Override
    public long getThreadID()
    {
        return mThreadID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mThreadID = Thread.currentThread().getId();
    }
}
