/*
 * Media player that plays files from the current app's folder and accepts stop calls when nothing
 * is playing.
 */
package com.wellario.seattleclouds;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class AppMediaPlayer extends MediaPlayer
{
    private static final String TAG = "AppMediaPlayer";
    private final App app;

    public AppMediaPlayer( App app ) {
        this.app = app;
    }

    public void playAudioFile( String name ) {
        try {
            // reset returns the player to its idle state so a new data source can be set after an
            // earlier file.
            reset();
            setDataSource( app.getAppFilePath() + "/" + name );
            // prepare blocks until the file is ready; a failure to open it is logged, not thrown.
            prepare();
            start();
        } catch ( IOException ex ) {
            Log.e(TAG, "playAudioFile: " + name, ex);
        }
    }

    @Override
    public void stop() {
        // A paused or idle player is left as it is.
        if ( isPlaying() ) {
            super.stop();
        }
    }
}
