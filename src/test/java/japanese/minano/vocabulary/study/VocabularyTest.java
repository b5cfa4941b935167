/*
 * Drives the vocabulary screen through its sections: single-word slides, list, search and test,
 * switched by calling onNavigationItemSelected. Helpers open the screen from home, change section,
 * pick a lesson, click menu items and set spinners, and each waits for the reload it starts before
 * the next step reads text. Tests seed or check the TU_VUNG table with execSql and count.
 * meaning() reads the app's database directly to get the right answer for the word on screen. Work
 * held by holdTasks resumes when its latch is counted down, which lets a test look at the screen
 * in the middle of a reload.
 */
package japanese.minano.vocabulary.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import japanese.minano.RunningApp;
import japanese.minano.common.SwipeListener;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class VocabularyTest extends RunningApp {
    /**
     * Set by openVocabulary or turnedWhileLoading, and every helper reads its views through it.
     */
    private VocMainActivity voc;

    private void openVocabulary() throws Exception {
        voc = open(startMain(), "Từ vựng", VocMainActivity.class);
        waitLoaded();
    }

    private void section(int item) throws Exception {
        // Calls the navigation handler directly with a RoboMenuItem holding the section id,
        // without opening the drawer.
        voc.onNavigationItemSelected(new RoboMenuItem(item));
        waitLoaded();
        frames(100);
    }

    private void pickLesson(int position) throws Exception {
        ListView drawer = (ListView) voc.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
        waitLoaded();
        frames(100);
    }

    private void menu(int item) throws Exception {
        shadowOf(voc).clickMenuItem(item);
        waitLoaded();
        frames(100);
    }

    private void select(int spinner, int position) throws Exception {
        ((Spinner) voc.findViewById(spinner)).setSelection(position, false);
        // The false argument sets the selection without animation, and the wait then lets the
        // reload the spinner starts finish.
        waitLoaded();
    }

    private void click(int id) throws Exception {
        voc.findViewById(id).performClick();
        waitLoaded();
    }

    private String text(int id) {
        return shownText(voc.findViewById(id));
    }

    private int count(String sql) {
        return queryInt(voc, sql);
    }

    @Test
    public void pickingALessonReloadsTheSectionAndTheDrawerMarksIt() throws Exception {
        openVocabulary();
        ListView drawer = (ListView) voc.findViewById(R.id.left_drawer);
        assertEquals(50, drawer.getAdapter().getCount());
        // Entry 1 is lesson 2. On open, the first word of lesson 1 is shown.
        assertEquals("Bài 2", drawer.getAdapter().getItem(1));
        assertEquals("わたし", text(R.id.hiragana));

        pickLesson(1);
        assertEquals("ほん", text(R.id.hiragana));
        assertEquals("本", text(R.id.kanji));
        assertEquals("sách", text(R.id.mean));

        // Clearing the checks and then opening the drawer shows that the drawer marks the current
        // lesson again whenever it opens.
        drawer.clearChoices();
        ((DrawerLayout) voc.findViewById(R.id.drawer_layout)).openDrawer(voc.findViewById(R.id.left_navigation_bar_layout), false);
        assertTrue(drawer.isItemChecked(1));
    }

    @Test
    public void theCountSpinnerLimitsTheWordsAndMovesWrapAround() throws Exception {
        openVocabulary();
        // The count spinner starts at 5 words. Previous from 1/5 wraps to 5/5, Next wraps back,
        // and swipes go left for back and right for forward.
        assertEquals("1/5", text(R.id.txtWordNum));
        click(R.id.btnPrevious);
        assertEquals("5/5", text(R.id.txtWordNum));
        assertEquals("がくせい", text(R.id.hiragana));
        click(R.id.btnNext);
        assertEquals("1/5", text(R.id.txtWordNum));
        SwipeListener swipes = (SwipeListener) shadowOf(voc.fragments[0].getView()).getOnTouchListener();
        swipes.onSwipeLeft();
        assertEquals("5/5", text(R.id.txtWordNum));
        swipes.onSwipeRight();
        assertEquals("1/5", text(R.id.txtWordNum));

        // The whole lesson has 9 words; the 10-word choice shows the same 9.
        select(R.id.spinner_worlds_list, 4);
        assertEquals("1/9", text(R.id.txtWordNum));
        click(R.id.btnPrevious);
        assertEquals("9/9", text(R.id.txtWordNum));
        assertEquals("びょういん", text(R.id.hiragana));
        // After switching to entry 1, Previous still reads 9/9, and Next wraps to the lesson's
        // first word.
        select(R.id.spinner_worlds_list, 1);
        click(R.id.btnPrevious);
        assertEquals("9/9", text(R.id.txtWordNum));
        click(R.id.btnNext);
        assertEquals("わたし", text(R.id.hiragana));

        // No bookmarked word yet.
        select(R.id.spinner_worlds_list, 5);
        // Entry 5 is the bookmark list. With nothing marked, the meaning field shows the
        // not_book_mark string.
        assertEquals(voc.getString(R.string.not_book_mark), text(R.id.mean));
    }

    @Test
    public void startPlaysTheWordsAtTheChosenDelayUntilStop() throws Exception {
        openVocabulary();
        select(R.id.spinner_time_list, 1);
        click(R.id.btnStart);
        // While playback runs, Stop is shown in place of Start.
        assertEquals(View.VISIBLE, voc.findViewById(R.id.btnStop).getVisibility());
        frames(1900);
        assertEquals("1/5", text(R.id.txtWordNum));
        frames(100);
        assertEquals("2/5", text(R.id.txtWordNum));
        // Each step also plays that word's audio, so the second word plays asset 2.mp3. The wait
        // gives the player time to reach STARTED.
        waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
        assertPlayingAsset("vocabuary/2.mp3");
        // After that, steps repeat every frames(2000), so 2/5 becomes 3/5.
        frames(2000);
        assertEquals("3/5", text(R.id.txtWordNum));

        click(R.id.btnStop);
        frames(10000);
        assertEquals("3/5", text(R.id.txtWordNum));
        assertEquals(View.VISIBLE, voc.findViewById(R.id.btnStart).getVisibility());
    }

    @Test
    public void aRememberedWordLeavesOnTheNextMoveUntilTheHistoryIsCleared() throws Exception {
        openVocabulary();
        ((CheckBox) voc.findViewById(R.id.chckBoxRemembered2)).setChecked(true);
        // A word ticked as remembered leaves the rotation on the next move. 1/5 becomes 1/4 on the
        // next word, and Remembered = 1 is stored for mp3 1.
        click(R.id.btnNext);
        assertEquals("1/4", text(R.id.txtWordNum));
        assertEquals("わたしたち", text(R.id.hiragana));
        assertEquals(1, count("SELECT Remembered FROM TU_VUNG WHERE mp3 = 1"));

        // Clear history resets Remembered on every row in the table, so the lesson is back to five
        // words.
        menu(R.id.action_clear_history);
        assertEquals("1/5", text(R.id.txtWordNum));
        assertEquals("わたし", text(R.id.hiragana));
        assertEquals(0, count("SELECT COUNT(*) FROM TU_VUNG WHERE Remembered = 1"));
    }

    @Test
    public void theStarMarksAWordForTheBookmarkListAndClearingUnmarksTheLesson() throws Exception {
        openVocabulary();
        click(R.id.btnNext);
        click(R.id.voc_bmark);
        assertEquals(1, count("SELECT bmark FROM TU_VUNG WHERE mp3 = 2"));
        // Row mp3 12 lies outside lesson 1. The bookmark list shows both marked words, while Clear
        // only resets lesson 1 and leaves mp3 12 marked.
        execSql(voc, "UPDATE TU_VUNG SET bmark = 1 WHERE mp3 = 12");
        select(R.id.spinner_worlds_list, 5);
        assertEquals("1/2", text(R.id.txtWordNum));
        assertEquals("わたしたち", text(R.id.hiragana));
        click(R.id.btnNext);
        assertEquals("ざっし", text(R.id.hiragana));

        menu(R.id.action_clear_book_mark);
        assertEquals(0, count("SELECT COUNT(*) FROM TU_VUNG WHERE bmark = 1 AND lesson = 1"));
        assertEquals(1, count("SELECT bmark FROM TU_VUNG WHERE mp3 = 12"));
    }

    @Test
    public void theBoxesHideAndShowAndShuffleKeepsTheWords() throws Exception {
        openVocabulary();
        int[][] boxes = {{R.id.chbxKanji, R.id.kanji}, {R.id.chboxHira, R.id.hiragana}, {R.id.chboxMean, R.id.mean}};
        for (int[] box : boxes) {
            ((CheckBox) voc.findViewById(box[0])).setChecked(false);
            assertEquals(View.INVISIBLE, voc.findViewById(box[1]).getVisibility());
            ((CheckBox) voc.findViewById(box[0])).setChecked(true);
            assertEquals(View.VISIBLE, voc.findViewById(box[1]).getVisibility());
        }

        // The shuffle check works over the five words the count spinner shows.
        assertShuffles(voc.findViewById(R.id.btn_xao_tron), voc.findViewById(R.id.btnNext), voc.findViewById(R.id.hiragana), 5);
    }

    @Test
    public void aLessonWithEveryWordRememberedShowsTheAllLearnedDialog() throws Exception {
        openVocabulary();
        // With every lesson 1 word remembered, reloading the lesson shows the congratulations
        // dialog, whose message names lesson 1, and the word field stays empty.
        execSql(voc, "UPDATE TU_VUNG SET Remembered = 1 WHERE lesson = 1");
        pickLesson(0);
        assertTrue(dialogShown(voc.getString(R.string.chuc_mung)));
        String message = String.valueOf(shadowOf(shownDialog(voc.getString(R.string.chuc_mung))).getMessage());
        assertTrue(message, message.startsWith("Bạn đã học hết từ vựng của bài 1\n"));
        assertEquals("", text(R.id.hiragana));
        // There is no word left to hide.
        ((CheckBox) voc.findViewById(R.id.chckBoxRemembered2)).setChecked(true);
    }

    @Test
    public void turnedDuringALoadTheScreenKeepsItsLessonsWorking() throws Exception {
        // After rotation during the load of lesson position 1, the rebuilt screen shows ほん and
        // still reacts to drawer picks.
        voc = turnedWhileLoading(VocMainActivity.class, 1);
        assertEquals("ほん", text(R.id.hiragana));
        pickLesson(0);
        assertEquals("わたし", text(R.id.hiragana));
    }

    private String meaning(String hiragana) {
        // Opens the app's database file with flag 0, which is read-write, and reads the meaning of
        // the first row with that hiragana. If no row matches, getString throws.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(voc.getDatabasePath("Japanese.mid").getPath(), null, 0);
        Cursor cursor = database.rawQuery("SELECT mean FROM TU_VUNG WHERE hira = ?", new String[]{hiragana});
        cursor.moveToFirst();
        String meaning = cursor.getString(0);
        cursor.close();
        database.close();
        return meaning;
    }

    private static void dismissDialogs() {
        // getShownDialogs includes every dialog shown so far. Dismissing them leaves only the
        // about and help dialogs showing when those are checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    @Test
    public void theListShowsTheLessonAndItsRowsPlayAndMark() throws Exception {
        openVocabulary();
        section(R.id.theo_danh_sach);
        RecyclerView list = (RecyclerView) voc.findViewById(R.id.listViewVoc);
        // The list section shows all nine words of lesson 1, one RecyclerView row each.
        assertEquals(9, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("私たち", ((TextView) row.findViewById(R.id.kan)).getText().toString());
        assertEquals("わたしたち", ((TextView) row.findViewById(R.id.hira)).getText().toString());
        assertEquals("chúng tôi", ((TextView) row.findViewById(R.id.mean)).getText().toString());

        ((CheckBox) voc.findViewById(R.id.chbxKanji)).setChecked(false);
        // Unchecking Kanji hides the kanji column in each row and leaves hiragana showing.
        frames(100);
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.kan).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.hira).getVisibility());
        ((CheckBox) voc.findViewById(R.id.chbxKanji)).setChecked(true);
        frames(100);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.kan).getVisibility());

        // Each row's speak button plays its own word's asset, so row 2 plays 3.mp3.
        list.getChildAt(2).findViewById(R.id.btn_speak).performClick();
        assertPlayingAsset("vocabuary/3.mp3");

        // The row star toggles. The first tap sets bmark and the second clears it.
        list.getChildAt(1).findViewById(R.id.img_book_mark).performClick();
        frames(100);
        assertEquals(1, count("SELECT bmark FROM TU_VUNG WHERE mp3 = 2"));
        list.getChildAt(1).findViewById(R.id.img_book_mark).performClick();
        frames(100);
        assertEquals(0, count("SELECT bmark FROM TU_VUNG WHERE mp3 = 2"));
    }

    @Test
    public void theListMenuShowsTheBookmarksOfEveryLessonClearsTheLessonsAndHelps() throws Exception {
        openVocabulary();
        section(R.id.theo_danh_sach);
        execSql(voc, "UPDATE TU_VUNG SET bmark = 1 WHERE mp3 IN (2, 12)");
        RecyclerView list = (RecyclerView) voc.findViewById(R.id.listViewVoc);
        // With the reload held, the adapter still holds the nine old rows. Once released, it
        // switches to the two marked words, which come from more than one lesson.
        CountDownLatch hold = holdTasks();
        shadowOf(voc).clickMenuItem(R.id.action_show_book_mark);
        // The shown rows stay until the reload has read the new ones.
        assertEquals(9, list.getAdapter().getItemCount());
        hold.countDown();
        waitLoaded();
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping the same item again leaves bookmark view and brings back the full lesson.
        menu(R.id.action_show_book_mark);
        assertEquals(9, list.getAdapter().getItemCount());

        menu(R.id.action_clear_book_mark);
        assertEquals(0, count("SELECT COUNT(*) FROM TU_VUNG WHERE bmark = 1 AND lesson = 1"));
        assertEquals(1, count("SELECT bmark FROM TU_VUNG WHERE mp3 = 12"));

        dismissDialogs();
        menu(R.id.action_about);
        assertTrue(dialogShown("About"));
        menu(R.id.action_helps);
        assertTrue(dialogShown("Chú ý"));
    }

    @Test
    public void searchListsWordsByHiraganaOrMeaningAndAResultPlays() throws Exception {
        openVocabulary();
        section(R.id.search);
        SearchView search = (SearchView) voc.findViewById(R.id.searchView);
        final ExpandableListView results = (ExpandableListView) voc.findViewById(R.id.listView);
        // The prefix わた gives two result groups, and B gives four, the first of which is いしゃ,
        // matched by its meaning.
        search.setQuery("わた", false);
        waitFor(() -> results.getExpandableListAdapter() != null && results.getExpandableListAdapter().getGroupCount() == 2);
        search.setQuery("B", false);
        waitFor(() -> results.getExpandableListAdapter().getGroupCount() == 4);
        // getGroupView builds a fresh view from the adapter, so the first result can be read
        // without waiting for layout.
        View group = results.getExpandableListAdapter().getGroupView(0, false, null, results);
        assertEquals("いしゃ", ((TextView) group.findViewById(R.id.hira)).getText().toString());
        assertEquals("bác sĩ", ((TextView) group.findViewById(R.id.mean)).getText().toString());

        results.expandGroup(0);
        // After group 0 is expanded, flat position 1 is its child row, and clicking that row plays
        // the word's audio.
        results.performItemClick(null, 1, 0);
        assertPlayingAsset("vocabuary/7.mp3");

        // Leaving while a search still waits to run.
        CountDownLatch hold = holdTasks();
        search.setQuery("わ", false);
        voc.onNavigationItemSelected(new RoboMenuItem(R.id.hien_mot_tu));
        frames(100);
        hold.countDown();
        waitLoaded();
        assertEquals("わたし", text(R.id.hiragana));
    }

    @Test
    public void theTestAsksTimedQuestionsWithOneRightMeaningAndScoresThePicks() throws Exception {
        openVocabulary();
        section(R.id.kiem_tra_tv);
        RadioButton[] options = {(RadioButton) voc.findViewById(R.id.radio0), (RadioButton) voc.findViewById(R.id.radio1),
                (RadioButton) voc.findViewById(R.id.radio2)};
        // Answering before the test starts shows a toast.
        options[0].performClick();
        assertEquals("Hãy bấm nút play trước", ShadowToast.getTextOfLatestToast());

        ((CompoundButton) voc.findViewById(R.id.switch1)).setChecked(true);
        // With switch1 on, the first question plays audio 1.mp3 as the test starts.
        click(R.id.btnTestStart);
        frames(10);
        assertPlayingAsset("vocabuary/1.mp3");
        // The third question, left unanswered, is wrong even when the second's pick was its meaning.
        String upcoming = meaning("あなた");
        // There are nine questions, one per lesson word. Each round checks for three distinct
        // options with the right meaning among them, and keeps one wrong option, preferring the
        // upcoming meaning when it is shown.
        for (int question = 0; question < 9; question++) {
            String right = meaning(text(R.id.txtQuestHiragana));
            Set<String> shown = new HashSet<>();
            RadioButton rightOption = null;
            RadioButton wrongOption = null;
            for (RadioButton option : options) {
                shown.add(option.getText().toString());
                if (option.getText().toString().equals(right)) {
                    rightOption = option;
                } else if (wrongOption == null || option.getText().toString().equals(upcoming)) {
                    wrongOption = option;
                }
            }
            assertEquals(3, shown.size());
            assertTrue(shown.contains(right));
            // Question 0 is answered right and question 1 wrong. Question 2 times out within
            // frames(10000), and the last six are answered right, which makes 7 right and 2 wrong.
            if (question == 0) {
                rightOption.performClick();
                frames(1000);
                assertEquals("Đúng: 1", text(R.id.txtDung));
            } else if (question == 1) {
                wrongOption.performClick();
                frames(1000);
                assertEquals("Sai: 1", text(R.id.txtSai));
            } else if (question == 2) {
                frames(10000);
                assertEquals("Sai: 2", text(R.id.txtSai));
            } else {
                rightOption.performClick();
                frames(1000);
            }
        }
        // The last answer is scored as the test ends.
        assertEquals("Đúng: 7", text(R.id.txtDung));
        assertEquals("Sai: 2", text(R.id.txtSai));
        assertEquals(View.VISIBLE, voc.findViewById(R.id.btnTestStart).getVisibility());

        // Stop during a new test freezes the question, so 30000 frames later it is unchanged and
        // the Stop button is gone.
        click(R.id.btnTestStart);
        frames(10);
        String first = text(R.id.txtQuestHiragana);
        click(R.id.btnTestStop);
        frames(30000);
        assertEquals(first, text(R.id.txtQuestHiragana));
        assertEquals(View.GONE, voc.findViewById(R.id.btnTestStop).getVisibility());
    }

    @Test
    public void aTestOfTwoWordsAsksBoth() throws Exception {
        openVocabulary();
        // Marking every lesson 1 word above mp3 2 as remembered leaves a two-question test.
        execSql(voc, "UPDATE TU_VUNG SET Remembered = 1 WHERE lesson = 1 AND mp3 > 2");
        section(R.id.kiem_tra_tv);
        click(R.id.btnTestStart);
        frames(10);
        RadioButton[] options = {(RadioButton) voc.findViewById(R.id.radio0), (RadioButton) voc.findViewById(R.id.radio1),
                (RadioButton) voc.findViewById(R.id.radio2)};
        for (int question = 0; question < 2; question++) {
            String right = meaning(text(R.id.txtQuestHiragana));
            for (RadioButton option : options) {
                if (option.getText().toString().equals(right)) {
                    option.performClick();
                    break;
                }
            }
            frames(1000);
        }
        assertEquals("Đúng: 2", text(R.id.txtDung));
        assertEquals(View.VISIBLE, voc.findViewById(R.id.btnTestStart).getVisibility());
    }

    @Test
    public void afterLeavingTheAppAndComingBackALessonPickReloadsTheTest() throws Exception {
        startMain();
        ActivityController<VocMainActivity> screen = Robolectric.buildActivity(VocMainActivity.class).setup();
        voc = screen.get();
        waitLoaded();
        section(R.id.kiem_tra_tv);
        // Runs the activity through pause, stop, restart, start and resume. Picking lesson
        // position 1 afterwards must still reload the test, whose first question is ほん.
        screen.pause().stop().restart().start().resume();
        pickLesson(1);
        click(R.id.btnTestStart);
        frames(10);
        assertEquals("ほん", text(R.id.txtQuestHiragana));
    }
}
