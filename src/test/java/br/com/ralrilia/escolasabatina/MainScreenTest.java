/*
 * Drives the signed-in main screen through Robolectric: the nav header, the store and library tabs
 * of the view pager, the options menu's restore and update actions, and the drawer's feedback and
 * logout entries. Most tests call signedInUser before open, because the activity reads the session
 * while it is created. Library state comes from purchases marked owned in BillingClient and then
 * restored, so waitFor polls the LibraryDAO until the background restore has stored a lesson.
 * Reopening the activity afterwards makes the tabs read the stored state again. UI checks run only
 * after the main looper has been idled.
 */
package br.com.ralrilia.escolasabatina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.ralrilia.escolasabatina.activity.FeedBackActivity;
import br.com.ralrilia.escolasabatina.activity.LoginActivity;
import br.com.ralrilia.escolasabatina.activity.MainActivity;
import br.com.ralrilia.escolasabatina.activity.StoreDetailActivity;
import br.com.ralrilia.escolasabatina.adapter.PlacesLibraryAdapter;
import br.com.ralrilia.escolasabatina.adapter.PlacesStoreAdapter;
import br.com.ralrilia.escolasabatina.dao.AnswerDAO;
import br.com.ralrilia.escolasabatina.dao.LibraryDAO;
import br.com.ralrilia.escolasabatina.model.Answer;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.LessonCategory;
import br.com.ralrilia.escolasabatina.model.Place;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.presenter.DataPresenter;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.util.Prefs;

public class MainScreenTest extends AppTest {

    /**
     * Replaced on every open call. The helpers below always act on the most recently built
     * activity.
     */
    private MainActivity main;

    private MainActivity open() {
        // setup runs the activity through create, start and resume. Idling the looper afterwards
        // lets posted work, such as the pager building its fragments, finish before any assertion
        // runs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private View fragmentView(int tab) {
        // Selecting the tab and idling first lets that page's fragment be created and laid out, so
        // getView returns its view.
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private void drawer(int item) {
        // Calls the activity's own listener with the menu item rather than tapping the drawer.
        // Both helpers need open to have been called first.
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<Lesson> library(User user) {
        // A new DAO is built on each call, so waitFor lambdas that call this repeatedly see rows
        // as soon as the restore writes them.
        return new LibraryDAO(app).getAllLibraryLessons(user);
    }

    @Test
    public void mainScreenShowsMemberTabsAndRemembersTheLastTab() throws Exception {
        signedInUser();
        open();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The header shows the signed-in member's first and last name together in one view, and
        // the e-mail in another.
        assertEquals("Ana Souza", ((TextView) nav.getHeaderView(0).findViewById(R.id.nameHeader)).getText().toString());
        assertEquals(EMAIL, ((TextView) nav.getHeaderView(0).findViewById(R.id.emailHeader)).getText().toString());
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals("Loja", pager.getAdapter().getPageTitle(0));
        assertEquals("Biblioteca", pager.getAdapter().getPageTitle(1));

        // The second open builds a new activity instance, so getting tab 1 back shows the selected
        // tab outlives the activity.
        pager.setCurrentItem(1);
        open();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void storeTabListsThePlacesAndOpensAnIssue() throws Exception {
        signedInUser();
        open();
        RecyclerView places = fragmentView(0).findViewById(R.id.list_places);
        // These expectations come from the stub catalogue: three places, the first "Adultos" with
        // two issues, the first of which is issue 12.
        assertEquals(3, places.getAdapter().getItemCount());
        View adults = places.getChildAt(0);
        assertEquals("Adultos", ((TextView) adults.findViewById(R.id.txtPlaceName)).getText().toString());
        RecyclerView issues = adults.findViewById(R.id.horizontallist_place_item);
        assertEquals(2, issues.getAdapter().getItemCount());

        issues.getChildAt(0).performClick();
        // A tap on an issue opens StoreDetailActivity, carrying the whole LessonCategory as a
        // serializable extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), started.getComponent().getClassName());
        LessonCategory issue = (LessonCategory) started.getSerializableExtra(StoreDetailActivity.LESSON_CATEGORY_OBJ);
        assertEquals(12, issue.getIssueid());

        // Binding the same holder a second time must not add another item decoration to the inner
        // list. The count stays at 1.
        places.getAdapter().bindViewHolder(places.getChildViewHolder(adults), 0);
        assertEquals(1, issues.getItemDecorationCount());
    }

    @Test
    public void libraryTabShowsOwnedLessonsAndDeletesADownload() throws Exception {
        User user = signedInUser();
        open();
        // With nothing owned, the library tab's root holds only the empty-state message, as its
        // first child.
        assertEquals("Nenhuma lição na biblioteca!", ((TextView) ((ViewGroup) fragmentView(1)).getChildAt(0)).getText().toString());

        BillingClient.ownForTest("br.com.ralrilia.escolasabatina.licao112");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_restore));
        waitFor(() -> library(user).size() == 1);
        Lesson owned = library(user).get(0);
        // Creating the lesson's unzipped folder makes it count as downloaded. Saving it again and
        // reopening then makes the card read "ABRIR".
        java.io.File folder = new java.io.File(owned.getFullUnzippedPath(app));
        assertTrue(folder.mkdirs());
        new LibraryDAO(app).save(new br.com.ralrilia.escolasabatina.model.Library(app, owned));

        open();
        RecyclerView grid = fragmentView(1).findViewById(R.id.list_library_places);
        assertEquals(1, grid.getAdapter().getItemCount());
        View card = grid.getChildAt(0);
        assertEquals("ABRIR", ((TextView) card.findViewById(R.id.btnPurchase)).getText().toString());
        // The action button asks for confirmation before anything happens. Confirming deletes the
        // folder, and the same card switches back to "BAIXAR".
        card.findViewById(R.id.btnAction).performClick();
        confirm();
        assertFalse(folder.exists());
        assertEquals("BAIXAR", ((TextView) grid.getChildAt(0).findViewById(R.id.btnPurchase)).getText().toString());
    }

    @Test
    public void libraryTabDownloadsAnOwnedLessonThenOpensIt() throws Exception {
        User user = signedInUser();
        downloadServiceAvailable();
        // Bought on another device: the server recorded it and the store account owns it.
        new br.com.ralrilia.escolasabatina.service.HttpClientWeb().post("https://ws.publisher.example/apps/sabbathschool/purchase.json",
                br.com.ralrilia.escolasabatina.helper.ConvertHelper.userPurchaseToJson(user.getUserId().toString(), "112"));
        // The catalogue is loaded from the production URL constant with an empty list, so issue
        // 112 is known locally before the restore looks for it.
        DataPresenter.getInstance(app).processLessonsFromServer(user, br.com.ralrilia.escolasabatina.util.Constants.CPB_URL_SERVER_PRODUCTION, new java.util.ArrayList<>());
        BillingClient.ownForTest("br.com.ralrilia.escolasabatina.licao112");
        open();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_restore));
        waitFor(() -> library(user).size() == 1);
        open();
        RecyclerView grid = fragmentView(1).findViewById(R.id.list_library_places);
        TextView button = grid.getChildAt(0).findViewById(R.id.btnPurchase);
        assertEquals("BAIXAR", button.getText().toString());
        // The static sBinder field of ReaderPresenter is cleared so that the taps below begin with
        // no binder held.
        java.lang.reflect.Field binder = br.com.ralrilia.escolasabatina.presenter.ReaderPresenter.class.getDeclaredField("sBinder");
        binder.setAccessible(true);
        binder.set(null, null);

        button.performClick();
        // A tap on the running download before the service answers cancels nothing yet.
        button.performClick();
        // The label only becomes "ABRIR" once the download has finished. At that point the
        // unpacked lesson is at lesson112/book.json under the app's files dir.
        waitFor(() -> "ABRIR".equals(button.getText().toString()));
        assertTrue(new java.io.File(app.getFilesDir(), "lesson112/book.json").exists());
        button.performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(br.com.ralrilia.escolasabatina.activity.ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives the lesson folder's path in the "documentPath" extra.
        assertEquals(new java.io.File(app.getFilesDir(), "lesson112").getPath(), reader.getStringExtra("documentPath"));
    }

    @Test
    public void placeRowsReusedForAnEmptyPlaceShowNothingOfTheEarlierPlace() throws Exception {
        User user = signedInUser();
        BillingClient.ownForTest("br.com.ralrilia.escolasabatina.licao112");
        open();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_restore));
        waitFor(() -> library(user).size() == 1);
        // Place 99 has no lessons. One row holder is bound first to "Adultos" and then to it, the
        // way a recycled row would be.
        List<Place> places = java.util.Arrays.asList(new Place(0, "Adultos"), new Place(99, "Vazio"));
        RecyclerView parent = new RecyclerView(main);
        parent.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(main));

        PlacesStoreAdapter store = new PlacesStoreAdapter(main, places);
        RecyclerView.ViewHolder row = store.onCreateViewHolder(parent, 0);
        store.onBindViewHolder(row, 0);
        store.onBindViewHolder(row, 1);
        assertEquals("Vazio", ((TextView) row.itemView.findViewById(R.id.txtPlaceName)).getText().toString());
        // Binding the empty place must leave the inner list with no adapter, so none of the
        // "Adultos" issues remain on screen.
        assertNull(((RecyclerView) row.itemView.findViewById(R.id.horizontallist_place_item)).getAdapter());

        PlacesLibraryAdapter library = new PlacesLibraryAdapter(main, places);
        row = library.onCreateViewHolder(parent, 0);
        library.onBindViewHolder(row, 0);
        // In the library adapter, "Adultos" holds the single restored lesson 112. After the holder
        // is rebound to the empty place, its inner list again has no adapter.
        assertEquals(1, ((RecyclerView) row.itemView.findViewById(R.id.recyclerview_library)).getAdapter().getItemCount());
        library.onBindViewHolder(row, 1);
        assertNull(((RecyclerView) row.itemView.findViewById(R.id.recyclerview_library)).getAdapter());
    }

    @Test
    public void restorePurchasesWithNothingOwnedAddsNothing() throws Exception {
        User user = signedInUser();
        open();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_restore));
        // The restore still reports success when nothing is owned, and it adds no lessons.
        waitFor(() -> "Lições Restauradas!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(library(user).isEmpty());
    }

    @Test
    public void updateCatalogueThenSynchronisesAnswers() throws Exception {
        User user = signedInUser();
        open();
        String answers = "{\"annotations\":[],\"answers\":[{\"index\":0,\"content\":\"Minha resposta\"}]}";
        // Stores one local answer, for issue "111", page 2 and index 0, before any sync. After the
        // update, the same row is found with a nonzero answer id.
        DataPresenter.getInstance(app).persistHTMLResponses(answers, 2, user.getUserId(), "111", true, "0");

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update));
        waitFor(() -> "Sincronização realizada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));

        Answer synced = new AnswerDAO(app).getAnswerByFilter(user.getUserId(), 111, 2, 0);
        assertNotEquals(0, (int) synced.getAnswerid());
        // The last-sync preference must have moved off the value checked here, which shows that
        // update set it.
        assertNotEquals("2000-01-01 00:00:00", new Prefs(app).getPreferences().getString(Prefs.PREFS_LASTSYNC, null));
    }

    @Test
    public void updateWhoseSyncFailsSaysSoAndNotThatItWorked() throws Exception {
        signedInUser();
        // Only the sync path fails here, so the catalogue part of the update can still succeed.
        server.failPath("/apps/sabbathschool/sync/");
        open();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update));
        // The wait ends only after the error toast has appeared and the progress dialog has
        // closed. The assertion after it then rules out a success toast shown alongside the error.
        waitFor(() -> ShadowToast.showedToast("Houve um erro de conectividade com o servidor!") && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowToast.showedToast("Sincronização realizada com sucesso!"));
    }

    @Test
    public void updateMergesTheServersAnswersUnderTheSignedInMember() throws Exception {
        long id = server.addUser(EMAIL, PASSWORD, "Ana", "Souza");
        // Answered on another device.
        new HttpClientWeb().post("https://ws.publisher.example/apps/sabbathschool/sync/synchronize.json", "{\"userid\":\"" + id
                + "\",\"answers\":[{\"localid\":\"tablet-1\",\"content\":\"Resposta do tablet\",\"issueid\":\"111\",\"page\":3,\"index\":\"0\"}]}");
        signInOnLoginScreen(EMAIL, PASSWORD);
        open();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update));
        waitFor(() -> "Sincronização realizada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));

        // The answer was sent with page 3, yet it is read back at page 2 and index 0 under the
        // server's id for the member who signed in.
        assertEquals("Resposta do tablet", new AnswerDAO(app).getAnswerByFilter(id, 111, 2, 0).getContent());
    }

    @Test
    public void nextMembersLibraryTabShowsOnlyTheirLessons() throws Exception {
        User first = signedInUser();
        BillingClient.ownForTest("br.com.ralrilia.escolasabatina.licao112");
        open();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_restore));
        // The first member's library must hold a lesson before logout, so an empty tab afterwards
        // shows the second member's view is filtered.
        waitFor(() -> library(first).size() == 1);
        drawer(R.id.nav_logout);
        confirm();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Ownership is cleared so that the second member has no purchases that could be restored.
        BillingClient.resetForTest();
        server.addUser("bia@example.com", "segredo2", "Bia", "Lima");
        signInOnLoginScreen("bia@example.com", "segredo2");
        open();
        assertEquals("Nenhuma lição na biblioteca!", ((TextView) ((ViewGroup) fragmentView(1)).getChildAt(0)).getText().toString());
    }

    @Test
    public void feedbackOpensTheFeedbackPage() throws Exception {
        signedInUser();
        open();
        drawer(R.id.nav_feedback);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutConfirmsSignsOutAndReturnsToLogin() throws Exception {
        signedInUser();
        open();
        drawer(R.id.nav_logout);
        confirm();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Logout starts LoginActivity and also finishes the main screen.
        assertTrue(main.isFinishing());
    }
}
