/*
 * Reads every row of the KAIWA table, ordered by lesson_id, into Lesson objects of id and title.
 * Each lesson goes both into this instance's ordered list and into a static map keyed by id that
 * other code can read without holding the repository. All loading happens in the constructor,
 * which opens the database and closes it after the read.
 */
package japanese.minano.kaiwa.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the conversation lessons from the database.
 */
public class LessonRepository {

    /**
     * Lessons in lesson_id order.
     */
    private List<Lesson> lessons = new ArrayList<Lesson>();

    /**
     * Lessons by ID.
     */
    public static final Map<String, Lesson> lessonsById = new HashMap<String, Lesson>();

    /**
     * Used only during construction; loadLessons closes it.
     */
    private SQLiteDatabase database;

    private static Lesson createLesson(String id, String title) {
        return new Lesson(id, title);
    }

    /**
     * The map is static, so it is shared by every instance. Building the repository again puts the
     * same ids again, and a later Lesson replaces the earlier one with the same id.
     */
    private void addLesson(Lesson lesson) {
        lessons.add(lesson);
        lessonsById.put(lesson.id, lesson);
    }

    private void loadLessons() {
        String selectQuery = "SELECT * FROM KAIWA ORDER BY lesson_id";

        Cursor result = database.rawQuery(selectQuery, null);
        // Places the cursor on the first row so the do-while body can read it before the first
        // moveToNext.
        result.moveToFirst();

        // The body runs before the loop condition, so the row reached by moveToFirst is read too.
        // Each moveToNext then advances until it returns false after the last row.
        do {
            addLesson(createLesson(result.getString(result.getColumnIndex("lesson_id")),
                    result.getString(result.getColumnIndex("kaiwa_title"))));
        } while (result.moveToNext());
        result.close();
        database.close();
    }

    public LessonRepository(Context context) {
        this.database = SQLiteDatabase.openDatabase(context.getDatabasePath("Japanese.mid").toString(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Runs after the database field is set, because loadLessons reads it.
        loadLessons();
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    public static class Lesson {
        public String id;
        public String title;

        Lesson(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
