/*
 * Plays a local audio file through one MediaPlayer that is created on first use. playFile stops
 * and resets any current sound, sets the new source and prepares it asynchronously. onPrepared
 * then starts playback once preparation finishes.
 */
package japanese.minano.common;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FileAudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{
    private MediaPlayer player;

    private void initPlayer(){
        if (player ==null){
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
        }
    }

    public void playFile(Activity activity, File file) {
        // A file that does not exist is ignored without any message.
        if (file.exists()) {
            initPlayer();
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            Uri soundUri = Uri.fromFile(file);
            try {
                player.setDataSource(activity, soundUri);
                player.prepareAsync();  // prepare async to not block main thread
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mp){
        mp.reset();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
