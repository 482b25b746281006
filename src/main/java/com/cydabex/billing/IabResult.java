package com.cydabex.billing;

// SKELETON: to be written for real (issue 3)
public class IabResult
{
    public boolean isSuccess()
    {
        return false;
    }

    public String getMessage()
    {
        return "";
    }
}
