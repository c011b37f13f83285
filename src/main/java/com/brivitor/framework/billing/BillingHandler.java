/*
 * Connects a billing service to the app's message channel. A lazily created singleton gets its
 * BillingService from the current provider and passes purchase, restore and query calls straight
 * to it. initialize is where this handler is handed to the service as its listener, along with the
 * context and public key. Each result callback turns its records into JSON strings and sends them,
 * with any error text, under a fixed message name through Utils.sendMessage.
 */
package com.brivitor.framework.billing;

import billingapi.BillingService;
import billingapi.BillingListener;

import com.brivitor.framework.Utils;

import app.device.StringUtils;

import billing2.ProductDetails;
import billing2.TransactionRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class BillingHandler implements BillingListener {
	/**
	 * Created on the first getInstance call; this class never clears it.
	 */
	private static BillingHandler INSTANCE = null;
	private BillingService service = null;
	
	private BillingHandler () {
		// The service comes from whichever provider Utils reports as current on first use, and a
		// later provider change does not replace it.
		service = Utils.getCurrentProvider().createBillingService();
	}
	
	public static BillingHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BillingHandler();
		}
		return INSTANCE;
	}

	public void initialize(final String publicKey) {
		service.initialize(Utils.getCurrentContext(), this, publicKey);
	}
	
	public boolean canMakePayment() {
		return service.isBillingAvailable();
	}
	
	public void requestProducts(final String productIds, final String subsIds) {
		// Both arguments are JSON array text, turned into plain ID arrays; one-time products and
		// subscriptions are passed to the service separately.
		String[] mProductIds = StringUtils.parseJsonArray(productIds);
		String[] mSubsIds = StringUtils.parseJsonArray(subsIds);
		service.requestProducts(mProductIds, mSubsIds);
	}
	
	public void buyProduct(final String productId, final String developerPayload) {
		String payload = developerPayload;
		// A null or empty payload becomes the empty string, so the service never receives null.
		if (StringUtils.isNullOrEmpty(developerPayload)) {
			payload = "";
		}
		service.launchBillingActivity(productId, payload, Utils.getCurrentContext());
	}
	
	public void finishCompletedTransaction(final String orderId, final boolean isSubs) {
		service.finishCompletedTransaction(orderId, isSubs);
	}
	
	public void restoreCompletedTransactions() {
		service.restorePurchases();
	}
	
	public boolean isProductPurchased(final String productId) {
		// Answered by isSubscribed, so a product counts as purchased only when the service reports
		// it as subscribed.
		return service.isSubscribed(productId);
	}

	@Override
	public void didReceiveBillingProducts(ArrayList<ProductDetails> products, String error) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		// The error key is added only when an error is given, but products-list is always present
		// and is empty when products is null.
		if (error != null) {
			data.put("error", error);
		}
		ArrayList<String> details = new ArrayList<String>();
		if (products != null) {
			for (int i = 0; i < products.size(); i++) {
				// Each product is sent as its JSON text, so the receiver gets a list of strings
				// rather than nested objects.
				details.add(products.get(i).toJson().toString());
			}
		}
		data.put("products-list", details);
		Utils.sendMessage("DidReceiveBillingProducts", data);
	}

	@Override
	public void didFinishProductPurchase(ArrayList<TransactionRecord> records, String error) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Same shape as the products message: an optional error, then transactions-list of JSON
		// strings, empty when records is null.
		if (error != null) {
			data.put("error", error);
		}
		ArrayList<String> transactions = new ArrayList<String>();
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				transactions.add(records.get(i).toJson().toString());
			}
		}
		data.put("transactions-list", transactions);
		Utils.sendMessage("DidFinishProductPurchase", data);
	}

	@Override
	public void didFinishRestoringPurchases(ArrayList<TransactionRecord> records, String error) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Uses the same transactions-list key as the purchase callback; only the message name
		// tells a restore from a purchase.
		if (error != null) {
			data.put("error", error);
		}
		ArrayList<String> transactions = new ArrayList<String>();
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				transactions.add(records.get(i).toJson().toString());
			}
		}
		data.put("transactions-list", transactions);
		Utils.sendMessage("DidFinishRestoringPurchases", data);
	}

}
