/*
 * Exercises IjkMusicKernel on a generated 3-second silent WAV, moving time only by idling
 * Robolectric's main looper. Each test compares the exact event strings that KernelEvents
 * recorded, in order.
 */
package com.britezo.ijkplayer.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.aliyun.player.bean.ErrorInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IjkMusicKernelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IjkMusicKernel kernel;
    private final KernelEvents listener = new KernelEvents();
    private final KernelConfig config = new KernelConfig();
    private String clip;

    @Before
    public void setUp() throws Exception {
        kernel = new IjkMusicKernel(Robolectric.buildActivity(Activity.class).setup().get());
        kernel.setKernelConfig(config);
        kernel.setCustomListener(listener);
        clip = KernelEvents.writeWav(new File(folder.getRoot(), "song.wav"), 3).getPath();
    }

    /**
     * Each idled second lets playback advance by 1000 ms times the speed, with one position report
     * per second.
     */
    private void runFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playsFromTheCacheAndResumePositionToCompletion() {
        config.setAutoPlay(true);
        config.setProcess(1000);
        config.setLocalCache(true);
        config.setLocalCachePath(new File(folder.getRoot(), "cache").getPath());
        // All five start-up events are already recorded when startVideo returns; the seekComplete
        // comes from the 1000 ms resume point and falls between prepared and the first frame.
        kernel.startVideo(clip, 5);

        assertTrue(new File(folder.getRoot(), "cache/song.wav").isFile());
        assertEquals(Arrays.asList("bufferStart 5", "bufferEnd 5", "prepared 5", "seekComplete 5", "rendering 5"),
                listener.events);
        assertEquals(0, config.getProcess());
        assertTrue(kernel.isPlaying());
        assertEquals(3000, kernel.getDuration());

        runFor(1);
        // The 1000 ms resume point plus one second gives 2000; the buffered position is the whole
        // 3000 ms of the local file.
        assertEquals(2000, kernel.getCurrentPosition());
        assertEquals(3000, kernel.getBufferPosition());
        runFor(5);
        // Index 5 is the report from the first idled second; the next report reaches 3000, which
        // equals the duration, so completion follows and the remaining seconds add nothing.
        assertEquals(Arrays.asList("process 2000 5", "process 3000 5", "completion 5"), listener.events.subList(5, 8));
        assertTrue(kernel.isCompleted());
    }

    @Test
    public void withoutAutoPlayItStaysPausedUntilStartedThenPausesAndStops() {
        kernel.startVideo(clip, 6);
        assertFalse(kernel.isPlaying());
        // Three idle seconds without start still end on prepared, because this kernel reports no
        // first frame until it is started.
        runFor(3);
        assertEquals("prepared 6", listener.events.get(listener.events.size() - 1));

        kernel.start();
        kernel.setSpeed(2f);
        runFor(1);
        // At speed 2, one second moves the position from 0 to 2000 ms.
        assertEquals(2000, kernel.getCurrentPosition());
        kernel.seekTo(500);
        assertEquals("seekComplete 6", listener.events.get(listener.events.size() - 1));
        kernel.pause();
        assertFalse(kernel.isPlaying());
        kernel.start();
        assertTrue(kernel.isPlaying());
        kernel.stopPlayback();
        assertFalse(kernel.isPlaying());
        int stopped = listener.events.size();
        // After stopPlayback, idle time must add no further events.
        runFor(3);
        assertEquals(stopped, listener.events.size());
    }

    @Test
    public void missingFileIsReportedWithTheVideoType() {
        kernel.startVideo(new File(folder.getRoot(), "none.wav").getPath(), 8);
        // The error code's ordinal arrives as what, with -1 as extra and the video type 8 last.
        assertEquals("error " + ErrorInfo.Code.SOURCE_NOT_FOUND.ordinal() + " -1 8",
                listener.events.get(listener.events.size() - 1));
        assertFalse(kernel.isPlaying());
    }

    @Test
    public void snapshotAnswersNullAtOnceAndMapFromJsonReadsNestedValues() throws Exception {
        final Bitmap[] shot = {Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
        kernel.takeSnapshot(new IjkSnapshotListener() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                shot[0] = bitmap;
            }
        });
        // The preset bitmap has become null before takeSnapshot returns, so this kernel answers at
        // once with null.
        assertNull(shot[0]);

        // A nested array value is kept as its JSON text, and a null object gives an empty map.
        assertEquals("[1,2]", kernel.getMapFromJSON(new JSONObject("{\"a\":[1,2]}")).get("a"));
        assertTrue(kernel.getMapFromJSON(null).isEmpty());
    }
}
