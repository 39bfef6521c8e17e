/*
 * Sends the email and password typed on the login screen as a JSON authentication request,
 * together with the device identifier, label, model and OS version, and returns the server's raw
 * reply. The constructor must run on the activity that holds edtEmail and edtPassword. It reads
 * those fields and the device data up front, so doInBackground works only from those copies.
 * onPreExecute shows the progress dialog created in the constructor, and onPostExecute dismisses
 * it without using the reply.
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
import br.com.ralrilia.escolasabatina.util.Utils;

import java.io.IOException;

public class LoginTask extends AsyncTask<Object, Object, String> {

    private String mApplicationId;
    private String mUserName;
    private String mPassword;
    // Collection device data
    private int mOs;
    private int mIsMobile;
    private String mDeviceName;
    private String mDeviceModel;
    private String mOsVersion;
    private String mDeviceGuid;
    private String mUdid = null;
    private String mdeviceName = null;
    private String mdeviceModel = null;
    private String mVersion = null;
    private String mOS = null;
    private Context context;
    private ProgressDialog progress = null;
    private ProgressBar progressBar = null;
    private int total = 0;
    private static int PROGRESSO = 30;

    final boolean isNotEncrypted = true;

    private EditText mEmailView;
    private EditText mPasswordView;

    private String email = null;
    private String password = null;
    private String jsonAuthResponse;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException;
     * text typed after construction is not sent.
     */
    public LoginTask(Context context) {
        this.context = context;
        progress = new ProgressDialog(context);

        Activity activity = (Activity) context;
        mEmailView = activity.findViewById(R.id.edtEmail);
        mPasswordView = activity.findViewById(R.id.edtPassword);

        email = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();
        mUdid = Utils.getUdidDevice(activity);
        // For example, short device name X and a name Y extracted from the typed email yield "X de
        // Y".
        mdeviceName = Utils.getDeviceShortName() + " de " + Utils.getExtractNameFromEmail(email);
        mdeviceModel = Utils.getDeviceFullName();
        mVersion = Utils.getDeviceVersionOS();
        mOS = "2";
    }

    @Override
    protected void onPreExecute() {
        progress.setMessage("Conectando a Editora Exemplo...");
        progress.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {

        String urlWebServer = "https://ws.publisher.example/apps/sabbathschool/user/auth.json";
        String username = email;
        String pass = password;
        String deviceModel = mdeviceModel;
        String deviceName = mdeviceName;
        String deviceGuid = mUdid;

        ConvertHelper convet = new ConvertHelper();
        String dataJson = convet.loginToJson(username, pass, deviceGuid, deviceName, deviceModel, mVersion, mOS);

        // Only IOException is caught; the task then returns whatever jsonAuthResponse already
        // held, which is null on a fresh task.
        try {
            HttpClientWeb client = new HttpClientWeb();
            jsonAuthResponse = client.post(urlWebServer, dataJson);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonAuthResponse;
    }

    @Override
    protected void onPostExecute(String jsonResponse) {
        progress.dismiss();
    }

}
