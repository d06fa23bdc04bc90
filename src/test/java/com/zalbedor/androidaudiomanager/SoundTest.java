/*
 * Checks Sound, which is a SoundPool since its shadow is DeviceSoundPool. Keys come from loading
 * assets. Playback is read from the list Robolectric's pool records, and failures are read from
 * the log under the SoundPluginUnity tag. Each Playback holds key, left and right volume,
 * priority, loop and rate, in that order.
 */
package com.zalbedor.androidaudiomanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

import stubs.DeviceSoundPool;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private Sound sound;

    @Before
    public void setUp() {
        sound = new Sound(4, Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** What Robolectric's pool recorded as played. */
    private List<Playback> played() {
        // playedSounds is a private ShadowSoundPool field, so it is read by reflection and the
        // name must match Robolectric's.
        return ReflectionHelpers.getField(Shadow.extract(sound), "playedSounds");
    }

    private List<String> errors() {
        return ShadowLog.getLogsForTag("SoundPluginUnity").stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void loadSoundGivesEachAssetItsOwnKey() {
        int click = sound.LoadSound("click.wav");
        int coin = sound.LoadSound("coin.wav");
        assertTrue(click > 0 && coin > 0);
        assertNotEquals(click, coin);
    }

    @Test
    public void loadSoundOfAMissingAssetGivesMinusOne() {
        // -1 is the key for a failed load, and the failure is logged exactly once.
        assertEquals(-1, sound.LoadSound("missing.wav"));
        assertEquals(Collections.singletonList("File does not exist!"), errors());
    }

    @Test
    public void playPlaysALoadedKeyAtFullVolume() {
        int key = sound.LoadSound("click.wav");
        sound.Play(key);
        // Play uses volume 1 on both channels, priority 1, no loop and normal rate.
        assertEquals(Collections.singletonList(new Playback(key, 1.0f, 1.0f, 1, 0, 1.0f)), played());
    }

    @Test
    public void playSoundPlaysAtItsVolumeOnTheUiThread() throws InterruptedException {
        final int key = sound.LoadSound("coin.wav");
        // PlaySound is called off the main thread; nothing is recorded until the main looper runs,
        // so the play is only posted there.
        Thread engine = new Thread(() -> sound.PlaySound(key, 0.3f));
        engine.start();
        engine.join();
        assertTrue(played().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(new Playback(key, 0.3f, 0.3f, 1, 0, 1.0f)), played());
    }

    @Test
    public void unknownKeysAreLoggedAndNotPlayed() {
        // Key 7 was never handed out and -1 is the failed-load key; these three rejected calls
        // must leave exactly two log lines.
        sound.Play(7);
        sound.PlaySound(7, 1.0f);
        sound.PlaySound(-1, 1.0f);
        assertTrue(played().isEmpty());
        assertEquals(2, errors().size());
    }

    @Test
    public void unloadSoundDropsTheKeyOnceAndLogsASecondUnload() {
        int key = sound.LoadSound("click.wav");
        sound.UnloadSound(key);
        assertTrue(errors().isEmpty());
        // Once unloaded the key is unknown, so this PlaySound and the second UnloadSound each log
        // one error and nothing plays.
        sound.PlaySound(key, 1.0f);
        sound.UnloadSound(key);
        assertTrue(played().isEmpty());
        assertEquals(2, errors().size());
    }

    @Test
    public void keyControlsActOnTheStreamThatPlayStarted() {
        // Loading click first makes coin key 2, since DeviceSoundPool counts ids from 1, so the
        // key differs from the stream id.
        sound.LoadSound("click.wav");
        int key = sound.LoadSound("coin.wav");
        sound.Play(key);
        sound.SetVolume(key, 0.5f);
        sound.Pause(key);
        // Robolectric's pool gives every play stream 1.
        DeviceSoundPool pool = Shadow.extract(sound);
        // Pause reached the pool with the stream id 1 that Play returned, not with key 2.
        assertEquals(Collections.singleton(1), pool.paused);
        sound.Resume(key);
        assertTrue(pool.paused.isEmpty());
        sound.unloadAll();
        // unloadAll leaves the earlier Playback record in the list.
        assertEquals(1, played().size());
    }
}
