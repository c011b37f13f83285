// Stand-in for Play Billing's ConsumeParams (com.android.billingclient.api), which is not served here.
package com.android.billingclient.api;

public class ConsumeParams
{
    /**
     * Play Billing offers getPurchaseToken(); this stub keeps the token only in this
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

        public ConsumeParams build()
        {
            if (purchaseToken == null)
                throw new IllegalArgumentException("Purchase token must be set");
            ConsumeParams params = new ConsumeParams();
            params.purchaseToken = purchaseToken;
            return params;
        }
    }
}
