/*
 * Connects to the Google Play in-app billing service and passes purchase and restore outcomes to
 * the native engine. prepareBilling starts the bind. onServiceConnected then stores the service
 * proxy in m_Service and marks the connection, so purchaseItem and restorePurchases can reach the
 * service only after that callback has run. Both of those make their blocking remote calls on a
 * new background thread. A purchase finishes later in onBuyResult, which receives the result of
 * the purchase screen. Each outcome ends in cfEngine.onPurchase or cfEngine.onPurchasesRestored,
 * queued on the render view when one exists.
 */
package com.synonex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements In App Billing on Google Play
 */

public class cfBilling implements ServiceConnection
    {
    /**
     * Item type passed to every getPurchases and getBuyIntent call, so only one-off in-app
     * products are listed and bought.
     */
    private static final String IAP_PURCHASE_TYPE = "inapp";
    /**
     * Billing API version passed as the first argument of each service call.
     */
    private static final int IAP_VERSION = 3;
    /**
     * Request code given to startIntentSenderForResult, so the purchase screen's result reaches
     * the activity carrying this value and can be told apart from other results.
     */
    public static final int BUY_CONSUMABLE_REQUEST = 91;

    //...........................................................................
    // billing response codes
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    //...........................................................................

    private IInAppBillingService m_Service;
    /**
     * Product of the most recently launched purchase screen. onBuyResult reports failures under
     * this ID because a cancelled or failed result carries no purchase data. A later purchase
     * overwrites it.
     */
    private String m_lastProductID = "";
    /**
     * Lock for m_bConnected, which the connection callbacks write and isConnected reads.
     */
    private Object m_syncLock = new Object();
    private boolean m_bConnected = false;

//===========================================================================
// set up in app billing on Google Play

public void prepareBilling (final Activity activity)
    {
    cfEngine.logString ("Binding InAppBillingService .. ");

    try
        {
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");

        // Naming the Play Store package makes this an explicit intent, which newer Android
        // releases require for bindService.
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous: the call returns before the service is ready, and m_Service
        // stays null until onServiceConnected runs. BIND_AUTO_CREATE starts the service if it is
        // not running.
        activity.bindService (serviceIntent, this, Context.BIND_AUTO_CREATE);
        }
    catch (Exception e)
        {
        // A failed bind is only logged and m_Service stays null, so purchaseItem later reports
        // failure at once.
        cfEngine.logString ("bindService failed, error=" + e);
        }
    }

//---------------------------------------------------------------------------
// shutdown in app billing on Google Play

public void shutdownBilling (Activity activity)
    {
    // The flag is cleared here because unbindService does not trigger onServiceDisconnected, so
    // isConnected would otherwise keep returning true.
    synchronized (m_syncLock)
        { m_bConnected = false; }

    // unbindService throws for a connection that was never bound, hence the check and the catch.
    if (m_Service != null)
        {
        try { activity.unbindService (this); }
        catch (Exception e) { cfEngine.logString ("unbindService failed, error=" + e); }
        }
    }

//===========================================================================
// find out what was bought on Google Play

private void onItemRestored (final String product_id)
    {
    // With a render view, the engine callback is queued through queueEvent to run later, not
    // inside the restore thread. Without a view, it is called directly on the current thread.
    if (cfEngine.renderView != null)
        {
        final Runnable r = new Runnable()
            {
            public void run()
                {
                cfEngine.logString ("onItemRestored( " + product_id + ")");
                // A restored item is reported to the engine exactly like a fresh successful
                // purchase.
                cfEngine.onPurchase (product_id, true);
                }
            };

        cfEngine.renderView.queueEvent (r);
        }
    else
        {
        cfEngine.logString ("onItemRestored( " + product_id + ")");
        cfEngine.onPurchase (product_id, true);
        }
    }

//---------------------------------------------------------------------------
// find out when Google Play is available

public boolean isConnected()
    {
    synchronized (m_syncLock)
        { return m_bConnected; }
    }

//---------------------------------------------------------------------------
// event triggered when an item is bought successfully on Google Play

private void onItemBuySuccess (final String product_id)
    {
    // Called from the purchase thread when the item is already owned, and from onBuyResult. The
    // same queue-or-call-directly rule as onItemRestored applies.
    if (cfEngine.renderView != null)
        {
        final Runnable r = new Runnable()
            {
            public void run()
                {
                cfEngine.logString ("onItemBuySuccess( " + product_id + ")");
                cfEngine.onPurchase (product_id, true);
                }
            };

        cfEngine.renderView.queueEvent (r);
        }
    else
        {
        cfEngine.logString ("onItemBuySuccess( " + product_id + ")");
        cfEngine.onPurchase (product_id, true);
        }
    }

//---------------------------------------------------------------------------
// event triggered when restoring purchases on Google Play is over

private void onRestoreOver()
    {
    // Queued the same way as the item callbacks. When a view exists, the engine hears that the
    // restore is over only after any item events already queued.
    if (cfEngine.renderView != null)
        {
        final Runnable r = new Runnable()
            {
            public void run()
                { cfEngine.onPurchasesRestored();  }
            };

        cfEngine.renderView.queueEvent (r);
        }
    else
        { cfEngine.onPurchasesRestored(); }
    }

//---------------------------------------------------------------------------
// event triggered when an item purchase fails

private boolean onItemBuyFail (final String product_id)
    {
    // Reports a failed or cancelled purchase as onPurchase with false.
    if (cfEngine.renderView != null)
        {
        final Runnable r = new Runnable()
            {
            public void run()
                {
                cfEngine.logString ("onItemBuyFail( " + product_id + ")");
                cfEngine.onPurchase (product_id, false);
                }
            };

        cfEngine.renderView.queueEvent (r);
        }
    else
        {
        cfEngine.logString ("onItemBuyFail( " + product_id + ")");
        cfEngine.onPurchase (product_id, false);
        }

    // Always returns false. Every caller ignores the value.
    return false;
    }

//===========================================================================
// restore item purchases in a background thread

public void restorePurchases (final Activity activity)
    {
    cfEngine.logString ("restorePurchases called.");

    // getPurchases is a blocking remote call, so the restore runs off the calling thread.
    Thread th = new Thread()
{
    public void run()
        {
        try
            {
            doRestorePurchases (activity);
            }
        catch (Exception e)
            {
            cfEngine.logString ("restorePurchases error:" + e);
            e.printStackTrace();
            }

        // Runs after success, after an early return and after a caught exception, so the engine
        // hears that the restore ended even when nothing was restored.
        onRestoreOver();
        }
    };

    th.start();
    return;
    }

//---------------------------------------------------------------------------
// logs whether a returned list is present and how many items it holds

private void logList (String tag, ArrayList<String> arr)
    {
    if (arr == null)
        { cfEngine.logString (tag + " is null!!"); }
    else
        {
        cfEngine.logString (tag + " is not null.");
        cfEngine.logString (tag + " item count = " + arr.size());
        }
    }

//---------------------------------------------------------------------------
// check for old purchases

private void doRestorePurchases (Activity activity)
    throws RemoteException
    {
    cfEngine.logString ("doRestorePurchases called.");
    if (m_Service == null)
        { cfEngine.logString ("m_Service is null!!!"); }

    String pack_name = activity.getPackageName();
    cfEngine.logString ("Package name is " + pack_name);

    // A null token requests the first page of owned items. Each reply may carry a token for the
    // next page.
    String continue_token = null;

    do
        {
        cfEngine.logString ("calling getPurchases -- ");

        Bundle items = m_Service.getPurchases (IAP_VERSION, activity.getPackageName(),
                                               IAP_PURCHASE_TYPE, continue_token);

        // Returning early ends the restore without reporting any items, and onRestoreOver still
        // runs in the caller.
        if (items == null)
            {
            cfEngine.logString ("getPurchases returned null.");
            return;
            }

        int code = items.getInt ("RESPONSE_CODE");
        cfEngine.logString ("RESPONSE_CODE = " + code);

        // Any non-OK code, such as billing unavailable, stops paging at once.
        if (code != BILLING_RESPONSE_RESULT_OK)
            { return; }

        // The item list and the data list are parallel: entry i of each describes the same
        // purchase.
        ArrayList<String> ownedSkus =
                items.getStringArrayList ("INAPP_PURCHASE_ITEM_LIST");
        logList ("INAPP_PURCHASE_ITEM_LIST", ownedSkus);

        ArrayList<String> purchaseDataList =
                items.getStringArrayList ("INAPP_PURCHASE_DATA_LIST");
        logList ("INAPP_PURCHASE_DATA_LIST", purchaseDataList);

        // Walks the entries by index. For example, two owned products give two entries in each
        // list, so onItemRestored runs twice, once per product ID, before the next page is
        // requested.
        for (int i = 0; i < purchaseDataList.size(); ++i)
            {
            String sku = ownedSkus.get (i);
            onItemRestored (sku);
            }

        // getString returns null when the reply has no continuation token, and that ends the loop
        // after the last page.
        continue_token = items.getString ("INAPP_CONTINUATION_TOKEN");
        }
    while (continue_token != null);
    }

//===========================================================================
// buy item
// starts the Google Play purchase flow in a background thread

public void purchaseItem (final Activity activity, final String product_id)
    {
    cfEngine.logString ("purchaseConsumableItem( " + product_id + ")");

    // Without a service proxy, the failure is reported right away on the caller's thread and no
    // purchase flow starts.
    if (m_Service == null)
        {
        onItemBuyFail (product_id);
        }
    else
        {
cfEngine.logString ("m_Service is ok!");
        // getBuyIntent blocks on a remote call, so the flow is prepared on its own thread.
        Thread th = new Thread()
{
    public void run()
        {
        try
            {
            // Build an intent to initiate the purchase.

            cfEngine.logString ("Preparing BuyIntent ...");
            // The product ID also fills the developer-payload argument.
            Bundle buyIntentBundle =
                    m_Service.getBuyIntent (IAP_VERSION, activity.getPackageName(), product_id,
                                            IAP_PURCHASE_TYPE, product_id);

            // For example, 0 goes on to launch the purchase screen, 7 counts as a success without
            // any screen, and any other code reports a failure.
            int response_code = buyIntentBundle.getInt ("RESPONSE_CODE");

            ///////////////////////////////////////////////////////
            cfEngine.logString ("RESPONSE_CODE = " + response_code);
            ///////////////////////////////////////////////////////

            if (response_code == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
                {
                ///////////////////////////////////////////////////
                // the item is already owned, so treat it as bought
                onItemBuySuccess (product_id);
                ///////////////////////////////////////////////////
                }
            else
            if (response_code != BILLING_RESPONSE_RESULT_OK)
                { onItemBuyFail (product_id); }
            else
                {
                // Start purchase flow (this brings up the Google Play UI).
                // Result will be delivered through onActivityResult().

                cfEngine.logString ("Preparing pendingIntent ...");

                // BUY_INTENT holds the PendingIntent that opens the Play purchase screen.
                PendingIntent pendingIntent =
                        buyIntentBundle.getParcelable ("BUY_INTENT");

                Intent new_intent = new Intent();
                // The screen's result comes back to the activity under BUY_CONSUMABLE_REQUEST. The
                // empty fill-in intent and the zero flags leave the pending intent as it is.
                activity.startIntentSenderForResult (pendingIntent.getIntentSender(), BUY_CONSUMABLE_REQUEST,
                                                     new_intent, 0, 0, 0);
                // Set only after the launch call returns without throwing, so a failed launch
                // leaves the previous ID in place.
                m_lastProductID = product_id;
                }
            }
        catch (Exception e)
            {
            cfEngine.logString ("purchaseConsumableItem failed, exception=" + e);
            e.printStackTrace();

            // Any exception, including a null bundle or a missing BUY_INTENT, becomes a failure
            // report for this product.
            onItemBuyFail (product_id);
            }
        }
};

th.start();
        }

    return;
    }

//---------------------------------------------------------------------------
// handles the result of the Google Play purchase flow

public void onBuyResult (Activity activity, int resultCode, Intent intent)
    {
    cfEngine.logString ("onBuyResult called.");

    try
        {
        // RESULT_OK means the screen returned purchase data. INAPP_PURCHASE_DATA is that purchase
        // as a JSON string.
        if (resultCode == Activity.RESULT_OK)
            {
            String purchase_data = intent.getStringExtra ("INAPP_PURCHASE_DATA");
            cfEngine.logString ("purchase_data = " + purchase_data);

            // Purchase has now completed in Google Play.

            JSONObject json = new JSONObject (purchase_data);
            // Success is reported under the productId from the returned JSON, not under
            // m_lastProductID.
            String json_product_id = json.getString("productId");
            final String purchaseToken = json.getString("purchaseToken");

            onItemBuySuccess (json_product_id);
            }
        else
            {
            // Purchase was not made.
            onItemBuyFail (m_lastProductID);
            }
        }
    catch (Exception e)
        {
        // A missing extra or malformed JSON lands here and is reported as a failure of the last
        // launched product.
        cfEngine.logString ("onBuyResult error:" + e);
        e.printStackTrace();
        onItemBuyFail (m_lastProductID);
        }

    return;
    }

//---------------------------------------------------------------------------
// purchases are not consumed

private void consumeProduct (final Activity activity,
                             final String purchaseToken, final String product_id)
    {
    }

//===========================================================================
// ServiceConnection interface methods

@Override
public void onServiceDisconnected (ComponentName name)
    {
    // Called when the billing service's process goes away while still bound. Clearing m_Service
    // makes purchaseItem fail at once until onServiceConnected runs again.
    cfEngine.logString ("InAppBillingService binding disconnected.");

    synchronized (m_syncLock)
        { m_bConnected = false; }

    m_Service = null;
    }

//---------------------------------------------------------------------------

@Override
public void onServiceConnected (ComponentName name, IBinder service)
    {
    cfEngine.logString ("InAppBillingService binding connected!");

    synchronized (m_syncLock)
        { m_bConnected = true; }

    // asInterface wraps the raw binder in a proxy for the billing interface, and all service calls
    // go through this proxy.
    m_Service = IInAppBillingService.Stub.asInterface (service);
    }

//===========================================================================

    } // class cfBilling

//===========================================================================
