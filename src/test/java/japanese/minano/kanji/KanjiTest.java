/*
 * Drives the kanji slide screen. Each test opens it from the home screen, optionally granting
 * storage permission first, then taps buttons, drawer entries, checkboxes and menu items, waiting
 * for the reload each one starts. The screen reads lessons and bookmarks from the KANJI table, so
 * tests seed states with execSql and read results back with count. KanjiFragment.bookmarkOnly is
 * static and is reset before every test, so one test's bookmark mode cannot carry into the next.
 * The checks cover wrap-around navigation, timed auto-play, bookmarks, the downloaded image and
 * its detail sheet, the permission snackbar, the show/hide boxes with shuffle, and rotation during
 * a load.
 */
package japanese.minano.kanji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import japanese.minano.RunningApp;
import japanese.minano.common.SwipeListener;
import japanese.minano.vocabulary.study.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class KanjiTest extends RunningApp {
    /**
     * Set by openKanji or turnedWhileLoading, and every helper below finds its views through it.
     */
    private KanjiMainActivity kanji;

    @Before
    public void leaveBookmarkMode() {
        // A static of the app: the process keeps it from one screen to the next.
        KanjiFragment.bookmarkOnly = false;
    }

    private void openKanji(boolean storagePermission) throws Exception {
        if (storagePermission) {
            // The permission must be granted before the screen opens.
            // withoutStoragePermissionASnackbarAsksForIt shows that the screen already reacts to a
            // missing permission on open.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        kanji = open(startMain(), "Kanji", KanjiMainActivity.class);
        waitLoaded();
        frames(100);
    }

    private void click(int id) throws Exception {
        kanji.findViewById(id).performClick();
        // A tap can start a reload, and waiting for it keeps the next assertion from reading the
        // old slide.
        waitLoaded();
    }

    private void pickLesson(int position) throws Exception {
        ((ListView) kanji.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        waitLoaded();
    }

    private String text(int id) {
        return shownText(kanji.findViewById(id));
    }

    private int count(String sql) {
        return queryInt(kanji, sql);
    }

    @Test
    public void aLessonShowsItsKanjiAsSlidesThatWrapAround() throws Exception {
        openKanji(true);
        ListView drawer = (ListView) kanji.findViewById(R.id.left_drawer);
        // The drawer has 50 entries, and entry 23 is titled for lesson 24, so a zero-based
        // position picks a one-based lesson.
        assertEquals(50, drawer.getAdapter().getCount());
        assertEquals("xxxxx", drawer.getAdapter().getItem(20));
        assertEquals("Bài 24", drawer.getAdapter().getItem(23));

        assertEquals("1/3", text(R.id.txtWordNum));
        assertEquals("人", text(R.id.txtSwicherKanji));
        assertEquals("NHÂN: người", text(R.id.txtSwNghia));
        assertEquals("ジン-ニン", text(R.id.txtSwAmOn));
        assertEquals("ひと", text(R.id.txtSwAmKun));
        assertEquals("日本人（にほんじん）: người Nhật", text(R.id.txtSwTuMoi));
        // Previous from the first slide wraps to the last (3/3), and Next from there wraps back to
        // the first.
        click(R.id.btnPrevious);
        assertEquals("3/3", text(R.id.txtWordNum));
        assertEquals("本", text(R.id.txtSwicherKanji));
        click(R.id.btnNext);
        assertEquals("人", text(R.id.txtSwicherKanji));
        // The swipe listener sits on the first fragment's view, and calling its callbacks directly
        // skips building touch events. A right swipe goes forward (1/3 to 2/3) and a left swipe
        // goes back.
        SwipeListener swipes = (SwipeListener) shadowOf(kanji.fragments[0].getView()).getOnTouchListener();
        swipes.onSwipeRight();
        assertEquals("2/3", text(R.id.txtWordNum));
        assertEquals("ひ-か", text(R.id.txtSwAmKun));
        swipes.onSwipeLeft();
        assertEquals("1/3", text(R.id.txtWordNum));

        // The lesson at position 1 holds two kanji, and 水 comes first.
        pickLesson(1);
        assertEquals("1/2", text(R.id.txtWordNum));
        assertEquals("水", text(R.id.txtSwicherKanji));
        pickLesson(21);
        assertEquals("水", text(R.id.txtSwicherKanji));
        // The lesson at position 2 has no kanji. The counter reads 1/0, and the example field
        // shows the empty-bookmark message.
        pickLesson(2);
        assertEquals("1/0", text(R.id.txtWordNum));
        assertEquals("CHƯA CÓ KANJI NÀO ĐƯỢC ĐÁNH DẤU !", text(R.id.txtSwTuMoi));
    }

    @Test
    public void autoPlayMovesOnAtTheChosenDelayUntilStopAndNeedsKanji() throws Exception {
        openKanji(true);
        ((Spinner) kanji.findViewById(R.id.spinner_time_list)).setSelection(1);
        frames(100);
        click(R.id.btnStart);
        // Spinner entry 1 sets the step delay. The slide holds through frames(1900) and changes
        // only after frames(100) more, and Next stays disabled while playback runs.
        frames(1900);
        assertEquals("1/3", text(R.id.txtWordNum));
        frames(100);
        assertEquals("2/3", text(R.id.txtWordNum));
        assertFalse(kanji.findViewById(R.id.btnNext).isEnabled());
        click(R.id.btnStop);
        // After Stop, even a long wait moves nothing.
        frames(10000);
        assertEquals("2/3", text(R.id.txtWordNum));

        pickLesson(2);
        // On a lesson with no kanji, Start is refused with a toast.
        click(R.id.btnStart);
        assertEquals("Không tìm thấy từ vựng !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStarMarksKanjiForTheBookmarkBoxAndClearingUnmarksTheLesson() throws Exception {
        openKanji(true);
        click(R.id.btnNext);
        // The star writes bmark = 1 for the shown kanji. A second kanji is marked straight in the
        // table to show that the bookmark box also reads marks it did not set itself.
        click(R.id.imgBookMark);
        assertEquals(1, count("SELECT bmark FROM KANJI WHERE kanji = '日'"));
        execSql(kanji, "UPDATE KANJI SET bmark = 1 WHERE kanji = '火'");

        ((CheckBox) kanji.findViewById(R.id.chboxBmark)).setChecked(true);
        // Checking the bookmark box reloads the screen with only the marked kanji: 日 first, then
        // 火.
        waitLoaded();
        assertEquals("1/2", text(R.id.txtWordNum));
        assertEquals("日", text(R.id.txtSwicherKanji));
        click(R.id.btnNext);
        assertEquals("火", text(R.id.txtSwicherKanji));

        // The bookmark view spans lessons, but Clear only touches the current lesson. Afterwards
        // no lesson 1 kanji is marked, yet 火 still is.
        shadowOf(kanji).clickMenuItem(R.id.action_clear_book_mark);
        waitLoaded();
        assertEquals(0, count("SELECT COUNT(*) FROM KANJI WHERE bmark = 1 AND lesson_id = 1"));
        assertEquals(1, count("SELECT bmark FROM KANJI WHERE kanji = '火'"));
    }

    @Test
    public void theImageComesFromTheServerAndOpensTheDetailSheet() throws Exception {
        openKanji(true);
        // When the screen opens, it copies the image from the server into external storage. The
        // wait compares file lengths so it ends only once the copy is complete, and then the bytes
        // are compared.
        final File image = new File(Environment.getExternalStorageDirectory(), "minano/images/person.jpg");
        waitFor(() -> image.length() == new File(server.root, "home/user/minano/images/person.jpg").length());
        assertArrayEquals(Files.readAllBytes(new File(server.root, "home/user/minano/images/person.jpg").toPath()),
                Files.readAllBytes(image.toPath()));
        // Next then Previous redraws the first slide after the download, so its ImageView now
        // holds a bitmap.
        click(R.id.btnNext);
        click(R.id.btnPrevious);
        ImageView imageView = (ImageView) kanji.findViewById(R.id.imageSw);
        assertTrue(imageView.getDrawable() instanceof BitmapDrawable);

        imageView.performClick();
        frames(100);
        // The sheet is at index 1, added after the fragment already in the manager.
        KanjiDetailSheet sheet = (KanjiDetailSheet) kanji.getSupportFragmentManager().getFragments().get(1);
        View sheetView = sheet.getDialog().findViewById(R.id.txtKanjiDetails).getRootView();
        assertTrue(((TextView) sheetView.findViewById(R.id.txtKanjiDetails)).getText().toString().contains("NHÂN: người"));
        assertNotNull(((ImageView) sheetView.findViewById(R.id.imageView_sheets)).getDrawable());
        WebView page = (WebView) sheetView.findViewById(R.id.web_cach_viet);
        assertEquals("file:///android_asset/databases/web/demo/basic.html", shadowOf(page).getLastLoadedUrl());
        // The WebView gets a JavaScript interface named DrawKanji that carries the shown kanji.
        // After the page is blanked, the redraw button loads the same asset page again.
        assertEquals("人", ((KanjiJsBridge) shadowOf(page).getJavascriptInterface("DrawKanji")).getKanji());
        page.loadUrl("about:blank");
        sheetView.findViewById(R.id.re_draw_kanji).performClick();
        assertEquals("file:///android_asset/databases/web/demo/basic.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withoutStoragePermissionASnackbarAsksForIt() throws Exception {
        openKanji(false);
        // The snackbar text is found by searching the whole decor view, because it is not part of
        // the content layout.
        assertNotNull(findText(kanji.getWindow().getDecorView(), "Chương trình cần bạn cho phép tải ảnh kanji xuống máy"));
    }

    @Test
    public void theBoxesHideAndShowAndShuffleReordersTheLesson() throws Exception {
        openKanji(true);
        // Each pair is a checkbox and the field it controls. Unchecking makes the field INVISIBLE,
        // so it keeps its space, and checking shows it again.
        int[][] boxes = {{R.id.chbxKanji, R.id.txtSwicherKanji}, {R.id.chboxMean, R.id.txtSwNghia},
                {R.id.chboxAmOn, R.id.txtSwAmOn}, {R.id.chboxAmKun, R.id.txtSwAmKun}, {R.id.chboxVidu, R.id.txtSwTuMoi}};
        for (int[] box : boxes) {
            ((CheckBox) kanji.findViewById(box[0])).setChecked(false);
            assertEquals(View.INVISIBLE, kanji.findViewById(box[1]).getVisibility());
            ((CheckBox) kanji.findViewById(box[0])).setChecked(true);
            assertEquals(View.VISIBLE, kanji.findViewById(box[1]).getVisibility());
        }

        // The last argument is the lesson's three kanji, the count the shuffle check works over.
        assertShuffles(kanji.findViewById(R.id.btn_xao_tron), kanji.findViewById(R.id.btnNext),
                kanji.findViewById(R.id.txtSwicherKanji), 3);
    }

    @Test
    public void turnedDuringALoadTheScreenKeepsItsBoxesAndLessonsWorking() throws Exception {
        // The screen rebuilt after rotation must show the first kanji of the lesson at position 1,
        // and its boxes and drawer must still work.
        kanji = turnedWhileLoading(KanjiMainActivity.class, 1);
        assertEquals("水", text(R.id.txtSwicherKanji));
        ((CheckBox) kanji.findViewById(R.id.chboxAmOn)).setChecked(false);
        assertEquals(View.INVISIBLE, kanji.findViewById(R.id.txtSwAmOn).getVisibility());
        pickLesson(0);
        assertEquals("人", text(R.id.txtSwicherKanji));
    }
}
