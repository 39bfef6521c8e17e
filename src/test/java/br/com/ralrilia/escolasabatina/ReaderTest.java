package br.com.ralrilia.escolasabatina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import br.com.ralrilia.escolasabatina.activity.ReaderActivity;
import br.com.ralrilia.escolasabatina.baker.BakerDroidView;
import br.com.ralrilia.escolasabatina.dao.LibraryDAO;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.Library;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.presenter.ReaderPresenter;

public class ReaderTest extends AppTest {

    private User user;
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity reader;

    /** Lesson 111 unzipped as a download leaves it, in the library, and the intent its ABRIR sends. */
    private Intent abrir() throws Exception {
        user = signedInUser();
        File folder = new File(app.getFilesDir(), "lesson111");
        folder.mkdirs();
        for (File page : new File("stubs/publisher/lessons/licao-a").listFiles()) {
            Files.copy(page.toPath(), new File(folder, page.getName()).toPath());
        }
        Lesson lesson = null;
        for (Lesson owned : new br.com.ralrilia.escolasabatina.dao.LessonDAO(app).getAllLessonByUser(user.getUserId())) {
            if (owned.getSubissueid() == 111) lesson = owned;
        }
        new LibraryDAO(app).save(new Library(app, lesson, user.getUserId()));
        lesson = new LibraryDAO(app).getAllLibraryLessons(user).get(0);
        ReaderPresenter.openLesson(app, lesson);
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
        return shadowOf(baker().getCurrentPageWebView());
    }

    /** The page finishes loading, as the WebView reports it. */
    private void pageLoaded() {
        WebView view = baker().getCurrentPageWebView();
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openingALessonLoadsItsPageAndReturnsToTheSavedOne() throws Exception {
        Intent intent = abrir();
        open(intent);
        assertTrue(page().getLastLoadedUrl().endsWith("lesson111/sabado.html"));
        pageLoaded();

        baker().setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();

        open(intent);
        assertEquals(2, baker().getCurrentItem());
        assertTrue(page().getLastLoadedUrl().endsWith("lesson111/segunda.html"));
    }
}
