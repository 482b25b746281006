/*
 * Stand-in for the store's in-app billing service (the store is a host: on a device the store app
 * provides the real service). It answers unpaid: billing is supported, nothing is owned, and a
 * buy intent is a PendingIntent whose purchase is never paid. Only pay, a test's own call, pays:
 * it returns the purchase screen's result data signed with the private key the test gives, and
 * the purchase stays owned (getPurchases lists it) until consumed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub
{
    private final Context mContext;
    private final Map<String, String> mPayloads = new HashMap<>();
    /** purchase token -> {sku, purchase data, signature} */
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();
    private int mOrders = 0;

    public StandInBillingService(Context context)
    {
        mContext = context.getApplicationContext();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        mPayloads.put(sku, developerPayload);
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] p : mOwned.values())
        {
            skus.add(p[0]);
            data.add(p[1]);
            signatures.add(p[2]);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        return mOwned.remove(purchaseToken) != null ? 0 : 8;
    }

    /** The test's own payment of sku: the purchase screen's result data, signed with key. */
    public Intent pay(String sku, PrivateKey key) throws Exception
    {
        String token = "token-" + (++mOrders);
        JSONObject json = new JSONObject().put("orderId", "GPA.0000-" + mOrders)
                .put("packageName", mContext.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", mPayloads.get(sku)).put("purchaseToken", token);
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key);
        s.update(json.toString().getBytes("UTF-8"));
        String signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        mOwned.put(token, new String[]{sku, json.toString(), signature});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json.toString())
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }
}
