/*
 * Synchronises local data with the server. It posts the user id, device identifier and stored
 * last-sync timestamp. On the main thread it then hands a non-empty reply to DataPresenter for
 * storage and records the current time as the new last-sync value. The stored "lastsync"
 * preference therefore decides the starting point of each request, and it advances only after a
 * reply arrives. A progress dialog covers the whole run, including persistence.
 */
package br.com.ralrilia.escolasabatina.task;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.presenter.DataPresenter;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.util.Prefs;
import br.com.ralrilia.escolasabatina.util.Utils;

import java.io.IOException;

public class SyncronizationTask extends AsyncTask<Object, Object, String> {

    private AppCompatActivity mContext;
    private ProgressDialog progress;

    private Long mSessionUser;
    private Prefs mPrefs;

    private String mUserId = null;
    private String mUdid = null;
    private String mOS = null;
    private String mLastSync = null;

    private static final String dateInitial = "2000-01-01 00:00:00";
    private String jsonResponse = null;

    /**
     * An AppCompatActivity is required because the failure toast uses runOnUiThread. sessionUser
     * must be non-null, since doInBackground calls toString on it.
     */
    public SyncronizationTask(AppCompatActivity context, Long sessionUser) {
        this.mContext = context;
        this.mSessionUser = sessionUser;
        mPrefs = new Prefs(context);
    }

    @Override
    protected void onPreExecute() {
        progress = ProgressDialog.show(mContext, "Aguarde...", "Sincronizando...", true, true);
    }

    @Override
    protected String doInBackground(Object... params) {

        mUserId = mSessionUser.toString();
        mUdid = Utils.getUdidDevice(mContext);
        mOS = "2";

        // Consider date for last sync
        mLastSync = mPrefs.getPreferences().getString("lastsync", null);

        // When no value is stored, the fixed initial timestamp is saved with commit, which writes
        // synchronously on this worker thread, and is used for this request.
        if (mLastSync == null) {
            SharedPreferences.Editor editor = mPrefs.getPreferences().edit();
            editor.putString("lastsync", dateInitial);
            editor.commit();
            mLastSync = dateInitial;
        }

        ConvertHelper convert = new ConvertHelper(mContext);
        // force is always true for this request.
        boolean force = true;
        String dataJson = convert.synchronize(mUserId, mUdid, mLastSync, force);

        String urlWebServer = "https://ws.publisher.example/apps/sabbathschool/sync/synchronize.json";

        try {
            HttpClientWeb client = new HttpClientWeb();
            jsonResponse = client.post(urlWebServer, dataJson);
        } catch (IOException e) {
            e.printStackTrace();
            // Toasts must be shown from the main thread
            mContext.runOnUiThread(() ->
                    Toast.makeText(mContext.getBaseContext(),"Houve um erro de conectividade com o servidor!", Toast.LENGTH_LONG).show());
        }

        return jsonResponse;
    }

    @Override
    protected void onPostExecute(String jsonResponse) {
        super.onPostExecute(jsonResponse);

        // Reads the field rather than the parameter; both hold the same reply. On a null or empty
        // reply nothing is persisted and lastsync stays unchanged, so the next run asks from the
        // same point.
        if (this.jsonResponse != null && this.jsonResponse.length() != 0) {
            DataPresenter.getInstance(mContext).persistDataFromServer(this.jsonResponse);
            Utils.saveToPreference(mContext, "lastsync", Utils.getDateTime());
            Toast.makeText(mContext,"Sincroniza\u00e7\u00e3o realizada com sucesso!", Toast.LENGTH_SHORT).show();
        }

        // Dismissed only after persistDataFromServer returns, so the dialog stays up while the
        // reply is stored.
        progress.dismiss();


    }
}
