/*
 * Lets the user id passed by the starting activity submit a redeem code and reports the server's
 * verdict. A button click checks connectivity and a non-empty field, then
 * processRedeemCodeToServer starts a RedeemCodeTask whose onPostExecute parses the JSON reply on
 * the main thread. A status of 0 hands RESULT_OK with a response code back to the starting
 * activity and closes the screen; statuses 1, 3 and 4 show a toast and keep the screen open. The
 * up button and the back key both return RESULT_CANCELED, and each resume sends a screen view to
 * the analytics tracker.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.task.RedeemCodeTask;
import br.com.ralrilia.escolasabatina.util.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCode extends AppCompatActivity {

    private EditText edtGiftCode;
    private Button btnProcessaGitCode;

    private ProgressDialog progress;
    /**
     * Filled from the launching Intent in onCreate; a missing extra gives 0, which is still sent
     * to the server as the text "0".
     */
    Integer mUserID=null;
    String mUserEmail = null;
    String mRedeemCode = null;
    private String jsonResponse;
    private String resultRedeemCode=null;
    /**
     * Passed unchanged as the last argument of every redeem request.
     */
    String mOsVersion = "2";

    private RedeemCodeTask redeemTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_redeem);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Código de Resgate");

        Intent i = getIntent();
        mUserID = i.getIntExtra("mUserID",0);

        edtGiftCode = findViewById(R.id.edtGitCode);
        btnProcessaGitCode = findViewById(R.id.btnSendGiftCode);

        btnProcessaGitCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkConnected(getApplicationContext())){
                    // An empty field is ignored with no message, so only non-empty input reaches
                    // the server.
                    if (edtGiftCode.getText().length()!=0){
                        processRedeemCodeToServer(mUserID);
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "Sem conexão com www.editora.example!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void processRedeemCodeToServer(Integer userid) {

        mRedeemCode = edtGiftCode.getText().toString();

        // userid must not be null, because toString() is called on it.
        // The reply is handled when the request ends, so the screen never waits on it.
        redeemTask = new RedeemCodeTask(this,userid.toString(),mRedeemCode,mOsVersion) {
            @Override
            protected void onPostExecute(String jsonResponse) {
                super.onPostExecute(jsonResponse);
                resultRedeemCode = jsonResponse;
                if (resultRedeemCode != null) {
                    try {
                        JSONObject reply = new JSONObject(resultRedeemCode);
                        // The status may arrive as a JSON number or a string, because it is turned
                        // into text before it is parsed.
                        if (reply.get("status") != null) {
                            int status = Integer
                                    .parseInt(reply.get("status").toString());
                            // Status codes other than 0, 1, 3 and 4 fall through with no feedback
                            // and leave the form as it is.
                            switch (status) {

                                case 0: // código OK, atualizar lista de produto
                                    Bundle pack = new Bundle();
                                    // The caller reads "responseCode" from the result extras, and
                                    // "1002" is sent only with RESULT_OK after a successful
                                    // redeem.
                                    pack.putString("responseCode", "1002");
                                    Intent in = new Intent();
                                    in.putExtras(pack);
                                    setResult(RESULT_OK, in);
                                    finish();

                                    break;

                                case 1: // Código de Resgate não encontrado
                                    Toast.makeText(getApplicationContext(), "Código de Resgate Inválido.", Toast.LENGTH_LONG).show();

                                    break;

                                case 3: // Produto já foi adquirido Resgastado

                                    Toast.makeText(getApplicationContext(), "Este produto já foi resgatado!", Toast.LENGTH_LONG).show();

                                    break;

                                case 4: // Códido já usado

                                    Toast.makeText(getApplicationContext(), "Código de Resgate já foi usado.", Toast.LENGTH_LONG).show();
                                    break;

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        redeemTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);

        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike the back key, the up button also starts MainActivity explicitly, and the
                // fade transition is applied to that start.
                setResult(RESULT_CANCELED);
                Intent in = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so each visit counts as a screen view; the
        // application object must be a MainApplication.
        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.reedemScreen));
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
