/*
 * Points the update host at a closed local port, then checks the home screen still shows every
 * button and the app grid. It also checks that the screen offers RETRY once the download fails and
 * that a section tap opens nothing, showing the progress dialog again instead.
 */
package japanese.minano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import japanese.minano.RunningApp;
import japanese.minano.vocabulary.study.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends RunningApp {

    @Test
    public void withoutTheServerTheHomeScreenOffersRetryAndOpensNothing() throws Exception {
        // Binding port 0 gets a free port from the system. Closing the socket right away leaves
        // that port with nothing listening, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        // The property is set before Main is built, so the screen's startup uses this host.
        System.setProperty("minano.update.host", "127.0.0.1:" + closedPort);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View content = main.findViewById(android.R.id.content);
        for (String label : new String[]{"Chữ cái", "Ngữ pháp", "Hội thoại", "Kanji", "Từ vựng",
                "Facebook", "Hướng dẫn", "Tin mới", "Thích", "Chia sẻ", "Hỏi đáp"}) {
            assertTrue(label, findText(content, label) instanceof Button);
        }
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        assertEquals(4, grid.getAdapter().getCount());
        assertTrue(findText(grid, "Từ vựng N1-N5") != null);

        // Polls for up to 10 seconds, idling the main looper between sleeps so the callbacks
        // posted by the failing background work get to run.
        long end = System.currentTimeMillis() + 10000;
        while (findText(content, "RETRY") == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(findText(content, "RETRY") != null);
        // The latest dialog is the progress dialog, and it is hidden once RETRY appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(!progress.isShowing());

        // With no data, a section tap starts nothing and shows the progress dialog again.
        findText(content, "Từ vựng").performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(progress.isShowing());
    }
}
