/*
 * Tests Google Play purchases made through cfEngine, with a PlayStore service bound for
 * cfBilling's bind intent and a chosen set of products owned. Results are checked as "onPurchase"
 * lines in the engine log. billingDone waits for cfBilling's background threads, so results from
 * one request are logged before the next request starts.
 */
package com.synonex;

import static com.synonex.cfActivityTest.engine;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith (RobolectricTestRunner.class)
public class cfBillingTest
    {
    // starts cfActivity with the Play Store stand-in, owning these products, bound for cfBilling's intent
    static cfActivity startWith (String... owned)
        {
        // A new store for each start, so owned products don't carry over between tests.
        PlayStore store = new PlayStore (RuntimeEnvironment.getApplication());
        for (String id : owned)
            { store.own (id); }

        // The action and package must match cfBilling's bind intent, or Robolectric won't hand
        // back the store's binder.
        Intent bind = new Intent ("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage ("com.android.vending");
        shadowOf (RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent (
                bind, new ComponentName ("com.android.vending", "PlayStore"), store);
        return cfActivityTest.start();
        }

    // waits for cfBilling's background threads
    static void billingDone() throws InterruptedException
        {
        // Matches the threads whose class names start with cfBilling's, such as its nested
        // classes, and waits for each of them to end.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            { if (thread.getClass().getName().startsWith ("com.synonex.cfBilling")) thread.join(); }
        }

//===========================================================================

    @Test
    public void ownedItemIsBoughtAndEmptyIdFails() throws Exception
        {
        // An owned product makes the store answer code 7, which still reaches the engine as
        // bought; an empty id gets code 4 and fails, and its line has two spaces.
        startWith ("gold");
        assertTrue (cfEngine.purchasesAllowed());

        cfEngine.purchaseItem ("gold");
        // Waits so that the gold result is logged before the empty-id request starts.
        billingDone();
        cfEngine.purchaseItem ("");
        assertEquals (List.of ("onPurchase gold true", "onPurchase  false"),
                      engine ("onPurchase ", "onPurchase  false"));
        }

    @Test
    public void purchaseScreenResultReachesEngine() throws Exception
        {
        // Nothing is owned, so the store answers code 0 with a purchase screen that cfBilling
        // launches.
        cfActivity activity = startWith();

        cfEngine.purchaseItem ("sword");
        billingDone();
        ShadowActivity.IntentSenderRequest request = shadowOf (activity).getLastIntentSenderRequest();
        Intent data = new Intent().putExtra ("INAPP_PURCHASE_DATA",
                                             "{\"productId\":\"sword\",\"purchaseToken\":\"t1\"}");
        // An OK result whose data names sword reports true; the cancelled result, which has no
        // data, reports false.
        activity.onActivityResult (request.requestCode, Activity.RESULT_OK, data);
        activity.onActivityResult (request.requestCode, Activity.RESULT_CANCELED, null);

        assertEquals (List.of ("onPurchase sword true", "onPurchase sword false"),
                      engine ("onPurchase ", "onPurchase sword false"));
        }

    @Test
    public void restoreReportsEachOwnedItemThenOver() throws Exception
        {
        startWith ("gold", "map");

        cfEngine.purchaseRestore();
        // Each owned product is reported in the order it was added, then onPurchasesRestored once.
        assertEquals (List.of ("onPurchase gold true", "onPurchase map true", "onPurchasesRestored"),
                      engine ("onPurchase", "onPurchasesRestored"));
        }

    @Test
    public void withNoStoreBoundBuyingFails() throws Exception
        {
        // No binding is registered here, so buying fails.
        cfActivityTest.start();
        cfEngine.purchaseItem ("gold");
        assertEquals (List.of ("onPurchase gold false"), engine ("onPurchase", "onPurchase gold false"));
        }
    }
