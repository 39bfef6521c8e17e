/*
 * Tests of storage and catalogue logic that run below the screens, against the same local server
 * and cleared state that AppTest sets up. They check what a catalogue fetch stores and how the
 * lesson query treats a missing file. They also check the session through a write failure and
 * logout, round trips in the preference and dictionary helpers, the refusal to fetch without a
 * user id, and HttpClientWeb's error path.
 */
package br.com.ralrilia.escolasabatina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.ralrilia.escolasabatina.dao.CategoryDAO;
import br.com.ralrilia.escolasabatina.dao.DatabaseManager;
import br.com.ralrilia.escolasabatina.dao.LessonCategoryDAO;
import br.com.ralrilia.escolasabatina.dao.LessonDAO;
import br.com.ralrilia.escolasabatina.helper.DictionaryParse;
import br.com.ralrilia.escolasabatina.helper.PreferenceHelper;
import br.com.ralrilia.escolasabatina.model.Category;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.LessonCategory;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.presenter.DataPresenter;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.UserManager;

public class DataLayerTest extends AppTest {

    @Test
    public void catalogueFromServerFillsIssuesAndLessons() throws Exception {
        User user = signedInUser();

        // The two adult categories and nine lessons are what the stub files served by the server
        // produce for this member.
        List<LessonCategory> adults = new LessonCategoryDAO(app).getAllLessonCategoriesAdults();
        assertEquals(2, adults.size());
        assertEquals("O caminho da esperança", adults.get(0).getSubtitle()); // newest issue id first
        List<Lesson> lessons = new LessonDAO(app).getAllLessonByUser(user.getUserId());
        assertEquals(9, lessons.size());
        Lesson lite = lessons.get(0);
        // Lesson file addresses start with the server's url, so files would be downloaded from the
        // same server.
        assertTrue(lite.getFile().startsWith(server.url() + "/files/lesson"));
        assertFalse(lite.getPurchased());
    }

    @Test
    public void storedLessonWithoutAFileIsStillListed() throws Exception {
        User user = signedInUser();
        // The row with subissueid 111 loses its file. The count must stay at nine, so the lesson
        // query must not drop rows whose file is null.
        DatabaseManager.getInstance(app).getWritableDatabase().execSQL("UPDATE subissue SET file = NULL WHERE subissueid = 111");
        assertEquals(9, new LessonDAO(app).getAllLessonByUser(user.getUserId()).size());
    }

    @Test
    public void sessionIsLeftUnsetWhenItsWriteFailsAndClearedAtLogout() throws Exception {
        User user = new User("Ana", "Souza", EMAIL, PASSWORD);
        user.setUserId(7L);
        user.setIsActive(true);
        SessionManager.getInstance(app).createSession(user);
        assertTrue(SessionManager.getInstance(app).isUserLogged());
        SessionManager.getInstance(app).setLogoutUser();
        assertFalse(SessionManager.getInstance(app).isUserLogged());

        // A database that cannot be written: the category and user tables are gone.
        DatabaseManager.getInstance(app).getWritableDatabase().execSQL("DROP TABLE " + DatabaseManager.TABLE_CATEGORY);
        DatabaseManager.getInstance(app).getWritableDatabase().execSQL("DROP TABLE " + DatabaseManager.TABLE_USER);
        Category category = new Category();
        category.setLessonid(1L);
        new CategoryDAO(app).save(category);
        user.setUserId(8L);
        // A new id is used so that no earlier session for the same user can count as logged in.
        SessionManager.getInstance(app).createSession(user);
        assertFalse(SessionManager.getInstance(app).isUserLogged());
    }

    @Test
    public void helpersReadBackWhatTheyStoreAndNobodyIsSignedInAtFirst() {
        PreferenceHelper.INSTANCE.saveCustomData(app, "USER_KEY_ID", 7L);
        // The long is read back with a null default, and the stored value is returned, not the
        // default.
        assertEquals(7L, PreferenceHelper.INSTANCE.getCustomData(app, "USER_KEY_ID", null));
        Map<String, String> values = new HashMap<>();
        values.put("nome", "");
        values.put("cidade", "São Paulo");
        // The round trip must give back an equal map, so an empty value and non-ASCII text both
        // survive being joined with ';' and split again.
        assertEquals(values, DictionaryParse.parse(DictionaryParse.toTokenString(values, ";"), ";"));
        // FirebaseAuth was signed out in AppTest's setup, so nobody is signed in here.
        assertFalse(UserManager.instance(app).isSignedIn());
    }

    @Test
    public void catalogueIsNotFetchedWithoutAUserId() {
        // A user built with no id makes the fetch return false and store nothing.
        assertFalse(DataPresenter.getInstance(app).processLessonsFromServer(new User(), Constants.CPB_URL_SERVER_PRODUCTION, new ArrayList<>()));
        assertTrue(new LessonDAO(app).getAllLessons().isEmpty());
    }

    @Test(expected = java.io.IOException.class)
    public void postThrowsWhenTheServerRefusesTheRequest() throws Exception {
        // HttpClient.resolve sends this request to the local server, whose reply for that path is
        // not 2xx, so post throws IOException.
        new HttpClientWeb().post("https://api.example/unknown.json", "{}");
    }
}
