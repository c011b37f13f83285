/*
 * Drives BillingHandler against a BillingClient that keeps a static store of products and
 * purchases, and reads every result back from the messages sent to Unity. Each purchase goes from
 * buyProduct to a started GmsBillingActivity, which the test builds from the recorded intent.
 * setUp clears both singletons and the store so no state carries between tests. Each test calls
 * initialize before requesting products, and idles the main looper before reading results.
 */
package com.brivitor.framework.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import billing.BillingManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.brivitor.framework.Flavor;
import com.brivitor.framework.billing.gms.GmsBillingActivity;
import com.brivitor.titan.GameActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingHandlerTest
{
    private BillingHandler handler;

    @Before
    public void setUp() throws Exception
    {
        // Both singletons are static. Nulling them makes getInstance build fresh objects tied to
        // this test's store and activity.
        for (Field f : new Field[] { BillingHandler.class.getDeclaredField("INSTANCE"), BillingManager.class.getDeclaredField("instance") })
        {
            f.setAccessible(true);
            f.set(null, null);
        }
        BillingClient.resetStore();
        // 1990000 shows as $1.99, so amounts are in millionths. The two vip amounts show as
        // localized-price TWD 0 and localized-next-price TWD 30.
        BillingClient.addProduct("gem", "inapp", "Gems", "A pile of gems", "USD", 1990000);
        BillingClient.addProduct("vip", "subs", "VIP", "Monthly", "TWD", 0, 30500000);
        UnityPlayer.receivedMessages.clear();
        // buy() reads the started intent from UnityPlayer.currentActivity, which must be the
        // activity set up here.
        Robolectric.setupActivity(GameActivity.class);
        handler = BillingHandler.getInstance();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long count(String name)
    {
        // Element 1 of each message is the method name and element 2 is the JSON body.
        return UnityPlayer.receivedMessages.stream().filter(m -> m[1].equals(name)).count();
    }

    private static JSONObject last(String name) throws Exception
    {
        // The scan runs backwards, so the newest body for the method is parsed.
        for (int i = UnityPlayer.receivedMessages.size() - 1; i >= 0; i--)
            if (UnityPlayer.receivedMessages.get(i)[1].equals(name))
                return new JSONObject(UnityPlayer.receivedMessages.get(i)[2]);
        throw new AssertionError("no " + name);
    }

    private static boolean logged(String part)
    {
        return ShadowLog.getLogsForTag("SPGF.BILLING").stream().anyMatch(item -> item.msg.contains(part));
    }

    private static JSONObject item(JSONObject msg, String list, String id) throws Exception
    {
        JSONArray items = msg.getJSONArray(list);
        for (int i = 0; i < items.length(); i++)
        {
            // Each list entry is itself a JSON string and is parsed again before matching
            // product-identifier. The method returns null when no entry matches.
            JSONObject o = new JSONObject(items.getString(i));
            if (o.getString("product-identifier").equals(id))
                return o;
        }
        return null;
    }

    private static Activity buy(String productId, String payload)
    {
        // The billing activity is built from the same intent and run through setup, then the
        // looper idles so the flow result reaches Unity.
        BillingHandler.getInstance().buyProduct(productId, payload);
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(GmsBillingActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(GmsBillingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void productsArriveWithPricesAfterDeferredSetupOrEmptyOrError() throws Exception
    {
        handler.initialize("key");
        // coin is added after initialize but before requestProducts and is still listed, with
        // 12000000000 shown as ¥12,000.
        BillingClient.addProduct("coin", "inapp", "Coins", "A sack of coins", "JPY", 12000000000L);
        handler.requestProducts("[\"gem\",\"coin\"]", "[\"vip\"]");
        // canMakePayment stays false until the looper runs the deferred setup.
        assertFalse(handler.canMakePayment());
        idle();
        assertTrue(handler.canMakePayment());
        JSONObject msg = last("DidReceiveBillingProducts");
        assertFalse(msg.has("error"));
        JSONObject gem = item(msg, "products-list", "gem");
        assertEquals("Gems", gem.getString("name"));
        assertEquals("$1.99", gem.getString("localized-price"));
        assertEquals("¥12,000", item(msg, "products-list", "coin").getString("localized-price"));
        JSONObject vip = item(msg, "products-list", "vip");
        assertEquals("TWD 0", vip.getString("localized-price"));
        assertEquals("TWD 30", vip.getString("localized-next-price"));

        // Unknown ids give an empty products-list and no error key, as the second message overall.
        handler.requestProducts("[\"none\"]", "[]");
        idle();
        assertEquals("{\"products-list\":[]}", UnityPlayer.receivedMessages.get(1)[2]);

        // A failed product query still sends DidReceiveBillingProducts, with an error string and
        // an empty list.
        BillingClient.setProductQueryResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        handler.requestProducts("[\"gem\"]", "[\"vip\"]");
        idle();
        msg = last("DidReceiveBillingProducts");
        assertEquals("Error [2]", msg.getString("error"));
        assertEquals(0, msg.getJSONArray("products-list").length());
    }

    @Test
    public void buyIsUnpaidUnlessSetThenReportedOnceAndClosed() throws Exception
    {
        handler.initialize("key");
        handler.requestProducts("[\"gem\"]", "[]");
        idle();
        // Without setNextFlowResult the flow fails and reports "Error [1]". The billing activity
        // finishes either way.
        Activity activity = buy("gem", "p1");
        assertEquals("Error [1]", last("DidFinishProductPurchase").getString("error"));
        assertTrue(activity.isFinishing());

        BillingClient.setNextFlowResult(BillingClient.BillingResponseCode.OK);
        activity = buy("gem", "p1");
        JSONObject t = item(last("DidFinishProductPurchase"), "transactions-list", "gem");
        assertEquals("purchased", t.getString("transaction-state"));
        assertEquals("p1", t.getString("developer-payload"));
        assertTrue(activity.isFinishing());

        // Two resumes after the successful purchase must not report it again, so only the failure
        // and the success are counted.
        Flavor.onResume();
        Flavor.onResume();
        idle();
        assertEquals(2L, count("DidFinishProductPurchase"));
    }

    @Test
    public void buyUnknownOrBeforeInitializeReportsError() throws Exception
    {
        // Before initialize, buy only logs. After initialize but with no product query, it sends
        // that text as an error. After a query, an unknown id reports not found.
        buy("gem", null);
        assertTrue(logged("[buyProduct] Check if initialized"));
        assertEquals(0L, count("DidFinishProductPurchase"));
        handler.initialize("key");
        buy("gem", null);
        assertTrue(last("DidFinishProductPurchase").getString("error").startsWith("[buyProduct] Check if initialized"));
        handler.requestProducts("[\"gem\"]", "[]");
        idle();
        buy("sword", "");
        assertTrue(last("DidFinishProductPurchase").getString("error").contains("id:sword not found"));
    }

    @Test
    public void queriedPurchasesReportedOnceThenConsumedAcknowledgedAndRestored() throws Exception
    {
        // The purchases exist before initialize, so the first product request reports both in one
        // transactions-list. Only the subscription counts as purchased.
        Purchase gem = BillingClient.addPurchase("gem");
        Purchase vip = BillingClient.addPurchase("vip");
        handler.initialize("key");
        handler.requestProducts("[\"gem\"]", "[\"vip\"]");
        idle();
        assertEquals(2, last("DidFinishProductPurchase").getJSONArray("transactions-list").length());
        assertTrue(handler.isProductPurchased("vip"));
        assertFalse(handler.isProductPurchased("gem"));
        // A resume does not resend the purchases already reported, so the count stays at 1.
        Flavor.onResume();
        idle();
        assertEquals(1L, count("DidFinishProductPurchase"));

        handler.restoreCompletedTransactions();
        JSONObject restored = item(last("DidFinishRestoringPurchases"), "transactions-list", "vip");
        assertEquals("restored", restored.getString("transaction-state"));
        assertFalse(new JSONObject(restored.getString("transaction-receipt")).getBoolean("acknowledged"));

        // gem is finished with false and vip with true. After idle gem is gone, so finishing it
        // again logs "<orderId> not found".
        handler.finishCompletedTransaction(gem.getOrderId(), false);
        handler.finishCompletedTransaction(vip.getOrderId(), true);
        idle();
        handler.finishCompletedTransaction(gem.getOrderId(), false);
        assertTrue(logged(gem.getOrderId() + " not found"));

        // After the resume refresh, vip's receipt shows acknowledged and gem is no longer among
        // the restored transactions.
        Flavor.onResume();
        idle();
        handler.restoreCompletedTransactions();
        restored = item(last("DidFinishRestoringPurchases"), "transactions-list", "vip");
        assertTrue(new JSONObject(restored.getString("transaction-receipt")).getBoolean("acknowledged"));
        assertNull(item(last("DidFinishRestoringPurchases"), "transactions-list", "gem"));
        assertTrue(handler.isProductPurchased("vip"));
    }
}
