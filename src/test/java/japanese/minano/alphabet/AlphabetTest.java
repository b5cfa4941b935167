/*
 * Opens the alphabet screen from its home button and checks the grid's content and the tap sound.
 * The grid must hold 46 cells, with か (romaji ka) at position 5 and ん last at 45. A tap at
 * position 5 must start a player on alphabet/ka.mp3, the romaji-named asset the activity picks.
 */
package japanese.minano.alphabet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import japanese.minano.RunningApp;
import japanese.minano.vocabulary.study.R;

import org.junit.Test;

public class AlphabetTest extends RunningApp {

    @Test
    public void showsTheHiraganaAndPlaysATappedOne() throws Exception {
        Alphabet alphabet = open(startMain(), "Chữ cái", Alphabet.class);
        GridView grid = (GridView) alphabet.findViewById(R.id.alphabet_grid);
        assertEquals(46, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(5, null, grid);
        assertEquals("か", ((TextView) cell.findViewById(R.id.alphabet_text)).getText().toString());
        assertEquals("ka", ((TextView) cell.findViewById(R.id.alphabet_romaji)).getText().toString());
        cell = grid.getAdapter().getView(45, null, grid);
        assertEquals("ん", ((TextView) cell.findViewById(R.id.alphabet_text)).getText().toString());

        grid.performItemClick(null, 5, 5);
        assertPlayingAsset("alphabet/ka.mp3");
    }
}
