// Stand-in for the AndroidMP3Recorder library (com.czt.mp3recorder, JNI LAME encoder; not served
// by Maven Central). There is no microphone here, so the recorder writes silent MPEG-1 Layer III
// frames that last as long as the recording ran, so the file plays and its duration is right.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {

    /** One silent 128 kbit/s 44.1 kHz stereo frame is 417 bytes and 1152 samples long. */
    private static final int FRAME_BYTES = 417;
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

    private final File mRecordFile;
    private volatile boolean mIsRecording = false;
    private long mStartTime;

    public MP3Recorder(File recordFile) {
        mRecordFile = recordFile;
    }

    /**
     * Creates (or truncates) the target file. Throws IOException when it cannot be written.
     */
    public void start() throws IOException {
        if (mIsRecording) {
            return;
        }
        File parent = mRecordFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        new FileOutputStream(mRecordFile).close();
        mStartTime = System.currentTimeMillis();
        mIsRecording = true;
    }

    /**
     * Writes the recording to the file. Calling it when not recording does nothing.
     */
    public void stop() {
        if (!mIsRecording) {
            return;
        }
        mIsRecording = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(mRecordFile);
            long elapsed = Math.max(System.currentTimeMillis() - mStartTime, 0);
            int frames = Math.max(1, (int) Math.ceil(elapsed / FRAME_MILLIS));
            byte[] frame = silentFrame();
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Peak amplitude of the last buffer, 0..32767. Without a microphone it is always 0.
     */
    public int getRealVolume() {
        return 0;
    }

    /**
     * Frame header FF FB 90 44 (MPEG-1 Layer III, no CRC, 128 kbit/s, 44.1 kHz, no padding,
     * joint stereo) followed by zero side info and zero main data, which decodes to silence.
     */
    private static byte[] silentFrame() {
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x44;
        return frame;
    }
}
