// Stand-in for the interface that Google Play's in-app billing service (version 3) binds as,
// which this repository doesn't hold: only the calls cfBilling makes, and a Stub whose
// asInterface gives the service behind a binder.

package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

//===========================================================================

public interface IInAppBillingService extends IInterface
    {
    Bundle getBuyIntent (int apiVersion, String packageName, String sku, String type,
                         String developerPayload) throws RemoteException;

    Bundle getPurchases (int apiVersion, String packageName, String type,
                         String continuationToken) throws RemoteException;

//---------------------------------------------------------------------------
// a service that is its own binder

public static abstract class Stub extends Binder implements IInAppBillingService
    {
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    public Stub()
        { attachInterface (this, DESCRIPTOR); }

    public static IInAppBillingService asInterface (IBinder binder)
        {
        if (binder == null)
            { return null; }

        return (IInAppBillingService) binder.queryLocalInterface (DESCRIPTOR);
        }

    public IBinder asBinder()
        { return this; }
    }

    } // interface IInAppBillingService
