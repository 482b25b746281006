package com.cydabex.billing;

/**
 * The outcome of an IabHelper operation: the store's response code (or one of IabHelper's own
 * negative codes) and a message saying what happened.
 */
public class IabResult
{
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage()
    {
        return mMessage;
    }

    public boolean isSuccess()
    {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString()
    {
        return "IabResult: " + mMessage;
    }
}
