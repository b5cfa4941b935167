/*
 * Runs as a JUnit test so the app can be launched from the command line. It prints the server
 * address and the version the server offers, then starts Main and waits until the database is
 * ready or a RETRY button appears. Last it prints the home screen's buttons, the names in its grid
 * of other apps, and the stored database version.
 */
package japanese.minano;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import japanese.minano.common.UiHelper;
import japanese.minano.main.Main;
import japanese.minano.vocabulary.study.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (mvn test -Dtest=StartApp): starts the update server stand-in, launches Main
 * as the launcher does, waits for the database update and prints what the home screen shows.
 */
public class StartApp extends RunningApp {

    @Test
    public void start() throws Exception {
        System.out.println("Update server stand-in: http://" + server.host() + ", ftp://127.0.0.1:21, version "
                + server.version);
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        final View content = main.findViewById(android.R.id.content);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Also stopping on RETRY lets a failed update end the wait instead of running into
                // waitFor's timeout, so the printout shows the failed state.
                return databaseReady(main) || findText(content, "RETRY") != null;
            }
        });
        System.out.println("Home screen buttons:");
        for (TextView view : texts(content, new ArrayList<TextView>())) {
            if (view instanceof Button) {
                System.out.println("  [" + view.getText() + "]");
            }
        }
        System.out.println("Other apps:");
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built straight from the adapter with no recycled view, so every entry
            // prints even when the grid has not laid it out.
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("  " + ((TextView) cell.findViewById(R.id.item_text)).getText());
        }
        System.out.println("isDatabaseUpdated: " + databaseReady(main));
        // A value of 0 means no version has been stored in the preferences yet.
        System.out.println("DB_VER: " + main.getSharedPreferences(UiHelper.vocabPrefName, Context.MODE_PRIVATE)
                .getInt("DB_VER", 0));
    }
}
