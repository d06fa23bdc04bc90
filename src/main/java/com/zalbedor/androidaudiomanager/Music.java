/*
 * Plays one music file from the app's assets through this MediaPlayer subclass and fades its
 * volume in or out. Load copies the asset into the cache directory, opens it by path and prepares
 * the player, so it comes before Play, Pause or SetVolume. Play and Pause share iVolume, volumeMax
 * and fadeTimer: each cancels any running fade, sets a starting volume, then lets a daemon Timer
 * call UpdateVolume in steps of 0.01 until the volume reaches volumeMax or zero.
 */
package com.zalbedor.androidaudiomanager;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class  Music  extends MediaPlayer {

    private final Activity activity;

    public Music (Activity activity) {
        this.activity = activity;
    }


    private final float VOLUME_MIN = 0.0f;
    private float loadedVolume;
    private float volumeMax = 1.0f;
    private float iVolume;
    // The fade that runs now; a new Play or Pause cancels it.
    private Timer fadeTimer;

    public void Load(String pFileName, final float pVolume, boolean pLooping) throws IOException {
        // Returns the player to its idle state so setDataSource works again when a second file is
        // loaded.
        this.reset();

        // Copy the asset into the cache directory so the player can open it by path
        final File cacheFile = new File(activity.getCacheDir() + "/" + pFileName);
           // An existing cached copy is reused, so the asset is copied at most once per cache
           // lifetime.
           if (!cacheFile.exists()){
               try {
                   InputStream is = activity.getAssets().open("Resources/Music/"+pFileName);
                   byte[] buffer = new byte[is.available()];
                   //noinspection ResultOfMethodCallIgnored
                   is.read(buffer);
                   is.close();
                   FileOutputStream fos = new FileOutputStream(cacheFile);
                   fos.write(buffer);
                   fos.close();
               } catch (Exception e) {
                   throw new RuntimeException(e);
               }
           }
        this.setDataSource(cacheFile.getPath());
        this.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.prepare();
        this.setLooping(pLooping);

        // volumeMax is the fade ceiling and changes with SetVolume, while loadedVolume keeps the
        // loaded volume for GetVolume.
        volumeMax = pVolume;
        loadedVolume = pVolume;
    }

    public void SeekTo(int pos){
        if(this.isPlaying()){
            this.seekTo(pos);
        }
    }

    public void Stop(){
        if(this.isPlaying()){
            this.stop();
        }
    }

    public void SetVolume(final float pVolume){
        // When not playing, the call is ignored and the fade ceiling keeps its previous value.
        if(this.isPlaying()){
            this.setVolume(pVolume, pVolume);
            volumeMax = pVolume;
        }
    }

    public float GetVolume(){
        return loadedVolume;
    }

    public int GetDuration(){
        return this.getDuration();
    }

    void onDestroy() {
        // The fade is cancelled first so that no timer task calls setVolume or pause on the
        // released player.
        if (this.fadeTimer != null) {
            this.fadeTimer.cancel();
        }
        this.release();
    }

    public void Play(final float pFadeDuration) {
        if (this.fadeTimer != null) {
            this.fadeTimer.cancel();
        }
        if (pFadeDuration > 0.0f) {
            this.iVolume = VOLUME_MIN;
        } else {
            this.iVolume = volumeMax;
        }
        // Applies the starting volume before start, so a fade-in begins silent rather than at full
        // volume.
        this.UpdateVolume(0.0f);

        if (!this.isPlaying()) {
            this.start();
        }
        if (pFadeDuration > 0.0f) {
            // The timer is a daemon so it does not keep the process alive, and its task runs on
            // the timer's own thread.
            final Timer timer = new Timer(true);
            this.fadeTimer = timer;

            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Music.this.UpdateVolume(0.01f);
                    // UpdateVolume clamps to exactly volumeMax, so this equality is eventually
                    // reached and stops the timer.
                    if (Music.this.iVolume == Music.this.volumeMax) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            };

            // The period is chosen so the whole fade lasts pFadeDuration seconds: for 2.0 seconds
            // and volumeMax 1.0 it is 20 ms, and 100 steps of 0.01 take 2000 ms.
            int period = (int) ((pFadeDuration / volumeMax) * 10.0f);
            // Short fades such as 0.05 seconds round to 0 ms, which Timer.schedule rejects, so at
            // least 1 ms is used.
            if (period == 0)
                period = 1;
            timer.schedule(timerTask, 0, period);
        }
    }

    public void Pause(final float pFadeDuration) {
        if (this.fadeTimer != null) {
            this.fadeTimer.cancel();
        }
        if (pFadeDuration > 0.0f) {
            this.iVolume = volumeMax;
        } else {
            this.iVolume = VOLUME_MIN;
        }
        this.UpdateVolume(0.0f);

        if (pFadeDuration > 0.0f) {
            final Timer timer = new Timer(true);
            this.fadeTimer = timer;

            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Music.this.UpdateVolume(-0.01f);
                    // The player is paused only once the fade-out reaches silence.
                    if (Music.this.iVolume == VOLUME_MIN) {
                        if (Music.this.isPlaying()) {
                            Music.this.pause();
                        }
                        timer.cancel();
                        timer.purge();
                    }
                }
            };


            int period = (int) ((pFadeDuration / volumeMax) * 10.0f);
            if (period == 0)
                period = 1;
            timer.schedule(timerTask, 0, period);
        } else if (this.isPlaying()) {
            this.pause();
        }
    }

    /**
     * Adds the step, clamps the result to the range from zero to volumeMax, and sets both channels
     * to it.
     */
    private void UpdateVolume(final float pValue) {
        this.iVolume += pValue;
        if (this.iVolume < VOLUME_MIN) {
            this.iVolume = VOLUME_MIN;
        } else if (this.iVolume > volumeMax) {
            this.iVolume = volumeMax;
        }
        this.setVolume(this.iVolume, this.iVolume);
    }
}
