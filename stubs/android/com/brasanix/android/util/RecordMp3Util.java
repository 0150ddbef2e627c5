// Stand-in for the microphone recorder (RecordMp3Util): there is no microphone here, so start()
// writes a short silent audio clip (PCM WAV) to the given path and stop() closes it, reporting the
// same handler codes as the recorder (0 recording, 3 file creation failed, 9 amplitude, 1 stopped).
package com.brasanix.android.util;

import android.os.Handler;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordMp3Util {

    /** Length of the clip written for one recording, in milliseconds. */
    private static final int CLIP_MS = 500;

    private final String filePath;
    private final int sampleRate;
    private Handler handler;
    private boolean recording;

    public RecordMp3Util(String filePath, int sampleRate) {
        this.filePath = filePath;
        this.sampleRate = sampleRate > 0 ? sampleRate : 8000;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    /**
     * Writes the clip; the mode argument of the recorder is accepted and not needed here.
     */
    public void start(int mode) {
        if (recording) {
            return;
        }
        try {
            writeClip();
        } catch (IOException e) {
            send(3, null);
            return;
        }
        recording = true;
        send(0, null);
        send(9, Integer.valueOf(0));
    }

    public void stop() {
        if (recording) {
            recording = false;
            send(1, null);
        }
    }

    private void writeClip() throws IOException {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        int samples = sampleRate * CLIP_MS / 1000;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(sampleRate));
            out.writeInt(Integer.reverseBytes(sampleRate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            out.write(new byte[samples * 2]);
        } finally {
            out.close();
        }
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            Message message = handler.obtainMessage(what, obj);
            handler.sendMessage(message);
        }
    }
}
