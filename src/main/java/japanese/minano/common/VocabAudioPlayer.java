/*
 * Plays bundled mp3 assets through one MediaPlayer created on first use. Each play method opens an
 * asset descriptor, resets the player and passes it the descriptor's offset and length. It then
 * closes the descriptor and prepares the player synchronously. Vocabulary clips are named by
 * lesson or word number under "vocabuary/", and kana clips sit under "alphabet/".
 */
package japanese.minano.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import japanese.minano.vocabulary.study.VocabularyWord;

import java.io.IOException;
import java.util.List;

public class VocabAudioPlayer implements MediaPlayer.OnPreparedListener{
    private MediaPlayer player;

    private void initPlayer(){
        if (player ==null){
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
        }
    }

    public void playVocabAudio(Context context, int lessonFrom) {
        initPlayer();
        try {
            AssetFileDescriptor afd = null;
            // Numbers 101 to 103 are moved up by one, so 101 plays 102.mp3 and 103 plays 104.mp3;
            // 100 and 104 keep their own number.
            if (100 < lessonFrom && lessonFrom <= 103) {
                int index = lessonFrom + 1;
                String name = "vocabuary/" + index + ".mp3";
                afd = context.getAssets().openFd(name);
            } else {
                String name = "vocabuary/" + lessonFrom + ".mp3";
                afd = context.getAssets().openFd(name);
            }

            player.reset();
            player.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            // The player has already taken the file range from setDataSource, so the descriptor
            // can be closed before prepare.
            afd.close();
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playVocabAudioFromList(Context context, int currentIndex, List<VocabularyWord> vocaList) {
        initPlayer();
        try {
            // An index outside vocaList throws IndexOutOfBoundsException, which the IOException
            // catch does not handle, so it reaches the caller.
            VocabularyWord word = vocaList.get(currentIndex);
            int id = word.getId();
            AssetFileDescriptor afd = null;
            if (100 < id && id <= 103) {
                String name = "vocabuary/" + (id+1) + ".mp3";
                afd = context.getAssets().openFd(name);
            } else {
                String name = "vocabuary/" + id + ".mp3";
                afd = context.getAssets().openFd(name);
            }

            player.reset();
            player.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playAlphabetAudio(Context context, String kanaChar) {
        // An empty string plays nothing; a name with no matching asset makes openFd throw before
        // reset, so the player keeps its previous source.
        if (!kanaChar.isEmpty()) {
            initPlayer();
            try {
                String name = "alphabet/" + kanaChar + ".mp3";
                AssetFileDescriptor afd = context.getAssets().openFd(name);
                player.reset();
                player.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

}
