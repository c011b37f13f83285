package billingapi;

import billing2.ProductDetails;
import billing2.TransactionRecord;

import java.util.ArrayList;

/**
 * Receives a BillingService's results; error is null on success.
 */
public interface BillingListener
{
    void didReceiveBillingProducts(ArrayList<ProductDetails> products, String error);

    void didFinishProductPurchase(ArrayList<TransactionRecord> transactions, String error);

    void didFinishRestoringPurchases(ArrayList<TransactionRecord> transactions, String error);
}
