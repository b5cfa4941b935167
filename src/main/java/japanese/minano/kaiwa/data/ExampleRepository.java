/*
 * Reads the example sentences of one lesson from the REIBUN table of Japanese.mid into
 * ExampleSentence objects. The constructor opens the database, loads every matching row at once
 * and then the database is closed, so getExamples only returns the list built at construction.
 * Each row's audio name is kept as text and also turned into an mp3 File in the data directory's
 * reibun folder.
 */
package japanese.minano.kaiwa.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import japanese.minano.common.UiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExampleRepository {
    private String lessonId;
    /**
     * Filled only by loadExamples; getExamples returns this same list object.
     */
    private List<ExampleSentence> examples = new ArrayList<ExampleSentence>();
    private Activity activity;
    private SQLiteDatabase database;

    public static class ExampleSentence {
        public String text;
        public String audioName;
        public File audioFile;
        public String translationVi;
        public String translationEn;

        /**
         * The order here is text, audioName, then File, which differs from DialogueLine's
         * constructor (name, File, audioName). Callers must match it.
         */
        ExampleSentence(String text, String audioName, File audio, String translationVi,
                        String translationEn) {
            this.text = text;
            this.audioName = audioName;
            this.audioFile = audio;
            this.translationVi = translationVi;
            this.translationEn = translationEn;
        }
    }

    private static ExampleSentence createExample(String text, String audioName, File audio,
                                                 String translationVi, String translationEn) {
        return new ExampleSentence(text, audioName, audio, translationVi, translationEn);
    }

    private void addExample(ExampleSentence example) {
        examples.add(example);
    }

    private void loadExamples() {
        String selectQuery = "SELECT * FROM REIBUN WHERE lesson_id = ?";

        // The lesson id is bound as a parameter, so its text never becomes part of the SQL.
        Cursor result = database.rawQuery(selectQuery, new String[]{lessonId});

        // A lesson without rows leaves the list empty.
        while (result.moveToNext()) {
            // The sentence text is read from the column named kaiwa, the same column name
            // DialogueLoader reads for its dialogue.
            String text = result.getString(result.getColumnIndex("kaiwa"));
            String audioName = result.getString(result.getColumnIndex("audio"));
            // E.g. audio "02_b" gives "<dataDir>/reibun/02_b.mp3". The file is not checked to
            // exist.
            addExample(createExample(text, audioName, new File(UiHelper.getDataDirPath(activity) +
                            "/reibun/" + audioName + ".mp3"),
                    result.getString(result.getColumnIndex("vi")),
                    result.getString(result.getColumnIndex("en"))));
        }
        // Cursor first, then database. Nothing later reopens the handle.
        result.close();
        database.close();
    }

    public ExampleRepository(Activity activity, String lessonId) {
        this.lessonId = lessonId;
        this.activity = activity;
        this.database = SQLiteDatabase.openDatabase(
                activity.getDatabasePath("Japanese.mid").toString(), null, SQLiteDatabase.OPEN_READWRITE);
        // Runs last, because loading needs lessonId, activity and database to be set.
        loadExamples();
    }

    public List<ExampleSentence> getExamples() {
        return examples;
    }
}
