/*
 * Shows a grid of hiragana and plays a kana's sound when its cell is tapped. onCreate reads two
 * parallel string arrays from resources and hands both to AlphabetGridAdapter. It keeps romajis
 * for the click listener, which looks the sound up by the tapped position. The two arrays must
 * therefore have the same order and length.
 */
package japanese.minano.alphabet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import japanese.minano.common.VocabAudioPlayer;
import japanese.minano.vocabulary.study.R;

/**
 * Shows the basic hiragana with their romaji; tapping a cell plays that kana's sound,
 * alphabet/<romaji>.mp3.
 */
public class Alphabet extends AppCompatActivity {
    /**
     * One player serves the activity's whole life, so every tap goes through the same
     * VocabAudioPlayer.
     */
    private VocabAudioPlayer player = new VocabAudioPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alphabet);
        String[] characters = getResources().getStringArray(R.array.hiragana);
        final String[] romajis = getResources().getStringArray(R.array.hiragana_romaji);
        GridView gridView = (GridView) findViewById(R.id.alphabet_grid);
        gridView.setAdapter(new AlphabetGridAdapter(this, characters, romajis));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sounds are named by romaji, since asset file names must be ASCII.
                player.playAlphabetAudio(Alphabet.this, romajis[position]);
            }
        });
    }
}
