/*
 * Callbacks for each step of billing: setup, in-app billing setup, products loaded, purchase
 * started and finished, and inventory read. Five of the six return a boolean; OnQueryInventory
 * returns nothing.
 */
package com.cydabex;

import com.cydabex.billing.IabPurchase;

import java.util.ArrayList;
import java.util.Collection;

/**
 * What LXIABPurchase reports back, step by step, to LXIABManager.
 */
public interface LXIABPurchaseListener
{
    boolean OnInitializeCompleted(boolean success, String message);

    boolean OnInitializeIAP(boolean success, String message);

    boolean OnInitializeProducts(ArrayList<LXIABProduct> products);

    boolean OnPurchase(String productID, LXIABProduct product);

    boolean OnPurchaseCompleted(String productID, LXIABProduct product, boolean success, String message);

    void OnQueryInventory(Collection<IabPurchase> purchases);
}
