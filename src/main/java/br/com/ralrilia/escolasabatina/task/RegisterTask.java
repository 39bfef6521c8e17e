/*
 * Creates an account from the registration screen. The constructor reads the first name, last
 * name, email and password from the activity's fields, and gathers the device identifier, label,
 * model and OS version. doInBackground wraps the form data in a User, serialises it with the
 * device data through ConvertHelper.createToJson, posts it to the account-creation endpoint and
 * returns the raw reply. The progress dialog opened in onPreExecute is closed in onPostExecute.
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
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.util.Utils;

import java.io.IOException;

public class RegisterTask extends AsyncTask<Object, Object, String> {
    private Context context;
    private ProgressDialog progress;
    private ProgressBar progressBar;
    private User mUser;

    private String mUdid;
    private String mdeviceName;
    private String mdeviceModel;
    private String mVersion;
    private String mOS;

    private EditText mFirstNameView;
    private EditText mLastNameView;
    private EditText mEmailView;
    private EditText mPasswordView;

    private String firstName;
    private String lastName;
    private String email;
    private String password;

    private static int PROGRESSO = 30;
    private int total = 0;
    private String jsonCreateResponse;

    /**
     * The context must be an Activity that holds edtFirstName, edtLastName, edtEmail and
     * edtPassword, or the cast or the getText calls fail. Values are captured once, so later edits
     * are not sent and the worker thread never touches the views.
     */
    public RegisterTask(Context context) {
        this.context = context;

        // Screen data save
        Activity activity = (Activity) context;
        mFirstNameView = activity.findViewById(R.id.edtFirstName);
        mLastNameView = activity.findViewById(R.id.edtLastName);
        mEmailView = activity.findViewById(R.id.edtEmail);
        mPasswordView = activity.findViewById(R.id.edtPassword);

        firstName = mFirstNameView.getText().toString();
        lastName = mLastNameView.getText().toString();
        email = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();

        // Field device data
        mUdid = Utils.getUdidDevice(activity);
        // Unlike login, the label uses the typed first name, so short device name X and first name
        // Y give "X de Y".
        mdeviceName = Utils.getDeviceShortName() + " de " + firstName;
        mdeviceModel = Utils.getDeviceFullName();
        mVersion = Utils.getDeviceVersionOS();
        mOS = "2";
    }

    @Override
    protected void onPreExecute() {
        progress = ProgressDialog.show(context,"Aguarde...", "Criando conta...",true,true);
    }

    @Override
    protected String doInBackground(Object... params) {

        String urlWebServer = "https://ws.publisher.example/apps/sabbathschool/user/create.json";
        mUser = new User(firstName, lastName, email, password);

        ConvertHelper convert = new ConvertHelper();
        String dataJson = convert.createToJson(mUser, mUdid, mdeviceName, mdeviceModel, mVersion, mOS);

        // If the post throws IOException, the result is null because jsonCreateResponse is left
        // unset.
        try {
            HttpClientWeb client = new HttpClientWeb();
            jsonCreateResponse = client.post(urlWebServer, dataJson);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonCreateResponse;
    }

    @Override
    protected void onPostExecute(String jsonResponse) {
        progress.dismiss();
    }
}
