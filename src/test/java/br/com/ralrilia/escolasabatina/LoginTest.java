package br.com.ralrilia.escolasabatina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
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
import br.com.ralrilia.escolasabatina.session.SessionManager;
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
        assertEquals(login.getString(R.string.error_field_required_all), ShadowToast.getTextOfLatestToast());

        ((Switch) login.findViewById(R.id.swtUserTerms)).setChecked(false);
        fill(R.id.edtEmail, EMAIL);
        fill(R.id.edtPassword, PASSWORD);
        tap(R.id.btnLogin);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Para entrar é necessário aceitar"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void createAccountOpensMainScreen() throws Exception {
        open();
        tap(R.id.btnCreateLogin);
        fill(R.id.edtFirstName, "Bia");
        fill(R.id.edtLastName, "Lima");
        fill(R.id.edtEmail, "bia@example.com");
        fill(R.id.edtPassword, "segredo2");
        acceptTerms();
        tap(R.id.btnCreateLogin);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("bia@example.com", SessionManager.getInstance(app).getCurrentUser().getEmail());
    }

    @Test
    public void createAccountWithEmailInUseShowsServerMessage() throws Exception {
        server.addUser(EMAIL, PASSWORD, "Ana", "Souza");
        open();
        tap(R.id.btnCreateLogin);
        fill(R.id.edtFirstName, "Ana");
        fill(R.id.edtLastName, "Souza");
        fill(R.id.edtEmail, EMAIL);
        fill(R.id.edtPassword, "segredo2");
        acceptTerms();
        tap(R.id.btnCreateLogin);

        waitFor(() -> "Este e-mail já está cadastrado.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private String forgot(String email) {
        open();
        tap(R.id.btnLogin);
        fill(R.id.edtEmail, email);
        tap(R.id.txtforgotPassword);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void forgotPasswordAnswersByWhetherTheEmailIsKnown() throws Exception {
        server.addUser(EMAIL, PASSWORD, "Ana", "Souza");
        assertEquals(app.getString(R.string.sucess_forgot_sent_email), forgot(EMAIL));
        assertEquals(app.getString(R.string.error_forgot_invalid_email), forgot("outra@example.com"));
    }

    @Test
    public void termsLinkOpensTheTermsOfUse() {
        open();
        TextView terms = login.findViewById(R.id.txtUsersTerms);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PoliticsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Constants.TYPE_USER_TERMS, started.getStringExtra(Constants.TYPE_POLITICS));
        assertTrue(((Switch) login.findViewById(R.id.swtUserTerms)).isChecked());

        PoliticsActivity politics = Robolectric.buildActivity(PoliticsActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.terms_of_use_title), politics.getTitle().toString());
    }
}
