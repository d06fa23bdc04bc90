/*
 * Stand-in for the device's SoundPool, for Robolectric runs (registered in robolectric.properties).
 * Loading from an asset file descriptor hands out the next sample id and reports the load as
 * complete, and unload forgets a loaded id; playing stays Robolectric's own, which records it.
 * Pause holds a stream id in paused until resume lets it go.
 */
package stubs;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.HashSet;
import java.util.Set;

@Implements(SoundPool.class)
public class DeviceSoundPool extends ShadowSoundPool {

    @RealObject
    private SoundPool pool;
    private SoundPool.OnLoadCompleteListener listener;
    private final Set<Integer> loaded = new HashSet<Integer>();
    private int lastId;
    public final Set<Integer> paused = new HashSet<Integer>();

    @Implementation
    @Override
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        this.listener = listener;
    }

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        // Ignores the descriptor and priority and reports success before load returns; on a device
        // loading runs in the background and the listener fires later.
        int id = ++lastId;
        loaded.add(id);
        if (listener != null) {
            listener.onLoadComplete(pool, id, 0);
        }
        return id;
    }

    @Implementation
    protected boolean unload(int soundID) {
        return loaded.remove(soundID);
    }

    @Implementation
    protected void pause(int streamID) {
        paused.add(streamID);
    }

    @Implementation
    protected void resume(int streamID) {
        paused.remove(streamID);
    }
}
