/*
 * A runnable example rather than a check: it plays one file through IjkplayerKernel attached to an
 * activity, then through IjkMusicKernel, and logs every event through DeepLog to standard output.
 * Each kernel is polled by idling the main looper one second at a time until isPlaying turns
 * false, and is then stopped. Without -Dmedia it looks for clip.wav in the working directory.
 */
package com.britezo.ijkplayer.kernel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import com.evdavex.log.DeepLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Example, not a test: an app's part, playing the file given as -Dmedia with both kernels.
 * mvn -q test -Dtest=PlayerExample -Dmedia=/path/to/clip.wav
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

    @Test
    public void play() {
        // Sends the log lines that Robolectric captures to the console, so the DeepLog output
        // becomes visible.
        ShadowLog.stream = System.out;
        String media = System.getProperty("media", "clip.wav");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IjkplayerKernel video = new IjkplayerKernel(activity);
        activity.setContentView(video);
        KernelConfig config = new KernelConfig();
        config.setAutoPlay(true);
        // Playback resumes at 500 ms; the tests show that the kernel resets this value to 0 once
        // it has been used.
        config.setProcess(500);
        video.setKernelConfig(config);
        video.setCustomListener(new LoggingListener());
        // The display hands the render view its surface.
        TextureView view = (TextureView) video.getChildAt(0);
        // The texture event is fired by hand before startVideo, because Robolectric never provides
        // a real texture.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);

        video.startVideo(media, 1);
        DeepLog.logTagged("example", "duration " + video.getDuration() + " ms");
        // With autoPlay on and loop off, the loop ends once completion is reported; for a missing
        // or unreadable file, isPlaying is already false, so the loop is skipped after onError has
        // been logged.
        while (video.isPlaying()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Taken after playback has ended; the size of the bitmap that arrives is logged under the
        // example tag.
        video.takeSnapshot(new IjkSnapshotListener() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                DeepLog.logTagged("example", "snapshot " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        });
        video.stopPlayback();

        // The music kernel gets no view, no surface and a fresh config whose resume position is 0,
        // so it plays from the start.
        IjkMusicKernel music = new IjkMusicKernel(activity);
        KernelConfig musicConfig = new KernelConfig();
        musicConfig.setAutoPlay(true);
        music.setKernelConfig(musicConfig);
        music.setCustomListener(new LoggingListener());
        music.startVideo(media, 2);
        while (music.isPlaying()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        music.stopPlayback();
    }

    /** Logs each kernel event with its video type. */
    static class LoggingListener implements IjkKernelListener {
        @Override
        public void onPrepared(int videoType) {
            DeepLog.logTagged("example", "prepared, type " + videoType);
        }

        @Override
        public void onError(int what, int extra, int videoType) {
            // Errors go through logError, so DeepLogTest shows they land under the evdavex tag
            // instead of example; the extra value is not printed.
            DeepLog.logError("error " + what + ", type " + videoType);
        }

        @Override
        public void onCompletion(int videoType) {
            DeepLog.logTagged("example", "completed, type " + videoType);
        }

        @Override
        public void onRenderingView(int videoType) {
            DeepLog.logTagged("example", "first frame, type " + videoType);
        }

        @Override
        public void onBufferStart(int videoType) {
            DeepLog.logTagged("example", "buffering, type " + videoType);
        }

        @Override
        public void onBufferEnd(int videoType) {
            DeepLog.logTagged("example", "buffered, type " + videoType);
        }

        @Override
        public void onVideoProcess(int process, int videoType) {
            DeepLog.logTagged("example", "position " + process + " ms, type " + videoType);
        }

        @Override
        public void onSeekComplete(int videoType) {
            DeepLog.logTagged("example", "seek complete, type " + videoType);
        }
    }
}
