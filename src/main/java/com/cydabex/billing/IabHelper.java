/*
 * Wraps the store's billing service behind callback-style operations. startSetup binds the service
 * and checks support, filling mService. queryInventoryAsync, launchPurchaseFlow and consumeAsync
 * each claim mAsyncOperation through startAsync, make their service calls, then release the claim
 * with finish, which queues the listener on the main looper. A successful launchPurchaseFlow
 * instead keeps the claim and parks its listener and request code for handleActivityResult.
 * Purchase data is accepted only when verifyPurchase checks its signature against the key given at
 * construction, and dispose turns every queued listener call into a no-op.
 */
package com.cydabex.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's layer over the store's in-app billing service (version 3, in-app items only).
 * startSetup binds the service; the other operations need setup to have succeeded. One async
 * operation runs at a time: its service calls are made at once, and its listener is called later
 * on the main thread. A purchase flow is in progress until its handleActivityResult.
 */
public class IabHelper
{
    /**
     * 0 and 3 are codes from the store; the negative codes are made by this helper for its own
     * failures, and IabResult.isSuccess treats only 0 as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final String ITEM_TYPE_INAPP = "inapp";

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

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so every listener runs on the main thread whichever thread started
     * the operation.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mDisposed = false;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Name of the claimed operation, or null when idle; startAsync refuses to claim while it is
     * set, and finish clears it.
     */
    private String mAsyncOperation = null;
    /**
     * Request code of the last launched purchase; handleActivityResult ignores results with any
     * other code.
     */
    private int mRequestCode;
    /**
     * Non-null only while a launched purchase waits for its activity result.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** base64PublicKey: the store's X.509 public key of the app; purchases verify only against it. */
    public IabHelper(Context context, String base64PublicKey)
    {
        // The application context is kept, so binding and package lookups do not hold the caller's
        // activity.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    private void logd(String msg)
    {
        if (mDebugLog)
            Log.d("IabHelper", msg);
    }

    /** Calls the listener later on the main thread, unless the helper is disposed by then. */
    private void post(Runnable call)
    {
        // The disposed check runs when the queued call runs, not when it is posted, so dispose
        // also drops calls already waiting.
        mHandler.post(() -> {
            if (!mDisposed)
                call.run();
        });
    }

    /** Ends the async operation, then calls its listener later on the main thread. */
    private void finish(Runnable call)
    {
        // Cleared before the listener is queued, so the listener itself may start the next
        // operation.
        mAsyncOperation = null;
        post(call);
    }

    private void startAsync(String operation) throws IabAsyncInProgressException
    {
        // Example: while a purchase flow waits for its result, queryInventoryAsync throws here and
        // leaves the running operation untouched.
        if (mAsyncOperation != null)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        logd("Starting async operation: " + operation);
    }

    private static int responseCode(Bundle b)
    {
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        // A missing code counts as success (0); a numeric value of any boxed type is used as is;
        // any other type becomes IABHELPER_BAD_RESPONSE, so a code sent as the string "0" gives
        // -1002.
        return o instanceof Number ? ((Number) o).intValue() : o == null ? BILLING_RESPONSE_RESULT_OK : IABHELPER_BAD_RESPONSE;
    }

    /** Binds the store's billing service and asks whether it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        // A failed bind clears mServiceConn below, so setup can be tried again after a failure but
        // not after a success.
        if (mServiceConn != null)
            throw new IllegalStateException("IAB helper is already set up.");
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        mServiceConn = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                // Setup that completes after dispose reports nothing.
                if (mDisposed)
                    return;
                IabResult result;
                try
                {
                    mService = IInAppBillingService.Stub.asInterface(binder);
                    // Support is asked for billing API version 3 and in-app items; any code but 0
                    // clears mService, so later operations fail in service().
                    int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support.");
                    if (!result.isSuccess())
                        mService = null;
                }
                catch (Exception e)
                {
                    mService = null;
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logd("Setup: " + result);
                final IabResult r = result;
                post(() -> listener.onIabSetupFinished(r));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                mService = null;
            }
        };
        // Binding is tried only when some service answers the store's bind intent; with none, or
        // when bindService returns false, setup fails through the listener instead of throwing.
        List<?> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty() || !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
        {
            mServiceConn = null;
            post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")));
        }
    }

    /** Unbinds the service; no listener is called afterwards. */
    public void dispose()
    {
        if (mServiceConn != null)
            mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
        // mAsyncOperation is left as is; only listener delivery and the service are shut off.
        mDisposed = true;
    }

    /** Reads the owned in-app purchases whose signatures verify; others are left out. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
    {
        startAsync("refresh inventory");
        final IabInventory inv = new IabInventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try
        {
            String token = null;
            // Results come in pages: each reply may carry a continuation token, and the loop asks
            // again with it until a reply has none or an empty one.
            do
            {
                Bundle owned = service().getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
                int response = responseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK)
                {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    break;
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Purchase data and signatures pair by index; if either list is missing, that page
                // adds nothing.
                for (int i = 0; data != null && signatures != null && i < data.size(); ++i)
                {
                    if (verifyPurchase(data.get(i), signatures.get(i)))
                        inv.addPurchase(new IabPurchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                    else
                        logd("Purchase signature verification FAILED, not adding item: " + data.get(i));
                }
                token = owned.getString("INAPP_CONTINUATION_TOKEN");
            }
            while (!TextUtils.isEmpty(token));
        }
        catch (Exception e)
        {
            // Also catches the IllegalStateException from service() when setup has not succeeded,
            // and JSON errors from IabPurchase; purchases added from earlier pages stay in the
            // inventory passed to the listener.
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e.getMessage());
        }
        final IabResult r = result;
        finish(() -> listener.onQueryInventoryFinished(r, inv));
    }

    /** Starts the store's purchase screen for result; the purchase ends in handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException
    {
        startAsync("launchPurchaseFlow");
        IabResult result;
        try
        {
            Bundle buy = service().getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = responseCode(buy);
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // Code and listener are stored before the screen starts, so a result delivered at
                // once already finds them.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns with the operation still claimed; the finish in handleActivityResult
                // releases it.
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        }
        catch (Exception e)
        {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to start the purchase flow: " + e.getMessage());
        }
        // On any failure the listener gets a null purchase, and handleActivityResult will not
        // treat a later result as this flow's.
        mPurchaseListener = null;
        final IabResult r = result;
        finish(() -> listener.onIabPurchaseFinished(r, null));
    }

    /**
     * Returns false for a result that is not the running purchase flow's. Otherwise ends the flow:
     * a paid result whose data verifies against the public key is a purchase; anything else fails.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A mismatching request code leaves the flow and its claimed operation pending.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        final OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared first, so a repeated result for the same code returns false.
        mPurchaseListener = null;
        // Stays the result unless a branch below replaces it, which is what happens when the
        // signature check returns false.
        IabResult result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
        IabPurchase purchase = null;
        // No data counts as IABHELPER_BAD_RESPONSE; data without extras counts as 0 through
        // responseCode.
        int response = data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
        // Cancel wins over any data. Otherwise a non-OK result code or a store error fails: when
        // the store said 0 but the result code was neither OK nor cancelled, the code becomes
        // IABHELPER_BAD_RESPONSE, else the store's own code is passed on. Example: RESULT_OK with
        // null data gives -1002.
        if (resultCode == Activity.RESULT_CANCELED)
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK)
            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Problem purchasing item.");
        else
        {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA"), signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try
            {
                if (verifyPurchase(purchaseData, signature))
                {
                    purchase = new IabPurchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                }
            }
            catch (Exception e)
            {
                // IabPurchase throws when the verified data is not a JSON object.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logd("Purchase: " + result);
        final IabResult r = result;
        final IabPurchase p = purchase;
        finish(() -> listener.onIabPurchaseFinished(r, p));
        return true;
    }

    /** Consumes an owned purchase by its token, so that it can be bought again. */
    public void consumeAsync(final IabPurchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException
    {
        startAsync("consume");
        IabResult result;
        try
        {
            String token = purchase.getToken();
            // An empty token fails with IABHELPER_MISSING_TOKEN without calling the service.
            int response = TextUtils.isEmpty(token) ? IABHELPER_MISSING_TOKEN
                    : service().consumePurchase(3, mContext.getPackageName(), token);
            result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku()
                    : "Error consuming sku " + purchase.getSku());
        }
        catch (Exception e)
        {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming: " + e.getMessage());
        }
        final IabResult r = result;
        finish(() -> listener.onConsumeFinished(purchase, r));
    }

    private IInAppBillingService service()
    {
        // Every caller calls this inside its try, so this failure reaches the listener as a result
        // rather than escaping.
        if (mService == null)
            throw new IllegalStateException("IAB helper is not set up.");
        return mService;
    }

    /** True when signature is the SHA1withRSA signature of signedData by the public key. */
    private boolean verifyPurchase(String signedData, String signature)
    {
        // An empty key rejects every purchase, so the key must be set for any purchase to succeed.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
            return false;
        try
        {
            // The key is decoded and parsed on each call; a malformed key lands in the catch and
            // rejects the purchase.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            Log.e("IabHelper", "Signature verification error: " + e);
            return false;
        }
    }
}
