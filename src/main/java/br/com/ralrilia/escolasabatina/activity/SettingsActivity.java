/*
 * Shows the settings screen: a daily reminder switch, the sunset time for the device's location,
 * and links to the privacy, terms and about screens. onCreate loads the signed-in user from
 * SessionManager, binds the views, reads stored alarm and sunset values from preferences, starts a
 * SunsetSettings task and then wires the reminder switch. The user must be loaded before the task
 * starts, because the task sends the user id. Reminder state lives in preferences under
 * ALARM_ACTIVED, ALARM_TIME_HOUR and ALARM_TIME_MINUTE, and the activity registers with
 * CustomCenterListener so that a time chosen or cancelled elsewhere refreshes the switch.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.presenter.MainPresenter;
import br.com.ralrilia.escolasabatina.service.GPSLocation;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements CustomCenterListener.AlarmTimeChangedListener, CompoundButton.OnCheckedChangeListener {

    private User mUser;
    /**
     * Taken from the session user in loadDataSession and sent as the user id in the sunset
     * request.
     */
    private Long mUserID;
    private int mHour;
    private int mMinute;

    private Boolean mAlarmActived;
    private int mHourSunset;
    private int mMinuteSunset;
    private GPSLocation mLocation;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private TextView mHoraPorDoSol;
    private SwitchCompat scLembrete;
    private RelativeLayout mPoliticPrivacy;
    private RelativeLayout mUserTerms;
    private RelativeLayout mAbout;
    private TextView mAccountEmail;
    private SwitchCompat mAccountName;
    private Button mRestorePurchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        loadDataSession();
        initViews();
        updateDataSettings();
        applySunsetSettings();
        applyAlarmSettings();

        // The shared CustomCenterListener instance holds this activity for both callbacks, so
        // events fired through that instance update this screen's switch.
        CustomCenterListener.getInstance().setAlarmTimeChanged(this);
        CustomCenterListener.getInstance().setAlarmTimeCanceled(this);
    }

    private void loadDataSession() {
        SessionManager session = SessionManager.getInstance(getApplicationContext());
        mUser = session.getCurrentUser();
        mUserID = mUser.getUserId();
    }

    private void initViews() {
        initToolbar();

        mRestorePurchase = findViewById(R.id.btnRestorePurchase);

        //Inicializando
        mHoraPorDoSol = findViewById(R.id.txtHoraPorDoSol);
        scLembrete = findViewById(R.id.scLembrete);
        mPoliticPrivacy = findViewById(R.id.btnPrivacy);
        // All three rows share settingsListener, which tells them apart by view id.
        mPoliticPrivacy.setOnClickListener(settingsListener);
        mUserTerms = findViewById(R.id.btnUserTerms);
        mUserTerms.setOnClickListener(settingsListener);
        mAbout = findViewById(R.id.btnAbout);
        mAbout.setOnClickListener(settingsListener);
    }

    private void applyAlarmSettings() {
        // The switch state is set before the listener is attached, so restoring a saved active
        // reminder does not open the time dialog.
        setStatusTextAlarm();
        scLembrete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the switch on saves nothing by itself. It reads the last stored time
                    // (0:00 when none is stored) to prefill the dialog shown by MainPresenter.
                    mAlarmActived = Utils.readFromPreferences(getApplicationContext(), "ALARM_ACTIVED", false);
                    mHour= Integer.parseInt(Utils.readFromPreferences(getApplicationContext(), "ALARM_TIME_HOUR", "00"));
                    mMinute = Integer.parseInt(Utils.readFromPreferences(getApplicationContext(), "ALARM_TIME_MINUTE", "00"));
                    MainPresenter presenter = new MainPresenter(SettingsActivity.this);
                    presenter.showDialogStartTime(isChecked, mHour, mMinute);
                }else{
                    // Turning the switch off only clears the flag; the stored hour and minute
                    // remain for the next time it is switched on.
                    Utils.saveToPreference(getApplicationContext(), "ALARM_ACTIVED",false);
                    setStatusTextAlarm();
                }

            }
        });
    }
    private void setStatusTextAlarm() {
        mAlarmActived = Utils.readFromPreferences(getApplicationContext(), "ALARM_ACTIVED", false);
        if (mAlarmActived) {
            mHour = Integer.parseInt(Utils.readFromPreferences(getApplicationContext(), "ALARM_TIME_HOUR", "00"));
            mMinute = Integer.parseInt(Utils.readFromPreferences(getApplicationContext(), "ALARM_TIME_MINUTE", "00"));
            scLembrete.setChecked(mAlarmActived);
            // Both parts are zero-padded, so hour 7 and minute 5 read as "07:05".
            String txtTime = String.format("%02d", mHour) + ":" + String.format("%02d", mMinute);
            scLembrete.setText("Lembrete ativado para "+txtTime+" h");
        }else{
            scLembrete.setChecked(mAlarmActived);
            scLembrete.setText("Lembrete desativado");
        }
    }

    private void applySunsetSettings() {
        // The task is constructed on the main thread, so the location lookup in its constructor
        // runs before the background work starts.
        SunsetSettings sunsetSettings = new SunsetSettings(this,mUserID);
        sunsetSettings.execute();
    }

    /*************************************** AQUI COMEÇA AS TAREFAS ASSINCRONAS NÃO MEXA **********************************/

    public class SunsetSettings extends AsyncTask<Void, Void, String> {

        private final Context context;
        GPSLocation mLocation;
        private String mLatitude=null;
        private String mLongitude=null;
        private String mGMTOffset=null;
        private Long mUser=null;

        public SunsetSettings(Context context, Long mUserID) {
            this.context=context;

            // mLocation and mUser here are the task's own fields and hide the activity's fields of
            // the same names; mUser holds the id, not a User.
            mLocation = new GPSLocation(context);
            mUser = mUserID;
            if (mLocation != null){
                // Without a location fix the settings alert is shown, yet the coordinates are
                // still read and sent as they are.
                if(!mLocation.canGetLocation()){
                    mLocation.showSettingsAlert();
                }
                mLatitude = String.valueOf(mLocation.getLatitude());
                mLongitude = String.valueOf(mLocation.getLongitude());
                mGMTOffset = mLocation.getGmtOffSet();
            }else{
                mLatitude = "-23.35738";
                mLongitude = "-47.834472";
                mGMTOffset = "-3";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The label shows this placeholder until onPostExecute writes the result.
            mHoraPorDoSol.setText("Atualizando...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String sunsetTime = null;
            if (Utils.isNetworkingConnected(getApplicationContext())) {
                try {
                    Utils.getUdidDevice(context);
                    // The request JSON carries the user id, latitude, longitude and GMT offset,
                    // all as strings.
                    String sunsetJSONRequest = ConvertHelper.sunsetPurchase(mUser.toString(), mLatitude, mLongitude, mGMTOffset);
                    String sunsetJSONReply = new HttpClientWeb().post("https://ws.editora.example/apps/escolasabatina/sunset/purchase.json", sunsetJSONRequest);
                    JSONObject reply = new JSONObject(sunsetJSONReply);
                    // getInt throws when status is missing or not numeric; that falls into the
                    // catch and yields the "00:00" sentinel.
                    if (reply.getInt("status") == 0) {
                        // The time is cut out by position, so the reply must use a layout like
                        // yyyy-MM-dd HH:mm:ss. Indices 11-12 hold the hour and 14-15 the minute,
                        // so "18" and "32" give "18:32".
                        String horas = reply.getString("sunset").substring(11, 13);
                        String minutos = reply.getString("sunset").substring(14, 16);
                        // Saved as text so that updateDataSettings can parse them the next time
                        // the screen opens.
                        Utils.saveToPreference(getApplicationContext(), "SUNSET_TIME_HOUR", horas);
                        Utils.saveToPreference(getApplicationContext(), "SUNSET_TIME_MINUTE", minutos);
                        sunsetTime = String.format("%02d", Integer.parseInt(horas))+":"+String.format("%02d", Integer.parseInt(minutos));
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // A failure and a lack of network both return "00:00", which onPostExecute
                    // treats as an error and reports with a toast.
                    sunsetTime = "00:00";
                }
            }else{
                sunsetTime = "00:00";
            }
            // null when status is not 0, which leaves the label empty.
            return sunsetTime;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The label still shows "00:00" alongside the toast.
            if ("00:00".equals(result)){
                Toast.makeText(context,"Verifique sua conexão ou GPS!",Toast.LENGTH_SHORT).show();
            }
            mHoraPorDoSol.setText(result);
        }
    }

    /*************************************** AQUI TERMINA AS TAREFAS ASSINCRONAS ********************************************/

    private void updateDataSettings() {
        // Aquui os dados do serviço Alarm
        mHour = Integer.parseInt(Utils.readFromPreferences(getApplicationContext(), "ALARM_TIME_HOUR", "00"));
        mMinute = Integer.parseInt(Utils.readFromPreferences(getApplicationContext(), "ALARM_TIME_MINUTE", "00"));

        // Aqui os dados do Sunset
        mHourSunset = Integer.parseInt(Utils.readFromPreferences(getApplicationContext(), "SUNSET_TIME_HOUR", "00"));
        mMinuteSunset = Integer.parseInt(Utils.readFromPreferences(getApplicationContext(), "SUNSET_TIME_MINUTE", "00"));
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Guarded because getSupportActionBar can return null.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves exactly like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onAlarmTimeChanged() {
        setStatusTextAlarm();
    }

    @Override
    public void onAlarmTimeCanceled() {
        // If the switch was on, setChecked(false) fires its listener, which stores ALARM_ACTIVED
        // as false.
        scLembrete.setChecked(false);
        scLembrete.setText("Lembrete desativado");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only unchecking asks for confirmation. OK opens LoginActivity, Cancel just closes the
        // dialog, and the switch is not set back in either case.
        if (!isChecked){
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
            builder.setTitle("Usuário Editora");
            builder.setMessage("Deseja sair da Escola Sabatina?");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getApplicationContext(),LoginActivity.class);
                            startActivity(i);
                        }
                    }
            );
            builder.setNegativeButton("Cancel", null);
            builder.show();

        }
    }

    /**************** AQUI COMEÇA OS METODOS RESPONSAVEIS PELA AÇÃO DOS ELEMENETOS DA TELA *****************************/

    View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnPrivacy) {
                // The privacy and terms rows both open PoliticsActivity and differ only in the
                // TYPE_POLITICS extra.
                startActivity(new Intent(getApplicationContext(), PoliticsActivity.class).putExtra(Constants.TYPE_POLITICS, Constants.TYPE_POLITICS_PRIVACY));
            } else if (id == R.id.btnUserTerms) {
                startActivity(new Intent(getApplicationContext(), PoliticsActivity.class).putExtra(Constants.TYPE_POLITICS, Constants.TYPE_USER_TERMS));
            } else if (id == R.id.btnAbout) {
                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
            }
        }
    };

    /**************** AQUI TERMINA OS METODOS RESPONSAVEIS PELA AÇÃO DOS ELEMENETOS DA TELA *****************************/
}
