// Stand-in for the Play Store's billing service, which can't be had here: it owns nothing
// for the player until a test's own call adds a product id, so by itself it answers unpaid.

package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

//===========================================================================

public class PlayStore extends IInAppBillingService.Stub
    {
    private static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";

    private final Context m_context;
    private final ArrayList<String> m_owned = new ArrayList<String>();

    public PlayStore (Context context)
        { m_context = context; }

//---------------------------------------------------------------------------
// the player owns this product from now on

public void own (String product_id)
    { m_owned.add (product_id); }

//---------------------------------------------------------------------------
// 7 for an owned product, 4 for an empty id, else 0 with the purchase screen

public Bundle getBuyIntent (int apiVersion, String packageName, String sku, String type,
                            String developerPayload)
    {
    Bundle bundle = new Bundle();

    if (m_owned.contains (sku))
        { bundle.putInt ("RESPONSE_CODE", 7); }
    else
    if (sku.isEmpty())
        { bundle.putInt ("RESPONSE_CODE", 4); }
    else
        {
        Intent screen = new Intent (PURCHASE_SCREEN).putExtra ("productId", sku);

        bundle.putInt ("RESPONSE_CODE", 0);
        bundle.putParcelable ("BUY_INTENT", PendingIntent.getActivity (m_context, 0, screen,
                                                                       PendingIntent.FLAG_IMMUTABLE));
        }

    return bundle;
    }

//---------------------------------------------------------------------------
// what the player owns, with its purchase data

public Bundle getPurchases (int apiVersion, String packageName, String type,
                            String continuationToken)
    {
    ArrayList<String> data = new ArrayList<String>();

    for (String id : m_owned)
        {
        data.add (new JSONObject (Map.of ("productId", id,
                                          "purchaseToken", packageName + "." + id)).toString());
        }

    Bundle bundle = new Bundle();
    bundle.putInt ("RESPONSE_CODE", 0);
    bundle.putStringArrayList ("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String> (m_owned));
    bundle.putStringArrayList ("INAPP_PURCHASE_DATA_LIST", data);
    return bundle;
    }

    } // class PlayStore
