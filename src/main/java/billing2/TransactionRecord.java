package billing2;

import com.google.gson.JsonObject;

/**
 * Purchase transaction serialized to JSON.
 */
public class TransactionRecord {

    /** Product identifier */
    public String productId;

    /** Transaction date */
    public long transactionDate;

    /** Transaction identifier */
    public String transactionIdentifier;

    /** Receipt for the payment */
    public String transactionReceipt;

    /** State of the transaction */
    public String transactionState;

    /** Signature of the transaction */
    public String transactionSignature;

    /** Error message */
    public String error;

    /** Developer payload */
    public String developerPayload;

    /**
     * Each call builds a fresh object holding all eight keys, even when only error is set; null
     * fields appear as JSON null, so readers must accept nulls rather than missing keys.
     */
    public JsonObject toJson() {
        JsonObject txn = new JsonObject();
        txn.addProperty("product-identifier", productId);
        // Written as the raw long, with no date formatting.
        txn.addProperty("transaction-date", transactionDate);
        txn.addProperty("transaction-identifier", transactionIdentifier);
        txn.addProperty("transaction-receipt", transactionReceipt);
        txn.addProperty("transaction-state", transactionState);
        txn.addProperty("transaction-signature", transactionSignature);
        txn.addProperty("error", error);
        txn.addProperty("developer-payload", developerPayload);
        return txn;
    }
}
