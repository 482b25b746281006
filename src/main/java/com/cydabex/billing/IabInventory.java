/*
 * Keeps verified purchases in the order added; a second purchase with the same sku replaces the
 * first at its original position. Both getters return new lists, so changing them leaves the
 * inventory unchanged.
 */
package com.cydabex.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the store reports as owned, keyed by sku.
 */
public class IabInventory
{
    private final Map<String, IabPurchase> mPurchaseMap = new LinkedHashMap<>();

    public List<String> getAllOwnedSkus()
    {
        return new ArrayList<>(mPurchaseMap.keySet());
    }

    public List<IabPurchase> getAllPurchases()
    {
        return new ArrayList<>(mPurchaseMap.values());
    }

    void addPurchase(IabPurchase p)
    {
        mPurchaseMap.put(p.getSku(), p);
    }
}
