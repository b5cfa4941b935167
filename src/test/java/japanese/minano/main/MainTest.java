package japanese.minano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import japanese.minano.vocabulary.study.R;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static TextView findText(View root, String text) {
        for (TextView view : texts(root, new ArrayList<TextView>())) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void withoutTheServerTheHomeScreenOffersRetryAndOpensNothing() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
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

        long end = System.currentTimeMillis() + 10000;
        while (findText(content, "RETRY") == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(findText(content, "RETRY") != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(!progress.isShowing());

        findText(content, "Từ vựng").performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(progress.isShowing());
    }
}
