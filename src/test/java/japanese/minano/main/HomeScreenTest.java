/*
 * Checks the home screen's buttons and app grid by tapping them and reading the Intent the shadow
 * recorded, instead of launching anything. ShadowPackageManager fakes installed packages and
 * intent handlers, so each tap can be tested both with and without an app to take it. Once
 * checkActivities(true) is set, starting an Intent that no registered activity resolves fails.
 * That forces the web-store fallbacks, and handleScheme then adds the handlers that turn each path
 * on.
 */
package japanese.minano.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.GridView;

import japanese.minano.RunningApp;
import japanese.minano.alphabet.Alphabet;
import japanese.minano.grammar.GrammMainActivity;
import japanese.minano.kaiwa.kaiwaListActivity;
import japanese.minano.kanji.KanjiMainActivity;
import japanese.minano.vocabulary.study.R;
import japanese.minano.vocabulary.study.VocMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class HomeScreenTest extends RunningApp {

    private Intent tap(Main main, String button) {
        // findText returns the view showing that label. If the label is missing, the result is
        // null and the click throws NullPointerException.
        findText(main.getWindow().getDecorView(), button).performClick();
        // getNextStartedActivity removes the Intent it returns, so each tap reads only its own
        // Intent.
        return shadowOf(main).getNextStartedActivity();
    }

    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Lets an app on the device handle VIEW intents of this scheme. */
    private static void handleScheme(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Each scheme gets its own made-up package, so http and market handlers can be registered
        // side by side.
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer.Activity");
        packages().addActivityIfNotPresent(viewer);
        packages().addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void sectionButtonsOpenTheirScreensOnceTheDatabaseIsReady() throws Exception {
        // Each home-screen label must open its own section screen.
        Main main = startMain();
        open(main, "Chữ cái", Alphabet.class);
        open(main, "Ngữ pháp", GrammMainActivity.class);
        open(main, "Hội thoại", kaiwaListActivity.class);
        open(main, "Kanji", KanjiMainActivity.class);
        open(main, "Từ vựng", VocMainActivity.class);
    }

    @Test
    public void facebookOpensTheAppWhenInstalledElseTheWebPage() throws Exception {
        Main main = startMain();
        // Without the app package installed, the tap opens the web page. Installing a package with
        // that name switches the link to the app's own scheme.
        assertEquals(Uri.parse("https://www.facebook.com/examplepage"), tap(main, "Facebook").getData());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        packages().installPackage(facebook);
        assertEquals(Uri.parse("fb://page/examplepage"), tap(main, "Facebook").getData());
    }

    @Test
    public void helpAndNewsOpenTheirPages() throws Exception {
        Main main = startMain();
        Intent help = tap(main, "Hướng dẫn");
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://docs.example/2015/06/huong-dan-su-dung-app-minna-no-nihongo.html", help.getDataString());
        assertEquals("http://docs.example/2015/06/whats-new-minna-no-nihongo.html", tap(main, "Tin mới").getDataString());
    }

    @Test
    public void likeOpensTheStoreElseTheWebStore() throws Exception {
        Main main = startMain();
        // With checkActivities on and only an http handler registered, the market link fails and
        // the web-store link is started instead. Once a market handler exists, the market link is
        // used.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        handleScheme("http");
        assertEquals("http://play.google.com/store/apps/details?id=japanese.minano.vocabulary.study",
                tap(main, "Thích").getDataString());
        handleScheme("market");
        assertEquals("market://details?id=japanese.minano.vocabulary.study", tap(main, "Thích").getDataString());
    }

    @Test
    public void shareSendsTheStoreLink() throws Exception {
        // Share is a plain-text SEND whose text ends with the store link.
        Intent share = tap(startMain(), "Chia sẻ");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Hey check out this app at: https://play.google.com/store/apps/details?id=japanese.minano.vocabulary.study",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void questionSaysItIsInDevelopment() throws Exception {
        tap(startMain(), "Hỏi đáp");
        // This button only shows a toast and starts nothing.
        assertEquals("Chức năng đang phát triển, xin vui lòng chờ phiên bản sau!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridLaunchesInstalledAppsAndOffersTheOthersInTheStore() throws Exception {
        Main main = startMain();
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // A MAIN/LAUNCHER filter makes grid entry 0's package launchable, so tapping the entry
        // starts that activity. Entry 1 has no such package and gets a market link.
        ComponentName installed = new ComponentName("japanese.vocabulary.study", "japanese.vocabulary.study.Start");
        packages().addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(installed, launcher);

        grid.performItemClick(null, 0, 0);
        assertEquals(installed, shadowOf(main).getNextStartedActivity().getComponent());
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=dict.japanese.study.jpdict", shadowOf(main).getNextStartedActivity().getDataString());

        // Entry 2, with only an http handler, falls back to the web store, just as the Like button
        // does.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        handleScheme("http");
        grid.performItemClick(null, 2, 2);
        assertEquals("http://play.google.com/store/apps/details?id=japanese.eng.vocabulary.study",
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
