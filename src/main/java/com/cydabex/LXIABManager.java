/*
 * Connects the billing object to listeners. The constructor creates an LXIABPurchase and passes
 * this manager for both of its arguments. Most of the purchase callbacks it implements are
 * forwarded to every registered LXIABListener by reflection, matching method name and argument
 * count. Initialize enables billing only when the manifest meta-data turns it on, and products
 * arrive either as a list or as JSON. Release drops the listeners and the purchase object, after
 * which the calls that check for it return false or do nothing.
 */
package com.cydabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralnovio.cydabex.LXSystemUtil;
import com.cydabex.billing.IabPurchase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LXIABManager implements LXIABPurchaseListener
{
    private static LXIABManager _singleton = null;

    public static LXIABManager getSingleton()
    {
        if (null == _singleton)
            _singleton = new LXIABManager();
        return _singleton;
    }

    protected LXIABPurchase _iabPurchase = null;
    protected String _iabKey = "";
    /**
     * Stack's iterator walks from the bottom, so listeners are called in the order they were
     * added. Adding one twice calls it twice, and RemoveListener removes only the first
     * occurrence.
     */
    private Stack<LXIABListener> _iabListeners = new Stack<>();

    public LXIABManager()
    {
        _iabPurchase = new LXIABPurchase(this, this);
    }

    public boolean AddListener(LXIABListener listener)
    {
        _iabListeners.push(listener);
        return true;
    }

    public boolean Initialize()
    {
        Bundle metaData = LXSystemUtil.getSingleton().getMetadataBundle();
        if (null != metaData && metaData.getBoolean("com.cydabex.check:purchase", false))
        {
            // A key set through setIabKey before Initialize takes priority; the meta-data key is
            // read only while the key is still empty.
            if (0 == _iabKey.length())
                _iabKey = metaData.getString("com.cydabex.value:purchase_key", "");

            if (false == _iabPurchase.Initialize())
            {
                Log.println(Log.ERROR, "CYDABEX", "[LXIABManager] IabPurchase init : error");
                return false;
            }
            return true;
        }

        // Billing turned off, or no meta-data at all, still counts as success, but the purchase
        // object is left uninitialized.
        Log.println(Log.WARN, "CYDABEX", "[LXIABManager] completed : off");
        return true;
    }

    /**
     * Expects {"products":[{"type":0,"data":"{...}"}]}, where data is itself a JSON string parsed
     * by LXIABProduct and type uses its CONSUME or NONCONSUME values. A missing key or bad inner
     * JSON throws, so nothing is passed on and false is returned.
     */
    public boolean InitializeProducts(String productsJSON)
    {
        try
        {
            ArrayList<LXIABProduct> itemInfos = new ArrayList<>();
            JSONObject jsonRoot = new JSONObject(productsJSON);
            JSONArray jsonItems = jsonRoot.getJSONArray("products");
            for (int i = 0; i < jsonItems.length(); ++i)
            {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                int type = jsonItem.getInt("type");
                String data = jsonItem.getString("data");
                itemInfos.add(new LXIABProduct(type, data));
            }
            return InitializeProducts(itemInfos);
        }
        catch (JSONException e)
        {
            Log.println(Log.ERROR, "CYDABEX", "[LXIABManager] Initialize Products : (error) " + e.getMessage());
            return false;
        }
    }

    public boolean InitializeProducts(ArrayList<LXIABProduct> products)
    {
        if (null == _iabPurchase)
            return false;
        return _iabPurchase.InitializeProducts(products);
    }

    /**
     * For each listener, the first method of LXIABListener with the given name and parameter count
     * is invoked; a name with no match is skipped silently. A null listener or an exception ends
     * the walk for the remaining listeners, and the result is true in every case.
     */
    protected boolean InvokeListenerAll(String method, Object... args)
    {
        try
        {
            if (_iabListeners.size() > 0)
            {
                Iterator<LXIABListener> iterator = _iabListeners.iterator();

                Method[] methods = LXIABListener.class.getMethods();
                while (iterator.hasNext())
                {
                    LXIABListener listener = iterator.next();
                    if (null == listener)
                        return true;

                    for (int i = 0; i < methods.length; ++i)
                    {
                        if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == args.length)
                        {
                            // Arguments arrive boxed; for example, OnInitializeIAP passes a
                            // Boolean and a String, and invoke unboxes them for primitive
                            // parameters.
                            methods[i].invoke(listener, args);
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.println(Log.ERROR, "CYDABEX", "[LXIABManager] Invoke Listener : [" + method + "] (error) " + e.getMessage());
        }
        return true;
    }

    @Override
    public boolean OnInitializeCompleted(boolean success, String message)
    {
        if (success)
            InvokeListenerAll("OnInitialize");
        else
            InvokeListenerAll("OnInitializeFail", message);
        return true;
    }

    @Override
    public boolean OnInitializeIAP(boolean success, String message)
    {
        InvokeListenerAll("OnInitializeIAP", success, message);
        return true;
    }

    @Override
    public boolean OnInitializeProducts(ArrayList<LXIABProduct> products)
    {
        return true;
    }

    @Override
    public boolean OnPurchase(String productID, LXIABProduct product)
    {
        // The second argument is always an empty string, and the product itself is not forwarded.
        InvokeListenerAll("OnPrePurchase", productID, "");
        return true;
    }

    @Override
    public boolean OnPurchaseCompleted(String productID, LXIABProduct product, boolean success, String message)
    {
        InvokeListenerAll("OnPurchaseCompleted", productID, "", success, message);
        return true;
    }

    @Override
    public void OnQueryInventory(Collection<IabPurchase> purchases)
    {

    }

    public boolean Purchase(final String productID)
    {
        if (null == _iabPurchase)
            return false;
        return _iabPurchase.Purchase(productID);
    }

    /**
     * After this, Purchase and InitializeProducts return false, while activityResult and
     * setDebugLoggingEnable do nothing.
     */
    public void Release()
    {
        _iabListeners.clear();
        if (null != _iabPurchase)
        {
            _iabPurchase.Release();
            _iabPurchase = null;
        }
    }

    public void RemoveListener(LXIABListener listener)
    {
        _iabListeners.remove(listener);
    }

    @CallSuper
    public void activityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        if (null != _iabPurchase)
            _iabPurchase.activityResult(requestCode, resultCode, data);
    }

    public String getIabKey()
    {
        return _iabKey;
    }

    public Activity getMainActivity()
    {
        // The cast needs LXSystemUtil's context to be an Activity; any other context throws
        // ClassCastException.
        return (Activity) LXSystemUtil.getSingleton().getContext();
    }

    public void setDebugLoggingEnable(boolean enable)
    {
        if (null != _iabPurchase)
            _iabPurchase.setDebugLoggingEnable(enable);
    }

    public void setIabKey(String key)
    {
        _iabKey = key;
    }
}
