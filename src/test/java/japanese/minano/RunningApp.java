/*
 * Base class for the Robolectric tests. Before each test it starts a local UpdateServer and points
 * the app at it through the minano.update.host property. It also hooks the media player shadows so
 * tests can check what plays. After each test it drains the AsyncTask queue and fails on any crash
 * there. The static helpers drive the app from the test thread: waitFor idles the main looper
 * until a condition holds, and the other helpers build on it to wait for loads, find dialogs and
 * texts, step through screens and read or write the app's database.
 */
package japanese.minano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import japanese.minano.common.LoadingDialog;
import japanese.minano.main.Main;
import japanese.minano.server.UpdateServer;
import japanese.minano.vocabulary.study.R;

import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app against the update server stand-in: Main started as the launcher starts it, and
 * helpers to wait for its background work and to find and tap what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
    /**
     * A new server is started for every test. Tests change its version field to choose which
     * database version it reports.
     */
    protected UpdateServer server;
    /** The media players the app creates, newest last. */
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();
    /** What a background task threw, which on a device ends the app. */
    private static volatile Throwable backgroundCrash;

    @Before
    public void pointAtServer() throws Exception {
        // DES comes from BouncyCastle on Android, as it does here now, not from the JDK's provider.
        if (!"BC".equals(Security.getProviders()[0].getName())) {
            // The removal comes first because insertProviderAt does nothing for a provider that is
            // already registered. Without it, a BC already present lower in the list would stay
            // where it is.
            Security.removeProvider("BC");
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
        }
        server = UpdateServer.start();
        server.version = 1;
        System.setProperty("minano.update.host", server.host());
        // Every source has media, as the device has the files; assets are told apart by offset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Every MediaPlayer the app creates is recorded here. JUnit makes a fresh instance per
        // test, so the list never carries players over from an earlier test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // assertPlayingAsset builds its expected source through the same DataSource.toDataSource,
        // so the expected and actual sources pass through this transform alike.
        DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset@" + offset);
        // The field is cleared before the handler is installed, so a crash left over from an
        // earlier test cannot fail this one. The handler catches exceptions from threads that set
        // no handler of their own, such as the AsyncTask workers.
        backgroundCrash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> backgroundCrash = crash);
    }

    @After
    public void noBackgroundCrash() throws Exception {
        // Draining the queue first makes a crash in work the test left running show up in this
        // test rather than in a later one.
        waitForTasks();
        if (backgroundCrash != null) {
            throw new AssertionError("a background task crashed", backgroundCrash);
        }
    }

    /**
     * Holds the queue where AsyncTask runs the screens' background work one task at a time, as a
     * slow load would, until the latch is counted down.
     */
    public static CountDownLatch holdTasks() {
        final CountDownLatch hold = new CountDownLatch(1);
        // Because SERIAL_EXECUTOR runs one task at a time, this blocking task keeps every later
        // task waiting. The caller must count the latch down; otherwise waitForTasks, and with it
        // the @After check, waits until waitFor times out.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the worker thread still sees it after the wait
                // ends early.
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    /** Waits until the background tasks queued so far have run. */
    public static void waitForTasks() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The marker task runs only after every task queued before it, so its countdown shows that
        // those tasks have finished. Tasks queued after this call are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    /** Asserts that the newest media player is playing the asset. */
    protected void assertPlayingAsset(String asset) throws Exception {
        AssetFileDescriptor descriptor = RuntimeEnvironment.getApplication().getAssets().openFd(asset);
        // The expected source is built from the asset's own descriptor, offset and length, so it
        // equals the source the app sets when it plays that asset.
        assertPlaying(DataSource.toDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                descriptor.getLength()));
    }

    protected void assertPlaying(DataSource source) {
        // Idling first lets callbacks still posted to the main thread run before the player's
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // If no player was ever created, get(-1) throws instead of failing an assertion.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(source, player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    /** Idles the main looper until the condition holds, letting background tasks finish. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The wait gives up 20 seconds of wall-clock time after the start, polling every 20 ms.
        // The looper is idled before each check so main-thread callbacks from finished background
        // work are delivered.
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits until no loading dialog shows, that is until the screens' background loads are done. A
     * destroyed activity's dialog went with its window.
     */
    public static void waitLoaded() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // Unwrapping the dialog's context once to reach its Activity assumes each
                    // LoadingDialog is built on a ContextWrapper around the activity.
                    if (dialog instanceof LoadingDialog && dialog.isShowing()
                            && !((Activity) ((ContextWrapper) dialog.getContext()).getBaseContext()).isDestroyed()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** The showing alert dialog with this title, or null. */
    public static AlertDialog shownDialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Titles are compared through String.valueOf, so an untitled dialog reads as "null"
            // and matches only that text.
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Whether an alert dialog with this title is showing. */
    public static boolean dialogShown(String title) {
        return shownDialog(title) != null;
    }

    /** Runs the main looper's tasks due in the next millis of clock time. */
    public static void frames(long millis) {
        // Advances Robolectric's clock and runs what becomes due, so delayed posts and animations
        // finish. Background threads are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether Main's database gate reports the database ready. */
    public static boolean databaseReady(Main main) throws Exception {
        // Reads Main's private accessGate by reflection, so renaming that field or changing its
        // type breaks every test that waits for the database.
        java.lang.reflect.Field gate = Main.class.getDeclaredField("accessGate");
        gate.setAccessible(true);
        return ((japanese.minano.database.DatabaseUpdater) gate.get(main)).isDatabaseUpdated();
    }

    /** Starts Main and waits until its update check is done and the database is ready. */
    protected Main startMain() throws Exception {
        // setup() takes Main through create, start, resume and visible, as a launch does.
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return databaseReady(main);
            }
        });
        return main;
    }

    /**
     * Starts the screen, picks a lesson in its drawer and, before the load that starts runs, turns
     * the device: the screen is recreated. Returns it once its loads are done.
     */
    protected <T extends Activity> T turnedWhileLoading(Class<T> screen, int lesson) throws Exception {
        startMain();
        // The screen's first load must finish before the hold; otherwise that load would be held
        // too, and the turn would not catch the click's load.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        waitLoaded();
        // While the latch holds, the drawer click queues its load without running it, so recreate
        // happens before that load starts. The final waitLoaded then waits for the recreated
        // screen's loads.
        CountDownLatch hold = holdTasks();
        ((ListView) controller.get().findViewById(R.id.left_drawer)).performItemClick(null, lesson, lesson);
        T turned = controller.recreate().get();
        hold.countDown();
        waitLoaded();
        return turned;
    }

    /** Taps the home screen button and starts the activity it asks for. */
    protected <T extends Activity> T open(Main main, String button, Class<T> screen) throws Exception {
        // findText returns null when no shown view carries exactly that text, and the tap then
        // throws a NullPointerException.
        findText(main.getWindow().getDecorView(), button).performClick();
        // The screen is built from the intent Main actually started, so it gets the same extras
        // the app would pass it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(button, intent != null && screen.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The text a TextView shows, or the one last set on a TextSwitcher. */
    public static String shownText(View view) {
        if (view instanceof TextSwitcher) {
            // Robolectric's ViewAnimator shadow keeps its own displayed index, so setText always
            // writes the child that getNextView() names.
            view = ((TextSwitcher) view).getNextView();
        }
        return ((TextView) view).getText().toString();
    }

    /** The first column of the first row that the SQL gives in the app's database. */
    public static int queryInt(Context context, String sql) {
        // Flags 0 opens the file read-write, through a connection separate from any the app holds.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath("Japanese.mid").getPath(), null, 0);
        Cursor cursor = database.rawQuery(sql, null);
        // The result of moveToFirst is ignored, so a query that returns no rows makes getInt
        // throw.
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        database.close();
        return value;
    }

    public static void execSql(Context context, String sql) {
        // Writes straight into the app's database, so tests can set rows the UI could not. A
        // screen sees the change only when it next reads.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath("Japanese.mid").getPath(), null, 0);
        database.execSQL(sql);
        database.close();
    }

    /**
     * Taps next steps times, waiting for each load, and records the text shown after every tap.
     */
    private static List<String> walk(View next, View shown, int steps) throws Exception {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < steps; i++) {
            next.performClick();
            waitLoaded();
            seen.add(shownText(shown));
        }
        return seen;
    }

    /** Asserts that the shuffle button reorders the items that next steps through, keeping them all. */
    public static void assertShuffles(View shuffle, View next, View shown, int steps) throws Exception {
        List<String> before = walk(next, shown, steps);
        List<String> after = before;
        // A shuffle may keep the order by chance; ten in a row do not.
        for (int tries = 0; tries < 10 && after.equals(before); tries++) {
            shuffle.performClick();
            waitLoaded();
            after = walk(next, shown, steps);
        }
        // Order is compared as lists and content as sets, so the sets differ whenever an item is
        // lost or replaced. steps must therefore cover all the items, or different items coming
        // into view would also fail this check.
        assertTrue(!after.equals(before));
        assertEquals(new HashSet<>(before), new HashSet<>(after));
    }

    /**
     * Walks the tree depth first in child order, and Buttons count because they are TextViews.
     * isShown also checks ancestors, so nothing under a hidden group is collected. Results are
     * appended to found, so callers pass a new list.
     */
    public static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView && view.isShown()) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The shown TextView (or Button) under root whose text is exactly text, or null. */
    public static TextView findText(View root, String text) {
        // When several shown views carry the same text, the first one in depth-first order wins.
        for (TextView view : texts(root, new ArrayList<TextView>())) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }
}
