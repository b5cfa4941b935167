/*
 * Exercises the conversation list and detail screens on top of RunningApp, which supplies the
 * started home screen, the seeded database, a file server and the captured media players. Tests
 * open the list from the home screen, read RecyclerView rows by position, and follow a row tap
 * through the recorded Intent into a detail activity built from it. Every check that reads views
 * runs frames first, so layout and background work have settled. The checks cover row order, a
 * highlighted choice that outlives the list, detail rows, the wide-screen side pane, audio fetched
 * before playback, and a conversation with no rows.
 */
package japanese.minano.kaiwa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import japanese.minano.RunningApp;
import japanese.minano.common.UiHelper;
import japanese.minano.main.Main;
import japanese.minano.vocabulary.study.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

public class KaiwaTest extends RunningApp {

    /**
     * Goes through the home screen's conversation button so the database prepared by startMain is
     * in place. It then runs frames so the RecyclerView has laid out its rows before row() reads
     * them.
     */
    private kaiwaListActivity openList() throws Exception {
        kaiwaListActivity list = open(startMain(), "Hội thoại", kaiwaListActivity.class);
        frames(100);
        return list;
    }

    private static View row(kaiwaListActivity list, int position) {
        // getChildAt counts laid-out children, so a position matches the adapter position only
        // while every row fits on screen. That holds for the two or three rows used here.
        return ((RecyclerView) list.findViewById(R.id.kaiwa_list)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // Row backgrounds are plain ColorDrawables, and the cast throws ClassCastException if a
        // row ever gets another kind of drawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Taps a conversation in the list and opens the detail screen it asks for. */
    private kaiwaDetailActivity openDetail(kaiwaListActivity list, int position) throws Exception {
        row(list, position).performClick();
        // The shadow only records the Intent. It is checked for the target class and then used to
        // build the detail activity, so the extras reach the detail screen as they would in a real
        // launch.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(kaiwaDetailActivity.class.getName(), intent.getComponent().getClassName());
        kaiwaDetailActivity detail = Robolectric.buildActivity(kaiwaDetailActivity.class, intent).setup().get();
        frames(100);
        return detail;
    }

    @Test
    public void theListShowsTheConversationsInLessonOrderAndKeepsTheChoice() throws Exception {
        kaiwaListActivity list = openList();
        // Two conversations are seeded, and they are listed in ascending lesson order.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.kaiwa_list)).getAdapter().getItemCount());
        assertEquals("1", text(row(list, 0), R.id.id));
        assertEquals("ベトナムから 来ました", text(row(list, 0), R.id.content));
        assertEquals("2", text(row(list, 1), R.id.id));
        assertEquals("だれの 本ですか", text(row(list, 1), R.id.content));
        int aqua = list.getResources().getColor(R.color.aqua);
        // Before anything is picked, the first row is already highlighted in aqua.
        assertEquals(aqua, background(row(list, 0)));

        // The detail screen gets the picked row's id as the item_id string extra. Back on the
        // list, the tapped row takes the highlight and row 0 turns white.
        assertEquals("2", openDetail(list, 1).getIntent().getStringExtra("item_id"));
        frames(100);
        assertEquals(aqua, background(row(list, 1)));
        assertEquals(list.getResources().getColor(R.color.white), background(row(list, 0)));

        // A brand-new list activity still highlights row 1, so the choice is kept outside the
        // activity that made it.
        kaiwaListActivity again = Robolectric.buildActivity(kaiwaListActivity.class).setup().get();
        frames(100);
        assertEquals(aqua, background(row(again, 1)));
    }

    @Test
    public void theDetailShowsTheTitleDialogueAndExamples() throws Exception {
        kaiwaDetailActivity detail = openDetail(openList(), 0);
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.kaiwa_detail);
        assertEquals("ベトナムから 来ました", text(detail.findViewById(android.R.id.content), R.id.kaiwa_title));
        // One title row, four dialogue lines and two examples make 7 children. The first dialogue
        // line is at index 1 and the last example is at index 6.
        assertEquals(1 + 4 + 2, rows.getChildCount());
        assertEquals("木村: こんにちは、田中さん。", text(rows.getChildAt(1), R.id.kaiwa_line));
        assertEquals("Chào anh Tanaka.", text(rows.getChildAt(1), R.id.kaiwa_vi));
        assertEquals("Hello, Mr. Tanaka.", text(rows.getChildAt(1), R.id.kaiwa_en));
        assertEquals("田中さんは 先生じゃ ありません。", text(rows.getChildAt(6), R.id.kaiwa_line));
        assertEquals("Mr. Tanaka is not a teacher.", text(rows.getChildAt(6), R.id.kaiwa_en));
    }

    @Test
    @Config(qualifiers = "w900dp")
    public void aWideScreenShowsTheDetailBesideTheList() throws Exception {
        kaiwaListActivity list = openList();
        row(list, 1).performClick();
        frames(100);
        assertNull(shadowOf(list).getNextStartedActivity());
        View pane = list.findViewById(R.id.kaiwa_detail_container);
        assertEquals("だれの 本ですか", text(pane, R.id.kaiwa_title));
        assertEquals("リン: すみません。これは だれの 本ですか。", text(pane, R.id.kaiwa_line));
    }

    @Test
    public void aTappedLineIsFetchedWhenMissingAndPlayed() throws Exception {
        kaiwaDetailActivity detail = openDetail(openList(), 0);
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.kaiwa_detail);
        String dataDir = UiHelper.getDataDirPath(detail);

        // Audio sits under the app data dir by folder and name. The server copy at the matching
        // path is what the downloaded bytes must equal.
        final File line = new File(dataDir, "kaiwa/k01_1.mp3");
        rows.getChildAt(1).performClick();
        // The fetch runs off the main thread, so the test waits until the newest player has a data
        // source before it compares files.
        waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).getDataSource() != null);
        frames(100);
        assertArrayEquals(Files.readAllBytes(new File(server.root, "home/appuser/minano/kaiwa/k01_1.mp3").toPath()),
                Files.readAllBytes(line.toPath()));
        assertPlaying(DataSource.toDataSource(detail, Uri.fromFile(line)));

        // Example rows take their audio from the reibun folder, not the kaiwa folder.
        File example = new File(dataDir, "reibun/r01_2.mp3");
        rows.getChildAt(6).performClick();
        waitFor(() -> example.exists() && players.get(players.size() - 1).getDataSource()
                .equals(DataSource.toDataSource(detail, Uri.fromFile(example))));
        assertPlaying(DataSource.toDataSource(detail, Uri.fromFile(example)));

        File present = new File(dataDir, "kaiwa/k01_2.mp3");
        // A file already on disk is played as it is. Its three bytes survive the tap, so no
        // download replaced it.
        Files.write(present.toPath(), new byte[]{1, 2, 3});
        rows.getChildAt(2).performClick();
        assertPlaying(DataSource.toDataSource(detail, Uri.fromFile(present)));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(present.toPath()));
    }

    @Test
    public void aLineTheServerLacksLeavesNoFileAndIsFetchedOnceItIsThere() throws Exception {
        kaiwaDetailActivity detail = openDetail(openList(), 0);
        View row = ((ViewGroup) detail.findViewById(R.id.kaiwa_detail)).getChildAt(3);
        File line = new File(UiHelper.getDataDirPath(detail), "kaiwa/k01_3.mp3");
        File onServer = new File(server.root, "home/appuser/minano/kaiwa/k01_3.mp3");
        File aside = new File(server.root, "k01_3.mp3");
        // With the server copy moved aside, the fetch fails. The finally block puts it back, so
        // later steps and tests see the full server even if an assertion fails.
        Files.move(onServer.toPath(), aside.toPath());
        try {
            row.performClick();
            waitForTasks();
            // A failed fetch leaves no partial file behind, so a later tap tries the download
            // again instead of playing an empty file.
            assertFalse(line.exists());
        } finally {
            Files.move(aside.toPath(), onServer.toPath());
        }
        // Once the file is back on the server, the same row downloads it and plays it.
        row.performClick();
        waitForTasks();
        frames(100);
        assertArrayEquals(Files.readAllBytes(onServer.toPath()), Files.readAllBytes(line.toPath()));
        assertPlaying(DataSource.toDataSource(detail, Uri.fromFile(line)));
    }

    @Test
    public void aConversationWithoutLinesOrExamplesShowsItsTitleAlone() throws Exception {
        Main main = startMain();
        // Lesson 3 gets a title with no lines or examples. It sorts after the two seeded lessons,
        // so it appears as row 2.
        execSql(main, "INSERT INTO KAIWA (lesson_id, kaiwa_title) VALUES (3, 'えきは どこですか')");
        kaiwaListActivity list = open(main, "Hội thoại", kaiwaListActivity.class);
        frames(100);
        kaiwaDetailActivity detail = openDetail(list, 2);
        assertEquals("えきは どこですか", text(detail.findViewById(android.R.id.content), R.id.kaiwa_title));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.kaiwa_detail)).getChildCount());
    }
}
