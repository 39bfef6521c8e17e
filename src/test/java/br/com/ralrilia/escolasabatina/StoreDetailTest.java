/*
 * Exercises the store detail screen for issue 11, plus the download service and the unzipper it
 * relies on. open() signs a user in, finds the issue among the adult categories, and builds the
 * screen. The helpers then read and tap rows by their index in the RecyclerView. Purchase tests
 * first fix the server's clock to a weekday or a Saturday, because buying is refused on the
 * Sabbath. The billing client only completes a sale after sellForTest(true). Outcomes are checked
 * in three places: the row's button label, the files and library rows on the device, and the
 * purchased flag in the server's catalogue.
 */
package br.com.ralrilia.escolasabatina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import br.com.ralrilia.escolasabatina.activity.ReaderActivity;
import br.com.ralrilia.escolasabatina.activity.StoreDetailActivity;
import br.com.ralrilia.escolasabatina.dao.LessonCategoryDAO;
import br.com.ralrilia.escolasabatina.dao.LibraryDAO;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.LessonCategory;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.service.DownloadIntentService;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.Unzipper;

public class StoreDetailTest extends AppTest {

    /**
     * A weekday and a Saturday, both at noon UTC, given to the server's clock.
     */
    private static final Instant WEDNESDAY = Instant.parse("2026-12-16T12:00:00Z");
    private static final Instant SATURDAY = Instant.parse("2026-12-19T12:00:00Z");

    private User user;
    /**
     * detail and rows are set by open() and read by the row helpers.
     */
    private StoreDetailActivity detail;
    private RecyclerView rows;

    /** Opens the detail of issue 11 as its store card does (rows: header, Lite free, Plus, Full). */
    private void open() throws Exception {
        user = signedInUser();
        downloadServiceAvailable();
        LessonCategory issue = null;
        // The last category with issue ID 11 wins. If none matches, a null extra is sent.
        for (LessonCategory c : new LessonCategoryDAO(app).getAllLessonCategoriesAdults()) {
            if (c.getIssueid() == 11) issue = c;
        }
        Intent intent = new Intent(app, StoreDetailActivity.class).putExtra(StoreDetailActivity.LESSON_CATEGORY_OBJ, issue);
        detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        rows = detail.findViewById(R.id.recyclerview);
    }

    private TextView row(int position, int id) {
        // Uses the laid-out child index. This equals the adapter position only while every row
        // fits on screen and the list has not scrolled.
        return rows.getChildAt(position).findViewById(id);
    }

    private String button(int position) {
        return row(position, R.id.btnPurchase).getText().toString();
    }

    private void tapButton(int position) throws InterruptedException {
        row(position, R.id.btnPurchase).performClick();
        // Advances the main looper by 300 ms, so work the click posted with a short delay also
        // runs.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private boolean serverRecordedPurchase(long lesson) throws Exception {
        // Asks the server for this user's catalogue and walks the first category's first issue. It
        // reports whether the subissue with the given ID is marked "YES" under purchased. It
        // returns false when the ID is not listed.
        JSONArray catalogue = new JSONArray(new HttpClientWeb().post(Constants.CPB_URL_SERVER_PRODUCTION,
                "{\"userid\":\"" + user.getUserId() + "\"}"));
        JSONArray subissues = catalogue.getJSONObject(0).getJSONArray("issues").getJSONObject(0).getJSONArray("subissues");
        for (int i = 0; i < subissues.length(); i++) {
            if (subissues.getJSONObject(i).getLong("id") == lesson) return subissues.getJSONObject(i).getString("purchased").equals("YES");
        }
        return false;
    }

    @Test
    public void detailListsLessonsWithPriceOrDownload() throws Exception {
        open();
        assertEquals("A fé que persevera", row(0, R.id.txtHeader).getText().toString());
        assertEquals("Adultos - 4º Trimestre 2026", row(0, R.id.txtHeaderSubtitle).getText().toString());
        assertEquals("Lite", row(1, R.id.titleVersion).getText().toString());
        // A free lesson not yet in the library offers a download. A paid one shows its price.
        assertEquals("BAIXAR", button(1));
        assertEquals("R$ 9.90", button(2));
    }

    @Test
    public void downloadingAFreeLessonUnzipsItIntoTheLibrary() throws Exception {
        open();
        java.lang.reflect.Field binder = StoreDetailActivity.class.getDeclaredField("sBinder");
        binder.setAccessible(true);
        // Clearing the static binder makes the tap run as though the download service had not
        // connected yet.
        binder.set(null, null);
        tapButton(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs just one queued main-thread task, so the extra tap below lands while the download
        // is starting.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        // A tap on the running download before the service answers cancels nothing yet.
        row(1, R.id.btnPurchase).performClick();
        // "ABRIR" replaces "BAIXAR" only after the archive is fetched and unpacked.
        waitFor(() -> "ABRIR".equals(button(1)));

        File folder = new File(app.getFilesDir(), "lesson111");
        assertTrue(new File(folder, "book.json").exists());
        // The archive is unpacked into a folder named after it and then deleted.
        assertFalse(new File(app.getFilesDir(), "lesson111.zip").exists());
        Lesson inLibrary = new LibraryDAO(app).getAllLibraryLessons(user).get(0);
        assertEquals(folder.getPath(), inLibrary.getPathLibrary());

        // A tap on a lesson that is already downloaded opens the reader instead of downloading
        // again.
        tapButton(1);
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(folder.getPath(), reader.getStringExtra("documentPath"));
        assertEquals("111", reader.getStringExtra("documentSubIssueID"));
        // The reader receives the lesson's folder, its subissue ID as a string, and the Lesson
        // itself as a serializable extra.
        assertEquals(111L, (long) ((Lesson) reader.getSerializableExtra("DOCUMENT_LESSON_OBJ")).getSubissueid());
    }

    @Test
    public void downloadsThatFailOrBreakAreNotReportedDone() throws Exception {
        // startCommand(0, 1) passes no flags and start ID 1, as a first start would.
        DownloadIntentService service = Robolectric.buildService(DownloadIntentService.class).create().startCommand(0, 1).get();
        // A one-slot array lets the anonymous listener record the result. It stays null until
        // onProcessCompleted runs.
        Boolean[] done = new Boolean[1];
        DownloadIntentService.DownloadListener listener = new DownloadIntentService.DownloadListener() {
            public String getURL() { return null; }
            public void onProcessCompleted(boolean success) { done[0] = success; }
            public void onProgressPercent(int value) { }
            public void updateProgress(int value) { }
            public void setTotalSize(int value) { }
        };
        server.failPath("/files/");
        service.startDownloading(server.url() + "/files/lesson111.zip", new File(app.getFilesDir(), "lesson111.zip").getPath(), listener, 0);
        waitFor(() -> done[0] != null);
        // A failed fetch must report false, never true.
        assertFalse(done[0]);

        // A lesson's pages may sit in folders that the archive does not list on their own.
        File zip = new File(app.getFilesDir(), "nested.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("css/page.css"));
            byte[] page = new byte[4096];
            // The fixed seed gives the same bytes on every run.
            new java.util.Random(1).nextBytes(page);
            out.write(page);
        }
        // The archive has no entry for the css folder itself, so the unzipper must create the
        // missing parent folders.
        assertTrue(new Unzipper(zip.getPath()).unzip());
        assertTrue(new File(app.getFilesDir(), "nested/css/page.css").exists());
        byte[] whole = java.nio.file.Files.readAllBytes(zip.toPath());
        // Cutting the file in half removes the end of the archive. A broken archive must then make
        // unzip return false.
        java.nio.file.Files.write(zip.toPath(), java.util.Arrays.copyOf(whole, whole.length / 2));
        assertFalse(new Unzipper(zip.getPath()).unzip());
    }

    @Test
    public void buyingOnTheSabbathIsRefused() throws Exception {
        server.setClock(Clock.fixed(SATURDAY, ZoneOffset.UTC));
        open();
        // On the Sabbath the tap is refused at once with a toast and no confirmation dialog, and
        // the price label stays.
        tapButton(2);
        assertEquals("Não é possível comprar no Sábado!", ShadowToast.getTextOfLatestToast());
        assertEquals("R$ 9.90", button(2));
    }

    @Test
    public void unpaidPurchaseBuysNothing() throws Exception {
        server.setClock(Clock.fixed(WEDNESDAY, ZoneOffset.UTC));
        open();
        tapButton(2);
        // Without sellForTest(true) the billing flow does not complete, so the confirmed purchase
        // changes nothing.
        confirm();
        ShadowLooper.idleMainLooper();
        assertEquals("R$ 9.90", button(2));
        assertTrue(new LibraryDAO(app).getAllLibraryLessons(user).isEmpty());
        assertFalse(serverRecordedPurchase(112));
    }

    @Test
    public void paidPurchaseIsAcknowledgedDownloadedAndRecorded() throws Exception {
        server.setClock(Clock.fixed(WEDNESDAY, ZoneOffset.UTC));
        // From here on, the billing client completes the purchase it is asked for.
        BillingClient.sellForTest(true);
        open();
        tapButton(2);
        confirm();
        waitFor(() -> "ABRIR".equals(button(2)));
        assertTrue(new File(app.getFilesDir(), "lesson112/book.json").exists());
        assertTrue(serverRecordedPurchase(112));
        // The purchase is tracked without an error toast beside the success one.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Compra com sucesso!", ShadowToast.getTextOfLatestToast());
    }
}
