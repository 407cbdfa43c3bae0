/*
 * Runs the same scenarios as the music-kernel test against IjkplayerKernel, which is a view. setUp
 * makes the kernel the activity's content so that its render child is attached. The tests also
 * check the render-view wiring, the seek and loop arithmetic, the pause on the first frame,
 * snapshots and JSON flattening. Time moves only when the main looper is idled, and each idled
 * second advances playback once.
 */
package com.britezo.ijkplayer.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IjkplayerKernelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IjkplayerKernel kernel;
    private final KernelEvents listener = new KernelEvents();
    private final KernelConfig config = new KernelConfig();
    private String clip;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        kernel = new IjkplayerKernel(activity);
        activity.setContentView(kernel);
        kernel.setKernelConfig(config);
        kernel.setCustomListener(listener);
        clip = KernelEvents.writeWav(new File(folder.getRoot(), "clip.wav"), 3).getPath();
    }

    private void runFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void renderViewHandsItsSurfaceToCallbacks() {
        // The kernel holds exactly one child, a TextureView centred with CENTER_IN_PARENT.
        assertEquals(1, kernel.getChildCount());
        TextureView view = (TextureView) kernel.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);

        final List<Object> calls = new ArrayList<Object>();
        ((IRenderView) view).addRenderCallback(new IRenderView.IRenderCallback() {
            @Override
            public void onSurfaceCreate(Surface surface) {
                calls.add(surface.isValid());
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
                calls.add(width + "x" + height);
            }

            @Override
            public void onSurfaceDestroyed() {
                calls.add("destroyed");
            }
        });
        // The texture events are fired by hand because Robolectric draws nothing; the 640x360
        // available size is not passed on as a change, so only 320x180 appears in calls.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(texture, 320, 180);
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        // The true entry shows that the Surface handed to onSurfaceCreate is still valid while the
        // callbacks run.
        assertEquals(Arrays.<Object>asList(true, "320x180", "destroyed"), calls);
    }

    @Test
    public void autoPlayResumesOnceCachesReportsProgressAndCompletes() {
        config.setAutoPlay(true);
        config.setProcess(1000);
        config.setLocalCache(true);
        config.setLocalCachePath(new File(folder.getRoot(), "cache").getPath());
        kernel.startVideo(clip, 7);

        // The whole start-up sequence is recorded synchronously; seekComplete comes from resuming
        // at 1000 ms, which also resets the config's process to 0.
        assertEquals(Arrays.asList("bufferStart 7", "bufferEnd 7", "prepared 7", "seekComplete 7", "rendering 7"),
                listener.events);
        assertEquals(0, config.getProcess());
        assertTrue(new File(folder.getRoot(), "cache/clip.wav").isFile());
        assertTrue(kernel.isPlaying());
        assertEquals(3000, kernel.getDuration());

        runFor(1);
        // One second from the 1000 ms resume point gives 1000 + 1000 = 2000, and the buffered
        // position equals the 3000 ms duration.
        assertEquals("process 2000 7", listener.events.get(5));
        assertEquals(2000, kernel.getCurrentPosition());
        assertEquals(3000, kernel.getBufferPosition());

        runFor(5);
        // The next second reaches 3000, which equals the duration, so with loop off playback
        // completes and stops advancing.
        assertEquals(Arrays.asList("process 3000 7", "completion 7"), listener.events.subList(6, 8));
        assertTrue(kernel.isCompleted());
        assertFalse(kernel.isPlaying());
    }

    @Test
    public void withoutAutoPlayItPausesOnTheFirstFrameUntilStarted() {
        // A file: URI is accepted as well as a plain path.
        kernel.startVideo("file://" + clip, 1);

        // The first frame is reported even though playback is left paused; with nothing running,
        // five idle seconds add no events.
        assertEquals("rendering 1", listener.events.get(listener.events.size() - 1));
        assertFalse(kernel.isPlaying());
        int paused = listener.events.size();
        runFor(5);
        assertEquals(paused, listener.events.size());

        kernel.start();
        assertTrue(kernel.isPlaying());
        runFor(1);
        // Playback starts from 0, so one second gives 1000 ms.
        assertEquals(1000, kernel.getCurrentPosition());
    }

    @Test
    public void controlsSeekSpeedLoopAndPause() {
        config.setAutoPlay(true);
        config.setLoop(true);
        kernel.startVideo(clip, 2);

        kernel.seekTo(2000);
        assertEquals("seekComplete 2", listener.events.get(listener.events.size() - 1));
        // seekComplete arrives at once, but the reported position still reads 0 until a second
        // passes and delivers position info.
        assertEquals(0, kernel.getCurrentPosition());
        kernel.setSpeed(2f);
        assertEquals(2f, kernel.getSpeed(), 0f);
        runFor(1);
        // From 2000 at speed 2, the position would reach 4000, but it is capped at the 3000 ms
        // duration.
        assertEquals(3000, kernel.getCurrentPosition());
        runFor(1);
        // At the duration with loop on, the position resets to 0 and the next second adds 2000, so
        // no completion is ever reported.
        assertEquals(2000, kernel.getCurrentPosition());
        assertFalse(listener.events.contains("completion 2"));

        kernel.pause();
        assertFalse(kernel.isPlaying());
        int paused = listener.events.size();
        runFor(3);
        // After pause, three idle seconds add no events.
        assertEquals(paused, listener.events.size());
    }

    @Test
    public void missingFileIsReportedWithTheVideoType() {
        config.setAutoPlay(true);
        kernel.startVideo(new File(folder.getRoot(), "none.wav").getPath(), 4);

        assertEquals("error " + ErrorInfo.Code.SOURCE_NOT_FOUND.ordinal() + " -1 4",
                listener.events.get(listener.events.size() - 1));
        assertFalse(kernel.isPlaying());
    }

    @Test
    public void snapshotReachesItsListenerAndStopEndsPlayback() {
        config.setAutoPlay(true);
        kernel.startVideo(clip, 3);
        final Bitmap[] shot = new Bitmap[1];
        kernel.takeSnapshot(new IjkSnapshotListener() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                shot[0] = bitmap;
            }
        });
        // This kernel delivers a bitmap before takeSnapshot returns, whereas IjkMusicKernel
        // answers null.
        assertNotNull(shot[0]);

        kernel.stopPlayback();
        assertFalse(kernel.isPlaying());
        int stopped = listener.events.size();
        runFor(5);
        // After stopPlayback, five idle seconds record nothing.
        assertEquals(stopped, listener.events.size());
    }

    @Test
    public void mapFromJsonKeepsNestedValuesAsTextAndNullGivesEmpty() throws Exception {
        Map<String, String> map = kernel.getMapFromJSON(new JSONObject("{\"a\":\"1\",\"b\":{\"c\":2}}"));
        assertEquals("1", map.get("a"));
        // A nested object is stored as its compact JSON text, not flattened into separate keys.
        assertEquals("{\"c\":2}", map.get("b"));
        assertTrue(kernel.getMapFromJSON(null).isEmpty());
    }
}
