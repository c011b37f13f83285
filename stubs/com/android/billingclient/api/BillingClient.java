// Stand-in for Play Billing's client (com.android.billingclient.api.BillingClient), which is not served
// here, together with the Play store it talks to. The store answers unpaid: it connects, knows no
// product and holds no purchase until a test's own call adds them (addProduct, addPurchase); a
// purchase flow ends USER_CANCELED with no purchase unless a test set the next flow's result
// (setNextFlowResult); consume and acknowledge succeed only for a purchase it holds. Every listener
// is answered on the main thread. Purchases are JSON receipts signed with a key the store makes.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient
{
    private static final Map<String, ProductDetails> storeProducts = new LinkedHashMap<String, ProductDetails>();
    private static final List<Purchase> heldPurchases = new ArrayList<Purchase>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextFlowResult = BillingResponseCode.USER_CANCELED;
    private static int productQueryResult = BillingResponseCode.OK;
    private static KeyPair storeKey;

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
    }

    //-----------------------------------------------------------------------
    // The store, as a test sets it up
    //-----------------------------------------------------------------------

    /** Empties the store: no products, no purchases, flows cancelled, queries answered. */
    public static synchronized void resetStore()
    {
        storeProducts.clear();
        heldPurchases.clear();
        nextFlowResult = BillingResponseCode.USER_CANCELED;
        productQueryResult = BillingResponseCode.OK;
    }

    /**
     * Lists a product ("inapp" or "subs"); an in-app product takes the first price, a subscription
     * has one offer whose pricing phases are the prices in order.
     */
    public static synchronized void addProduct(String productId, String productType, String name, String description, String currencyCode, long... priceAmountMicros)
    {
        storeProducts.put(productId, new ProductDetails(productId, productType, name, description, currencyCode, priceAmountMicros));
    }

    /** The user already owns the listed product: the store holds a new purchase of it. */
    public static synchronized Purchase addPurchase(String productId)
    {
        if (!storeProducts.containsKey(productId))
            throw new IllegalArgumentException("Unknown product " + productId);
        Purchase purchase = makePurchase(productId, null);
        heldPurchases.add(purchase);
        return purchase;
    }

    /** The next purchase flow ends with this code; OK makes the purchase. */
    public static synchronized void setNextFlowResult(int responseCode)
    {
        nextFlowResult = responseCode;
    }

    /** Product queries answer with this code (OK unless set). */
    public static synchronized void setProductQueryResult(int responseCode)
    {
        productQueryResult = responseCode;
    }

    private static Purchase makePurchase(String productId, String obfuscatedAccountId)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            // Every purchase this stub makes is PURCHASED, even with enablePendingPurchases set;
            // the real store can return PENDING purchases that stay so until paid.
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", obfuscatedAccountId);
            json.put("acknowledged", false);
            return signed(json);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase signed(JSONObject json) throws JSONException
    {
        String receipt = json.toString();
        try
        {
            if (storeKey == null)
            {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                storeKey = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(storeKey.getPrivate());
            signature.update(receipt.getBytes(StandardCharsets.UTF_8));
            return new Purchase(receipt, Base64.getEncoder().encodeToString(signature.sign()));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase heldPurchase(String purchaseToken)
    {
        for (Purchase purchase : heldPurchases)
        {
            if (purchase.getPurchaseToken().equals(purchaseToken))
                return purchase;
        }
        return null;
    }

    private static String productType(Purchase purchase)
    {
        ProductDetails product = storeProducts.get(purchase.getProducts().get(0));
        return product == null ? null : product.getProductType();
    }

    private static BillingResult result(int responseCode, String debugMessage)
    {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static void answer(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    //-----------------------------------------------------------------------
    // The client
    //-----------------------------------------------------------------------

    public static Builder newBuilder(Context context)
    {
        return new Builder(context);
    }

    /**
     * Setup here always answers OK on the main looper and onBillingServiceDisconnected is never
     * called; the real client can fail setup, for example with BILLING_UNAVAILABLE, and reports a
     * lost connection.
     */
    public void startConnection(final BillingClientStateListener stateListener)
    {
        answer(new Runnable()
        {
            @Override
            public void run()
            {
                connected = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady()
    {
        return connected;
    }

    /**
     * Only clears the ready flag, so startConnection can connect this client again; the real
     * client is closed for good after endConnection and does not reconnect.
     */
    public void endConnection()
    {
        connected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener)
    {
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        final BillingResult billingResult;
        synchronized (BillingClient.class)
        {
            billingResult = connected ? result(productQueryResult, productQueryResult == BillingResponseCode.OK ? "" : "Product query failed.")
                    : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            for (QueryProductDetailsParams.Product wanted : params.productList)
            {
                ProductDetails product = storeProducts.get(wanted.productId);
                if (billingResult.getResponseCode() == BillingResponseCode.OK && product != null && product.getProductType().equals(wanted.productType))
                    found.add(product);
            }
        }
        answer(new Runnable()
        {
            @Override
            public void run()
            {
                detailsListener.onProductDetailsResponse(billingResult, found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener)
    {
        final List<Purchase> found = new ArrayList<Purchase>();
        final BillingResult billingResult = connected ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        synchronized (BillingClient.class)
        {
            for (Purchase purchase : heldPurchases)
            {
                if (connected && params.productType.equals(productType(purchase)))
                    found.add(purchase);
            }
        }
        answer(new Runnable()
        {
            @Override
            public void run()
            {
                purchasesListener.onQueryPurchasesResponse(billingResult, found);
            }
        });
    }

    /**
     * OK when the flow starts; its outcome reaches the PurchasesUpdatedListener. Errors found before
     * the flow starts are returned and reach the listener too.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        String productId = item.productDetails.getProductId();
        final BillingResult outcome;
        final List<Purchase> purchases;
        BillingResult launched = result(BillingResponseCode.OK, "");
        synchronized (BillingClient.class)
        {
            ProductDetails product = storeProducts.get(productId);
            boolean subs = product != null && "subs".equals(product.getProductType());
            boolean offerKnown = false;
            for (int i = 0; subs && i < product.getSubscriptionOfferDetails().size(); i++)
                offerKnown |= product.getSubscriptionOfferDetails().get(i).getOfferToken().equals(item.offerToken);
            boolean owned = false;
            for (Purchase purchase : heldPurchases)
                owned |= purchase.getProducts().get(0).equals(productId);

            if (!connected)
                launched = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            else if (product == null)
                launched = result(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable: " + productId);
            else if (subs && !offerKnown)
                launched = result(BillingResponseCode.DEVELOPER_ERROR, "Unknown offer token for " + productId);
            else if (owned)
                launched = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + productId);

            if (launched.getResponseCode() != BillingResponseCode.OK)
            {
                outcome = launched;
                purchases = null;
            }
            else if (nextFlowResult != BillingResponseCode.OK)
            {
                outcome = result(nextFlowResult, nextFlowResult == BillingResponseCode.USER_CANCELED ? "User canceled." : "Purchase failed.");
                purchases = null;
            }
            else
            {
                Purchase purchase = makePurchase(productId, params.obfuscatedAccountId);
                if (params.subscriptionUpdateParams != null)
                    heldPurchases.remove(heldPurchase(params.subscriptionUpdateParams.oldPurchaseToken));
                heldPurchases.add(purchase);
                outcome = result(BillingResponseCode.OK, "");
                purchases = Collections.singletonList(purchase);
            }
            nextFlowResult = BillingResponseCode.USER_CANCELED;
        }
        answer(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onPurchasesUpdated(outcome, purchases);
            }
        });
        return launched;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener)
    {
        final String token = params.purchaseToken;
        final BillingResult billingResult;
        synchronized (BillingClient.class)
        {
            if (!connected)
                billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            else if (heldPurchases.remove(heldPurchase(token)))
                billingResult = result(BillingResponseCode.OK, "");
            else
                billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        }
        answer(new Runnable()
        {
            @Override
            public void run()
            {
                consumeListener.onConsumeResponse(billingResult, token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener acknowledgeListener)
    {
        final BillingResult billingResult;
        synchronized (BillingClient.class)
        {
            Purchase purchase = heldPurchase(params.purchaseToken);
            if (!connected)
                billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            else if (purchase == null)
                billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
            else
            {
                try
                {
                    heldPurchases.set(heldPurchases.indexOf(purchase), signed(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true)));
                }
                catch (JSONException e)
                {
                    throw new IllegalStateException(e);
                }
                billingResult = result(BillingResponseCode.OK, "");
            }
        }
        answer(new Runnable()
        {
            @Override
            public void run()
            {
                acknowledgeListener.onAcknowledgePurchaseResponse(billingResult);
            }
        });
    }

    public static class Builder
    {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context)
        {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build()
        {
            if (context == null)
                throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchasesEnabled)
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            return new BillingClient(listener);
        }
    }

    /**
     * Only these eight codes exist in this stub; the real annotation also defines others, such as
     * FEATURE_NOT_SUPPORTED (-2), BILLING_UNAVAILABLE (3) and ERROR (6).
     */
    public @interface BillingResponseCode
    {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
