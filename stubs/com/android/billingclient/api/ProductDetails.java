// Stand-in for Play Billing's ProductDetails (com.android.billingclient.api), which is not served here.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Made by the store stand-in (BillingClient.addProduct): an in-app product has one price, a
 * subscription one offer whose pricing phases are the prices given, in order.
 */
public class ProductDetails
{
    private final String productId;
    private final String productType;
    private final String name;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType, String name, String description, String currencyCode, long[] priceAmountMicros)
    {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.description = description;
        List<PricingPhase> phases = new ArrayList<PricingPhase>();
        for (long micros : priceAmountMicros)
            phases.add(new PricingPhase(micros, currencyCode));
        if ("subs".equals(productType))
        {
            oneTimePurchaseOfferDetails = null;
            // Each subscription here gets exactly one offer, whose token is the product id
            // followed by ":offer:0"; Play Billing's offer tokens are opaque strings from the
            // store, and a product there may have several offers.
            subscriptionOfferDetails = Collections.singletonList(new SubscriptionOfferDetails(productId + ":offer:0", phases));
        }
        else
        {
            oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(phases.get(0));
            subscriptionOfferDetails = null;
        }
    }

    public String getProductId()
    {
        return productId;
    }

    public String getProductType()
    {
        return productType;
    }

    /** The product's name. */
    public String getName()
    {
        return name;
    }

    /** The product's description. */
    public String getDescription()
    {
        return description;
    }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
    {
        return oneTimePurchaseOfferDetails;
    }

    /** Null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails()
    {
        return subscriptionOfferDetails;
    }

    public static class PricingPhase
    {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        PricingPhase(long priceAmountMicros, String priceCurrencyCode)
        {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros()
        {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode()
        {
            return priceCurrencyCode;
        }

        /** The price in the device's locale, with the currency's own number of fraction digits. */
        public String getFormattedPrice()
        {
            // Play Billing hands back the price text the store already formatted; this stub
            // formats it on the device instead, in the default locale, from the micros divided by
            // one million, so the text can differ from the store's.
            NumberFormat format = NumberFormat.getCurrencyInstance();
            Currency currency = Currency.getInstance(priceCurrencyCode);
            format.setCurrency(currency);
            format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
            format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
            return format.format(priceAmountMicros / 1000000.0);
        }
    }

    public static class OneTimePurchaseOfferDetails
    {
        private final PricingPhase price;

        OneTimePurchaseOfferDetails(PricingPhase price)
        {
            this.price = price;
        }

        public long getPriceAmountMicros()
        {
            return price.getPriceAmountMicros();
        }

        public String getPriceCurrencyCode()
        {
            return price.getPriceCurrencyCode();
        }

        public String getFormattedPrice()
        {
            return price.getFormattedPrice();
        }
    }

    public static class PricingPhases
    {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList)
        {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList()
        {
            return pricingPhaseList;
        }
    }

    public static class SubscriptionOfferDetails
    {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, List<PricingPhase> phases)
        {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(phases);
        }

        public String getOfferToken()
        {
            return offerToken;
        }

        public PricingPhases getPricingPhases()
        {
            return pricingPhases;
        }
    }
}
