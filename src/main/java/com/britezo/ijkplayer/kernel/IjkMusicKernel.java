/*
 * Wraps an AliPlayer instance as an audio playback kernel with a simple start, pause, seek and
 * query interface. The constructor wires each player event to the optional IjkKernelListener. Each
 * callback is tagged with the videoType passed to the latest startVideo call. Position, buffered
 * position and state come from player events and are cached. setKernelConfig must be called before
 * startVideo, which applies caching, buffering, loop and mute settings and then calls prepare; the
 * prepared callback later applies any saved resume position and chooses between start and pause.
 */
package com.britezo.ijkplayer.kernel;

import android.content.Context;
import android.os.Bundle;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于aliPlayer的音频播放内核
 **/

public class IjkMusicKernel {

    /**
     * Mirrors the last state reported to onStateChanged. isPlaying reads STATE_PLAYING as playing
     * and isCompleted reads STATE_PLAYBACK_COMPLETED as completed. stopPlayback sets STATE_STOPPED
     * itself.
     */
    private int mPlayerState = IjkplayerKernel.STATE_IDLE;
    /**
     * Assigned only in the constructor and shared by every method, so playing again after
     * stopPlayback releases it needs a new kernel.
     */
    private AliPlayer mAliPlayer;
    /**
     * Read both in startVideo and in the prepared callback, so it must be set before startVideo;
     * the callback also clears its saved resume position.
     */
    private KernelConfig kernelConfig;
    private IjkKernelListener customListener; //自定义监听回调
    /**
     * Set by startVideo and echoed back in every listener callback, so the receiver can tell which
     * source an event belongs to.
     */
    private int videoType;
    /**
     * Both positions are last values reported through onInfo and stay 0 until the player sends its
     * first position or buffered-position event.
     */
    private long mCurrentPosition = 0;
    private long mBufferedPosition = 0;

    public IjkMusicKernel(Context context) {
        mAliPlayer = AliPlayerFactory.createAliPlayer(context);

        mAliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            //播放准备
            @Override
            public void onPrepared() {
                if (customListener != null) {
                    customListener.onPrepared(videoType);
                }
                // A saved position above 0 is applied once and then reset to 0, so a later prepare
                // starts from the beginning; for example a saved 30000 seeks there and leaves 0
                // behind.
                if (kernelConfig.getProcess() > 0) {
                    mAliPlayer.seekTo(kernelConfig.getProcess());
                    kernelConfig.setProcess(0);
                }
                // With auto play off the player is paused explicitly after preparing, so it waits
                // for a later start call.
                if(kernelConfig.isAutoPlay()) {
                    mAliPlayer.start();
                }else {
                    mAliPlayer.pause();
                }
            }
        });

        mAliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            //播放错误
            @Override
            public void onError(ErrorInfo errorInfo) {
                if (customListener != null) {
                    // The error is reported as the ordinal of its enum code, so the first constant
                    // gives 0, the second 1, and so on; the extra argument is always -1.
                    customListener.onError(errorInfo.getCode().ordinal(), -1, videoType);
                }
            }
        });

        mAliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            //播放完成
            @Override
            public void onCompletion() {
                if (customListener != null) {
                    customListener.onCompletion(videoType);
                }
            }
        });

        mAliPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            //首帧显示
            @Override
            public void onRenderingStart() {
                if (customListener != null) {
                    customListener.onRenderingView(videoType);
                }
            }
        });

        mAliPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                if (customListener != null) {
                    customListener.onBufferStart(videoType);
                }
            }

            @Override
            public void onLoadingProgress(int percent, float kbps) {

            }

            //缓冲完成
            @Override
            public void onLoadingEnd() {
                if (customListener != null) {
                    customListener.onBufferEnd(videoType);
                }
            }
        });

        mAliPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Buffered-position events only update the cache, while current-position events
                // also notify the listener with the long value narrowed to int.
                if (infoBean.getCode() == InfoCode.BufferedPosition) {
                    mBufferedPosition = infoBean.getExtraValue();
                } else if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    mCurrentPosition = infoBean.getExtraValue();
                    if (customListener != null) {
                        customListener.onVideoProcess((int) infoBean.getExtraValue(), videoType);
                    }
                }
            }
        });
        mAliPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            //seek结束
            @Override
            public void onSeekComplete() {
                if (customListener != null) {
                    customListener.onSeekComplete(videoType);
                }
            }
        });
        mAliPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int state) {
                // The raw player state is stored as is and compared against the IjkplayerKernel
                // constants in isPlaying and isCompleted.
                mPlayerState = state;
            }
        });
        mCurrentPosition = 0;
        mBufferedPosition = 0;
        mPlayerState = IjkplayerKernel.STATE_IDLE;
    }

    /**
     * 初始化kernelConfig
     *
     * @param kernelConfig
     */
    public void setKernelConfig(KernelConfig kernelConfig) {
        this.kernelConfig = kernelConfig;
    }

    /**
     * 开启视频源播放
     *
     * @param videoUrl  播放地址
     * @param videoType 视频类型
     */
    public void startVideo(String videoUrl, int videoType) {
        // Stored first so the callbacks triggered by this prepare carry the new type.
        this.videoType = videoType;
        // Caching uses the configured directory; when local caching is off, no cache config is set
        // here and the player keeps whatever it already had.
        if (kernelConfig.isLocalCache()) {
            CacheConfig cacheConfig = new CacheConfig();
            //开启缓存功能
            cacheConfig.mEnable = true;
            //能够缓存的单个文件最大时长。超过此长度则不缓存
            cacheConfig.mMaxDurationS = 100;
            //缓存目录的location
            cacheConfig.mDir = kernelConfig.getLocalCachePath();
            //指定最大可以缓存多少MB的文件，缓存目录超过这个值时，之前的缓存文件会被删除
            cacheConfig.mMaxSizeMB = 200;
            mAliPlayer.setCacheConfig(cacheConfig);
        }

        // For non-live sources the start and high buffer thresholds are lowered so playback can
        // begin almost at once; live sources keep the player's own config.
        if (!kernelConfig.isLive()) {
            // 配置播放器缓存
            PlayerConfig config = mAliPlayer.getConfig();
            // 最大延迟。直播有效，RTS播放不生效。单位ms
            config.mMaxDelayTime = 1000;
            // 高缓冲时长。播放器至少需要这么长的缓冲时长才会正常播放。单位ms
            config.mHighBufferDuration = 10;
            // 起播缓冲时长。单位ms
            config.mStartBufferDuration = 10;
            mAliPlayer.setConfig(config);
        }
        //是否循环播放
        mAliPlayer.setLoop(kernelConfig.isLoop());
        //设置视频的缩放模式
        setAspectRatio(kernelConfig.getScalingMode());
        // 是否静音
        setMute(kernelConfig.isMute());
        // All settings above must be applied before setDataSource and prepare; playback begins or
        // pauses only once onPrepared runs.
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(videoUrl);
        mAliPlayer.setDataSource(urlSource);
        mAliPlayer.prepare();
    }

    /**
     * 设置播放是否静音
     */
    public void setMute(boolean isMute) {
        if (mAliPlayer == null) {
            return;
        }
        mAliPlayer.setMute(isMute);
    }

    /**
     * 设置音量
     */
    public void setVolume(float volume) {
        if (mAliPlayer == null) {
            return;
        }
        mAliPlayer.setVolume(volume);
    }

    /**
     * 开始播放
     */
    public void start() {
        if (mAliPlayer == null) {
            return;
        }
        mAliPlayer.start();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mAliPlayer == null) {
            return;
        }
        mAliPlayer.pause();
    }

    /**
     * 获取视屏总时长
     */
    public int getDuration() {
        if (mAliPlayer == null) {
            return 0;
        }
        // The long duration from the player is narrowed to int.
        return (int) mAliPlayer.getDuration();
    }

    /**
     * 获取视屏当前播放进度
     */
    public int getCurrentPosition() {
        if (mAliPlayer == null) {
            return 0;
        }
        // Returns the value cached by the info listener rather than querying the player, so it
        // lags by up to one report.
        return (int) mCurrentPosition;
    }

    /**
     * 获取缓冲进度
     */
    public int getBufferPosition() {
        if (mAliPlayer == null) {
            return 0;
        }
        return (int) mBufferedPosition;
    }

    /**
     * 设置视频播放倍率
     */
    public void setSpeed(float speed) {
        if (mAliPlayer == null) {
            return;
        }
        mAliPlayer.setSpeed(speed);
    }

    /**
     * 播放跳转
     */
    public void seekTo(int seekTime) {
        if (mAliPlayer == null) {
            return;
        }
        mAliPlayer.seekTo(seekTime);
    }

    /**
     * 获取视频播放倍率
     */
    public float getSpeed() {
        if (mAliPlayer == null) {
            return 0.0f;
        }
        return mAliPlayer.getSpeed();
    }

    /**
     * 视频是否在播放
     */
    public boolean isPlaying() {
        if (mAliPlayer == null) {
            return false;
        }
        // Any other stored state reads as false.
        if (mPlayerState == IjkplayerKernel.STATE_PLAYING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 视频是否播放完毕
     */
    public boolean isCompleted() {
        if (mAliPlayer == null) {
            // Without a player the kernel reports itself as completed rather than in progress.
            return true;
        }
        if (mPlayerState == IjkplayerKernel.STATE_PLAYBACK_COMPLETED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取音轨
     */
    public int getAudioTrack() {
        return -1;
    }

    /**
     * 关闭视频
     */
    public void stopPlayback() {
        if (mAliPlayer == null) {
            return;
        }
        // The state is set before stopping so isPlaying reads false at once, without waiting for a
        // state event.
        mPlayerState = IjkplayerKernel.STATE_STOPPED;
        mAliPlayer.stop();
        mAliPlayer.release();
    }

    /**
     * 切换音轨
     */
    public void setAudioTrack(int trackType, int index) {
        if (mAliPlayer == null) {
            return;
        }
        // Only index is passed on; trackType has no effect.
        mAliPlayer.selectTrack(index);
    }

    /**
     * 获取视频快照帧
     */
    public void takeSnapshot(IjkSnapshotListener snapshotListener) {
        snapshotListener.getBitmap(null);
    }


    /**
     * 设置自定义监听事件
     */
    public void setCustomListener(IjkKernelListener customListener) {
        // May be null; every callback checks for null before using it.
        this.customListener = customListener;
    }

    /**
     * 设置视频渲染模式
     */
    public void setAspectRatio(int ratio) {
    }

    /**
     * 获取MediaMeta
     * @return MediaMeta
     */
    public Bundle getMediaMetaInfo() {
        return null;
    }
    /**
     * 获取TCP速度
     * @return TCP SPEED
     */
    public long getTcpSpeed() {
        return 0;
    }


    /**
     * 从JSONObject中解析参数
     */
    public Map<String, String> getMapFromJSON(JSONObject obj) {
        // A null object yields an empty map rather than null.
        Map<String, String> ret = new HashMap<String, String>();
        if (obj == null) {
            return ret;
        }
        Iterator<String> keys = obj.keys();
        String key = null;
        try {
            while (keys.hasNext()) {
                key = keys.next();
                // Each value is turned into text by string concatenation, so numbers, booleans and
                // nested objects become their string form; for example 5 becomes "5".
                ret.put(key, "" + obj.get(key));
            }
        } catch (JSONException e) {
            // A JSON error ends the loop, but the entries collected so far are still returned.
            e.printStackTrace();
        }
        return ret;
    }
}
