/*
 * Test helper shared by both kernel tests: as an IjkKernelListener it appends each callback to
 * events as a string, in call order, so the tests compare whole sequences; writeWav makes the
 * silent clip they play.
 */
package com.britezo.ijkplayer.kernel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Records each kernel event as "name value type", and writes the silent WAV clips the tests play. */
class KernelEvents implements IjkKernelListener {
    final List<String> events = new ArrayList<String>();

    static File writeWav(File file, int seconds) throws IOException {
        // The format is 8000 frames per second of one signed 8-bit channel, so one byte is one
        // frame and n seconds take 8000 * n bytes; for 3 seconds, 24000 frames at 8000 per second
        // read back as 3000 ms.
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        byte[] samples = new byte[8000 * seconds];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    @Override
    public void onPrepared(int videoType) {
        events.add("prepared " + videoType);
    }

    @Override
    public void onError(int what, int extra, int videoType) {
        // This "error what extra type" string is what the missing-file tests compare against.
        events.add("error " + what + " " + extra + " " + videoType);
    }

    @Override
    public void onCompletion(int videoType) {
        events.add("completion " + videoType);
    }

    @Override
    public void onRenderingView(int videoType) {
        events.add("rendering " + videoType);
    }

    @Override
    public void onBufferStart(int videoType) {
        events.add("bufferStart " + videoType);
    }

    @Override
    public void onBufferEnd(int videoType) {
        events.add("bufferEnd " + videoType);
    }

    @Override
    public void onVideoProcess(int process, int videoType) {
        events.add("process " + process + " " + videoType);
    }

    @Override
    public void onSeekComplete(int videoType) {
        events.add("seekComplete " + videoType);
    }
}
