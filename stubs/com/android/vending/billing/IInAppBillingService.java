// Stand-in for the Play Store's in-app billing service (AIDL version 3), which the Play Store
// hands to the app when it binds. Only the call the app makes is declared.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IInAppBillingService {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
}
