/*
 * Read-only product record parsed from a JSON details string; the single-argument constructor
 * marks the product as CONSUME.
 */
package com.cydabex;

import org.json.JSONException;
import org.json.JSONObject;

public class LXIABProduct
{
    /**
     * LXIABManager's JSON InitializeProducts passes each item's type field through as one of these
     * values.
     */
    public static final int CONSUME = 0;
    public static final int NONCONSUME = 1;

    private final int mType;
    private final String mPrice;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;
    private final String mId;
    private final String mJsonDetails;

    public LXIABProduct(String jsonDetails) throws JSONException
    {
        this(CONSUME, jsonDetails);
    }

    public LXIABProduct(int type, String jsonDetails) throws JSONException
    {
        mType = type;
        mJsonDetails = jsonDetails;
        // Malformed JSON throws JSONException to the caller; a missing product_id, title or
        // description becomes an empty string through optString.
        JSONObject o = new JSONObject(mJsonDetails);
        mId = o.optString("product_id");
        mPrice = o.optString("price", "0.00"); // 없다면 0원
        mPriceCurrencyCode = o.optString("price_currency_code", "USD"); // 없다면 달러로
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getId()
    {
        return mId;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public String getPriceCurrencyCode()
    {
        return mPriceCurrencyCode;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public int getType()
    {
        return mType;
    }
}
