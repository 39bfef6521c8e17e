/*
 * Drives LoginActivity the way a person does: fields are filled, buttons and links are tapped, and
 * the test waits on the main looper for toasts and started activities. The private helpers share
 * the login field set by open(), so open() runs before any of them. Server-side results come from
 * members added to the local server and from paths made to fail.
 */
package br.com.ralrilia.escolasabatina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import br.com.ralrilia.escolasabatina.activity.LoginActivity;
import br.com.ralrilia.escolasabatina.activity.MainActivity;
import br.com.ralrilia.escolasabatina.activity.PoliticsActivity;
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.util.UserManagerSingleton;
import br.com.ralrilia.escolasabatina.util.Constants;

public class LoginTest extends AppTest {

    private LoginActivity login;

    private LoginActivity open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return login;
    }

    private void fill(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        login.findViewById(id).performClick();
    }

    private void acceptTerms() {
        ((Switch) login.findViewById(R.id.swtUserTerms)).setChecked(true);
    }

    @Test
    public void signInWithKnownMemberOpensMainScreen() throws Exception {
        server.addUser(EMAIL, PASSWORD, "Ana", "Souza");
        login = signInOnLoginScreen(EMAIL, PASSWORD);

        assertEquals(EMAIL, SessionManager.getInstance(app).getCurrentUser().getEmail());
        // The full name is the first and last names joined by one space.
        assertEquals("Ana Souza", SessionManager.getInstance(app).getCurrentUser().getFullName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInWithWrongPasswordShowsServerMessage() throws Exception {
        server.addUser(EMAIL, PASSWORD, "Ana", "Souza");
        open();
        tap(R.id.btnLogin);
        fill(R.id.edtEmail, EMAIL);
        fill(R.id.edtPassword, "errada1");
        acceptTerms();
        // The rejected password reaches the server, and its message comes back as a toast after
        // the request, so the test waits for it.
        tap(R.id.btnLogin);

        waitFor(() -> "E-mail ou senha inválidos.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signInRefusesEmptyFieldsAndUnacceptedTerms() {
        open();
        tap(R.id.btnLogin);
        acceptTerms();
        tap(R.id.btnLogin);
        // This is checked at once, without waiting, so empty fields are refused on the main thread
        // before any request is made.
        assertEquals(login.getString(R.string.error_field_required_all), ShadowToast.getTextOfLatestToast());

        ((Switch) login.findViewById(R.id.swtUserTerms)).setChecked(false);
        fill(R.id.edtEmail, EMAIL);
        fill(R.id.edtPassword, PASSWORD);
        tap(R.id.btnLogin);
        // With the fields filled but the terms switch off, the refusal names the terms, and no
        // activity is started.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Para entrar é necessário aceitar"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Fills the create-account form, as a person does, and sends it. */
    private void createAccount(String firstName, String lastName, String email) {
        open();
        // As with sign-in, the first tap comes before the fields are filled and the second sends
        // them. The password is always the same here.
        tap(R.id.btnCreateLogin);
        fill(R.id.edtFirstName, firstName);
        fill(R.id.edtLastName, lastName);
        fill(R.id.edtEmail, email);
        fill(R.id.edtPassword, "segredo2");
        acceptTerms();
        tap(R.id.btnCreateLogin);
    }

    @Test
    public void createAccountOpensMainScreen() throws Exception {
        createAccount("Bia", "Lima", "bia@example.com");

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("bia@example.com", SessionManager.getInstance(app).getCurrentUser().getEmail());
    }

    @Test
    public void createAccountWithEmailInUseShowsServerMessage() throws Exception {
        server.addUser(EMAIL, PASSWORD, "Ana", "Souza");
        createAccount("Ana", "Souza", EMAIL);

        waitFor(() -> "Este e-mail já está cadastrado.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private String forgot(String email) throws InterruptedException {
        open();
        tap(R.id.btnLogin);
        fill(R.id.edtEmail, email);
        tap(R.id.txtforgotPassword);
        ShadowLooper.idleMainLooper();
        // Earlier toasts are cleared, so the toast read below can only come from this request.
        // That also holds when forgot runs twice in one test.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the dialog's button alone: the screen does not wait on the request, and its answer
        // comes later.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        // No toast exists yet, so the answer is not produced while the button click runs.
        assertNull(ShadowToast.getLatestToast());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void forgotPasswordAnswersByWhetherTheEmailIsKnown() throws Exception {
        server.addUser(EMAIL, PASSWORD, "Ana", "Souza");
        assertEquals(app.getString(R.string.sucess_forgot_sent_email), forgot(EMAIL));
        assertEquals(app.getString(R.string.error_forgot_invalid_email), forgot("outra@example.com"));
    }

    private void signInExpectingToast(String toast) throws InterruptedException {
        open();
        tap(R.id.btnLogin);
        fill(R.id.edtEmail, EMAIL);
        fill(R.id.edtPassword, PASSWORD);
        acceptTerms();
        tap(R.id.btnLogin);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Idling once more runs any work still posted after the toast, such as hiding the progress
        // view checked next.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, login.findViewById(R.id.progress_login).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signInReportsAServerErrorAndLessonsThatFailToLoad() throws Exception {
        server.addUser(EMAIL, PASSWORD, "Ana", "Souza");
        // Sign-in itself succeeds here, but fetching the lesson list fails, and that alone yields
        // the connection error toast.
        server.failPath("/library/getAllLessons.json");
        signInExpectingToast("Aconteceu algum erro na conexão! Tente novamente!");

        // The lesson list path is failed before this, so making sign-in fail as well gives a
        // different toast.
        server.failPath("/v2/signin.json");
        signInExpectingToast("Erro de Comunicação com a CPB");
    }

    @Test
    public void olderSignUpReportsAFailedRequest() throws Exception {
        // The one-slot array lets the callback hand back its result, since a lambda cannot assign
        // a local variable. Null means no answer has come yet.
        Boolean[] created = new Boolean[1];
        CustomCenterListener.getInstance().setAuthResultCallback(new CustomCenterListener.AuthResultListener() {
            public void onAuthResultCallback(Boolean result, String login, String password) { }
            public void onCreateLoginResultCallback(Boolean result) { created[0] = result; }
        });
        // With the server stopped the request cannot connect, and the callback must report false.
        server.stop();
        UserManagerSingleton.signUp("Bia", "Lima", "bia@example.com", "segredo2");
        waitFor(() -> created[0] != null);
        assertFalse(created[0]);
    }

    @Test
    public void createAccountReportsAServerError() throws Exception {
        server.failPath("/v2/signup.json");
        createAccount("Bia", "Lima", "bia@example.com");
        waitFor(() -> "Erro de Comunicação com a CPB".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void termsLinkOpensTheTermsOfUse() {
        open();
        TextView terms = login.findViewById(R.id.txtUsersTerms);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // The first clickable span in the terms text is the one that opens the terms screen.
        links[0].onClick(terms);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PoliticsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Constants.TYPE_USER_TERMS, started.getStringExtra(Constants.TYPE_POLITICS));
        // The terms switch is checked after the link is used.
        assertTrue(((Switch) login.findViewById(R.id.swtUserTerms)).isChecked());

        // The terms screen is built from the very intent that was started, and its title shows it
        // opened as the terms of use.
        PoliticsActivity politics = Robolectric.buildActivity(PoliticsActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.terms_of_use_title), politics.getTitle().toString());
    }
}
