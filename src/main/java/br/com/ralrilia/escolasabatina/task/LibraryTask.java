/*
 * Posts the signed-in user's id to the production server URL from Constants, along with this
 * device's identifier, display name, model and OS version, and does this in the background. The
 * constructor only stores the context and the session strings. doInBackground copies them, gathers
 * the device data through Utils, builds the body with ConvertHelper.dataUserToLibraryJson and
 * returns the raw response.
 */
package br.com.ralrilia.escolasabatina.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.Utils;

public class LibraryTask extends AsyncTask<Object, Object, String> {
    private Context mContext = null;
    private String mSessionUser = null;
    private String mSessionEmail = null;
    private String mUserId = null;
    private String mUserEmail = null;
    private String mUdid = null;
    private String mdeviceName = null;
    private String mdeviceModel = null;
    private String mVersion = null;
    private String mOS = null;
    private ProgressDialog progress = null;
    private int total = 0;
    private ProgressBar progressBar = null;
    private static int PROGRESSO = 30;
    private String jsonResponse = null;
    private String dataJson = null;

    public LibraryTask(Context context, String mSessionUser, String mSessionEmail) {
        this.mContext = context;
        this.mSessionUser = mSessionUser;
        this.mSessionEmail = mSessionEmail;
    }


    @Override
    protected String doInBackground(Object... params) {

        mUserId = this.mSessionUser;
        mUserEmail = this.mSessionEmail;

        mUdid = Utils.getUdidDevice(mContext);
        // The device label joins the short device name and the name extracted from the session
        // email with " de ", so short name X and extracted name Y give "X de Y".
        mdeviceName = Utils.getDeviceShortName() + " de " + Utils.getExtractNameFromEmail(mUserEmail);
        mdeviceModel = Utils.getDeviceFullName();
        mVersion = Utils.getDeviceVersionOS();
        mOS = "2";

        ConvertHelper convert = new ConvertHelper();
        dataJson = convert.dataUserToLibraryJson(mUserId, mUdid, mdeviceName, mdeviceModel, mVersion, mOS);
        String urlWebServer = Constants.CPB_URL_SERVER_PRODUCTION;

        // Any exception, not only an I/O one, is printed and swallowed, so the task returns null
        // when the post fails.
        try {
            HttpClientWeb client = new HttpClientWeb();
            jsonResponse = client.post(urlWebServer, dataJson);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonResponse;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String jsonResponse) {

        // No dialog is ever shown by this task
        if (progress != null) {
            progress.dismiss();
        }
    }

}
