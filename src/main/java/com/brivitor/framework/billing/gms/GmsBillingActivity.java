/*
 * Starts a product purchase: on creation it reads the product ID and developer payload from the
 * launching intent and asks BillingManager to buy, passing this activity and request code 1.
 */
package com.brivitor.framework.billing.gms;

import billing.BillingManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GmsBillingActivity extends Activity {
	public final int requestCode = 1;
	public String productId = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if (productId == null) {
        	Intent intent = getIntent();
        	productId = intent.getStringExtra("productId");
        	String developerPayload = intent.getStringExtra("developerPayload");
        	BillingManager.getInstance().buyProduct(this, requestCode, productId, developerPayload);
        }
	}

}
