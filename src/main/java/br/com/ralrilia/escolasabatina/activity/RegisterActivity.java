/*
 * Collects a new user's first name, last name, email and password, validates them locally, and
 * registers the account through a RegisterTask. validateFields checks the form in a fixed order
 * and stops at the first failure, marking the field and focusing it, so only a fully valid form
 * starts the request. When the request ends, onPostExecute reads the JSON status: on success it
 * stores the user in SessionAuth and opens MainActivity as a fresh task, otherwise it shows a
 * toast and leaves the form open. validateFields also accepts two fields (email and password) or
 * one (email), chosen by how many views are passed.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.session.SessionAuth;
import br.com.ralrilia.escolasabatina.task.RegisterTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private EditText mFirstNameView;
    private EditText mLastNameView;
    private EditText mEmailView;
    private EditText mPasswordView;

    private RegisterTask mRegisterTask=null;

    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPassword;

    /**
     * These error texts are reloaded from string resources on every validateFields call. Because
     * they are static, all instances share the last values loaded.
     */
    private static String error_field_required_all = null;
    private static String error_field_required_lenght_first_name = null;
    private static String error_field_required_lenght_last_name = null;
    private static String error_invalid_email = null;
    private static String error_invalid_login_password =null;
    private static String error_invalid_lenght_password = null;
    private static final String EMAIL_REGEX = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";

    /**
     * Created in onCreate and used when a registration succeeds to keep the new user's id, full
     * name and email.
     */
    private SessionAuth session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        session = new SessionAuth(getApplicationContext());

        mFirstNameView = findViewById(R.id.edtFirstName);
        mLastNameView = findViewById(R.id.edtLastName);
        mEmailView = findViewById(R.id.edtEmail);
        mPasswordView = findViewById(R.id.edtPassword);
        Button registerButton = findViewById(R.id.btnRegister);

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The four views must stay in this order, because validateFields picks the
                // four-field branch by count and reads the views by position.
                if (validateFields(RegisterActivity.this,mFirstNameView, mLastNameView, mEmailView, mPasswordView)) {

                    // The reply is handled when the request ends, so the screen never waits on
                    // it. No reply (a failed request) leaves the form open.
                    mRegisterTask = new RegisterTask(RegisterActivity.this) {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            if (result == null) return;
                            try {
                                JSONObject reply = new JSONObject(result);
                                if (reply.get("status") != null) {
                                    int status = Integer
                                            .parseInt(reply.get("status").toString());
                                    switch (status) {
                                        case 0: // CADASTRO CONCLUIDO
                                            // A status 0 reply must carry a "user" object with id,
                                            // nome, sobrenome and email. Any missing key throws
                                            // and ends in the catch below, so no session is
                                            // created.
                                            JSONObject userJSON = reply.getJSONObject("user");
                                            int id = userJSON.getInt("id");
                                            String first_name = userJSON.getString("nome");
                                            String last_name = userJSON.getString("sobrenome");
                                            String email = userJSON.getString("email");
                                            // The display name is nome and sobrenome joined by one
                                            // space, and the numeric id is stored as text.
                                            session.createUserSession(String.valueOf(id),first_name+" "+last_name, email);

                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            // CLEAR_TOP with NEW_TASK drops the screens above any
                                            // existing MainActivity, and finish removes this form
                                            // so the back key does not return to it.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();

                                            break;

                                        case 1: // Email já cadastrado
                                            Toast.makeText(RegisterActivity.this,getString(R.string.error_create_user_used),Toast.LENGTH_SHORT).show();

                                            break;

                                        case 2: // Não foi possivel salvar usuário
                                            Toast.makeText(RegisterActivity.this,getString(R.string.error_create_unsaved_data),Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mRegisterTask.execute();

                }
            }
        });

        TextView registerErrorMsg = findViewById(R.id.link_to_login);

        // The link back to login only closes this screen, which returns to the activity below it
        // in the stack.
        registerErrorMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Chooses a rule set by the number of views passed: four for registration, two for email and
     * password, one for email alone. Any other count returns false without touching the views.
     * Each branch clears old errors first and returns at the first failed check.
     */
    public boolean validateFields(Context context,EditText... et) {
        boolean result = false;

        error_invalid_lenght_password = context.getString(R.string.error_invalid_lenght_password);
        error_invalid_email = context.getString(R.string.error_invalid_email);
        error_field_required_lenght_last_name = context.getString(R.string.error_field_required_lenght_last_name);
        error_field_required_lenght_first_name = context.getString(R.string.error_field_required_lenght_first_name);
        error_field_required_all = context.getString(R.string.error_field_required_all);
        error_invalid_login_password = context.getString(R.string.error_invalid_lenght_login_password);

        int args = et.length;

        if (args==4) {
            EditText firstNameFields = et[0];
            EditText lastNameFields = et[1];
            EditText emailFields = et[2];
            EditText passwordFields = et[3];

            // Reset errors.
            firstNameFields.setError(null);
            lastNameFields.setError(null);
            emailFields.setError(null);
            passwordFields.setError(null);

            String email = emailFields.getText().toString();
            String password = passwordFields.getText().toString();
            String firstName = firstNameFields.getText().toString();
            String lastName = lastNameFields.getText().toString();

            View focusView = null;

            // A single toast replaces the field errors only when all four fields are empty; a
            // partly filled form falls through to the per-field checks.
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(email) && TextUtils.isEmpty(password)) {
                Toast.makeText(this,getString(R.string.error_field_required_all),Toast.LENGTH_SHORT).show();
                return false;
            }
            // Each name needs at least two characters, so "ab" passes and "a" fails. Spaces count,
            // because the text is not trimmed.
            if (firstName.length()<2){
                firstNameFields.setError(error_field_required_lenght_first_name);
                focusView = firstNameFields;
                focusView.requestFocus();
                return false;
            }

            if (lastName.length()<2){
                lastNameFields.setError(error_field_required_lenght_last_name);
                focusView = lastNameFields;
                focusView.requestFocus();
                return false;
            }

            if (!email.matches(EMAIL_REGEX)) {
                emailFields.setError(error_invalid_email);
                focusView = emailFields;
                focusView.requestFocus();
                return false;
            }

            // Registration needs six or more characters, so "abc12" is rejected and "abc123" is
            // accepted.
            if (password.length()<6) {
                passwordFields.setError(error_invalid_lenght_password);
                focusView = passwordFields;
                focusView.requestFocus();
                return false;
            }

            return true;
        }
        if (args==2){

            EditText emailFields = et[0];
            EditText passwordFields = et[1];

            // Reset errors.
            emailFields.setError(null);
            passwordFields.setError(null);

            String email = emailFields.getText().toString();
            String password = passwordFields.getText().toString();

            // This branch marks errors without moving focus. An empty password with a valid email
            // fails the last check.
            if (TextUtils.isEmpty(email) && TextUtils.isEmpty(password)) {
                Toast.makeText(this,getString(R.string.error_field_required_all),Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!email.matches(EMAIL_REGEX)) {
                emailFields.setError(error_invalid_email);
                return false;
            }

            // Any non-empty password passes here; length rules apply only at registration.
            if (password.length()<=0) {
                passwordFields.setError(error_invalid_login_password);
                return false;
            }

            return true;
        }

        if (args==1){

            EditText emailFields = et[0];
            emailFields.setError(null);
            String email = emailFields.getText().toString();

            if (TextUtils.isEmpty(email)) {
                Toast.makeText(this,getString(R.string.error_invalid_email),Toast.LENGTH_SHORT).show();
                return false;
            }
            // A non-empty but malformed email returns false with no error set and no toast shown.
            if (!email.matches(EMAIL_REGEX)) {
                return false;
            }
            return true;
        }

        // Reached only when the count is not 1, 2 or 4; result is never changed from false.
        return result;
    }

}
