/*
 * Runs on the activity's UI thread when posted by Sound.PlaySound, plays one loaded sample with
 * the stored volumes, priority, loop count and rate, and records the returned stream ID under the
 * sample key so SetVolume, Pause and Resume reach that stream.
 */
package com.zalbedor.androidaudiomanager;

/**
 * Helper task to play a sound.
 *
 */
class SoundPlayTask implements Runnable {
    final int sKey;
    final float lVolume;
    final float rVolume;
    final int sPriority;
    final int sLoop;
    final float sRate;
    final Sound sound;

    SoundPlayTask(Sound sound, int key, float lVolume, float rVolume, int priority,
                  int loop, float rate ) {
        this.sound = sound;
        this.sKey = key;
        this.lVolume = lVolume;
        this.rVolume = rVolume;
        this.sPriority = priority;
        this.sLoop = loop;
        this.sRate = rate;
    }

    @Override
    public void run() {
        sound.streams.put(sKey, sound.play(sKey, lVolume, rVolume, sPriority, sLoop, sRate ));
    }
}
