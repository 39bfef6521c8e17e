package br.com.ralrilia.escolasabatina.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.util.Utils;

import java.io.IOException;

/**
 * Posts the user id, latitude, longitude and GMT offset to the sunset purchase endpoint and
 * returns the raw response.
 */
public class SunsetTask extends AsyncTask<Object, Object, String> {

    private Context context;

    private String jsonAuthResponse;
    private ProgressDialog progress;
    private String mUserID;
    private String mLatitude;
    private String mLongitude;
    private String mGmtOffSet;
    private String mUdid;


    public SunsetTask(Context context, Long userID, String memLatitude, String memLongitude, String memGmtOffset) {
        this.context = context;
        // A null userID becomes the string "null" here, not an exception.
        this.mUserID = String.valueOf(userID);
        this.mLatitude = memLatitude;
        this.mLongitude = memLongitude;
        this.mGmtOffSet = memGmtOffset;
    }

    @Override
    protected void onPreExecute() {
        // Indeterminate, cancelable dialog; onPostExecute dismisses it.
        progress = ProgressDialog.show(context, "Aguarde.", "Pesquisando...", true, true);
    }

    @Override
    protected String doInBackground(Object... objects) {
        mUdid = Utils.getUdidDevice(context);
        String  jsonUDID = ConvertHelper.sunsetPurchase(mUserID,mLatitude, mLongitude, mGmtOffSet);

        try {
            HttpClientWeb client = new HttpClientWeb();
            jsonAuthResponse = client.post("https://ws.publisher.example/apps/sabbathschool/sunset/purchase.json", jsonUDID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonAuthResponse;
    }

    @Override
    protected void onPostExecute(String s) {
        progress.dismiss();
        super.onPostExecute(s);
    }

}
