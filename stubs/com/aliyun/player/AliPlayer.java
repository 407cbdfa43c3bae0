/*
 * Stand-in for the Aliyun player SDK, which can't be had here. Written from the kernels' calls;
 * it decodes and renders nothing.
 */
package com.aliyun.player;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays a local audio file (WAV, AIFF, AU) by the clock: prepare reads its duration, and while
 * started the position moves on once a second on the main looper. No picture or sound is made.
 */
public class AliPlayer {
    private static final int IDLE = 0;
    private static final int INITIALIZED = 1;
    private static final int PREPARED = 2;
    private static final int STARTED = 3;
    private static final int PAUSED = 4;
    private static final int STOPPED = 5;
    private static final int COMPLETION = 6;
    private static final int ERROR = 7;
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private IPlayer.OnPreparedListener preparedListener;
    private IPlayer.OnErrorListener errorListener;
    private IPlayer.OnCompletionListener completionListener;
    private IPlayer.OnRenderingStartListener renderingStartListener;
    private IPlayer.OnLoadingStatusListener loadingStatusListener;
    private IPlayer.OnInfoListener infoListener;
    private IPlayer.OnSeekCompleteListener seekCompleteListener;
    private IPlayer.OnStateChangedListener stateChangedListener;
    private IPlayer.OnSnapShotListener snapShotListener;

    private PlayerConfig config = new PlayerConfig();
    private CacheConfig cacheConfig;
    private UrlSource source;
    private int state = IDLE;
    private long duration;
    private long position;
    private float speed = 1;
    private boolean loop;
    private boolean released;
    private boolean renderingPending;

    AliPlayer() {
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener listener) {
        renderingStartListener = listener;
    }

    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener listener) {
        loadingStatusListener = listener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnStateChangedListener(IPlayer.OnStateChangedListener listener) {
        stateChangedListener = listener;
    }

    public void setOnSnapShotListener(IPlayer.OnSnapShotListener listener) {
        snapShotListener = listener;
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public long getDuration() {
        return duration;
    }

    /** A local file path or a file: URI. */
    public void setDataSource(UrlSource source) {
        this.source = source;
        setState(INITIALIZED);
    }

    /** Runs on the calling thread: loading begins, the duration is read, then onPrepared. */
    public void prepare() {
        handler.removeCallbacks(tick);
        position = 0;
        duration = 0;
        if (loadingStatusListener != null) {
            loadingStatusListener.onLoadingBegin();
        }
        ErrorInfo.Code error = load();
        if (error != null) {
            setState(ERROR);
            if (errorListener != null) {
                errorListener.onError(new ErrorInfo(error));
            }
            return;
        }
        renderingPending = true;
        setState(PREPARED);
        if (loadingStatusListener != null) {
            loadingStatusListener.onLoadingEnd();
        }
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    }

    /** Reads the source's duration and caches it where asked; answers why it can't, or null. */
    private ErrorInfo.Code load() {
        String path = source.getUri();
        if (path.startsWith("file:")) {
            path = Uri.parse(path).getPath();
        } else if (path.contains("://")) {
            // Network URLs, which the SDK streams, are refused here with an error.
            return ErrorInfo.Code.SOURCE_NOT_LOCAL;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return ErrorInfo.Code.SOURCE_NOT_FOUND;
        }
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            duration = (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (UnsupportedAudioFileException e) {
            return ErrorInfo.Code.SOURCE_NOT_AUDIO;
        } catch (IOException e) {
            return ErrorInfo.Code.SOURCE_NOT_FOUND;
        }
        if (cacheConfig != null && cacheConfig.mEnable && duration <= cacheConfig.mMaxDurationS * 1000) {
            File dir = new File(cacheConfig.mDir);
            dir.mkdirs();
            try {
                Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // A cache that can't be written leaves the source playing from where it is.
            }
        }
        return null;
    }

    /** The first start after each prepare reports the first frame. */
    public void start() {
        if (released || !(state == PREPARED || state == STARTED || state == PAUSED || state == COMPLETION)) {
            return;
        }
        if (state != STARTED) {
            setState(STARTED);
            handler.postDelayed(tick, TICK_MS);
        }
        if (renderingPending) {
            renderingPending = false;
            if (renderingStartListener != null) {
                renderingStartListener.onRenderingStart();
            }
        }
    }

    public void pause() {
        if (state == PREPARED || state == STARTED) {
            handler.removeCallbacks(tick);
            setState(PAUSED);
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        setState(STOPPED);
    }

    public void release() {
        handler.removeCallbacks(tick);
        released = true;
    }

    /** The position is set within the source; no position info is sent until the next tick. */
    public void seekTo(long ms) {
        // The SDK seeks asynchronously and reports completion later; here the listener runs before
        // seekTo returns.
        position = Math.max(0, Math.min(ms, duration));
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete();
        }
    }

    /** Answers with a blank bitmap: no picture is decoded. */
    public void snapshot() {
        if (snapShotListener != null) {
            snapShotListener.onSnapShot(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 1, 1);
        }
    }

    /**
     * The surface is ignored here, whereas the SDK renders video into it.
     */
    public void setSurface(Surface surface) {
    }

    public void surfaceChanged() {
    }

    /**
     * Ignored here; the SDK scales the picture with it.
     */
    public void setScaleMode(IPlayer.ScaleMode scaleMode) {
    }

    /**
     * Mute and volume have no effect here, whereas the SDK applies them to the audio output.
     */
    public void setMute(boolean mute) {
    }

    public void setVolume(float volume) {
    }

    /**
     * Ignored here; the SDK switches to the chosen track.
     */
    public void selectTrack(int index) {
    }

    private void onTick() {
        position = Math.min(duration, position + (long) (TICK_MS * speed));
        if (infoListener != null) {
            infoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, position));
            // A local file is all there, so the whole of it counts as buffered.
            infoListener.onInfo(new InfoBean(InfoCode.BufferedPosition, duration));
        }
        if (state != STARTED) {
            return;
        }
        if (position < duration) {
            handler.postDelayed(tick, TICK_MS);
        } else if (loop) {
            position = 0;
            handler.postDelayed(tick, TICK_MS);
        } else {
            setState(COMPLETION);
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    }

    private void setState(int newState) {
        if (newState != state) {
            state = newState;
            if (stateChangedListener != null) {
                stateChangedListener.onStateChanged(newState);
            }
        }
    }
}
