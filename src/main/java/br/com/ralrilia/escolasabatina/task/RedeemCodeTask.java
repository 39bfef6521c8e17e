/*
 * Posts a redeem code for a user to the redeem endpoint, with a version string supplied by the
 * caller, and returns the raw JSON reply. A cancelable progress dialog is shown before the request
 * and dismissed afterwards, without the reply being inspected.
 */
package br.com.ralrilia.escolasabatina.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;

import java.io.IOException;

public class RedeemCodeTask extends AsyncTask<Object, Object, String> {

    private ProgressDialog progress = null;
    private Context context;

    String mUserID = null;
    String mVersion = null;
    String mRedeemCode = null;

    private String jsonResponse = null;

    public RedeemCodeTask(Context context, String userId, String redeemCode, String version) {
        this.context = context;
        this.mUserID = userId;
        this.mVersion = version;
        this.mRedeemCode = redeemCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = ProgressDialog.show(context,"Aguarde...", "Logando...",true,true);
    }

    @Override
    protected String doInBackground(Object... params) {

        String urlWebServer = "https://ws.publisher.example/apps/sabbathschool/purchase/redeem.json";

        ConvertHelper convert = new ConvertHelper();
        // Arguments go in the order user id, code, version, which matches redeemToJson's
        // parameters rather than the constructor's order.
        String dataJson = convert.redeemToJson(mUserID, mRedeemCode, mVersion);

        // On IOException the task returns null, since jsonResponse is never set.
        try {
            HttpClientWeb client = new HttpClientWeb();
            jsonResponse = client.post(urlWebServer, dataJson);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonResponse;
    }


    @Override
    protected void onPostExecute(String jsonResponse) {
        progress.dismiss();
    }

}
