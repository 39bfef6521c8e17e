package br.com.ralrilia.escolasabatina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import br.com.ralrilia.escolasabatina.dao.LessonCategoryDAO;
import br.com.ralrilia.escolasabatina.dao.LessonDAO;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.LessonCategory;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.presenter.DataPresenter;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.util.Constants;

public class DataLayerTest extends AppTest {

    @Test
    public void catalogueFromServerFillsIssuesAndLessons() throws Exception {
        User user = signedInUser();

        List<LessonCategory> adults = new LessonCategoryDAO(app).getAllLessonCategoriesAdults();
        assertEquals(2, adults.size());
        assertEquals("O caminho da esperança", adults.get(0).getSubtitle()); // newest issue id first
        List<Lesson> lessons = new LessonDAO(app).getAllLessonByUser(user.getUserId());
        assertEquals(9, lessons.size());
        Lesson lite = lessons.get(0);
        assertTrue(lite.getFile().startsWith(server.url() + "/files/lesson"));
        assertFalse(lite.getPurchased());
    }

    @Test
    public void catalogueIsNotFetchedWithoutAUserId() {
        assertFalse(DataPresenter.getInstance(app).processLessonsFromServer(new User(), Constants.CPB_URL_SERVER_PRODUCTION, new ArrayList<>()));
        assertTrue(new LessonDAO(app).getAllLessons().isEmpty());
    }

    @Test(expected = java.io.IOException.class)
    public void postThrowsWhenTheServerRefusesTheRequest() throws Exception {
        new HttpClientWeb().post("https://api.example/unknown.json", "{}");
    }
}
