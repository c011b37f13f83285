package billingapi;

import android.content.Context;

/**
 * A store's billing client as the game's BillingHandler drives it; results come back through the
 * BillingListener given to initialize.
 */
public interface BillingService
{
    void initialize(Context context, BillingListener listener, String key);

    void requestProducts(String[] productIds, String[] subscriptionIds);

    void launchBillingActivity(String productId, String developerPayload, Context context);

    void finishCompletedTransaction(String orderId, boolean isCompleteTransaction);

    boolean isSubscribed(String sku);

    void restorePurchases();

    boolean isBillingAvailable();
}
