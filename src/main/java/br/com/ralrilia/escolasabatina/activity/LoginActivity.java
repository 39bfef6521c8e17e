/*
 * Drives the login screen: a muted looping background video plays behind one form that switches
 * between sign-in fields and sign-up fields. The form validates what was typed and hands the
 * credentials to UserManager. Each of the two buttons works in two taps: the first reveals and
 * slides in the matching fields, and the second submits, but only if the terms switch is on. When
 * CustomCenterListener reports a successful sign-in, a background task downloads the user's lesson
 * content, and only then are the session created and MainActivity opened. A BillingClient
 * connected in onCreate is queried for owned in-app items, which are kept in a static list that is
 * also handed to that task.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.helper.JsonHelper;
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.presenter.DataPresenter;
import br.com.ralrilia.escolasabatina.presenter.StorePresenter;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.task.ForgotTask;
import br.com.ralrilia.escolasabatina.task.LoginTask;
import br.com.ralrilia.escolasabatina.task.RegisterTask;
import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.Prefs;
import br.com.ralrilia.escolasabatina.util.UserManager;
import br.com.ralrilia.escolasabatina.util.Utils;
import br.com.ralrilia.escolasabatina.util.extension.ContextExtensionKt;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonParseException;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: clicks on the two buttons, sign-in and sign-up results from the
 * shared CustomCenterListener instance, and purchase updates from the billing client built in
 * onCreate.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, CustomCenterListener.AuthResultListener, PurchasesUpdatedListener {

    /**
     * Expressão regular para validar o formato do e-mail
     */
    private final static String EMAIL_REGEX = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";

    // Variáveis para estilização do layout (animação move, resize,etc)
    private static final int xSideCenterNormal = 0;
    /**
     * Layout levels used by setVisibilityViews and moveViewToCenter: 0 hides every input, 1 shows
     * the sign-in fields and 2 shows the sign-up fields.
     */
    private static final int xSideLogin = 1;
    private static final int xSideCreateAccount = 2;

    // Nome do usuário
    private EditText mFirstNameView;

    // Sobrenome do usuário
    private EditText mLastNameView;

    // Email do usuário
    private EditText mEmailView;

    // Senha do usuário
    private EditText mPasswordView;

    private String mEmail;
    private String mPassword;

    private TextView mforgotPassword;
    private RelativeLayout layout_login;
    private LinearLayout mHeader, mMiddle;

    /**
     * Last layout level recorded by setVisibilityViews. It starts at 0 and is updated only by the
     * sign-up and hidden cases, so showing the sign-in fields leaves it unchanged.
     */
    private int mAuthStatus = 0;

    private ImageView mImagem;

    private Button btnDoLogin;
    private Button btnCreateLogin;
    private LoginTask mLoginTask = null;
    private RegisterTask mRegisterTask;
    private ForgotTask mForgotTask;

    private MediaPlayer mp = null;
    SurfaceView mSurfaceView = null;

    /**
     * Two-tap button state. mLoginPrepared is true once the sign-in fields are showing, and
     * mCreateLoginPrepared once the sign-up fields are. Each button sets its own flag and clears
     * the other's, so after switching buttons the first tap only prepares the layout again.
     */
    private boolean mLoginPrepared = false,
            mCreateLoginPrepared = false,
            mNormal = false;

    // Vídeo de fundo da tela de login
    private ScalableVideoView mVideoView;

    private ProgressBar progressBar;

    /**
     * Login JSON built from the auth token and the Firebase uid in onAuthResultCallback.
     * GetAllLessonContentTask reads this field directly in doInBackground, so it must be assigned
     * before the task is executed.
     */
    private JSONObject result;

    /**
     * Owned product ids, static and therefore shared by every instance. setPurchasedLessons
     * replaces it wholesale after a purchase query, getPurchasedLessons appends to it, and it is
     * passed to the lesson download.
     */
    private static List<String> mOwnedPurchasedItems = new ArrayList<>();
    private MediaController mc;
    /**
     * Created once in onCreate with this activity as the purchase listener. startBillingService
     * opens its connection, and the purchase query and the acknowledgement both use it.
     */
    private BillingClient billingClient;

    // Indica se a conexão com o serviço de cobrança está ativa
    private boolean mInAppBillingEnabled;

    // Concorda com os termos do usuário do aplicativo
    private LinearLayout layout_user_terms;
    private Switch mSwitchUserTerms;
    private TextView textview_user_terms;
    /**
     * These message strings are reloaded from resources on every validateFields call, so they come
     * from the context passed there rather than being set once.
     */
    private static String error_invalid_email;
    private static String error_invalid_lenght_password;
    private static String error_field_required_lenght_first_name;
    private static String error_field_required_lenght_last_name;
    private static String error_field_required_all;
    private static String error_invalid_login_password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initViews, because every findViewById there and in
        // setNormalayout depends on it.
        setContentView(R.layout.login2);
        initViews();
        setNormalayout();

        setStartVideo();

        // The client must exist before startBillingService, which does nothing when it is null.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startBillingService();

        // Registers this activity on the shared CustomCenterListener instance as the receiver of
        // onAuthResultCallback and onCreateLoginResultCallback.
        CustomCenterListener.getInstance().setAuthResultCallback(this);

        // The progress bar is first used when a submit reaches doAuthentication or doCreateLogin,
        // which can only happen after onCreate returns.
        progressBar = findViewById(R.id.progress_login);
    }

    private void initViews() {
        layout_login = findViewById(R.id.layout_login);
        layout_user_terms = findViewById(R.id.layout_user_terms);
        mSwitchUserTerms = findViewById(R.id.swtUserTerms);
        textview_user_terms = findViewById(R.id.txtUsersTerms);
        // Turns the terms text into clickable spans. The switch must already be looked up on the
        // line above, because those spans and the text's own click listener both check it.
        setTextViewHTML(textview_user_terms, Constants.TAG_REF_TERMSAGREE);
        mVideoView = findViewById(R.id.videologin);

        mHeader = findViewById(R.id.header);
        mMiddle = findViewById(R.id.layout_middle);
        mImagem = findViewById(R.id.imgHeader);
        mFirstNameView = findViewById(R.id.edtFirstName);
        mLastNameView = findViewById(R.id.edtLastName);
        mEmailView = findViewById(R.id.edtEmail);
        mPasswordView = findViewById(R.id.edtPassword);
        btnDoLogin = findViewById(R.id.btnLogin);
        btnCreateLogin = findViewById(R.id.btnCreateLogin);
        btnDoLogin.setOnClickListener(this);
        btnCreateLogin.setOnClickListener(this);
        mforgotPassword = findViewById(R.id.txtforgotPassword);

        // Link spans in the access-problems text are replaced by spans with an empty onClick. The
        // recovery dialog comes from the TextView's own click listener, set just below.
        setTextViewHTMLProblems(mforgotPassword, Constants.TAG_REF_PROBLEMS);

        mforgotPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty email field stops the flow with a toast before any dialog appears,
                // because the recovery request is sent for the address already typed.
                if (mEmailView.getText().length() == 0) {
                    mEmailView.requestFocus();
                    Toast.makeText(LoginActivity.this, "Preencha o campo de email!", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, Constants.DialogStyleDefault);
                    builder.setTitle("Recupere sua senha");
                    builder.setMessage("Se seu e-mail for encontrado, nós te enviaremos as definições da senha.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the dialog sends the request; the Cancelar button has a
                            // null listener and only dismisses the dialog.
                            rememberCustomerPassword();
                        }
                    });
                    builder.setNegativeButton("Cancelar", null);
                    builder.show();
                }
            }
        });

        // Prefills the email with the address saved under LASTEMAILLOGGED. When nothing is saved,
        // the default null comes back and the field stays empty.
        String email = Utils.readFromPreferences(getApplicationContext(), "LASTEMAILLOGGED", null);

        if (email != null) {
            mEmailView.setText(email);
        }
    }

    // Recupera a senha do cliente
    private void rememberCustomerPassword() {
        // Passing a single field selects the email-only branch of validateFields, which returns
        // true only when the text is non-empty and matches EMAIL_REGEX. Otherwise no request is
        // sent and focus returns to the email field.
        if (validateFields(LoginActivity.this, mEmailView)) {

            // The reply is handled when the request ends, so the screen never waits on it.
            mForgotTask = new ForgotTask(LoginActivity.this) {
                @Override
                protected void onPostExecute(String jsonForgotResponse) {
                    super.onPostExecute(jsonForgotResponse);
                    // A null reply is treated as a connection failure and ends the handling here.
                    if (jsonForgotResponse == null) {
                        Toast.makeText(LoginActivity.this, "Aconteceu algum erro na conexão! Tente novamente!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {

                        JSONObject objStatus = new JSONObject(jsonForgotResponse);

                        // Status 0 confirms the email was sent, while 1 and 2 report problems with
                        // the address; any other status shows nothing. A reply that is not valid
                        // JSON, or that has no status key, lands in the catch block and is only
                        // printed.
                        if (objStatus.get("status") != null) {
                            int status = Integer.parseInt(objStatus.get("status").toString());
                            switch (status) {
                                case 0:
                                    Toast.makeText(LoginActivity.this, getString(R.string.sucess_forgot_sent_email), Toast.LENGTH_LONG).show();
                                    break;
                                case 1:
                                    Toast.makeText(LoginActivity.this, getString(R.string.error_forgot_invalid_email), Toast.LENGTH_LONG).show();
                                    break;
                                case 2:
                                    Toast.makeText(LoginActivity.this, getString(R.string.error_invalid_email), Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            };
            mForgotTask.execute();

        } else {
            mEmailView.requestFocus();
        }

    }

    /**
     * Authenticate user
     * Chamada para autenticação do usuário
     */
    public void setLayoutLogginUser() {

        // First tap: show the sign-in fields and slide the middle block in. The form is submitted
        // only when the button is tapped again.
        if (!mLoginPrepared) {

            if (mAuthStatus != Constants.xSideLogin)
                setVisibilityViews(Constants.xSideLogin);

            moveViewToCenter(mMiddle, Constants.xSideLogin);

            mLoginPrepared = true;
            mCreateLoginPrepared = false;

        } else {
            // Second tap: sign-in is attempted only while the terms switch is on. The NEW_USER
            // preference is written as true before the attempt, whatever its outcome.
            if (mSwitchUserTerms.isChecked()) {
                try {

                    Utils.saveToPreference(getApplicationContext(), Constants.NEW_USER, true);
                    doAuthentication();

                } catch (Exception e) {
                    // Any exception thrown while starting authentication is reported with a
                    // communication-failure toast instead of ending the screen.
                    e.printStackTrace();
                    ContextExtensionKt.toast(LoginActivity.this, "Ocorreu algum erro na comunicação com a CPB");
                }

            } else {
                Toast.makeText(this, "Para entrar é necessário aceitar os Termos de Uso e Política de Privacidade!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Set the views to the initial position.
     * Defina o nível inicial de exibição das views
     */
    private void setNormalayout() {
        // Called from onCreate, so the screen starts with every input, the recovery link and the
        // terms row hidden.
        setVisibilityViews(xSideCenterNormal);
    }

    /**
     * Prepare the create account layout or send the new account
     * Prepara o layout de criação de conta ou envia a nova conta
     */
    private void setLayoutCreateUser() {

        // First tap on the sign-up button: show the four sign-up fields, slide the block in and
        // clear anything typed during a sign-in attempt. The second tap submits.
        if (!mCreateLoginPrepared) {

            if (mAuthStatus != Constants.xSideCreateAccount) {
                setVisibilityViews(Constants.xSideCreateAccount);
            }
            setVisibilityViews(Constants.xSideCreateAccount);

            moveViewToCenter(mMiddle, Constants.xSideLogin);
            cleanFields();

            mCreateLoginPrepared = true;
            mLoginPrepared = false;

        } else {

            // Same terms gate as sign-in: without the switch on, only a toast is shown and nothing
            // is sent.
            if (mSwitchUserTerms.isChecked()) {

                try {
                    Utils.saveToPreference(getApplicationContext(), Constants.NEW_USER, true);
                    doCreateLogin();

                } catch (Exception e) {
                    e.printStackTrace();
                    ContextExtensionKt.toast(LoginActivity.this, "Ocorreu algum erro na comunicação com a CPB");
                }

            } else {
                Toast.makeText(this, "Para entrar é necessário aceitar os Termos de Uso e Política de Privacidade!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Create a login for the user
     * Cria um login do usuário
     */
    private void doCreateLogin() {

        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        String first_name = mFirstNameView.getText().toString();
        String last_name = mLastNameView.getText().toString();

        // When the device reports no connection, nothing is sent, and isNetworkConnected has
        // already shown the error toast.
        if (isNetworkConnected()) {

            // The four-field order selects the sign-up branch of validateFields: first and last
            // name of at least 2 characters, an email matching EMAIL_REGEX and a password of at
            // least 6.
            if (validateFields(LoginActivity.this, mFirstNameView, mLastNameView, mEmailView, mPasswordView)) {
                progressBar.setVisibility(View.VISIBLE);

                //Método para atualiza o progresso da Progressbar
                progressBar.setProgress(0);

                // The outcome is not returned here. onCreateLoginResultCallback hides the progress
                // bar, and only when it reports success.
                UserManager.instance(LoginActivity.this);
                UserManager.signUp(first_name, last_name, email, password);
            }
        }
    }

    /**
     * Show the fields for the given layout level
     * Mostra os campos de acordo com o nível do layout
     *
     * @param status (This parameter knows whether to login or register level are set the views)
     *               Esse parametro informa se o nível é de login ou registro pois os layout são definidos
     */
    private void setVisibilityViews(int status) {
        // Each case sets the visibility of every form view, so the result does not depend on the
        // previous level. Values other than 0, 1 and 2 change nothing.
        switch (status) {
            case xSideLogin:

                mFirstNameView.setVisibility(View.GONE);
                mLastNameView.setVisibility(View.GONE);
                mEmailView.setVisibility(View.VISIBLE);
                // Focus goes to the first visible input of each level: email for sign-in, first
                // name for sign-up.
                mEmailView.requestFocus();
                mPasswordView.setVisibility(View.VISIBLE);
                mforgotPassword.setVisibility(View.VISIBLE);
                layout_user_terms.setVisibility(View.VISIBLE);
                break;
            case xSideCreateAccount:

                mAuthStatus = xSideCreateAccount;
                mFirstNameView.setVisibility(View.VISIBLE);
                mFirstNameView.requestFocus();
                mLastNameView.setVisibility(View.VISIBLE);
                mEmailView.setVisibility(View.VISIBLE);
                mPasswordView.setVisibility(View.VISIBLE);
                mforgotPassword.setVisibility(View.GONE);
                layout_user_terms.setVisibility(View.VISIBLE);
                break;
            case xSideCenterNormal:

                mAuthStatus = xSideCenterNormal;
                mFirstNameView.setVisibility(View.GONE);
                mLastNameView.setVisibility(View.GONE);
                mEmailView.setVisibility(View.GONE);
                mPasswordView.setVisibility(View.GONE);
                mforgotPassword.setVisibility(View.GONE);
                layout_user_terms.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Show the animation of the views when swiped
     * Mostra a animação da views quando fizemos o slide left
     *
     * @param view (content for the animation)
     *             Conteudo que vai fazer a animação
     * @param side (for access or create login) Se é Criação ou Autenticação
     */
    private void moveViewToCenter(View view, int side) {
        // Get the size of the created view (layout_login)
        View parentV = layout_login;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The slide distance is the measured width of layout_login, not the width of the display.
        int screenWidth = parentV.getMeasuredWidth();

        int[] viewLoc = new int[2];
        view.getLocationOnScreen(viewLoc);

        // Example: with a 1080 px wide container and the block at x 0, the animation starts 1080
        // px to the right and ends at 0. When side equals 2 it starts at -1080 instead, sliding in
        // from the left.
        int xTo = screenWidth;

        // Verifica se clicamos para Login ou Criar Conta (Caso em que foi clicado em criar conta)
        if (side == xSideCreateAccount)
            xTo = -screenWidth;

        TranslateAnimation anim = new TranslateAnimation(xTo, viewLoc[0], 0, 0);
        anim.setDuration(500);
        // setFillAfter keeps the final offset after the 500 ms run, so the view does not snap back
        // to where the animation began.
        anim.setFillAfter(true);

        view.startAnimation(anim);

    }

    /**
     * Start the video for play
     * Inicia o video para reprodução
     */
    private void setStartVideo() {

        // The video is used only on Lollipop and later. Older versions, and a failure to load the
        // raw resource, both fall back to the static background image.
        if (Utils.isLollipopOrUpper()) {
            try {
                mVideoView.setRawData(R.raw.introduction);
                mVideoView.setVolume(0, 0);
                mVideoView.setLooping(true);
                // Playback starts in the prepare callback, once the muted looping player is ready,
                // rather than straight after setup.
                mVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mVideoView.start();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                mVideoView.setVisibility(View.GONE);
                mVideoView.stop();
                layout_login.setBackgroundResource(R.drawable.logo_estatico2x);
            }
        } else {
            layout_login.setBackgroundResource(R.drawable.logo_estatico2x);
        }
    }

    /**
     * Clean up the fields do email and password
     * Limpa os campos de email e senha
     */
    private void cleanFields() {
        // Called when switching to sign-up, so values typed for sign-in are not carried into the
        // new account form.
        mFirstNameView.setText("");
        mLastNameView.setText("");
        if (mEmailView.getText().length() > 0) {
            mEmailView.setText("");
        }
        if (mPasswordView.getText().length() > 0) {
            mPasswordView.setText("");
        }
    }

    /***
     * Define hiperlink views a TextView
     * @param _txtView - TextView definida para ser projetada no HiperLink
     * @param link - HTML com o link a ser exibido
     */
    private void setTextViewHTML(TextView _txtView, String link) {

        Spanned result;
        if (Utils.isNougatOrHigher()) {
            // Nougat and later use the overload that takes flags; older versions use the
            // single-argument fromHtml.
            result = Html.fromHtml(link, 33);
        } else {
            result = Html.fromHtml(link);
        }
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(result);
        // Each URLSpan found in the parsed text is swapped for a ClickableSpan, so the link opens
        // an activity inside the app instead of its URL.
        URLSpan[] urls = strBuilder.getSpans(0, result.length(), URLSpan.class);

        for (URLSpan span : urls) {
            setLinkTextView(strBuilder, span);
        }

        _txtView.setText(strBuilder);
        // Tapping anywhere on the text, not only on the link, turns the terms switch on.
        _txtView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSwitchUserTerms.isChecked())
                    mSwitchUserTerms.setChecked(true);
            }
        });
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the spans
        // would not react.
        _txtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Troca o link por um ClickableSpan que abre os Termos de Uso.
     *
     * @param strBuilder - Texto que contém o link
     * @param span - Link a ser substituído
     */
    private void setLinkTextView(SpannableStringBuilder strBuilder, final URLSpan span) {

        // Only the end and the flags of the old span are reused. The new span covers character 11
        // up to that end, and the original URLSpan is then removed so it cannot also fire.
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {

            @Override
            public void onClick(View arg0) {
                // Opens the terms screen and also marks the terms as accepted on the switch.
                setActivity();
                if (!mSwitchUserTerms.isChecked())
                    mSwitchUserTerms.setChecked(true);
            }
        };

        strBuilder.setSpan(clickable, 11, end, flags);
        strBuilder.removeSpan(span);
    }

    /***
     * Modificar o TextView com o HiperLink de problemas de acesso
     *
     * @param _txtView - TextView que recebe o texto
     * @param link - HTML com o link a ser exibido
     */
    private void setTextViewHTMLProblems(TextView _txtView, String link) {

        Spanned result;
        if (Utils.isNougatOrHigher()) {
            result = Html.fromHtml(link, 33);
        } else {
            result = Html.fromHtml(link);
        }
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(result);
        URLSpan[] urls = strBuilder.getSpans(0, result.length(), URLSpan.class);

        for (URLSpan span : urls) {
            setLinkTextViewProblems(strBuilder, span);
        }

        _txtView.setText(strBuilder);
        _txtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Troca o link por um ClickableSpan sem ação.
     *
     * @param strBuilder - Texto que contém o link
     * @param span - Link a ser substituído
     */
    private void setLinkTextViewProblems(SpannableStringBuilder strBuilder, final URLSpan span) {
        // The replacement span runs from the start of the text to the end of the link and its
        // onClick does nothing, so the original link target is never opened.
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View arg0) {
            }
        };
        strBuilder.setSpan(clickable, 0, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Abre a tela dos Termos de Uso
     */
    public void setActivity() {
        // Passes TYPE_USER_TERMS under the TYPE_POLITICS key, and the slide-in pair of animations
        // is applied right after startActivity.
        startActivity(new Intent(getApplicationContext(), PoliticsActivity.class).putExtra(Constants.TYPE_POLITICS, Constants.TYPE_USER_TERMS));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View v) {
        // Both checks run, but only one can match, because the two buttons are different views.
        if (v == btnDoLogin) {
            setLayoutLogginUser();
        }
        if (v == btnCreateLogin) {
            setLayoutCreateUser();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * BILLING SERVICE for auto restoring purchases
     */
    private void startBillingService() {

        // Connects once. mInAppBillingEnabled becomes true only on an OK setup result, and false
        // again if the service disconnects.
        if (billingClient != null) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mInAppBillingEnabled = true;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    mInAppBillingEnabled = false;
                }
            });
        }
    }

    public void checkIfUserLessonsIsPurchased() {

        if (billingClient != null) {
            try {
                // The reply comes back asynchronously, so the shared list is updated some time
                // after this method returns.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> mPurchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // This local list shadows the static field. Only acknowledged
                            // purchases add their SKUs; unacknowledged ones are acknowledged now
                            // and left out until a later query. Example: one acknowledged purchase
                            // with two SKUs and one unacknowledged purchase give a list of two
                            // ids.
                            List<String> mOwnedPurchasedItems = new ArrayList<>();
                            for (Purchase purchase : mPurchases) {
                                if (!purchase.isAcknowledged()) {
                                    acknowledgePurchase(purchase);
                                } else {
                                    mOwnedPurchasedItems.addAll(purchase.getSkus());
                                }
                            }
                            // Replaces the static list instead of merging into it, so the ids
                            // added earlier by getPurchasedLessons are dropped.
                            setPurchasedLessons(mOwnedPurchasedItems);
                        } else {
                            // On a response other than OK, the shared list is left as it was.
                            Log.e("LoginActivity", "Problem getting purchases: " + billingResult.getDebugMessage());
                        }
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Only success is logged, under the StoreDetailActivity class name. A failed
        // acknowledgement is ignored here, and that purchase still counts as unacknowledged on the
        // next query.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(StoreDetailActivity.class.getName(), "Google Purchase Acknowledged");
            }
        });
    }

    private void setPurchasedLessons(List<String> mOwnedPurchasedItems) {
        // Assigns the given list to the static field, so every LoginActivity instance, and any
        // task started later, sees this same list.
        LoginActivity.mOwnedPurchasedItems = mOwnedPurchasedItems;
    }

    private List<String> getPurchasedLessons() {

        // Appends two fixed lowercase product ids on every call, so repeated calls add them again.
        // The list returned is the same static object, not a copy.
        if (mOwnedPurchasedItems != null) {
            mOwnedPurchasedItems.add("br.com.ralrilia.escolasabatina.nonconsumable.2trimestre2016_P1".toLowerCase());
            mOwnedPurchasedItems.add("br.com.ralrilia.escolasabatina.nonconsumable.2trimestre2016_P2".toLowerCase());
        }

        return mOwnedPurchasedItems;
    }

    /**
     * Cria a sessão do usuário e mostra a tela inicial do aplicativo
     */
    private void doLogin(User pUser) {

        //Criação da sessão do usuário
        SessionManager.getInstance(getApplicationContext()).createSession(pUser);

        // checking for purchased lessons.
        StorePresenter storePresenter = new StorePresenter(getApplicationContext());

        // Purchases are restored from the current static list plus the fixed ids, before the store
        // query below refreshes that list.
        storePresenter.restorePurchasedLessons(pUser.getUserId(), getPurchasedLessons());

        // Starts the asynchronous query without waiting for it, since the main screen opens right
        // after.
        checkIfUserLessonsIsPurchased();

        // runOnUiThread makes this progress bar update valid from any thread; when already on the
        // UI thread it runs at once.
        runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);
            }
        });

        startMainView();
    }

    /**
     * Mostra a tela inicial do aplicativo
     */
    private void startMainView() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing after startActivity takes the login screen off the back stack, so going back
        // from MainActivity does not return here.
        finish();
    }

    /**
     * Converts the login JSON into a User, if it has a "user" object.
     * Converte o JSON do login em um User, se ele tiver o objeto "user".
     */
    private User getUser(JSONObject jsonObject) {

        try {
            // Called only to check that a user object exists. A missing or non-object user key
            // throws JSONException, and the method returns null.
            jsonObject.getJSONObject("user");

            return ConvertHelper.jsonToUserDefaultNew(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public void onAuthResultCallback(Boolean pSucess, String pToken, String pError) {

        // On success, the current Firebase user is read without a null check. The lesson task then
        // decides whether the login completes.
        if (pSucess) {

            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();

            // Stored in the field so GetAllLessonContentTask can read it; the same object is also
            // passed to the task as objectLogin.
            result = JsonHelper.getUserJSONObject(pToken, user.getUid());
            new GetAllLessonContentTask(getApplicationContext(), result, mOwnedPurchasedItems).execute();

        } else {
            // On failure, only the progress bar is hidden; no message is shown here.
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);
            });
        }
    }

    @Override
    public void onCreateLoginResultCallback(Boolean pSucess) {
        // Only success hides the progress bar; a failed sign-up leaves it as it is.
        if (pSucess) {
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);
            });
        }
    }

    /**
     * Autenticação do usuário
     */
    private void doAuthentication() {

        String username = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // With no connection, isNetworkConnected shows its own toast and nothing is sent; invalid
        // fields leave the progress bar hidden.
        if (isNetworkConnected()) {
            if (validateFields(LoginActivity.this, mEmailView, mPasswordView)) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                UserManager.instance(LoginActivity.this);
                // Sign-in completes later, through onAuthResultCallback.
                UserManager.signIn(username, password);
            }

        }

    }

    /**
     * Validate the information related to Utilizadão - Last and First Name, password
     * Valida as informações referente ao Utilizadão - Nome, Sobrenome, senha
     */
    public boolean validateFields(Context mContext, final EditText... nestedEditText) {

        // cancel is true when the fields are valid, and that is the value returned. The number of
        // fields picks the rule set: 1 checks the email only, 2 the email and password, and 4 the
        // sign-up form; any other count returns false.
        boolean cancel = false;
        //Mensagens de erros
        error_invalid_lenght_password = mContext.getString(R.string.error_invalid_lenght_password);
        error_invalid_email = mContext.getString(R.string.error_invalid_email);
        error_field_required_lenght_last_name = mContext.getString(R.string.error_field_required_lenght_last_name);
        error_field_required_lenght_first_name = mContext.getString(R.string.error_field_required_lenght_first_name);
        error_field_required_all = mContext.getString(R.string.error_field_required_all);
        error_invalid_login_password = mContext.getString(R.string.error_invalid_lenght_login_password);


        if (nestedEditText.length == 1) {
            EditText edtEmailView = nestedEditText[0];

            // Zera os dados para etapa de verificação
            edtEmailView.setError(null);

            String emailValue = edtEmailView.getText().toString();
            if (!TextUtils.isEmpty(emailValue)) {
                // matches requires the whole string to fit the pattern. A non-empty email that
                // does not match returns false without any message.
                if (emailValue.matches(EMAIL_REGEX)) {
                    cancel = true;
                }
            } else {
                //Digite seu E-mail
                Toast.makeText(LoginActivity.this, error_invalid_email, Toast.LENGTH_SHORT).show();
            }

        }


        if (nestedEditText.length == 2) {
            EditText edtEmailView = nestedEditText[0];
            EditText edtPasswordView = nestedEditText[1];

            // Zera os dados para etapa de verificação
            edtEmailView.setError(null);
            edtPasswordView.setError(null);

            String emailValue = edtEmailView.getText().toString();
            String passwordValue = edtPasswordView.getText().toString();

            if (!TextUtils.isEmpty(emailValue) && !TextUtils.isEmpty(passwordValue)) {
                if (emailValue.matches(EMAIL_REGEX)) {
                    // With a non-empty password, already required above, this check always passes.
                    // The errors in this branch are set on the activity's own email and password
                    // fields, not on the arguments.
                    if (edtPasswordView.length() > 0) {
                        cancel = true;
                    } else {
                        //campo obrigatório
                        mPasswordView.setError(error_invalid_login_password);
                        mPasswordView.requestFocus();
                    }
                } else {
                    mEmailView.setError(error_invalid_email);
                    mEmailView.requestFocus();
                }
            } else {
                Toast.makeText(LoginActivity.this, error_field_required_all, Toast.LENGTH_SHORT).show();
            }
        }


        if (nestedEditText.length == 4) {
            EditText edtFirstNameView = nestedEditText[0];
            EditText edtLastNameView = nestedEditText[1];
            EditText edtEmailView = nestedEditText[2];
            EditText edtPasswordView = nestedEditText[3];

            // Zera os dados para etapa de verificação
            edtFirstNameView.setError(null);
            edtLastNameView.setError(null);
            edtEmailView.setError(null);
            edtPasswordView.setError(null);

            String firstNameValue = edtFirstNameView.getText().toString();
            String lastNameValue = edtLastNameView.getText().toString();
            String emailValue = edtEmailView.getText().toString();
            String passwordValue = edtPasswordView.getText().toString();

            if (TextUtils.isEmpty(firstNameValue) && TextUtils.isEmpty(lastNameValue)
                    && TextUtils.isEmpty(emailValue) && TextUtils.isEmpty(passwordValue)) {
                Toast.makeText(LoginActivity.this, error_field_required_all, Toast.LENGTH_SHORT).show();
            } else {
                if (firstNameValue.length() >= 2) {
                    if (lastNameValue.length() >= 2) {
                        if (emailValue.matches(EMAIL_REGEX)) {
                            if (passwordValue.length() >= 6) {
                                cancel = true;
                            } else {
                                edtPasswordView.setError(error_invalid_lenght_password);
                                edtPasswordView.requestFocus();
                            }
                        } else {
                            edtEmailView.setError(error_invalid_email);
                            edtEmailView.requestFocus();
                        }
                    } else {
                        edtLastNameView.setError(error_field_required_lenght_last_name);
                        edtLastNameView.requestFocus();
                    }
                } else {
                    edtFirstNameView.setError(error_field_required_lenght_first_name);
                    edtFirstNameView.requestFocus();
                }
            }
        }
        return cancel;
    }

    private boolean isNetworkConnected() {
        // Returns true with no side effects. When returning false it shows the connection-failure
        // toast, so callers need not show their own.
        if (Utils.isNetworkConnected(getApplicationContext())) {
            return true;
        }
        Toast.makeText(getApplicationContext(), getString(R.string.error_auth_internet_connection_fail), Toast.LENGTH_LONG).show();
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();

        //Google Analytics
        MainApplication application = (MainApplication) getApplication();
        // Reports a screen view on every resume, including when returning from the terms screen.
        Tracker mTracker = application.getTracker(MainApplication.TrackerName.APP_TRACKER);
        // [GANALYTICS]
        mTracker.setScreenName(getString(R.string.loginScreen));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //[END]
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    public class ResizeAnimation extends Animation {
        View view;
        int targetHeight;
        int startHeight;
        int targetWidth;
        int startWidth;

        /**
         * Only the height is animated; the width fields play no part in applyTransformation.
         */
        public ResizeAnimation(View view, int targetHeight, int startHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;
            targetWidth = 0;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // targetHeight is added as a change, not reached as a final value: starting at 100 px
            // with a target of 50 px, halfway gives 100 + 50 × 0.5 = 125 px and the end gives 150
            // px.
            int newHeight = (int) (startHeight + targetHeight * interpolatedTime);
            view.getLayoutParams().height = newHeight;
            // requestLayout is needed so the new height in the layout params takes effect on every
            // frame.
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Returning true tells the animation framework that the view's bounds change, since
            // the height is rewritten each frame.
            return true;
        }
    }

    /**
     * Carrega as lições do servidor e, se der certo, faz o login do usuário
     */
    public class GetAllLessonContentTask extends AsyncTask<Void, Void, Boolean> {
        // Variáveis utilizadas nessas classes
        private List<Lesson> mLessons = null;
        private Prefs prefs;
        private Context context;
        /**
         * Always the production server URL, fixed in the constructor.
         */
        private final String url;
        /**
         * Starts false and is not changed anywhere in this class, so every failure path in
         * onPostExecute shows the error toast.
         */
        boolean noError = false;
        private JSONObject objectLogin;
        /**
         * The owned-items list handed over by onAuthResultCallback, which is the activity's static
         * list object at that moment.
         */
        private List<String> mOwnedPurchasedItems;

        // Constuctor carrega variáveis
        public GetAllLessonContentTask(Context context, JSONObject objectLogin, List<String> mOwnedPurchasedItems) {
            this.context = context;
            this.objectLogin = objectLogin;
            prefs = new Prefs(context);
            this.mOwnedPurchasedItems = mOwnedPurchasedItems;
            // Usa o servidor de produção
            url = Constants.CPB_URL_SERVER_PRODUCTION;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


        /**
         * Converte o JSON do login em um User.
         */
        private User getUser(JSONObject jsonObject) {

            try {

                // Only a Gson JsonParseException is caught and turned into null; the task treats a
                // null user as failure.
                return ConvertHelper.jsonToUserDefaultNew(jsonObject);

            } catch (JsonParseException e) {
                e.printStackTrace();

                return null;
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            // Reads the activity's result field, not objectLogin, although onAuthResultCallback
            // sets both to the same object before executing the task.
            User user = getUser(result);


            if (user != null) {
                // The Boolean from processLessonsFromServer decides whether the login continues. A
                // null user returns null, which onPostExecute handles like false.
                return DataPresenter.getInstance(context).processLessonsFromServer(user, url, mOwnedPurchasedItems);
            } else {
                return null;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Runs on the UI thread, and here result is the task's Boolean parameter, shadowing
            // the activity field. On success the user is parsed again from objectLogin and handed
            // to doLogin, which creates the session and leaves this screen.
            if (result != null && result) {
                doLogin(getUser(objectLogin));
            } else if (!noError) {
                progressBar.setVisibility(View.GONE);
                Toast toast = Toast.makeText(context, "Aconteceu algum erro na conexão! Tente novamente!", Toast.LENGTH_SHORT);
                // The failure toast is centred on screen and the progress bar is hidden, leaving
                // the form ready for another attempt.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
