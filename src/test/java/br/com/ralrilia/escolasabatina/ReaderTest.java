/*
 * Runs the lesson reader in Robolectric against lesson 111, copied from the stub pages into the
 * app's files dir and added to the signed-in member's library. abrir must run first, because it
 * sets the user and produces the intent that ReaderPresenter.openLesson starts. The WebView never
 * finishes loading by itself, and scripts never return values, so pageLoaded and pageAnswers stand
 * in for the page at each step. Tests cover page restore, the index and highlight lists, font
 * settings, the PersistHTML bridge, Firestore round trips, touch handling, video playback and the
 * text-selection sheet. The shared controller lets a test destroy the reader and open the same
 * intent again.
 */
package br.com.ralrilia.escolasabatina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import br.com.ralrilia.escolasabatina.activity.ReaderActivity;
import br.com.ralrilia.escolasabatina.activity.ReaderHighlighActivity;
import br.com.ralrilia.escolasabatina.activity.ReaderHighlightActivityNew;
import br.com.ralrilia.escolasabatina.activity.ReaderIndexActivity;
import br.com.ralrilia.escolasabatina.activity.VideoActivity;
import br.com.ralrilia.escolasabatina.dao.AnnotationDAO;
import br.com.ralrilia.escolasabatina.dao.AnswerDAO;
import br.com.ralrilia.escolasabatina.dao.HighLightDAO;
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener;
import br.com.ralrilia.escolasabatina.model.HighlightNew;
import br.com.ralrilia.escolasabatina.model.IndexReader;
import br.com.ralrilia.escolasabatina.util.Prefs;
import br.com.ralrilia.escolasabatina.widget.slidinglayer.SlidingLayer;
import br.com.ralrilia.escolasabatina.baker.BakerDroidView;
import br.com.ralrilia.escolasabatina.dao.LibraryDAO;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.Library;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.presenter.ReaderPresenter;

public class ReaderTest extends AppTest {

    /**
     * Set by abrir. Later DAO and Firestore lookups key their rows on this user's id.
     */
    private User user;
    /**
     * Kept so tests can drive the lifecycle (pause, stop, destroy) of the reader opened last.
     */
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity reader;

    /** Lesson 111 unzipped as a download leaves it, in the library, and the intent its ABRIR sends. */
    private Intent abrir() throws Exception {
        user = signedInUser();
        File folder = new File(app.getFilesDir(), "lesson111");
        folder.mkdirs();
        // The path is relative to the working directory of the test run. listFiles returns null if
        // it is missing, which makes the loop throw.
        for (File page : new File("stubs/publisher/lessons/licao").listFiles()) {
            Files.copy(page.toPath(), new File(folder, page.getName()).toPath());
        }
        Lesson lesson = null;
        for (Lesson owned : new br.com.ralrilia.escolasabatina.dao.LessonDAO(app).getAllLessonByUser(user.getUserId())) {
            // If several owned lessons share subissue 111, the last one wins. If none does, a null
            // lesson is passed to Library.
            if (owned.getSubissueid() == 111) lesson = owned;
        }
        new LibraryDAO(app).save(new Library(app, lesson, user.getUserId()));
        // The lesson is read back from the library so the one opened is the stored entry, not the
        // catalogue object.
        lesson = new LibraryDAO(app).getAllLibraryLessons(user).get(0);
        ReaderPresenter.openLesson(app, lesson);
        // openLesson only starts the activity through the application. The intent is taken from
        // the shadow and then built with open.
        return shadowOf(app).getNextStartedActivity();
    }

    private ReaderActivity open(Intent intent) {
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        reader = controller.get();
        ShadowLooper.idleMainLooper();
        return reader;
    }

    private BakerDroidView baker() {
        return reader.findViewById(R.id.baker);
    }

    private ShadowWebView page() {
        // Always reads the WebView of the current page, so it follows page changes.
        return shadowOf(baker().getCurrentPageWebView());
    }

    /** The page finishes loading, as the WebView reports it. */
    private void pageLoaded() {
        WebView view = baker().getCurrentPageWebView();
        // Calls the reader's own WebViewClient with the URL it last loaded, which runs the code
        // the reader keeps for a finished page.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openingALessonLoadsItsPageAndReturnsToTheSavedOne() throws Exception {
        Intent intent = abrir();
        open(intent);
        assertTrue(page().getLastLoadedUrl().endsWith("lesson111/sabado.html"));
        pageLoaded();

        // Moves to page 2 without animation. Destroying the reader afterwards must save that
        // position for the next open.
        baker().setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();

        open(intent);
        assertEquals(2, baker().getCurrentItem());
        assertTrue(page().getLastLoadedUrl().endsWith("lesson111/segunda.html"));
    }

    /** What the page answers to the last script the reader ran on it. */
    private void pageAnswers(String value) {
        // Only the last evaluateJavascript callback receives the value. Each call therefore
        // answers the most recent script the reader ran.
        page().getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void indexListsThePagesAndMovesToThePickedOne() throws Exception {
        open(abrir());
        pageLoaded();
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_indice));
        Intent started = shadowOf(app).getNextStartedActivity();
        ReaderIndexActivity index = Robolectric.buildActivity(ReaderIndexActivity.class, started).setup().get();
        ListView list = index.findViewById(R.id.listIndex);
        // The stub lesson has three pages, and entry 2 is titled "Segunda". Picking it in the
        // index moves the reader to page 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Segunda", ((IndexReader) list.getAdapter().getItem(2)).lessonTitle);

        shadowOf(list).performItemClick(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, baker().getCurrentItem());
    }

    @Test
    public void highlightListShowsThePageSummaryAndScrollsToThePickedOne() throws Exception {
        open(abrir());
        pageLoaded();
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_highlightlist));
        // The first script's answer is "null". Only after it does the reader ask for
        // readerJS.summaryHighlights.
        pageAnswers("null");
        assertEquals("javascript:readerJS.summaryHighlights()", page().getLastEvaluatedJavascript());
        // The page's text holds a quote and a slash: {"id":0,"text":"A \"fé\" 1/2","cor":"yellow","pos":1250.6}
        pageAnswers("\"[{\\\"id\\\":0,\\\"text\\\":\\\"A \\\\\\\"fé\\\\\\\" 1/2\\\",\\\"cor\\\":\\\"yellow\\\",\\\"pos\\\":1250.6}]\"");

        Intent started = shadowOf(app).getNextStartedActivity();
        // The reader starts the highlight list activity with the summary it parsed. The escaped
        // quote and the slash must survive as plain text.
        ReaderHighlightActivityNew list = Robolectric.buildActivity(ReaderHighlightActivityNew.class, started).setup().get();
        ListView items = list.findViewById(R.id.listHighlight);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("A \"fé\" 1/2", ((HighlightNew) items.getAdapter().getItem(0)).getContent());
        shadowOf(items).performItemClick(0);
        // Picking the entry with pos 1250.6 makes the reader run scrollTo with a y of 951.
        assertEquals("scrollTo(0, 951);", page().getLastEvaluatedJavascript());
    }

    @Test
    public void fontPanelStoresEachChoiceAndSendsItToThePage() throws Exception {
        open(abrir());
        pageLoaded();
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_changefont));
        ShadowLooper.idleMainLooper();
        assertTrue(((SlidingLayer) reader.findViewById(R.id.slidingLayer)).isOpened());

        // Each font button both stores its choice in Prefs and pushes a script to the page
        // straight away, without waiting for a reload.
        reader.findViewById(R.id.buttonNight).performClick();
        assertTrue(new Prefs(app).getPreferences().getBoolean(Prefs.PREFS_FONTSMENU_NIGHTMODE, false));
        assertEquals("nightMode(true)", page().getLastEvaluatedJavascript());

        reader.findViewById(R.id.buttonLato).performClick();
        assertEquals("Lato", new Prefs(app).getPreferences().getString(Prefs.PREFS_CURRENT_FONT, null));
        assertTrue(page().getLastEvaluatedJavascript().contains("Lato"));

        reader.findViewById(R.id.button_fontsize5).performClick();
        assertEquals(Prefs.ESFontSize5, new Prefs(app).getPreferences().getString(Prefs.PREFS_FONTSMENU_FONTSIZE, null));
        assertTrue(page().getLastEvaluatedJavascript().contains(Prefs.ESFontSize5));
    }

    @Test
    public void savingBridgeStoresAnswersAnnotationsAndHighlights() throws Exception {
        open(abrir());
        pageLoaded();
        // The reader is paused before the bridge is called. The bridge is reached as the page
        // would reach it, through the interface registered as "PersistHTML".
        controller.pause();
        ReaderActivity.GetHTMLJavascriptInterface bridge = (ReaderActivity.GetHTMLJavascriptInterface) page().getJavascriptInterface("PersistHTML");
        // The second argument "1" is passed for the page, yet every DAO lookup below uses page 0.
        bridge.persistHTMLResponses("{\"annotations\":[{\"mContent\":\"Minha nota\",\"index\":0}],\"answers\":[{\"mContent\":\"Minha resposta\",\"index\":1}]}", "1");
        // Highlights at the very start and end of the page have less than 30 characters around them.
        String html = "<highlight id=\"h0\" onclick=\"x()\" class=\"highlight_green\">Sabado</highlight><p>Texto de exemplo da lição: "
                + "<highlight id=\"h1\" onclick=\"x()\" class=\"highlight_yellow\">Leia, marque</highlight> e anote para o estudo.</p> "
                + "<highlight id=\"h2\" onclick=\"x()\" class=\"highlight_blue\">Fim</highlight>";
        bridge.persistHTMLHighlights(html, "1");
        ShadowLooper.idleMainLooper();
        // The highlights at the very start and end are stored as well, each keeping its own class.
        assertEquals("highlight_green", new HighLightDAO(app).getHighLightsByFilter(user.getUserId(), 111, 0, "h0").getTypeHighlight());
        assertEquals("highlight_blue", new HighLightDAO(app).getHighLightsByFilter(user.getUserId(), 111, 0, "h2").getTypeHighlight());

        assertEquals("Minha nota", new AnnotationDAO(app).getAnnotationByFilter(user.getUserId(), 111, 0, 0).getContent());
        assertEquals("Minha resposta", new AnswerDAO(app).getAnswerByFilter(user.getUserId(), 111, 0, 1).getContent());
        assertEquals("highlight_yellow", new HighLightDAO(app).getHighLightsByFilter(user.getUserId(), 111, 0, "h1").getTypeHighlight());
        // Any save through the bridge also sets the flag recording that the reader was opened and
        // changed.
        assertTrue(new Prefs(app).getPreferences().getBoolean(Prefs.PREFS_READER_WAS_OPENNED_AND_CHANGED, false));
    }

    @Test
    public void highlightsGoToTheCloudAndComeBackOntoThePage() throws Exception {
        Intent intent = abrir();
        open(intent);
        pageLoaded();
        // Picking a colour asks the page for its highlights. The answer is written to the
        // Firestore document "111|cpb-<userId>", under the field "0".
        CustomCenterListener.getInstance().yellowColorSelected();
        assertEquals("javascript:readerJS.getHighlights()", page().getLastEvaluatedJavascript());
        pageAnswers("\"h1:yellow:12:20\"");
        Object[] cloud = new Object[1];
        FirebaseFirestore.getInstance().collection("highlights").document("111|cpb-" + user.getUserId())
                .get().addOnSuccessListener(document -> cloud[0] = document.getData().get("0"));
        ShadowLooper.idleMainLooper();
        assertEquals("h1:yellow:12:20", cloud[0]);

        controller.pause().stop().destroy();
        open(intent);
        pageLoaded();
        // On the next open, the highlight string stored in the cloud is sent back to the page
        // through readerJS.setHighlights.
        assertEquals("readerJS.setHighlights('h1:yellow:12:20')", page().getLastEvaluatedJavascript());
    }

    @Test
    public void cloudAnswersComeBackOntoThePageWithTheirQuotes() throws Exception {
        Intent intent = abrir();
        java.util.Map<String, Object> page0 = new java.util.HashMap<>();
        page0.put("0", "{\"annotations\":[],\"answers\":[{\"content\":\"Copo d'água\"}]}");
        // Merged into the annotations document before the reader opens, so its first page load
        // picks the value up.
        FirebaseFirestore.getInstance().collection("annotations").document("111|cpb-" + user.getUserId())
                .set(page0, com.google.firebase.firestore.SetOptions.merge());
        open(intent);
        pageLoaded();
        // Only the answers array is passed to setAnswers, inside a quoted JSON string. The
        // apostrophe in "Copo d'água" stays as it is.
        assertEquals("setAnswers(\"[{\\\"content\\\":\\\"Copo d'água\\\"}]\")", page().getLastEvaluatedJavascript());
    }

    @Test
    public void singleTapsOnThePageKeepOneKeyboardWatcher() throws Exception {
        open(abrir());
        pageLoaded();
        // The root content view's ViewTreeObserver is where the reader's global-layout listeners
        // are registered.
        android.view.ViewTreeObserver observer = reader.findViewById(android.R.id.content).getViewTreeObserver();
        WebView view = baker().getCurrentPageWebView();
        int[] watchers = new int[2];
        for (int tap = 0; tap < 2; tap++) {
            shadowOf(view).getOnTouchListener().onTouch(view, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
            // The observer's private listener list is read by reflection after each ACTION_DOWN.
            // Equal sizes mean a second tap did not register another listener.
            java.lang.reflect.Field listeners = android.view.ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
            listeners.setAccessible(true);
            Object list = listeners.get(observer);
            java.lang.reflect.Method size = list.getClass().getDeclaredMethod("size");
            size.setAccessible(true);
            watchers[tap] = (int) size.invoke(list);
            Thread.sleep(300); // single taps, not a double one
        }
        assertEquals(watchers[0], watchers[1]);
    }

    @Test
    public void lessonWithoutPagesOpensAndPauses() throws Exception {
        Intent intent = abrir();
        // The lesson's book.json is replaced with an empty contents list. The test passes as long
        // as opening and pausing throw nothing.
        Files.write(new File(app.getFilesDir(), "lesson111/book.json").toPath(), "{\"contents\":[]}".getBytes());
        open(intent);
        controller.pause();
    }

    @Test
    public void listScreensRecreatedWithoutTheirListCloseBackToTheReader() throws Exception {
        for (Class<?> screen : new Class<?>[]{ReaderIndexActivity.class, ReaderHighlighActivity.class, ReaderHighlightActivityNew.class}) {
            java.lang.reflect.Field list = screen.getDeclaredField("mList");
            list.setAccessible(true);
            // The static mList of each screen is cleared, as after the process was recreated. Each
            // screen must then finish as soon as it is set up.
            list.set(null, null);
            assertTrue(Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class)).setup().get().isFinishing());
        }
    }

    @Test
    public void pageVideoOpensThePlayerWhichFallsBackToTheSecondSource() throws Exception {
        open(abrir());
        pageLoaded();
        Object android = page().getJavascriptInterface("android");
        java.lang.reflect.Method playVideo = android.getClass().getMethod("playVideo", String.class, String.class);
        // playVideo must carry @JavascriptInterface, or the page could not call it through the
        // "android" interface.
        assertTrue(playVideo.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        playVideo.setAccessible(true);
        playVideo.invoke(android, "http://127.0.0.1/sd.mp4", "http://127.0.0.1/mobile.mp4");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        android.widget.VideoView view = video.findViewById(R.id.videoview);
        assertEquals("http://127.0.0.1/sd.mp4", shadowOf(view).getVideoURIString());
        // An error from the first source makes the player switch to the second URL.
        video.onError(null, 1, 0);
        assertEquals("http://127.0.0.1/mobile.mp4", shadowOf(view).getVideoURIString());
    }

    @Test
    public void selectionSheetActsOnTheSelectedText() throws Exception {
        open(abrir());
        pageLoaded();
        // Starting a floating action mode makes the reader query the page selection. The selected
        // text it gets back opens the static bottomSheetDialogFragment.
        baker().getCurrentPageWebView().startActionMode(new android.view.ActionMode.Callback() {
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) { return true; }
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) { return false; }
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) { return false; }
            public void onDestroyActionMode(android.view.ActionMode mode) { }
        }, android.view.ActionMode.TYPE_FLOATING);
        assertEquals("javascript:window.getSelection().toString()", page().getLastEvaluatedJavascript());
        pageAnswers("\"A fé que persevera\"");
        assertTrue(ReaderActivity.bottomSheetDialogFragment.isAdded());

        ReaderActivity.bottomSheetDialogFragment.getView().findViewById(R.id.reader_copy).performClick();
        // Copy asks the page for the selection again. The text reaches the clipboard only after
        // that answer.
        pageAnswers("\"A fé que persevera\"");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A fé que persevera", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ReaderActivity.bottomSheetDialogFragment.getView().findViewById(R.id.reader_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps an ACTION_SEND-style intent in a chooser, with the selected text as
        // EXTRA_TEXT.
        assertEquals("A fé que persevera", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        ReaderActivity.bottomSheetDialogFragment.getView().findViewById(R.id.reader_google).performClick();
        pageAnswers("\"fé\"");
        // Search uses a fresh selection answer and puts it unencoded into the Google search query.
        assertEquals("https://www.google.com/search?q=fé", shadowOf(app).getNextStartedActivity().getData().toString());

        ReaderActivity.bottomSheetDialogFragment.getView().findViewById(R.id.reader_underlined).performClick();
        assertEquals("javascript:readerJS.getHighlights()", page().getLastEvaluatedJavascript());

        clipboard.setPrimaryClip(ClipData.newPlainText("COPY", "texto colado"));
        // Paste reads the clipboard's primary clip and passes its text to the page's pasteText
        // function.
        CustomCenterListener.getInstance().pasteSelected();
        assertEquals("javascript:pasteText(\"texto colado\")", page().getLastEvaluatedJavascript());
    }
}
