package billing2;

import com.google.gson.JsonObject;

/**
 * Product details serialized to JSON.
 */
public class ProductDetails {

    /** Product name */
    public String name;

    /** Product description */
    public String description;
    /** Product identifier */
    public String productId;

    /** Product price in micro-units. */
    public long priceAmountMicros;

    /** Formatted price of the item. */
    public String localizedPrice;

    /** Formatted next price of the item. */
    public String localizedNextPrice;

    /** Currency code for price. */
    public String currencyCode;

    /** Currency symbol */
    public String currencySymbol;

    /**
     * Keys are hyphenated and independent of field names; a null String field is still written, as
     * JSON null.
     */
    public JsonObject toJson() {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("description", description);
        item.addProperty("product-identifier", productId);
        // Sent as a whole number; 1990000 micros stands for 1.99 of the currency.
        item.addProperty("price-amount-micros", priceAmountMicros);
        item.addProperty("localized-price", localizedPrice);
        item.addProperty("localized-next-price", localizedNextPrice);
        item.addProperty("currency-code", currencyCode);
        item.addProperty("currency-symbol", currencySymbol);
        return item;
    }
}
