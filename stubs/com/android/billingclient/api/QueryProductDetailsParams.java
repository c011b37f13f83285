// Stand-in for Play Billing's QueryProductDetailsParams (com.android.billingclient.api), which is not served here.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams
{
    List<Product> productList;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private List<Product> productList;

        /**
         * Play Billing rejects an empty list, or products of more than one type, when the list is
         * set; this stub takes any list and checks only, in build, that it is not null.
         */
        public Builder setProductList(List<Product> productList)
        {
            this.productList = productList;
            return this;
        }

        public QueryProductDetailsParams build()
        {
            if (productList == null)
                throw new IllegalArgumentException("Product list must be set");
            QueryProductDetailsParams params = new QueryProductDetailsParams();
            params.productList = new ArrayList<Product>(productList);
            return params;
        }
    }

    public static class Product
    {
        String productId;
        String productType;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static class Builder
        {
            private final Product product = new Product();

            public Builder setProductId(String productId)
            {
                product.productId = productId;
                return this;
            }

            public Builder setProductType(String productType)
            {
                product.productType = productType;
                return this;
            }

            public Product build()
            {
                if (product.productId == null || product.productType == null)
                    throw new IllegalArgumentException("Product id and type must be set");
                Product built = new Product();
                built.productId = product.productId;
                built.productType = product.productType;
                return built;
            }
        }
    }
}
