/*
 * Checks, under Robolectric, what the application object and the database hold right after
 * start-up. The two application tests differ only in the sw600dp screen qualifier, so the change
 * in isTablet and gridItens comes from the configuration the application starts with. The database
 * test lists the tables that opening the database has created.
 */
package br.com.ralrilia.escolasabatina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import br.com.ralrilia.escolasabatina.activity.MainApplication;
import br.com.ralrilia.escolasabatina.dao.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestReadsPhoneValues() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.isTablet);
        assertEquals(2, app.gridItens);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void applicationOnTabletReadsTabletValues() {
        // With the sw600dp qualifier, the screen's smallest width is at least 600dp when the
        // application is built.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.isTablet);
        assertEquals(3, app.gridItens);
    }

    @Test
    public void databaseManagerCreatesItsTables() {
        // Opening the database is what creates its tables, so no other setup is needed before the
        // query.
        SQLiteDatabase db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every table in the file. The assertion message includes the whole
        // set found, so a failure shows what exists instead.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        for (String t : new String[]{"user", "lesson", "issue", "subissue", "library", "highlight", "annotation", "answer"}) {
            assertTrue(t + " in " + tables, tables.contains(t));
        }
    }
}
