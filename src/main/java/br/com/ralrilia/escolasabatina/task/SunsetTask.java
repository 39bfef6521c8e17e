/*
 * Sends the user id, latitude, longitude and GMT offset to the sunset purchase endpoint and
 * returns the raw reply. A cancelable progress dialog stays open from onPreExecute until
 * onPostExecute.
 */
package br.com.ralrilia.escolasabatina.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.util.Utils;

import java.io.IOException;

public class SunsetTask extends AsyncTask<Object, Object, String> {

    private Context context;

    private String jsonSunsetResponse;
    private ProgressDialog progress;
    private String mUserID;
    private String mLatitude;
    private String mLongitude;
    private String mGmtOffSet;
    private String mUdid;


    public SunsetTask(Context context, Long userID, String latitude, String longitude, String gmtOffset) {
        this.context = context;
        // String.valueOf turns a null id into the text "null" instead of throwing.
        this.mUserID = String.valueOf(userID);
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mGmtOffSet = gmtOffset;
    }

    @Override
    protected void onPreExecute() {
        progress = ProgressDialog.show(context, "Aguarde.", "Pesquisando...", true, true);
    }

    @Override
    protected String doInBackground(Object... objects) {
        mUdid = Utils.getUdidDevice(context);
        // sunsetPurchase is called statically and receives only the four stored strings.
        String jsonRequest = ConvertHelper.sunsetPurchase(mUserID,mLatitude, mLongitude, mGmtOffSet);

        // An IOException is printed, and the task then returns null.
        try {
            HttpClientWeb client = new HttpClientWeb();
            jsonSunsetResponse = client.post("https://ws.publisher.example/apps/sabbathschool/sunset/purchase.json", jsonRequest);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonSunsetResponse;
    }

    @Override
    protected void onPostExecute(String s) {
        // The dialog is dismissed before the superclass call, and the reply is not inspected here.
        progress.dismiss();
        super.onPostExecute(s);
    }

}
