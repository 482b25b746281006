package com.cydabex.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the store broadcasts that the purchases changed (ACTION). The caller
 * registers it for that action.
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public interface IabBroadcastListener
    {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (mListener != null && ACTION.equals(intent.getAction()))
            mListener.receivedBroadcast();
    }
}
