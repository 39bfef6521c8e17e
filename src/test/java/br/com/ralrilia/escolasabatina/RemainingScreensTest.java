/*
 * Drives the app's smaller screens one by one: gift-code redemption, registration, Bible verse
 * lookup, the verse and highlight sheets, the reader menu pages and pager, the drawer list rows,
 * and restoring a video's position. The two screens that talk to the server return before the
 * reply arrives, so their helpers click, check that the screen has not closed, and then block in
 * waitFor until something visible signals the answer. For RedeemCode that signal is finishing or a
 * new toast, and for RegisterActivity it is the progress dialog closing. The other tests build a
 * host activity, add fragments with commitNow so their views exist at once, and read widgets or
 * the intents the code started.
 */
package br.com.ralrilia.escolasabatina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import br.com.ralrilia.escolasabatina.activity.HighlightAnnotationActivity;
import br.com.ralrilia.escolasabatina.activity.MainActivity;
import br.com.ralrilia.escolasabatina.activity.ReaderMenuViewPagerActivity;
import br.com.ralrilia.escolasabatina.activity.RedeemCode;
import br.com.ralrilia.escolasabatina.activity.RegisterActivity;
import br.com.ralrilia.escolasabatina.activity.VideoActivity;
import br.com.ralrilia.escolasabatina.adapter.NavDrawerListAdapter;
import br.com.ralrilia.escolasabatina.fragment.ReaderMenuHighlightsFragment;
import br.com.ralrilia.escolasabatina.fragment.ReaderMenuIndexFragment;
import br.com.ralrilia.escolasabatina.helper.BibleHelper;
import br.com.ralrilia.escolasabatina.model.IndexReader;
import br.com.ralrilia.escolasabatina.model.NavDrawerItem;
import br.com.ralrilia.escolasabatina.presenter.ReaderPresenter;
import br.com.ralrilia.escolasabatina.session.SessionAuth;
import br.com.ralrilia.escolasabatina.test.FirstFragment;

public class RemainingScreensTest extends AppTest {

    /**
     * Builds the screen for the given user, types the code and sends it, then returns once either
     * outcome is visible. On success the screen finishes. On refusal a toast is shown and the
     * screen stays open.
     */
    private RedeemCode redeem(long userId, String code) throws InterruptedException {
        RedeemCode screen = Robolectric.buildActivity(RedeemCode.class,
                new Intent(app, RedeemCode.class).putExtra("mUserID", (int) userId)).setup().get();
        ((EditText) screen.findViewById(R.id.edtGitCode)).setText(code);
        // Counting toasts before the click lets the wait tell a new refusal toast from one left by
        // an earlier call. The second and third calls in the test depend on this, because a toast
        // is already showing when they start.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btnSendGiftCode).performClick();
        // The screen does not wait on the request: its answer comes later.
        assertFalse(screen.isFinishing());
        // Either condition ends the wait, so the caller must check which one happened.
        waitFor(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return screen;
    }

    @Test
    public void giftCodeRedeemsOnceThenIsRefused() throws Exception {
        long id = server.addUser(EMAIL, PASSWORD, "Ana", "Souza");
        server.addGiftCode("PRESENTE1", 112);

        RedeemCode screen = redeem(id, "PRESENTE1");
        // A successful redemption hands its result back to the opener as RESULT_OK, with a
        // responseCode extra carrying the server's code as a string.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1002", shadowOf(screen).getResultIntent().getStringExtra("responseCode"));
        assertTrue(screen.isFinishing());

        // The same code a second time is refused. The screen stays open and the latest toast says
        // the code was already used.
        assertTrue(!redeem(id, "PRESENTE1").isFinishing());
        assertEquals("Código de Resgate já foi usado.", ShadowToast.getTextOfLatestToast());
        redeem(id, "NAOEXISTE");
        assertEquals("Código de Resgate Inválido.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills in a complete form with the given email and submits it. The wait reads the latest
     * dialog, so it relies on the click having shown the progress dialog.
     */
    private RegisterActivity register(String email) throws InterruptedException {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtFirstName)).setText("Bia");
        ((EditText) screen.findViewById(R.id.edtLastName)).setText("Lima");
        ((EditText) screen.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.edtPassword)).setText("segredo2");
        screen.findViewById(R.id.btnRegister).performClick();
        // The screen does not wait on the request; its progress dialog closes when the answer comes.
        assertFalse(screen.isFinishing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void registerCreatesTheSessionOrRefusesAnEmailInUse() throws Exception {
        RegisterActivity screen = register("bia@example.com");
        // getNextStartedActivity also removes the intent it returns, so the later null checks only
        // see activities started after this point.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("bia@example.com", new SessionAuth(app).getUserSession().get("email"));
        // The session's stored id must match the static session ID, so both views of the signed-in
        // user agree.
        assertEquals(SessionAuth.getUserSessionID(), Integer.valueOf(new SessionAuth(app).getUserSession().get("id")));

        screen = register("bia@example.com");
        assertEquals(app.getString(R.string.error_create_user_used), ShadowToast.getTextOfLatestToast());
        // A refused email must not move on to MainActivity.
        assertNull(shadowOf(app).getNextStartedActivity());

        server.failPath("/apps/sabbathschool/user/create.json");
        // With the create request failing, the screen stays open and starts nothing.
        assertFalse(register("caio@example.com").isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void versesComeFromTheBundledDataOrGiveTheCodesError() {
        BibleHelper bible = new BibleHelper(app);
        // A full book name with chapter and verse, read from the bundled data, gives code 0 and
        // text that begins with the verse number.
        BibleHelper.BibleResult verse = bible.obterVersos("João 3:16", BibleHelper.ARA);
        assertEquals(0, verse.getCodigo());
        assertTrue(verse.getTexto().startsWith("16 Deus amou o mundo"));
        // The short form "Jo" and a verse range are accepted as well, and the NVI text carries its
        // own marker.
        assertTrue(bible.obterVersos("Jo 1:1-2", BibleHelper.NVI).getTexto().contains("(NVI, texto de exemplo)"));
        // The tests expect -7 for a verse number past the chapter's end, and -8 for a reference
        // the bundled data cannot serve.
        assertEquals(-7, bible.obterVersos("Jo 3:99", BibleHelper.ARA).getCodigo());
        assertEquals(-8, bible.obterVersos("Gênesis 1:1", BibleHelper.ARA).getCodigo());
    }

    /**
     * Reads the HTML most recently loaded into the sheet's WebView. It assumes the sheet is the
     * first fragment in the support fragment manager.
     */
    private static String verseShown(AppCompatActivity screen) {
        android.webkit.WebView page = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().getFragments().get(0))
                .getDialog().findViewById(R.id.webview);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void verseSheetShowsTheVerseInTheReaderAlsoAfterARotation() {
        ActivityController<HighlightAnnotationActivity> controller = Robolectric.buildActivity(HighlightAnnotationActivity.class).setup();
        // The verse list is a JSON array of title and text objects. The last argument is the base
        // URL the page is loaded against.
        ReaderPresenter.openBottomVerse(controller.get(), "[{\"title\":\"João 3:16\",\"text\":\"Deus amou o mundo\"}]", "file:///lesson");
        // The dialog fragment is shown through a fragment transaction, so the looper must run
        // before its WebView exists.
        ShadowLooper.idleMainLooper();
        assertTrue(verseShown(controller.get()).contains("Deus amou o mundo"));

        // Recreate tears the activity down and rebuilds it, so the restored sheet must load the
        // verse again from its saved state, not from the first call.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(verseShown(controller.get()).contains("Deus amou o mundo"));
    }

    @Test
    public void readerMenuPagesMadeWithoutArgumentsShowPageZero() {
        AppCompatActivity host = Robolectric.buildActivity(HighlightAnnotationActivity.class).setup().get();
        ReaderMenuIndexFragment index = ReaderMenuIndexFragment.getInstance();
        ReaderMenuHighlightsFragment highlights = ReaderMenuHighlightsFragment.getInstance();
        // commitNow creates both views at once, so the assertions can read them with no looper
        // step.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, index).add(android.R.id.content, highlights).commitNow();
        // Without arguments both pages fall back to page number 0 and a null value, which are
        // joined as "0 -- null".
        assertEquals("0 -- null", ((TextView) index.getView().findViewById(R.id.textview_fragment_about)).getText().toString());
        assertEquals("0 -- null", ((TextView) highlights.getView().findViewById(R.id.textview_fragment_about)).getText().toString());
    }

    @Test
    public void indexListFragmentShowsTheLessonsItIsGiven() {
        AppCompatActivity host = Robolectric.buildActivity(HighlightAnnotationActivity.class).setup().get();
        IndexReader entry = new IndexReader();
        entry.lessonTitle = "Sábado";
        FirstFragment first = FirstFragment.newInstance(java.util.Collections.singletonList(entry));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        // The adapter must hold the exact list it was given, so the entry passed in comes back at
        // position 0.
        assertEquals(entry, first.getListAdapter().getItem(0));
    }

    @Test
    public void drawerListRowsRecycledAcrossKindsShowTheirOwnTitle() {
        java.util.ArrayList<NavDrawerItem> items = new java.util.ArrayList<>();
        items.add(new NavDrawerItem("Lições", 0, "section"));
        items.add(new NavDrawerItem("Configurações", 0, "item"));
        items.add(new NavDrawerItem("Sobre", 0, "item"));
        NavDrawerListAdapter adapter = new NavDrawerListAdapter(app, items);
        android.widget.ListView list = new android.widget.ListView(app);
        // The section row and the item rows use different view types, so the list never recycles a
        // row of one kind for the other.
        assertTrue(adapter.getItemViewType(0) != adapter.getItemViewType(1));
        // The row built for position 1 is passed back in as the recycled view for position 2. The
        // adapter therefore has to rebind the title and not keep the old one.
        View row = adapter.getView(2, adapter.getView(1, null, list), list);
        assertEquals("Sobre", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void videoGoesOnFromWhereItWasAfterARotation() {
        Intent intent = new Intent(app, VideoActivity.class).putExtra(VideoActivity.VIDEO_URL_SD, "http://127.0.0.1/sd.mp4");
        Bundle saved = new Bundle();
        // The saved position is in milliseconds, here 42 seconds.
        saved.putInt("videoPosition", 42000);
        // setup(saved) hands the bundle to the activity's create and restore steps, as happens
        // after a rotation.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup(saved).get();
        assertEquals(42000, ((android.widget.VideoView) video.findViewById(R.id.videoview)).getCurrentPosition());
    }

    @Test
    public void readerMenuShowsTheIndexAndHighlightsPager() {
        AppCompatActivity screen = Robolectric.buildActivity(HighlightAnnotationActivity.class).setup().get();
        // show only starts an intent, so the menu activity is built here from that intent.
        ReaderMenuViewPagerActivity.show(screen);
        ReaderMenuViewPagerActivity menu = Robolectric.buildActivity(ReaderMenuViewPagerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = menu.findViewById(R.id.viewpager_reader_menu);
        // Page 1 of the pager is the highlights page.
        assertEquals("Marcações", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void highlightNoteIsShown() {
        AppCompatActivity screen = Robolectric.buildActivity(HighlightAnnotationActivity.class).setup().get();
        // Each highlight in the JSON array carries an id and its annotation text.
        ReaderPresenter.openBottomHighlight(screen, "[{\"id\":\"h1\",\"annotation\":\"Minha nota\"}]");
        Intent started = shadowOf(app).getNextStartedActivity();
        HighlightAnnotationActivity note = Robolectric.buildActivity(HighlightAnnotationActivity.class, started).setup().get();
        // The note screen puts a single TextView as the content view's first child, which holds
        // the annotation.
        TextView shown = (TextView) ((android.view.ViewGroup) note.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Minha nota", shown.getText().toString());
    }
}
