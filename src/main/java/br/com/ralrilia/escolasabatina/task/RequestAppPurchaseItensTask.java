/*
 * Asks the in-app billing service for the in-app items the user owns and returns their product
 * ids, or null if the call fails.
 */
package br.com.ralrilia.escolasabatina.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

public class RequestAppPurchaseItensTask extends AsyncTask<Void, Void, List<String>> {

    private Context context;
    private IInAppBillingService mService;
    private String response;

    Bundle ownedItems = null;
    private ProgressDialog progress;

    public RequestAppPurchaseItensTask(Context context, IInAppBillingService mService) {
        this.context = context;
        this.mService = mService;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        ArrayList<String> ownedSkus = null;

        try {
            // The arguments are billing API version 3, this app's package, item type "inapp" and a
            // null continuation token, which requests the first page of results.
            ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", null);
            // A RemoteException, or a bundle without this key, leaves the returned list null.
            ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ownedSkus;

    }

    @Override
    protected void onPostExecute(List<String> strings) {
        super.onPostExecute(strings);

    }
}
