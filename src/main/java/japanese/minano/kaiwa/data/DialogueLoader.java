/*
 * Reads the conversation lines of one lesson from the KAIWA2 table in the app's Japanese.mid
 * database and keeps them as DialogueLine objects. The constructor opens the database read-write
 * and calls loadEntries straight away, so all loading happens during construction and getEntries
 * only hands back the filled list. For each row, the audio column becomes both the stored audio
 * name and an mp3 File under the data directory's kaiwa folder. The database handle is closed at
 * the end of loading and is not reopened.
 */
package japanese.minano.kaiwa.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import japanese.minano.common.UiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DialogueLoader {
    /**
     * Passed to the query as a bound selection argument, not joined into the SQL text.
     */
    private String lessonId;

    /**
     * Plain holder for one row; its fields are public and can be changed after loading.
     */
    public static class DialogueLine {
        public String name;
        public String audioName;
        public File audioFile;
        public String dialogue;
        public String translationVi;
        public String translationEn;

        public DialogueLine(String name, File audio, String audioName, String dialogue, String translationVi,
                String translationEn) {
            this.name = name;
            this.audioName = audioName;
            this.audioFile = audio;
            this.dialogue = dialogue;
            this.translationVi = translationVi;
            this.translationEn = translationEn;
        }
    }

    private static DialogueLine createEntry(String name, File audio, String audioName,
                                            String dialogue, String translationVi, String translationEn) {
        return new DialogueLine(name, audio, audioName, dialogue, translationVi, translationEn);
    }

    /**
     * Filled only by loadEntries; getEntries returns this same list, so changes a caller makes to
     * it show up in the loader too.
     */
    private List<DialogueLine> entries = new ArrayList<DialogueLine>();

    private Activity activity;
    private SQLiteDatabase database;

    private void addEntry(DialogueLine entry) {
        entries.add(entry);
    }

    private void loadEntries() {
        String selectQuery = "SELECT * FROM KAIWA2 WHERE lesson_id = ?";
        Cursor result = database.rawQuery(selectQuery, new String[]{lessonId});

        // A lesson without rows leaves the list empty.
        while (result.moveToNext()) {
            // Columns are looked up by name for every row, so the order of columns in the table
            // does not matter.
            String name = result.getString(result.getColumnIndex("namae"));
            String audioName = result.getString(result.getColumnIndex("audio"));
            // The audio path is built from the data directory plus the audio name, e.g. audio
            // "01_a" gives "<dataDir>/kaiwa/01_a.mp3". The file's existence is not checked here.
            addEntry(createEntry(name, new File(UiHelper.getDataDirPath(activity) + "/kaiwa/" + audioName + ".mp3"),
                    audioName,
                    result.getString(result.getColumnIndex("kaiwa")),
                    result.getString(result.getColumnIndex("vi")),
                    result.getString(result.getColumnIndex("en"))));
        }
        // The cursor is closed before the database that produced it. After this, the database
        // field holds a closed handle.
        result.close();
        database.close();
    }

    public DialogueLoader(Activity activity, String lessonId) {
        this.lessonId = lessonId;
        this.activity = activity;
        this.database = SQLiteDatabase.openDatabase(
                activity.getDatabasePath("Japanese.mid").toString(), null, SQLiteDatabase.OPEN_READWRITE);

        // Must stay after the three assignments, because loadEntries reads lessonId, activity and
        // database.
        loadEntries();
    }

    public List<DialogueLine> getEntries() {
        return entries;
    }
}
