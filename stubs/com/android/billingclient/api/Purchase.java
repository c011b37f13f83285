// Stand-in for Play Billing's Purchase (com.android.billingclient.api), which is not served here.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store's signed JSON receipt; every getter reads the receipt.
 */
public class Purchase
{
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts()
    {
        List<String> products = new ArrayList<String>();
        products.add(json.optString("productId"));
        return products;
    }

    public String getOrderId()
    {
        return json.optString("orderId", null);
    }

    public String getPurchaseToken()
    {
        return json.optString("purchaseToken");
    }

    /** The purchase time, in milliseconds since the epoch. */
    public long getPurchaseTime()
    {
        return json.optLong("purchaseTime");
    }

    public int getPurchaseState()
    {
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public boolean isAcknowledged()
    {
        return json.optBoolean("acknowledged");
    }

    public AccountIdentifiers getAccountIdentifiers()
    {
        return new AccountIdentifiers(json.optString("obfuscatedAccountId", null));
    }

    /** The receipt, the JSON the signature covers. */
    public String getOriginalJson()
    {
        return originalJson;
    }

    /** The store's signature of the receipt, Base64. */
    public String getSignature()
    {
        return signature;
    }

    @Override
    public String toString()
    {
        return "Purchase. Json: " + originalJson;
    }

    public @interface PurchaseState
    {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
