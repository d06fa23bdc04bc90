/*
 * Checks Music, which is a MediaPlayer since its shadow is Robolectric's player. setUp loads
 * theme.wav with a volume ceiling of 0.5 and looping on. Each test then reads state, volume and
 * position back through the shadow. Fades run in real time, so the fade tests poll with short
 * sleeps, capped at 500 rounds of 10 ms, instead of stepping a clock. Durations are those
 * DeviceMediaPlayer decodes from the test files.
 */
package com.zalbedor.androidaudiomanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private Activity activity;
    private Music music;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        music = new Music(activity);
        music.Load("theme.wav", 0.5f, true);
    }

    /**
     * Reads the left channel only, and the tests take it as the volume Music last applied.
     */
    private float volume() {
        return shadowOf(music).getLeftVolume();
    }

    @Test
    public void loadCopiesTheAssetToTheCacheAndPreparesIt() throws Exception {
        // The asset is opened under Resources/Music/, while its copy in the cache dir bears only
        // the bare file name.
        try (InputStream asset = activity.getAssets().open("Resources/Music/theme.wav")) {
            assertArrayEquals(asset.readAllBytes(),
                    Files.readAllBytes(new File(activity.getCacheDir(), "theme.wav").toPath()));
        }
        assertEquals(State.PREPARED, shadowOf(music).getState());
        // 600 and 400 ms are the lengths decoded from theme.wav and menu.wav.
        assertEquals(600, music.GetDuration());
        assertEquals(0.5f, music.GetVolume(), 0);
        assertTrue(music.isLooping());

        music.Load("menu.wav", 0.8f, false);
        assertEquals(400, music.GetDuration());
        assertEquals(0.8f, music.GetVolume(), 0);
        assertFalse(music.isLooping());

        // The cached copy is reused by name: the asset is not copied again.
        File cache = activity.getCacheDir();
        // A reload that copied the asset again would report theme's 600 ms; getting menu's 400
        // shows the file already in the cache was used.
        Files.copy(new File(cache, "menu.wav").toPath(), new File(cache, "theme.wav").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        music.Load("theme.wav", 0.5f, true);
        assertEquals(400, music.GetDuration());
    }

    @Test
    public void loadOfAMissingAssetThrows() {
        // Only the exception type is pinned, so any RuntimeException passes.
        assertThrows(RuntimeException.class, () -> music.Load("missing.wav", 1.0f, false));
    }

    @Test
    public void playWithFadeRisesFromZeroToTheCeiling() throws InterruptedException {
        music.Play(0.5f);
        assertTrue(music.isPlaying());
        // Right after Play the fade has begun from zero, so the volume is still under the 0.5
        // ceiling from setUp.
        assertTrue(volume() < 0.5f);
        // Polls every 10 ms for up to about 5 s; the exact comparison needs the fade's last step
        // to land on the ceiling itself.
        for (int i = 0; i < 500 && volume() != 0.5f; i++) {
            Thread.sleep(10);
        }
        assertEquals(0.5f, volume(), 0);
    }

    @Test
    public void pauseWithoutFadePausesAtOnce() {
        music.Play(0.0f);
        music.Pause(0.0f);
        assertFalse(music.isPlaying());
        assertEquals(0.0f, volume(), 0);
    }

    @Test
    public void pauseWithFadeFallsToZeroThenPauses() throws InterruptedException {
        music.Play(0.0f);
        music.Pause(0.5f);
        // The fade-out keeps the player running until the volume reaches zero, and only then
        // pauses it.
        assertTrue(music.isPlaying());
        for (int i = 0; i < 500 && music.isPlaying(); i++) {
            Thread.sleep(10);
        }
        assertFalse(music.isPlaying());
        assertEquals(0.0f, volume(), 0);
    }

    @Test
    public void playCancelsAFadeOutStillRunning() throws InterruptedException {
        music.Play(0.0f);
        music.Pause(0.1f);
        // The 300 ms sleep gives the fade-out from Pause(0.1f) time to have paused the player had
        // this Play not cancelled it.
        music.Play(0.0f);
        Thread.sleep(300);
        assertTrue(music.isPlaying());
    }

    @Test
    public void stopAndSeekToActOnlyWhilePlaying() {
        // Before any Play the player is only prepared: the seek leaves position 0, and Stop leaves
        // PREPARED where the later Stop gives STOPPED.
        music.SeekTo(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, music.getCurrentPosition());
        music.Stop();
        assertEquals(State.PREPARED, shadowOf(music).getState());

        music.Play(0.0f);
        music.SeekTo(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, music.getCurrentPosition());
        music.Stop();
        assertEquals(State.STOPPED, shadowOf(music).getState());
    }

    @Test
    public void playWithoutFadeStartsAtTheCeilingThatSetVolumeMovesWhilePlaying() {
        // SetVolume before Play does not set where Play starts, since the fadeless Play still
        // applies the 0.5 from Load.
        music.SetVolume(0.2f);
        music.Play(0.0f);
        assertTrue(music.isPlaying());
        assertEquals(0.5f, volume(), 0);

        // While playing, SetVolume changes the live volume, and a later Play keeps 0.3. GetVolume
        // still reports the 0.5 given to Load, so the two values are held apart.
        music.SetVolume(0.3f);
        assertEquals(0.3f, volume(), 0);
        music.Pause(0.0f);
        music.Play(0.0f);
        assertEquals(0.3f, volume(), 0);
        assertEquals(0.5f, music.GetVolume(), 0);
    }

    @Test
    public void onDestroyReleasesThePlayer() {
        music.onDestroy();
        // END is the state Robolectric's player enters once released.
        assertEquals(State.END, shadowOf(music).getState());
    }
}
