// Stand-in for Play Billing's BillingFlowParams (com.android.billingclient.api), which is not served here.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams
{
    List<ProductDetailsParams> productDetailsParamsList;
    SubscriptionUpdateParams subscriptionUpdateParams;
    String obfuscatedAccountId;
    boolean isOfferPersonalized;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList)
        {
            params.productDetailsParamsList = new ArrayList<ProductDetailsParams>(productDetailsParamsList);
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams)
        {
            params.subscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        /** The obfuscated account id, which the purchase carries in its AccountIdentifiers. */
        public Builder setObfuscatedAccountId(String obfuscatedAccountId)
        {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setIsOfferPersonalized(boolean isOfferPersonalized)
        {
            params.isOfferPersonalized = isOfferPersonalized;
            return this;
        }

        public BillingFlowParams build()
        {
            if (params.productDetailsParamsList == null || params.productDetailsParamsList.isEmpty())
                throw new IllegalArgumentException("Details of the products must be provided.");
            BillingFlowParams built = new BillingFlowParams();
            built.productDetailsParamsList = params.productDetailsParamsList;
            built.subscriptionUpdateParams = params.subscriptionUpdateParams;
            built.obfuscatedAccountId = params.obfuscatedAccountId;
            built.isOfferPersonalized = params.isOfferPersonalized;
            return built;
        }
    }

    public static class ProductDetailsParams
    {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static class Builder
        {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder setProductDetails(ProductDetails productDetails)
            {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken)
            {
                this.offerToken = offerToken;
                return this;
            }

            /**
             * Unlike Play Billing, which also refuses a subscription's details given without an
             * offer token, this stub's build checks only that the product details are set.
             */
            public ProductDetailsParams build()
            {
                if (productDetails == null)
                    throw new IllegalArgumentException("ProductDetails is required for constructing ProductDetailsParams.");
                ProductDetailsParams params = new ProductDetailsParams();
                params.productDetails = productDetails;
                params.offerToken = offerToken;
                return params;
            }
        }
    }

    public static class SubscriptionUpdateParams
    {
        String oldPurchaseToken;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static class Builder
        {
            private String oldPurchaseToken;

            /** The purchase token of the subscription that the new one replaces. */
            public Builder setOldPurchaseToken(String oldPurchaseToken)
            {
                this.oldPurchaseToken = oldPurchaseToken;
                return this;
            }

            public SubscriptionUpdateParams build()
            {
                if (oldPurchaseToken == null)
                    throw new IllegalArgumentException("Old purchase token must be provided.");
                SubscriptionUpdateParams params = new SubscriptionUpdateParams();
                params.oldPurchaseToken = oldPurchaseToken;
                return params;
            }
        }
    }
}
