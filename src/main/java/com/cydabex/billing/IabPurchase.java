package com.cydabex.billing;

// SKELETON: to be written for real (issue 3)
public class IabPurchase
{
    public String getSku()
    {
        return null;
    }

    public String getItemType()
    {
        return null;
    }

    public String getOrderId()
    {
        return null;
    }

    public String getDeveloperPayload()
    {
        return null;
    }
}
