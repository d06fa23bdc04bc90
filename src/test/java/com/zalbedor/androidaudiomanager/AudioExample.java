/*
 * Runs Music and Sound by hand through a whole session and prints what they report, without
 * asserting anything. The track is loaded, faded in and out, resumed without a fade, seeked, given
 * a new volume, stopped and released. Then each named sound is loaded and played both ways, the
 * last one is unloaded and everything else is cleared. Asset names come from system properties
 * that have defaults.
 */
package com.zalbedor.androidaudiomanager;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the engine's part by hand under Robolectric; not a test, so the test command leaves it out:
 * mvn -q test -Dtest=AudioExample -Dmusic=theme.wav -Dsounds=click.wav,coin.wav [-Dassets=DIR]
 */
@RunWith(RobolectricTestRunner.class)
public class AudioExample {

    @Test
    public void run() throws Exception {
        // Sends Android log output to the console, so errors the classes log appear beside the
        // printed lines.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Music music = new Music(activity);
        music.Load(System.getProperty("music", "theme.wav"), 0.8f, true);
        System.out.println("duration " + music.GetDuration() + " ms, volume " + music.GetVolume());
        music.Play(0.5f);
        // Waits past the fade that Play(0.5f) starts, so isPlaying is read after it has ended.
        Thread.sleep(700);
        System.out.println("faded in, playing: " + music.isPlaying());
        music.Pause(0.5f);
        Thread.sleep(700);
        System.out.println("faded out, playing: " + music.isPlaying());
        music.Play(0.0f);
        music.SeekTo(200);
        // Runs queued main-looper work so the seek has taken effect before the position is
        // printed; MusicTest does the same after SeekTo.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("playing: " + music.isPlaying() + ", position " + music.getCurrentPosition());
        music.SetVolume(0.4f);
        music.Stop();
        System.out.println("stopped, playing: " + music.isPlaying());
        music.onDestroy();

        Sound sound = new Sound(4, activity);
        int last = -1;
        for (String name : System.getProperty("sounds", "click.wav,coin.wav").split(",")) {
            last = sound.LoadSound(name);
            System.out.println(name + ": key " + last);
            sound.Play(last);
            sound.PlaySound(last, 0.5f);
        }
        sound.UnloadSound(last);
        sound.unloadAll();
    }
}
