/*
 * Drives the grammar screen from the home screen: picking lessons in the drawer, expanding points,
 * starring and clearing bookmarks, searching and using the menu items. The helpers fetch the
 * expandable list's adapter afresh after each load and build group views without recycling. They
 * also read b_mark straight from NGU_PHAP, so the assertions cover both the screen and the stored
 * state. Several tests hold the AsyncTask queue to act while a load is still pending.
 */
package japanese.minano.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import japanese.minano.RunningApp;
import japanese.minano.vocabulary.study.R;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class GrammarTest extends RunningApp {
    private GrammMainActivity grammar;

    private void openGrammar() throws Exception {
        grammar = open(startMain(), "Ngữ pháp", GrammMainActivity.class);
        waitLoaded();
        // Runs the main-looper work due within 100 ms of the first load before the test acts.
        frames(100);
    }

    private ExpandableListAdapter points() {
        // The adapter is read anew on every call because a reload may set a new adapter on the
        // list.
        return ((ExpandableListView) grammar.findViewById(R.id.listViewVoc)).getExpandableListAdapter();
    }

    private static View group(ExpandableListAdapter adapter, int position) {
        // Passing no convertView builds a fresh view from the adapter's current data on every
        // call.
        return adapter.getGroupView(position, false, null, null);
    }

    private static String title(ExpandableListAdapter adapter, int position) {
        return ((TextView) group(adapter, position).findViewById(R.id.cau_truc)).getText().toString();
    }

    private static int star(View group) {
        // Compares by the resource id the star's drawable was created from, for example
        // android.R.drawable.star_on for a marked point.
        return shadowOf(((ImageView) group.findViewById(R.id.img_book_mark)).getDrawable()).getCreatedFromResId();
    }

    private void menu(int item) throws Exception {
        shadowOf(grammar).clickMenuItem(item);
        waitLoaded();
    }

    private int bookmark(int id) {
        return queryInt(grammar, "SELECT b_mark FROM NGU_PHAP WHERE id = " + id);
    }

    @Test
    public void aLessonListsItsPointsAndAPointExpandsToItsContent() throws Exception {
        openGrammar();
        ListView drawer = (ListView) grammar.findViewById(R.id.left_drawer);
        assertEquals(2, drawer.getAdapter().getCount());
        assertEquals("Bài 2", drawer.getAdapter().getItem(1));
        assertEquals(3, points().getGroupCount());
        assertEquals("N1 は N2 です", title(points(), 0));

        drawer.performItemClick(null, 1, 1);
        waitLoaded();
        assertEquals(2, points().getGroupCount());
        assertEquals("これ／それ／あれ は N です", title(points(), 0));
        ExpandableListView list = (ExpandableListView) grammar.findViewById(R.id.listViewVoc);
        list.expandGroup(1);
        frames(100);
        TextView content = (TextView) list.findViewById(R.id.ndung_c_truc);
        assertEquals("N này / N đó / N kia. Ví dụ: あの 傘は 田中さんの です。", content.getText().toString());
    }

    @Test
    public void starsMarkPointsForTheBookmarkListAndClearingUnmarksTheLesson() throws Exception {
        openGrammar();
        View first = group(points(), 0);
        first.findViewById(R.id.img_book_mark).performClick();
        assertEquals(1, bookmark(1));
        // Both the tapped view and a freshly built one show star_on, so the tap updated the view
        // and also the adapter's data.
        assertEquals(android.R.drawable.star_on, star(first));
        assertEquals(android.R.drawable.star_on, star(group(points(), 0)));
        group(points(), 0).findViewById(R.id.img_book_mark).performClick();
        assertEquals(0, bookmark(1));
        group(points(), 2).findViewById(R.id.img_book_mark).performClick();

        // Id 5 is marked directly in the table. The bookmark menu must then list both starred
        // points, and a second tap on it brings back the lesson's three points.
        execSql(grammar, "UPDATE NGU_PHAP SET b_mark = 1 WHERE id = 5");
        menu(R.id.action_show_book_mark);
        assertEquals(2, points().getGroupCount());
        assertEquals("S か", title(points(), 0));
        assertEquals("この N／その N／あの N", title(points(), 1));
        menu(R.id.action_show_book_mark);
        assertEquals(3, points().getGroupCount());

        // Clearing resets id 3 while id 5 keeps its mark, and the message shown names lesson 1.
        menu(R.id.action_clear_book_mark);
        assertEquals(0, bookmark(3));
        assertEquals(1, bookmark(5));
        assertNotNull(findText(grammar.getWindow().getDecorView(), "Đã hủy tất cả các từ đã đánh dấu ☆ của bài 1"));
    }

    @Test
    public void searchListsPointsContainingTheTextAndTheirStarsMark() throws Exception {
        openGrammar();
        grammar.onNavigationItemSelected(new RoboMenuItem(R.id.search));
        frames(100);
        SearchView search = (SearchView) grammar.findViewById(R.id.searchView);
        final ExpandableListView results = (ExpandableListView) grammar.findViewById(R.id.listView);
        search.setQuery("ありません", false);
        // The results adapter is set only after the first search completes, so the wait checks it
        // for null first.
        waitFor(() -> results.getExpandableListAdapter() != null && results.getExpandableListAdapter().getGroupCount() == 1);
        // Matching ignores case: n1 finds the points written with N1.
        search.setQuery("n1", false);
        waitFor(() -> results.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("N1 は N2 じゃ ありません", title(results.getExpandableListAdapter(), 1));

        group(results.getExpandableListAdapter(), 1).findViewById(R.id.img_book_mark).performClick();
        assertEquals(1, bookmark(2));

        // Leaving while a search still waits to run.
        CountDownLatch hold = holdTasks();
        // This search is queued behind the held task, and the screen switches to the list before
        // it can run. Once released, the late search must not replace the lesson's three points.
        search.setQuery("か", false);
        grammar.onNavigationItemSelected(new RoboMenuItem(R.id.theo_danh_sach));
        frames(100);
        hold.countDown();
        waitLoaded();
        assertEquals(3, points().getGroupCount());
    }

    @Test
    public void clearingWhileTheListReloadsKeepsTheShownPointsUntilTheNewOnesAreRead() throws Exception {
        openGrammar();
        CountDownLatch hold = holdTasks();
        // The click is made directly rather than through menu(), because menu()'s waitLoaded would
        // wait on the held queue.
        shadowOf(grammar).clickMenuItem(R.id.action_clear_book_mark);
        frames(100);
        assertEquals(3, points().getGroupCount());
        hold.countDown();
        waitLoaded();
        assertEquals(3, points().getGroupCount());
    }

    @Test
    public void turnedDuringALoadTheScreenKeepsItsLessonsWorking() throws Exception {
        // Lesson 2 was picked before the turn, so the recreated screen must show it, and its
        // drawer must still load lesson 1 afterwards.
        grammar = turnedWhileLoading(GrammMainActivity.class, 1);
        assertEquals("これ／それ／あれ は N です", title(points(), 0));
        ((ListView) grammar.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        waitLoaded();
        assertEquals("N1 は N2 です", title(points(), 0));
    }

    @Test
    public void theTestItemSaysItIsInDevelopmentAndTheMenuHasAboutAndHelp() throws Exception {
        openGrammar();
        grammar.onNavigationItemSelected(new RoboMenuItem(R.id.kiem_tra_ngu_phap));
        frames(100);
        assertNotNull(findText(grammar.getWindow().getDecorView(),
                "Chức năng này đang được phát triển, vui lòng chờ phiên bản sau"));

        menu(R.id.action_about);
        assertTrue(dialogShown("About"));
        menu(R.id.action_helps);
        // The Help item starts a view intent whose data is the help video's address.
        assertEquals("https://www.youtube.com/watch?v=ysZdFKBhEg8", shadowOf(grammar).getNextStartedActivity().getDataString());
    }
}
