package br.com.ralrilia.escolasabatina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import br.com.ralrilia.escolasabatina.activity.HighlightAnnotationActivity;
import br.com.ralrilia.escolasabatina.activity.MainActivity;
import br.com.ralrilia.escolasabatina.activity.ReaderMenuViewPagerActivity;
import br.com.ralrilia.escolasabatina.activity.RedeemCode;
import br.com.ralrilia.escolasabatina.activity.RegisterActivity;
import br.com.ralrilia.escolasabatina.helper.BibleHelper;
import br.com.ralrilia.escolasabatina.presenter.ReaderPresenter;
import br.com.ralrilia.escolasabatina.session.SessionAuth;

public class RemainingScreensTest extends AppTest {

    private RedeemCode redeem(long userId, String code) {
        RedeemCode screen = Robolectric.buildActivity(RedeemCode.class,
                new Intent(app, RedeemCode.class).putExtra("mUserID", (int) userId)).setup().get();
        ((EditText) screen.findViewById(R.id.edtGitCode)).setText(code);
        screen.findViewById(R.id.btnSendGiftCode).performClick();
        return screen;
    }

    @Test
    public void giftCodeRedeemsOnceThenIsRefused() throws Exception {
        long id = server.addUser(EMAIL, PASSWORD, "Ana", "Souza");
        server.addGiftCode("PRESENTE1", 112);

        RedeemCode screen = redeem(id, "PRESENTE1");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1002", shadowOf(screen).getResultIntent().getStringExtra("responseCode"));
        assertTrue(screen.isFinishing());

        assertTrue(!redeem(id, "PRESENTE1").isFinishing());
        assertEquals("Código de Resgate já foi usado.", ShadowToast.getTextOfLatestToast());
        redeem(id, "NAOEXISTE");
        assertEquals("Código de Resgate Inválido.", ShadowToast.getTextOfLatestToast());
    }

    private RegisterActivity register(String email) {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtFirstName)).setText("Bia");
        ((EditText) screen.findViewById(R.id.edtLastName)).setText("Lima");
        ((EditText) screen.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.edtPassword)).setText("segredo2");
        screen.findViewById(R.id.btnRegister).performClick();
        return screen;
    }

    @Test
    public void registerCreatesTheSessionOrRefusesAnEmailInUse() throws Exception {
        RegisterActivity screen = register("bia@example.com");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("bia@example.com", new SessionAuth(app).getUserSession().get("email"));

        screen = register("bia@example.com");
        assertEquals(app.getString(R.string.error_create_user_used), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void versesComeFromTheBundledDataOrGiveTheCodesError() {
        BibleHelper bible = new BibleHelper(app);
        BibleHelper.BibleResult verse = bible.obterVersos("João 3:16", BibleHelper.ARA);
        assertEquals(0, verse.getCodigo());
        assertTrue(verse.getTexto().startsWith("16 Deus amou o mundo"));
        assertTrue(bible.obterVersos("Jo 1:1-2", BibleHelper.NVI).getTexto().contains("(NVI, texto de exemplo)"));
        assertEquals(-7, bible.obterVersos("Jo 3:99", BibleHelper.ARA).getCodigo());
        assertEquals(-8, bible.obterVersos("Gênesis 1:1", BibleHelper.ARA).getCodigo());
    }

    @Test
    public void verseSheetShowsTheVerseInTheReader() {
        AppCompatActivity screen = Robolectric.buildActivity(HighlightAnnotationActivity.class).setup().get();
        ReaderPresenter.openBottomVerse(screen, "[{\"title\":\"João 3:16\",\"text\":\"Deus amou o mundo\"}]", "file:///lesson");
        ShadowLooper.idleMainLooper();
        android.webkit.WebView page = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().getFragments().get(0))
                .getDialog().findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Deus amou o mundo"));
    }

    @Test
    public void readerMenuShowsTheIndexAndHighlightsPager() {
        AppCompatActivity screen = Robolectric.buildActivity(HighlightAnnotationActivity.class).setup().get();
        ReaderMenuViewPagerActivity.show(screen);
        ReaderMenuViewPagerActivity menu = Robolectric.buildActivity(ReaderMenuViewPagerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = menu.findViewById(R.id.viewpager_reader_menu);
        assertEquals("Marcações", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void highlightNoteIsShown() {
        AppCompatActivity screen = Robolectric.buildActivity(HighlightAnnotationActivity.class).setup().get();
        ReaderPresenter.openBottomHighlight(screen, "[{\"id\":\"h1\",\"annotation\":\"Minha nota\"}]");
        Intent started = shadowOf(app).getNextStartedActivity();
        HighlightAnnotationActivity note = Robolectric.buildActivity(HighlightAnnotationActivity.class, started).setup().get();
        TextView shown = (TextView) ((android.view.ViewGroup) note.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Minha nota", shown.getText().toString());
    }
}
