package com.cydabex.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

// SKELETON: to be written for real (issue 3)
public class IabHelper
{
    public static class IabAsyncInProgressException extends Exception
    {
        public IabAsyncInProgressException(String message)
        {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, IabInventory inventory);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, IabPurchase info);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(IabPurchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey)
    {
    }

    public void enableDebugLogging(boolean enable)
    {
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
    {
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException
    {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void consumeAsync(IabPurchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException
    {
    }

    public void dispose()
    {
    }
}
