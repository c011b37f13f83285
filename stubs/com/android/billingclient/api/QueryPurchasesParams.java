// Stand-in for Play Billing's QueryPurchasesParams (com.android.billingclient.api), which is not served here.
package com.android.billingclient.api;

/**
 * Holds just the product type; build throws IllegalArgumentException when it was never set.
 */
public class QueryPurchasesParams
{
    String productType;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private String productType;

        public Builder setProductType(String productType)
        {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build()
        {
            if (productType == null)
                throw new IllegalArgumentException("Product type must be set");
            QueryPurchasesParams params = new QueryPurchasesParams();
            params.productType = productType;
            return params;
        }
    }
}
