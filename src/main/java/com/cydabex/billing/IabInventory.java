package com.cydabex.billing;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written for real (issue 3)
public class IabInventory
{
    public List<String> getAllOwnedSkus()
    {
        return new ArrayList<>();
    }

    public List<IabPurchase> getAllPurchases()
    {
        return new ArrayList<>();
    }
}
