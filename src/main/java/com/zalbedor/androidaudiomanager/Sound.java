package com.zalbedor.androidaudiomanager;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thin wrapper on a {@link SoundPool}. Sounds must be loaded into the pool before
 * playing.
 *
 */
public class Sound extends SoundPool {

    /**
     * The activity to be used as context for loading the sounds. This approach is necessary in order
     * to load sounds from the assets through an AssetFileDescriptor.
     */
    private final Activity activity;

    /**
     * Holds keys treated as loaded. LoadSound adds each key as soon as load() returns, and the
     * completion callback adds it again.
     */
    private Set<Integer> soundsSet = new HashSet<Integer>();

    /**
     * The stream of each key's last play, which SetVolume, Pause and Resume act on.
     */
    final Map<Integer, Integer> streams = new ConcurrentHashMap<Integer, Integer>();

    public Sound(int maxStreams, Activity activity) {
        // A source quality of 0 is the default value for this argument.
        super(maxStreams, AudioManager.STREAM_MUSIC, 0);
        this.activity = activity;
        this.setOnLoadCompleteListener(new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundsSet.add(sampleId);
            }
        });
    }

    /**
     * Full volume, priority 1, no loop, normal rate. A key that has not been loaded is silently
     * ignored.
     */
    public void Play(int soundID) {
        if(soundsSet.contains(soundID)){
            streams.put(soundID, play(soundID, 1.0f, 1.0f, 1, 0, 1.0f));
        }
    }

    /**
     * Plays the sound with key <b>pSound</b> and volume <b>pVolume</b> (left and right volume
     * both set to the same <b>pVolume</b>).<p>
     *
     * The sound is played on the UI thread of the activity.<br>
     * If the sound has not been loaded, an error is logged and nothing is played.
     */
    public void PlaySound(final int pSound, final float pVolume) {
        // A key that is unknown or equal to 0 is only logged and never played.
        if(soundsSet.contains(pSound) == false){
            Log.e("SoundPluginUnity", "File has not been loaded!");
        }else if(pSound != 0) {
            activity.runOnUiThread(new SoundPlayTask(this, pSound, pVolume, pVolume, 1, 0, 1.0f));
        } else {
            Log.e("SoundPluginUnity", "File has not been loaded!");
        }
    }


    public int LoadSound(String pFileName) {

        AssetFileDescriptor afd;
        try {
            afd = activity.getAssets().openFd(pFileName);
        } catch (IOException e) {
            Log.e("SoundPluginUnity", "File does not exist!");
            // -1 marks a missing asset and is never added to the set.
            return -1;
        }

        int soundKey = this.load(afd, 1);
        try {
            afd.close();
        } catch (IOException ignored) {
        }
        soundsSet.add(soundKey);
        return soundKey;
    }

    public void UnloadSound(int pSoundKey) {
        // The key is dropped only if the pool reports a successful unload.
        if(this.unload(pSoundKey)){
            soundsSet.remove(pSoundKey);
        }else {
            Log.e("SoundPluginUnity", "File has not been loaded!");
        }

    }

    public void SetVolume(int pSoundKey, float pVolume) {
        this.setVolume(streams.getOrDefault(pSoundKey, 0), pVolume, pVolume);
    }

    public void Pause(int pSoundKey) {
        this.pause(streams.getOrDefault(pSoundKey, 0));
    }

    public void Resume(int pSoundKey) {
        this.resume(streams.getOrDefault(pSoundKey, 0));
    }

    public void unloadAll() {
        // Releases the whole pool, so this instance cannot load or play afterwards.
        this.release();
    }


}
