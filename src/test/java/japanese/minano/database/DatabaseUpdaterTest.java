/*
 * Checks how Main's start-up update treats the local database against the version the test server
 * reports. On first start it downloads the database, a newer version replaces it, and the same
 * version keeps it. installOldDatabase copies the server's file and changes one row, so marked can
 * tell a kept file from a downloaded one.
 */
package japanese.minano.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import japanese.minano.RunningApp;
import japanese.minano.common.UiHelper;
import japanese.minano.kanji.KanjiMainActivity;
import japanese.minano.main.Main;
import japanese.minano.vocabulary.study.VocMainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatabaseUpdaterTest extends RunningApp {

    private File serverDatabase() {
        return new File(server.root, "home/appuser/minano/database/Japanese.mid");
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(UiHelper.vocabPrefName, Context.MODE_PRIVATE);
    }

    /** A local database at version 1, marked so that it differs from the server's. */
    private File installOldDatabase() throws Exception {
        File local = RuntimeEnvironment.getApplication().getDatabasePath("Japanese.mid");
        local.getParentFile().mkdirs();
        Files.copy(serverDatabase().toPath(), local.toPath());
        SQLiteDatabase database = SQLiteDatabase.openDatabase(local.getPath(), null, 0);
        // Changing bmark makes the local copy differ from the server's byte for byte, so the later
        // byte comparisons prove that a download happened.
        database.execSQL("UPDATE TU_VUNG SET bmark = 1 WHERE mp3 = 1");
        database.close();
        // DB_VER 1 equals the server.version set in pointAtServer, so without a version change no
        // download is due.
        prefs().edit().putInt("DB_VER", 1).commit();
        return local;
    }

    private static boolean marked(File local) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(local.getPath(), null, 0);
        Cursor cursor = database.rawQuery("SELECT bmark FROM TU_VUNG WHERE mp3 = 1", null);
        cursor.moveToFirst();
        boolean marked = cursor.getInt(0) == 1;
        cursor.close();
        database.close();
        return marked;
    }

    @Test
    public void firstStartDownloadsTheDatabaseAndOpensVocabulary() throws Exception {
        Main main = startMain();
        File local = main.getDatabasePath("Japanese.mid");
        assertArrayEquals(Files.readAllBytes(serverDatabase().toPath()), Files.readAllBytes(local.toPath()));
        assertEquals(1, prefs().getInt("DB_VER", 0));
        open(main, "Từ vựng", VocMainActivity.class);
    }

    @Test
    public void aNewerServerVersionReplacesTheLocalDatabase() throws Exception {
        File local = installOldDatabase();
        // One above the stored DB_VER, so startMain must fetch the database again.
        server.version = 2;
        startMain();
        assertArrayEquals(Files.readAllBytes(serverDatabase().toPath()), Files.readAllBytes(local.toPath()));
        assertEquals(2, prefs().getInt("DB_VER", 0));
        // The update must leave no temp_file beside the database once it is done.
        assertTrue(!new File(local.getParentFile(), "temp_file").exists());
    }

    @Test
    public void theSameVersionOpensSectionsWithoutADownload() throws Exception {
        File local = installOldDatabase();
        Main main = startMain();
        // The mark survives, so the local file was not overwritten.
        assertTrue(marked(local));
        assertEquals(1, prefs().getInt("DB_VER", 0));
        open(main, "Kanji", KanjiMainActivity.class);
    }
}
