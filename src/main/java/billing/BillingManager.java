/*
 * Wraps the Play Billing client as one shared BillingService that connects, loads product details
 * and owned purchases, launches purchase flows and reports every result to a single
 * BillingListener. initialize must run first, and requestProducts then queries details and
 * purchases; if the connection is not set up yet, the request is deferred through skuQueryPending.
 * Details for one-time and subscription ids come from two async queries whose done flags gate
 * emitBillingProducts, and the two purchase queries likewise gate finishProductPurchases through
 * their own pair of flags. skuDetailsMap, purchaseMap and ownedSkus are shared state that
 * buyProduct, finishCompletedTransaction, isSubscribed and restorePurchases read. Purchase results
 * arrive in onPurchasesUpdated, which updates those maps and closes the activity passed to
 * buyProduct.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import billingapi.BillingListener;
import billingapi.BillingService;

import app.device.Logger;
import app.device.StringUtils;

import billing2.TransactionRecord;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.brivitor.framework.billing.gms.GmsBillingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener, BillingService {
    private static BillingManager instance;
    /**
     * Lazily creates the single instance on first call, so every caller shares the same maps,
     * flags and listener.
     */
    public static BillingManager getInstance() {
        if(instance == null) instance = new BillingManager();
        return instance;
    }

    private BillingClient billingClient;
    /**
     * Filled by requestProducts from the caller's array, so duplicate ids collapse; stays null
     * until requestProducts is called.
     */
    private Set productIds = null;
    /**
     * Membership here decides whether buyProduct, onPurchasesUpdated and
     * finishCompletedTransaction treat an id as a subscription or a one-time product.
     */
    private Set subscriptionIds = null;
    /**
     * Maps product id to ProductDetails from both detail queries; buyProduct and
     * launchPurchaseFlow look products up here, so an id can be bought only after its details have
     * arrived.
     */
    private Map skuDetailsMap = new HashMap();
    /**
     * Holds subscription ids whose purchases are in PURCHASED state; one-time products are never
     * added, so isSubscribed and restorePurchases see only subscriptions.
     */
    private Set ownedSkus = new HashSet();
    /**
     * Maps the first product id of each purchase to its Purchase; a later purchase for the same id
     * overwrites the earlier one.
     */
    private Map purchaseMap = new HashMap();
    /**
     * Transaction identifiers already passed to the listener; entries are only ever added here,
     * which keeps repeated purchase queries from reporting the same transaction twice.
     */
    private Set finishedTransactionIds = new HashSet();
    /**
     * Set by buyProduct, then finished and cleared by onPurchasesUpdated once a result arrives.
     */
    private Activity activity;
    /**
     * Set when onPurchasesUpdated finishes the purchase activity, so the next onResume skips
     * exactly one purchase query.
     */
    private boolean skipNextResume = false;

    private BillingListener listener;
    private boolean setupFinished;
    private boolean billingSupported;
    
    /**
     * True when requestProducts arrived before the connection result; the setup callback replays
     * the query once and clears it.
     */
    private boolean skuQueryPending;
    /**
     * Completion flags for the two purchase queries; finishProductPurchases runs only after both
     * are true.
     */
    private boolean inappPurchasesQueried;
    private boolean subsPurchasesQueried;
    /**
     * Completion flags for the two detail queries; emission waits for both, and querySkuDetails
     * resets them before sending.
     */
    private boolean inappSkuDetailsDone = false;
    private boolean subsSkuDetailsDone = false;
    /**
     * Empty means no detail query failed; either detail callback may overwrite it, so when both
     * fail the later callback's text is the one reported.
     */
    private String queryError = "";

    //-----------------------------------------------------------------------
    // Helpers
    //-----------------------------------------------------------------------

    private boolean isBillingReady() {
        // Returns false silently while setup is still pending; the warning is logged only once
        // setup has completed without support.
        if (!setupFinished) return false;
        if(!billingSupported) {
            Logger.warn("SPGF.BILLING", "Sorry, Billing not supported!");
            return false;
        }
        
        return true;
    }

    private void checkProductsReady() {
        // Both detail callbacks call this, so whichever finishes second triggers emission; for
        // example, if subs finishes first, the in-app callback emits.
        if (this.subsSkuDetailsDone && this.inappSkuDetailsDone)
        this.emitBillingProducts();
    }

    /**
     * Only the first product id of the purchase is copied, so a purchase listing several products
     * is recorded under its first id.
     */
    private TransactionRecord buildPurchaseData(Purchase p) {
        TransactionRecord data = new TransactionRecord();
        data.productId = p.getProducts().get(0);
        data.transactionDate = p.getPurchaseTime();
        data.transactionState = purchaseStateToString(p.getPurchaseState());
        data.error = null;
        data.transactionReceipt = p.getOriginalJson();
        data.transactionSignature = p.getSignature();
        // Reads back the account id that launchPurchaseFlow sets from the order argument for
        // one-time products.
        data.developerPayload = p.getAccountIdentifiers().getObfuscatedAccountId();
        String orderId = p.getOrderId();
        // Falls back to the purchase token when the order id is null or empty, so every record has
        // an identifier for finishProductPurchases to deduplicate on.
        data.transactionIdentifier = StringUtils.isNullOrEmpty(orderId) ? p.getPurchaseToken() : orderId;
        return data;
    }

    /**
     * Maps the three known Play states to strings; any other value yields "failed".
     */
    private String purchaseStateToString(int state) {
        String stateStr;
        if (state == Purchase.PurchaseState.PURCHASED) {
            stateStr = "purchased";
        } else if (state == Purchase.PurchaseState.PENDING) {
            stateStr = "pending";
        } else if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            stateStr = "unspecified";
        } else {
            stateStr = "failed";
        }
        return stateStr;
    }

    //-----------------------------------------------------------------------
    // Lifecycle
    //-----------------------------------------------------------------------

    public void onResume() {
        // Consumes the one-shot skip set when the purchase activity was finished, so returning
        // from it does not query purchases again.
        if (this.skipNextResume) {
            this.skipNextResume = false;
            Logger.debug("SPGF.BILLING", "onResume trigger skipped !");
            return;
        }

        // Before setup finishes, or after release has nulled the client, resuming queries nothing.
        if (this.setupFinished && this.billingClient != null) {
            Logger.debug("SPGF.BILLING", "onResume trigger quenryPurchases !");
            this.queryPurchases();
        }
    }

    //-----------------------------------------------------------------------
    // Setup
    //-----------------------------------------------------------------------

    @Override
    public void initialize(Context context, BillingListener listener, String key) {
        // Resets the flags so later calls wait for this connection's result; a repeat call
        // replaces the listener and the client.
        this.setupFinished = false;
        this.skuQueryPending = false;
        this.billingSupported = false;
        this.listener = listener;

        SetupCallback setupCallback = new SetupCallback() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                Logger.debug("SPGF.BILLING", "Setup finished.");
                // Only an OK response counts as supported; every other code leaves billing
                // unsupported even though setup is marked finished.
                billingSupported = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                setupFinished = true;
                if (!billingSupported) {
                    Logger.debug("SPGF.BILLING", "Problem setting up In-app Billing: ");
                    // Oh noes, there was a problem.
                } else {
                    Logger.debug("SPGF.BILLING", "Setup successful. Querying SkuDetails.");
                    // Replays a requestProducts call that came in before the connection was ready,
                    // once.
                    if (skuQueryPending) {
                        queryBillingProducts();
                        skuQueryPending = false;
                    }
                }
            }
        };
        // Registering this instance means onPurchasesUpdated receives the result of every flow
        // launched on this client.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases()
              .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.debug("SPGF.BILLING", "onBillingSetupFinished: " + billingResult.getDebugMessage());
                setupCallback.onSetupFinished(billingResult);
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; setupFinished and billingSupported keep their
                // values, so later calls rely on their own isReady checks.
                Logger.debug("SPGF.BILLING", "onBillingServiceDisconnected");
            }
        });
    }

    //-----------------------------------------------------------------------
    // Product Query
    //-----------------------------------------------------------------------

    @Override
    public void requestProducts(String[] productIds, String[] subscriptionIds) {

        // Both arrays must be non-null, since Arrays.asList is called on each.
        this.productIds = new HashSet(Arrays.asList(productIds));
        this.subscriptionIds  = new HashSet(Arrays.asList(subscriptionIds));
        // Clears cached purchases and details so entries from an earlier request are not used
        // until the new queries answer.
        this.purchaseMap.clear();
        this.ownedSkus.clear();
        this.skuDetailsMap.clear();

        // Defers the query; the setup callback picks it up through skuQueryPending.
        if (!this.setupFinished) {
            this.skuQueryPending = true;
            return;
        } else {
            this.queryBillingProducts();
        }
    }

    private void queryBillingProducts() {

        // When billing is unsupported, the listener gets null products with a message and no query
        // is sent.
        if(!this.billingSupported) {
            if (this.listener != null)
            this.listener.didReceiveBillingProducts(null, "Sorry, Billing not supported!");
            return;
        }

        if(!billingClient.isReady()) {
            Logger.error("SPGF.BILLING", "queryPurchases: BillingClient is not ready");
            if (this.listener != null)
            this.listener.didReceiveBillingProducts(null, "BillingClient is not ready");
            return;
        }

        // Details and purchases are queried in parallel and complete independently, each through
        // its own pair of done flags.
        this.querySkuDetails(new ArrayList(this.productIds), new ArrayList(this.subscriptionIds));
        this.queryPurchases();
    }

    /**
     * Sends one in-app detail query and, if any subscription ids exist, one subscription query;
     * results merge into skuDetailsMap and are emitted once both are done.
     */
    public void querySkuDetails(List productIdList, List subscriptionIdList) {
        if(!billingClient.isReady()) {
            Logger.error("SPGF.BILLING", "querySkuDetails: BillingClient is not ready");
            return;
        }

        // Flags and the error are reset before the queries are sent, so completions left over from
        // an earlier round cannot trigger emission with partial results.
        this.inappSkuDetailsDone = false;
        this.subsSkuDetailsDone  = false;
        this.queryError = "";
        this.skuDetailsMap.clear();

        // Fetch the SKU details.
        ArrayList productSkuList = new ArrayList();
        for (int i = 0; i < productIdList.size(); ++i) { 
            String productId = (String)productIdList.get(i);
            productSkuList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType("inapp")
                        .build());       
        }

        ArrayList subscriptionSkuList = new ArrayList();
        for (int i = 0; i < subscriptionIdList.size(); ++i) { 
            String subscriptionId = (String)subscriptionIdList.get(i);
            subscriptionSkuList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(subscriptionId)
                        .setProductType("subs")
                        .build());
        }

        // The in-app query is sent even when the id list is empty; on failure queryError becomes,
        // for example, "Error [6]" for response code 6, and the done flag is set either way so
        // emission is never left waiting.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(productSkuList)
                .build(),
                new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List skuDetailsList) {
                 // Process the result.
                    if (billingResult != null && skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            ProductDetails details = (ProductDetails)skuDetailsList.get(i);
                            skuDetailsMap.put(details.getProductId(), details);
                        }

                    } else {
                        if (billingResult != null) {
                            queryError = String.format("Error [%d]", billingResult.getResponseCode());
                        } else {
                            queryError = "null skudetails in app response";
                        }
                        
                    }
                    inappSkuDetailsDone = true;
                    checkProductsReady();
                }
                });

        // With no subscription ids, subs is marked done at once, and the in-app callback then
        // finds both flags set and emits.
        if (subscriptionSkuList.isEmpty()) {
            subsSkuDetailsDone = true;
            return;
        }

        // Same handling as the in-app query, with results stored in the same map, so ids must
        // differ between the two lists to keep both entries.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                    .setProductList(subscriptionSkuList)
                    .build(),
                    new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List skuDetailsList) {

                    // Process the result.
                        if (billingResult != null && skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (int i = 0; i < skuDetailsList.size(); i++) {
                                ProductDetails details = (ProductDetails)skuDetailsList.get(i);
                                skuDetailsMap.put(details.getProductId(), details);
                            }
                        } else {
                                    if (billingResult != null) {
                            queryError = String.format("Error [%d]", billingResult.getResponseCode());
                        } else {
                            queryError = "null skudetails in app response";
                        }

                        
                        }
                        subsSkuDetailsDone = true;
                        checkProductsReady();
                    }
                    });
    }

    /**
     * Clears ownedSkus and purchaseMap, then rebuilds them from two async queries; both callbacks
     * append to one shared purchaseList, and whichever finishes second passes it to
     * finishProductPurchases.
     */
    public void queryPurchases() {

        if(!billingClient.isReady()) {
            Logger.error("SPGF.BILLING", "queryPurchases: BillingClient is not ready");
            return;
        }

        Logger.debug("SPGF.BILLING", "queryPurchases");
        this.inappPurchasesQueried = false;
        this.subsPurchasesQueried = false;
        this.ownedSkus.clear();
        this.purchaseMap.clear();
        ArrayList purchaseList = new ArrayList();
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType("inapp").build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List purchasesList) {
                         // A failed query or a null list adds nothing but still sets its done
                         // flag, so the other query's purchases are still reported.
                         if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                               for (int i = 0; i < purchasesList.size(); i++) {
                                 Purchase purchaseData = (Purchase)purchasesList.get(i);
                                 
                                 Logger.debug("SPGF.BILLING", "queryPurchase purchaseData is : " + purchaseData.toString());
                                    // only purchased..
                                 if (purchaseData.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    // Only PURCHASED purchases that list at least one product are
                                    // recorded; pending ones are skipped.
                                    if (purchaseData.getProducts() != null && purchaseData.getProducts().size() > 0) {
                                        // One-time purchases go into purchaseMap only, not
                                        // ownedSkus, which keeps them available to
                                        // finishCompletedTransaction for consuming.
                                        purchaseMap.put(purchaseData.getProducts().get(0), purchaseData);
                                        purchaseList.add(buildPurchaseData(purchaseData));
                                    }
                                 }
                              }
                         }

                         inappPurchasesQueried = true;
                         if (inappPurchasesQueried && subsPurchasesQueried) finishProductPurchases(purchaseList);
                    }
                });

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType("subs").build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List purchasesList) {
                         if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                               for (int i = 0; i < purchasesList.size(); i++) {
                                 Purchase purchaseData = (Purchase)purchasesList.get(i);
                              
                                 Logger.debug("SPGF.BILLING", "queryPurchase purchaseData is : " + purchaseData.toString());

                                    // only purchased..
                                 if (purchaseData.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (purchaseData.getProducts() != null && purchaseData.getProducts().size() > 0) {
                                        String sku = purchaseData.getProducts().get(0);
                                        // Subscriptions also go into ownedSkus, which feeds
                                        // isSubscribed, restorePurchases and the upgrade list in
                                        // buyProduct.
                                        ownedSkus.add(sku);
                                        purchaseMap.put(sku, purchaseData);
                                        purchaseList.add(buildPurchaseData(purchaseData));
                                    }
                                 }
                              }
                         }

                         subsPurchasesQueried = true;
                         if (inappPurchasesQueried && subsPurchasesQueried) finishProductPurchases(purchaseList);
                    }
                });
    }

    /**
     * Filters out transactions already reported: for example, if onPurchasesUpdated reported
     * purchase A and a later query returns A again, A is dropped, and the listener is called only
     * when something new remains.
     */
    private void finishProductPurchases(ArrayList purchaseList) {
        Logger.debug("SPGF.BILLING", "try finish product purchase,  size " + purchaseList.size());

        ArrayList validPurList = new ArrayList();
        for(Object o : purchaseList){
            TransactionRecord purData = (TransactionRecord)o;
            String transactionId = purData.transactionIdentifier;
            Logger.debug("SPGF.BILLING", "will finish product purchase,  name " + transactionId);
             
            // Keys on transactionIdentifier, which is the order id or, if that is empty, the
            // purchase token.
            if(this.finishedTransactionIds.contains(transactionId)) continue;

            this.finishedTransactionIds.add(transactionId);
            validPurList.add(purData);
        }

        // An empty result makes no listener call at all, not even one with an empty list.
        if ( !validPurList.isEmpty() && this.listener != null) {
            this.listener.didFinishProductPurchase(validPurList, null);
        }
    }

    /**
     * If either detail query failed, only the error is reported and any details that did arrive
     * are dropped.
     */
    private void emitBillingProducts() {
        if (this.subsSkuDetailsDone && this.inappSkuDetailsDone) {
            if (this.queryError != null && !this.queryError.isEmpty()) {
                Logger.error("SPGF.BILLING", "OnQuerySkuDetailsFailed! "  + this.queryError);
                if (this.listener != null) {
                    this.listener.didReceiveBillingProducts(null, this.queryError);
                }
            } else {
                // Products are built from the map's values, so their order follows HashMap
                // iteration rather than the requested id order.
                ArrayList products = new ArrayList();
                Iterator iter = this.skuDetailsMap.values().iterator();

                while(iter.hasNext()) {
                    ProductDetails skuDetails = (ProductDetails)iter.next();
                    billing2.ProductDetails details = new billing2.ProductDetails();
                    details.name = skuDetails.getName();
                    details.description = skuDetails.getDescription();
                    details.productId = skuDetails.getProductId();
                    
                    String priceStr = "";
                    long price = 0L;
                    String priceCode = "";
                    String nextPriceStr = "";
                    long nextPrice = 0L;

                    // One-time products have a single price, so the current and next values are
                    // the same.
                    if (skuDetails.getProductType().equals("inapp")) {
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetails.getOneTimePurchaseOfferDetails();
                        priceCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                        priceStr = oneTimePurchaseOfferDetails.getFormattedPrice();
                        price = oneTimePurchaseOfferDetails.getPriceAmountMicros();
                        nextPriceStr = priceStr;
                        nextPrice=price;
                    } else if (skuDetails.getProductType().equals("subs")) {
                        // Only the first subscription offer is read; with no offers or phases, the
                        // price stays 0 and the strings stay empty.
                        List subscriptionOfferDetails = skuDetails.getSubscriptionOfferDetails();
                        if (subscriptionOfferDetails.size() > 0) {
                            ProductDetails.PricingPhases subscriptionPhases = ((ProductDetails.SubscriptionOfferDetails)subscriptionOfferDetails.get(0)).getPricingPhases();
                            if (subscriptionPhases != null && subscriptionPhases.getPricingPhaseList().size() > 0) {
                                // With two or more phases, the first phase gives the current price
                                // and the second gives the next price; for example, phases of 0
                                // and 4990000 micros give price 0 and nextPrice 4990000, and any
                                // later phases are ignored.
                                if (subscriptionPhases.getPricingPhaseList().size() > 1) {
                                    ProductDetails.PricingPhase freePricingPhase = subscriptionPhases.getPricingPhaseList().get(0);
                                    ProductDetails.PricingPhase pricingPhase = subscriptionPhases.getPricingPhaseList().get(1);
                                    priceCode =  freePricingPhase.getPriceCurrencyCode();
                                    priceStr =  freePricingPhase.getFormattedPrice();
                                    price = freePricingPhase.getPriceAmountMicros();
                                    nextPriceStr = pricingPhase.getFormattedPrice();
                                    nextPrice = pricingPhase.getPriceAmountMicros();
                                } else {
                                    // A single phase gives the same current and next price.
                                    ProductDetails.PricingPhase pricingPhase = subscriptionPhases.getPricingPhaseList().get(0);
                                    priceCode = pricingPhase.getPriceCurrencyCode();
                                    priceStr = pricingPhase.getFormattedPrice();
                                    price = pricingPhase.getPriceAmountMicros();
                                    nextPriceStr = priceStr;
                                    nextPrice = price;
                                }
                            }
                        }
                    }

                    details.localizedPrice = priceStr;
                    details.localizedNextPrice = nextPriceStr;
                    details.priceAmountMicros = price;
                    details.currencyCode = priceCode;
                    // The currency symbol comes from the currency code, which stays empty if no
                    // price was found.
                    details.currencySymbol = StringUtils.getCurrencySymbol(priceCode);
       
                    // hack for twd
                    if (priceCode.equals("TWD")) {
                        // For TWD, the formatted strings are replaced by the code plus whole units
                        // taken from micros, and integer division drops any fraction: 30000000
                        // gives "TWD 30" and 29990000 gives "TWD 29".
                        details.localizedPrice = priceCode + " " + String.valueOf((price / 1000000));
                        details.localizedNextPrice = priceCode + " " + String.valueOf((nextPrice / 1000000));
        
                    } 

                    products.add(details);
                }

                Logger.debug("SPGF.BILLING", "didReceiveBillingProducts " + products.size());
                 if (this.listener != null) {
                    this.listener.didReceiveBillingProducts(products, null);
                }
            }
        }
    }

    //-----------------------------------------------------------------------
    // Purchase Flow
    //-----------------------------------------------------------------------

    // Reports the purchases from the billing flow and finishes the saved purchase activity.
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // Process the result.
        if (billingResult == null) {
            // Returns before the activity cleanup below, so the activity stays open and
            // skipNextResume stays unchanged.
            Logger.error("SPGF.BILLING", "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.debug("SPGF.BILLING", "onPurchasesUpdated: responseCode:" + responseCode  + " debugMessage:" + debugMessage);

         // Needs OK and a non-empty list; OK with a null or empty list falls to the error branch
         // and is reported as "Error [0]".
         if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
              ArrayList transactionDataList = new ArrayList();
              for (int i = 0; i < purchases.size(); i++) {
                  Purchase purchaseData = (Purchase)purchases.get(i);
                  
                  // Only PURCHASED entries produce a record; a pending purchase yields nothing,
                  // and an all-pending list leads to no listener call.
                  if (Purchase.PurchaseState.PURCHASED == purchaseData.getPurchaseState()) {
                      transactionDataList.add(buildPurchaseData(purchaseData  ));
                      String sku = purchaseData.getProducts().get(0);
                      // A new subscription removes every previously owned subscription from
                      // purchaseMap and ownedSkus, leaving it as the only owned subscription id.
                      if (this.subscriptionIds.contains(sku)) {
                          Iterator iter = this.ownedSkus.iterator();
                          while (iter.hasNext()) {
                              String ownedSku = (String) iter.next();
                              if (this.purchaseMap.containsKey(ownedSku)) this.purchaseMap.remove(ownedSku);
                          }
                          this.ownedSkus.clear();
                          this.ownedSkus.add(sku);
                      }

                      // One-time purchases are stored too, so finishCompletedTransaction can find
                      // and consume them by order id.
                      this.purchaseMap.put(sku, purchaseData);
                   }
              }

              // Goes through the same deduplication, so a later purchase query will not report
              // these transactions again.
              this.finishProductPurchases(transactionDataList);

         } else {
             Logger.error("SPGF.BILLING", "Error purchasing: " + debugMessage);
             // The error string carries only the numeric code, for example "Error [6]"; the debug
             // message is only logged.
             String errorStr = String.format("Error [%d]",  responseCode);
             if (this.listener != null) {
                this.listener.didFinishProductPurchase(null, errorStr);
             }
        }

       // Runs after success and error alike; skipNextResume stops the resume that follows the
       // finish from re-querying purchases.
       if (this.activity != null) {
            this.skipNextResume = true;
            this.activity.finish();
            this.activity = null;
        }
    }

    // Opens the purchase activity for a product
    @Override
    public void launchBillingActivity(String productId, String developerPayload, Context context) {
        // Only starts the activity with the product id and payload as extras; results reach the
        // listener through this class's callbacks.
        Intent intent = new Intent(context, GmsBillingActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("developerPayload", developerPayload);
        context.startActivity(intent);
    }

    public void buyProduct(Activity activity, int requestCode, String productId,  String order) {
        // Stored before any check, so whichever later onPurchasesUpdated result arrives finishes
        // this activity.
        this.activity = activity;
        if(!this.isBillingReady()) {
            String error = "[buyProduct] Check if initialized or not.Billing supported :  " + this.billingSupported;
            Logger.error("SPGF.BILLING", error);
            if (this.listener != null) this.listener.didFinishProductPurchase(null, error);
             return;
        }

        // Details must already be in skuDetailsMap from requestProducts, or the listener gets a
        // not-found error.
        ProductDetails skuDetails = (ProductDetails)this.skuDetailsMap.get(productId);
        if (skuDetails != null) {
            if (this.subscriptionIds.contains(productId)) {
                // Collects the Purchase of each owned subscription; launchPurchaseFlow uses only
                // the first one as the subscription being replaced.
                ArrayList ownedList = new ArrayList();
                Iterator it = this.ownedSkus.iterator();
                while(it.hasNext()) {  
                    String ownedSku = (String) it.next();
                    if (this.purchaseMap.containsKey(ownedSku))  ownedList.add((Purchase)this.purchaseMap.get(ownedSku));
                }
                Logger.debug("SPGF.BILLING", "will buy product " + productId + " skulist " + ownedList);
                this.launchSubscriptionFlow(activity, productId, ownedList, order);
            } else {
                this.launchInAppFlow(activity, productId, order);
            }
    
        } else {
            String error = "[buyProduct] The requested operation could not be completed because product info for id:" + productId + " not found.";
            Logger.error("SPGF.BILLING", error);
            if (this.listener != null) this.listener.didFinishProductPurchase(null, error);
        }
    }

    public void launchSubscriptionFlow(Activity activity, String productId, ArrayList upgradePurchaseList, String order) {
        this.launchPurchaseFlow(activity, productId, "subs", upgradePurchaseList, order);
    }

    public void launchInAppFlow(Activity activity, String productId, String order) {
        this.launchPurchaseFlow(activity, productId, "inapp", null, order);
    }

    /**
     * Builds a one-product billing flow and hands it to the client; the outcome arrives in
     * onPurchasesUpdated.
     */
    public void launchPurchaseFlow(Activity activity, String productId, String productType,  ArrayList upgradePurchaseList, String order) {
        if (!this.billingClient.isReady()) {
                Logger.error("SPGF.BILLING", "launchPurchaseFlow: BillingClient is not ready");
                // A client that is not ready produces a result with code 3 that goes through
                // onPurchasesUpdated, so the listener gets "Error [3]" and the activity is
                // finished.
                BillingResult billingResult = BillingResult.newBuilder().setResponseCode(3).build();
                onPurchasesUpdated(billingResult, null);
                return;
        }

        ProductDetails skuDetails = (ProductDetails)this.skuDetailsMap.get(productId);
        if (skuDetails == null) {
            // Missing details likewise go through onPurchasesUpdated, as "Error [8]".
            BillingResult billingResult = BillingResult.newBuilder()
                                .setResponseCode(8)
                                .build();
            onPurchasesUpdated(billingResult, null);
            return;
        }

        // Takes the first upgrade candidate, or null for one-time products and when no
        // subscription is owned.
        Purchase purchase = (upgradePurchaseList != null && !upgradePurchaseList.isEmpty()) ? (Purchase)upgradePurchaseList.get(0) : null;
        BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails);
        if (skuDetails.getProductType().equals("subs")) {
            List offerDetailsList = skuDetails.getSubscriptionOfferDetails();
            if (offerDetailsList != null && offerDetailsList.size() > 0) {
                // Always uses the first offer's token, the same offer whose pricing
                // emitBillingProducts reported.
                String offerToken = ((ProductDetails.SubscriptionOfferDetails)offerDetailsList.get(0)).getOfferToken();
                productDetailsParamsBuilder.setOfferToken(offerToken);
            }

            // With an owned subscription, its token is passed so the flow replaces that
            // subscription instead of adding a second one.
            if (purchase != null) {
                BillingFlowParams.SubscriptionUpdateParams.Builder updateParamsBuilder;
                updateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                updateParamsBuilder.setOldPurchaseToken(purchase.getPurchaseToken());
                flowParamsBuilder.setSubscriptionUpdateParams(updateParamsBuilder.build());
            }
        } else {
            // The order value is sent as the account id only for one-time products;
            // buildPurchaseData later reads it back as developerPayload.
            flowParamsBuilder.setObfuscatedAccountId(order);
        }

        ArrayList productDetailsParamsList = new ArrayList();
        productDetailsParamsList.add(productDetailsParamsBuilder.build());
        BillingFlowParams flowParams = flowParamsBuilder.setProductDetailsParamsList(productDetailsParamsList).setIsOfferPersonalized(false).build();

        // The return value is not checked; the result is expected through onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, flowParams);
    }

    //-----------------------------------------------------------------------
    // Finish Purchase Flow
    //-----------------------------------------------------------------------

    @Override
    public void finishCompletedTransaction(String orderId, boolean isCompleteTransaction) {
        // Looks up the cached purchase whose order id matches: subscriptions are acknowledged and
        // one-time products are consumed.
        if(!this.isBillingReady()) {
            Logger.error("SPGF.BILLING", "[finishCompletedTransaction] Check if initialized or not.Billing supported :  " + this.billingSupported);
             return;
        }

        Iterator iter = this.purchaseMap.keySet().iterator();
        while(iter.hasNext()) {
            String key = (String)iter.next();
            Purchase purchaseData = (Purchase)this.purchaseMap.get(key);
            // Matching is by order id only, so a null orderId matches nothing and falls through to
            // the not-found log.
            if (orderId != null && orderId.equals(purchaseData.getOrderId())) {
                final String productId = purchaseData.getProducts().get(0);
                // Subscriptions are only acknowledged, not consumed, and stay in purchaseMap so
                // isSubscribed and restorePurchases still see them.
                if (this.subscriptionIds.contains(productId)) {
                      if (!purchaseData.isAcknowledged()) {
                          this.acknowledgePurchase(purchaseData.getPurchaseToken(), new AcknowledgeCallback() {
                            @Override
                            public void onAcknowledged(BillingResult billingResult, String token) {
                                if (billingResult != null) {
                                    Logger.debug("SPGF.BILLING", "OnAcknowledgeFinished responseCode:" + billingResult.getResponseCode() + " token: " + token);
                                    billingResult.getResponseCode();
                                }
                            }});
                      }

                      // The first match ends the search, whether or not an acknowledgement was
                      // needed.
                      return;
                }

                // One-time purchases are consumed and removed from purchaseMap only on an OK
                // response, so a failed consume leaves the entry for another attempt.
                this.consumePurchase(purchaseData.getPurchaseToken(), new ConsumeCallback() {
                        @Override
                        public void onConsumed(BillingResult billingResult, String token) {
                            if(billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                purchaseMap.remove(productId);
                            } else {
                                Logger.warn("SPGF.BILLING", "Failed to consume purchase " + token);
                            }
                        }
                });

                return;
            }
        }

        Logger.error("SPGF.BILLING", "[finishCompletedTransaction] The requested operation could not be completed because product info for id:" + orderId + " not found.");
    }

    /**
     * Sends the consume request and forwards the client's result and token to cb, which may be
     * null.
     */
    public void consumePurchase(String token, ConsumeCallback cb) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        Logger.debug("SPGF.BILLING", "will consume purchase !" + token);
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                // Logged for every response, including failures; cb receives the real result code.
                Logger.debug("SPGF.BILLING", "success consume purchase !" + token);
                if (cb != null) {
                    cb.onConsumed(billingResult, token);
                }
            }
        });
    }

    /**
     * Sends the acknowledge request and passes the result together with the original token to cb,
     * which may be null.
     */
    public void acknowledgePurchase(String purchaseToken, AcknowledgeCallback cb) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        Logger.debug("SPGF.BILLING", "will acknowledge purchase !" + purchaseToken);
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
             public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                 Logger.debug("SPGF.BILLING", "success acknowledge purchase !");
                    if (cb != null) {
                      cb.onAcknowledged(billingResult, purchaseToken);
                 }
            }
        });
    }

    //-----------------------------------------------------------------------
    // Call 
    //-----------------------------------------------------------------------

    @Override
    public boolean isSubscribed(String sku) {
        // Reflects only the last purchase query or purchase update, so it returns false before
        // those have run.
        return this.ownedSkus.contains(sku);
    }

    @Override
    public void restorePurchases() {
        // Built from cached subscription purchases without a new query; "purchased" records are
        // relabelled "restored" and other states pass through unchanged.
        ArrayList transactionDataList = new ArrayList();
        Iterator iter = this.ownedSkus.iterator();

        while(iter.hasNext()) {
            String ownedSku = (String)iter.next();
            if (this.purchaseMap.containsKey(ownedSku)) {
                TransactionRecord td = this.buildPurchaseData((Purchase)this.purchaseMap.get(ownedSku));
                if (td.transactionState.equals("purchased")) {
                    td.transactionState = "restored";
                }

                transactionDataList.add(td);
            }
        }

        // Nothing is sent when no owned subscription is cached, so the listener gets no
        // empty-restore callback.
        if (!transactionDataList.isEmpty() && this.listener != null) {
            this.listener.didFinishRestoringPurchases(transactionDataList, null);
        }
    }

    @Override
    public boolean isBillingAvailable() {
        // Delegates to isBillingReady, so it can log the unsupported warning.
        return this.isBillingReady();
    }

    public void release() {
        Logger.debug("SPGF.BILLING", "release billing client");
        // Ends and clears the client only while it is ready; a client that is not ready stays
        // assigned.
        if(this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }
    }

    /**
     * Receives the connection result once from startConnection inside initialize.
     */
    public interface SetupCallback {
        void onSetupFinished(BillingResult billingResult);
    }

    /**
     * Receives the acknowledge result together with the token that was sent.
     */
    public interface AcknowledgeCallback {
        void onAcknowledged(BillingResult billingResult, String purchaseToken);
    }

    /**
     * Receives the consume result together with the token reported by the client.
     */
    public interface ConsumeCallback {
        void onConsumed(BillingResult billingResult, String purchaseToken);
    }

}
