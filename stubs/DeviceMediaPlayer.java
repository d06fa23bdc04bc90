/*
 * Stand-in for the device's MediaPlayer decoder, for Robolectric runs (registered in
 * robolectric.properties). A file path is read with javax.sound.sampled and hands Robolectric's
 * player its real duration; a file that it can't read throws IOException, as a device's player does.
 */
package stubs;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        // Only formats javax.sound.sampled reads, such as WAV, get through; an MP3 that a device
        // plays throws IOException here.
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(path))) {
            int duration = (int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate());
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duration, 0));
        } catch (UnsupportedAudioFileException e) {
            throw new IOException(e);
        }
        super.setDataSource(path);
    }
}
