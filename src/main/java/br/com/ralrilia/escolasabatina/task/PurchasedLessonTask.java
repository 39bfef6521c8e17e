/*
 * Records a lesson purchase on the server. The user and lesson ids are turned into JSON and
 * posted, and the reply's status field decides the Boolean result. A cancelable, indeterminate
 * dialog is shown before the request and dismissed afterwards, and onPostExecute does not use the
 * result.
 */
package br.com.ralrilia.escolasabatina.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedLessonTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private Long userId;
    private Long lessonId;

    private ProgressDialog progress;

    /**
     * Both ids must be non-null, because doInBackground calls toString on them.
     */
    public PurchasedLessonTask(Context context, Long userId, Long lessonId) {
        this.context = context;
        this.userId = userId;
        this.lessonId = lessonId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = ProgressDialog.show(context,"Aguarde.", "Registrando compra...",true,true);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean success = false;
        String url = "https://ws.publisher.example/apps/sabbathschool/purchase.json";

        String json = ConvertHelper.userPurchaseToJson(this.userId.toString(), this.lessonId.toString());

        try {
            String response = new HttpClientWeb().post(url, json);
            JSONObject j = new JSONObject(response);
            // equals(0) compares against Integer 0, so a numeric status of 0 gives true. A string
            // "0" or any other number leaves success false, and so does a missing key, which
            // throws JSONException.
            success = j.get("status").equals(0);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Toasts must be shown from the main thread
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, "Houve um erro no registro da compra!",Toast.LENGTH_SHORT).show());
            e.printStackTrace();
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        progress.dismiss();

    }
}
