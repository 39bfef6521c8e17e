/*
 * Sends a password-reset request for the email typed into the activity's edtEmail field. The
 * constructor reads that field on the caller's thread. doInBackground turns the email into JSON
 * with ConvertHelper and posts it through HttpClientWeb. A cancelable progress dialog opened in
 * onPreExecute stays up until onPostExecute. The context must be an Activity, because the
 * constructor casts it to find the view.
 */
package br.com.ralrilia.escolasabatina.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;

import java.io.IOException;

public class ForgotTask extends AsyncTask<Object, Object, String> {

    private static int PROGRESSO = 30;

    private EditText     mEmailView;
    private ProgressBar  progressBar;
    private int          total         = 0;
    private String       email;
    private ProgressDialog progress;
    private String jsonForgotResponse;

    private Context context;

    public ForgotTask(Context context) {

        this.context = context;

        // The email is captured once, here, so text typed after the task is built is not sent.
        mEmailView = ((Activity)context).findViewById(R.id.edtEmail);
        email = mEmailView.getText().toString();
    }


    @Override
    protected void onPreExecute() {
        progress = ProgressDialog.show(context, "Aguarde", "Conectando...", true, true);
    }

    @Override
    protected String doInBackground(Object... params) {

        //Create json
        ConvertHelper convert = new ConvertHelper();
        String json = convert.forgotToJson(email);

        try {
            HttpClientWeb httpClientWeb = new HttpClientWeb();
            jsonForgotResponse = httpClientWeb.post("https://ws.lessons.example/apps/lessonsapp/user/forgot.json", json);
        } catch (IOException e) {
            // An IOException is only printed, and the method then returns the field's current
            // value, which is null on a first run.
            e.printStackTrace();
        }

        return jsonForgotResponse;
    }

    @Override
    protected void onPostExecute(String jsonForgotResponse) {
        progress.dismiss();
    }

}
