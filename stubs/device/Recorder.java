package device;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stands in for the phone's media recorder: it opens the output file it was given when prepared and writes what it
 * records from the start on. The host has no encoder: an AMR recording is its header, then a no-data frame (silence)
 * for each 20 ms recorded, written once stopped; any other format gets its container's file type box alone.
 */
@Implements(MediaRecorder.class)
public class Recorder extends ShadowMediaRecorder {

    private long started;

    @Implementation
    @Override
    protected void prepare() {
        super.prepare();
        write(new byte[0], false);
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
        if (getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB) {
            write("#!AMR\n".getBytes(), true);
        } else {
            write(new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 0, 0}, true);
        }
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB) {
            byte[] frames = new byte[(int) Math.max(1, (System.currentTimeMillis() - started) / 20)];
            Arrays.fill(frames, (byte) 0x7C);
            write(frames, true);
        }
    }

    private void write(byte[] data, boolean append) {
        if (getOutputPath() == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), append)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException("Can't write the recording to " + getOutputPath(), e);
        }
    }
}
