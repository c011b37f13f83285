// Stand-in for Play Billing's AcknowledgePurchaseParams (com.android.billingclient.api), which is not served here.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams
{
    /**
     * Play Billing reads the token through getPurchaseToken(); this stub has only this
     * package-private field.
     */
    String purchaseToken;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken)
        {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build()
        {
            if (purchaseToken == null)
                throw new IllegalArgumentException("Purchase token must be set");
            AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
            params.purchaseToken = purchaseToken;
            return params;
        }
    }
}
