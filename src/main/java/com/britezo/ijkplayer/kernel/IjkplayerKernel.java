/*
 * Wraps an AliPlayer inside a RelativeLayout that hosts a TextureRenderView, so the player draws
 * onto that view's surface. Each constructor builds the player and view and wires the player
 * callbacks. Those callbacks pass events to the IjkKernelListener, tagged with the current
 * videoType, and cache position, buffered position and state in fields that the getters read back.
 * A KernelConfig must be set through setKernelConfig before startVideo, and before the prepared
 * and rendering-start callbacks fire, since all of them read it without a null check. startVideo
 * applies the config, sets the source, prepares and starts; stopPlayback stops and releases the
 * player.
 */
package com.britezo.ijkplayer.kernel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Surface;
import android.widget.RelativeLayout;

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
 * 播放内核
 */
public class IjkplayerKernel extends RelativeLayout{
    //AlivcPlayPlayer
    private AliPlayer mAliPlayer;
    /**
     * Replaced on each takeSnapshot call, so only the most recent listener receives the bitmap
     * from the player's snapshot callback.
     */
    private IjkSnapshotListener snapshotListener;
    /**
     * While null, every player event is dropped; each callback checks it before forwarding.
     */
    private IjkKernelListener customListener;
    /**
     * Passed back with every listener callback and overwritten by each startVideo call, so events
     * always carry the type of the latest started video.
     */
    private int videoType;
    private KernelConfig kernelConfig;

    //纹理视图
    private TextureRenderView mIRenderView;
    /**
     * Holds either one of the constants below or a raw value from the player's state callback, so
     * isPlaying and isCompleted compare against whatever was written last; no constant here has
     * the value 2.
     */
    private int mPlayerState = STATE_IDLE;
    static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    static final int STATE_STOPPED = 5;
    static final int STATE_PLAYBACK_COMPLETED = 6;
    /**
     * Last value reported by the player's CurrentPosition info event; getCurrentPosition returns
     * this cache instead of querying the player.
     */
    private long mCurrentPosition = 0;
    private long mBufferedPosition = 0;

    /**
     * Every constructor ends in initVideoView, so the player and render view exist as soon as the
     * view is constructed.
     */
    public IjkplayerKernel(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkplayerKernel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkplayerKernel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    public void setKernelConfig(KernelConfig kernelConfig){
        this.kernelConfig =kernelConfig;
    }

    /**
     * Creates the player and render view and registers every player callback. The render callback
     * is registered before the view is added, so the surface created once the view is attached is
     * handed to the player.
     */
    private void initVideoView(Context context) {
        //创建播放器
        mAliPlayer = AliPlayerFactory.createAliPlayer(context);
        // Marked as preparing before any source is set; the player's state callback overwrites
        // this once it reports a state.
        mPlayerState = STATE_PREPARING;
        //创建渲染视图
        mIRenderView = new TextureRenderView(context);
        //添加视图监听
        mIRenderView.addRenderCallback(new IRenderView.IRenderCallback() {
            @Override
            public void onSurfaceCreate(Surface surface) {
                // Frames render into the texture only after the player holds this surface;
                // clearing it on destroy detaches the player from a surface that no longer exists.
                mAliPlayer.setSurface(surface);
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
                // Tells the player the surface size changed so it can redo its video layout.
                mAliPlayer.surfaceChanged();
            }

            @Override
            public void onSurfaceDestroyed() {
                mAliPlayer.setSurface(null);
            }
        });

        //添加到当前播放view
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The render view fills the layout and is centred in it.
        params.addRule(CENTER_IN_PARENT);
        mIRenderView.setLayoutParams(params);
        addView(mIRenderView);

        //监听准备完成
        mAliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                if(customListener!=null){
                    customListener.onPrepared(videoType);
                 }
                // The config's process value is a one-shot resume point: for 30000 the player
                // seeks to 30000 and the value is reset to 0, so a later prepare starts from the
                // beginning.
                if(kernelConfig.getProcess()>0){
                    mAliPlayer.seekTo(kernelConfig.getProcess());
                    kernelConfig.setProcess(0);
                }
            }
        });

        //监听错误
        mAliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                if(customListener!=null){
                    // The error code enum's ordinal is sent as the first value and -1 as the
                    // second, so the number depends on the enum's declaration order.
                    customListener.onError(errorInfo.getCode().ordinal(),-1, videoType);
                }
            }
        });

        //监听视频播放完成
        mAliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if(customListener!=null){
                    customListener.onCompletion(videoType);
                }
            }
        });

        //监听视频真正开始渲染
        mAliPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                if(customListener!=null){
                    customListener.onRenderingView(videoType);
                }
                // startVideo already calls start, so with autoPlay off the first frame is shown
                // and playback then pauses on it.
                if(kernelConfig.isAutoPlay()){
                    mAliPlayer.start();
                }else {
                    mAliPlayer.pause();
                }

            }
        });
        //监听缓冲状态
        mAliPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                if(customListener!=null){
                    customListener.onBufferStart(videoType);
                }
            }

            @Override
            public void onLoadingProgress(int percent, float kbps) {

            }

            @Override
            public void onLoadingEnd() {
                if(customListener!=null){
                    customListener.onBufferEnd(videoType);
                }
            }
        });

        //监听缓冲位置和播放位置
        mAliPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // BufferedPosition only updates the buffer cache; CurrentPosition updates the
                // position cache and also reports it, cast to int, to the listener; other info
                // codes are ignored.
                if(infoBean.getCode()== InfoCode.BufferedPosition){
                    mBufferedPosition = infoBean.getExtraValue();
                }else if(infoBean.getCode()== InfoCode.CurrentPosition){
                    mCurrentPosition = infoBean.getExtraValue();
                    if(customListener!=null){
                        customListener.onVideoProcess((int) infoBean.getExtraValue(),videoType);
                    }
                }
            }
        });
        //seek完成
        mAliPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                if(customListener!=null){
                    customListener.onSeekComplete(videoType);
                }
            }
        });
        //监听状态改变
        mAliPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
                // The player's raw state overwrites any value set locally by start, pause or
                // stopPlayback.
                mPlayerState = newState;
            }
        });
        //监听截图结果
        mAliPlayer.setOnSnapShotListener(new IPlayer.OnSnapShotListener() {
            @Override
            public void onSnapShot(Bitmap bm, int width, int height) {
                if(snapshotListener != null){
                    snapshotListener.getBitmap(bm);
                }
            }
        });
        // Both position caches start at 0 and stay there until the first matching info event
        // arrives.
        mCurrentPosition = 0;
        mBufferedPosition = 0;
    }

    //设置path路径，开始播放
    public void startVideo(String path,int videoType){
        this.videoType = videoType;
        //本地缓存
        if(kernelConfig.isLocalCache()){
            //开启本地缓存
            CacheConfig cacheConfig = new CacheConfig();
            //开启缓存功能
            cacheConfig.mEnable = true;
            //能够缓存的单个文件最大时长。单位秒，设置为100表示如果一个文件的播放时长超过100秒,则不缓存该文件
            cacheConfig.mMaxDurationS = 100;
            //设置缓存目录
            cacheConfig.mDir = kernelConfig.getLocalCachePath();
            //设置缓存大小，单位MB,如果序列小于0则设置不生效。
            cacheConfig.mMaxSizeMB = 200;
            // Set before the data source and prepare, so caching covers this load; it is only set
            // when local cache is turned on in the config.
            mAliPlayer.setCacheConfig(cacheConfig);
        }

        //不是直播
        if(!kernelConfig.isLive()){
            // For non-live sources the current config is read, adjusted and written back, with
            // very short start and high buffer durations so playback begins as early as possible;
            // live sources keep the player's existing config.
            PlayerConfig config = mAliPlayer.getConfig();
            //最大延迟。live时生效
            config.mMaxDelayTime = 1000;
            //配置高缓冲时长，单位ms。此时间为缓冲数据达到后，结束缓冲状态
            config.mHighBufferDuration = 10;
            //配置起播缓冲区时长，单位ms。此时间为播放前缓冲的时长，可以通过配置较小的值优化起播速度
            config.mStartBufferDuration = 10;
            mAliPlayer.setConfig(config);
        }

    //设置循环
    mAliPlayer.setLoop(kernelConfig.isLoop());
    //设置显示方式
    setAspectRatio(kernelConfig.getScalingMode());
    //设置静音
    setMute(kernelConfig.isMute());

    //设置url
    UrlSource urlSource = new UrlSource();
    // The path is used unchanged as the URI; setDataSource, prepare and start then run back to
    // back, and the rendering-start callback later decides whether to keep playing or pause.
    urlSource.setUri(path);
    mAliPlayer.setDataSource(urlSource);
    //准备播放
    mAliPlayer.prepare();
    //开始播放
    mAliPlayer.start();
}


    /**
     * 设置静音
     * @param muted //true:静音，false:不是静音状态
     */
    public void setMute(boolean muted) {
        if (mAliPlayer == null) return;
         mAliPlayer.setMute(muted);
    }

    /**
     * 音量设置
     * [ 0.0, 1.0 ] volume to set
     * @param volume
     */
    public void setVolume(float volume) {
        if (mAliPlayer == null) return;
        mAliPlayer.setVolume(volume);
    }

    /**
     * 设置显示方式
     * @param scaleMode 2:等比适应，3:等比裁剪填充，其他:拉伸填充
     */
    public void setAspectRatio(int scaleMode){
        if(mAliPlayer ==null) return;

        // startVideo passes the config's scaling mode here; for example 1, 4 or 7 all lead to
        // SCALE_TO_FILL, and only 2 and 3 keep the aspect ratio.
        if(scaleMode == 2){
            mAliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
        }else if(scaleMode == 3){
            mAliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
        }else if(scaleMode == 4){
            mAliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_TO_FILL);
        }else {
            mAliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_TO_FILL);
        }
    }

    public void start() {
        if (mAliPlayer == null) return;
        mAliPlayer.start();
        // The state is set locally without waiting for the player, so isPlaying is true right
        // after this call until a state callback replaces it.
        mPlayerState = STATE_PLAYING;
    }

    public void pause() {
        if (mAliPlayer == null) return;
        mAliPlayer.pause();
        mPlayerState = STATE_PAUSED;
    }

    /**
     * 获取视频时长
     */
    public int getDuration() {
        if (mAliPlayer == null) {
            return 0;
        }
        // The player's long duration is narrowed to int.
        return (int)mAliPlayer.getDuration();
    }

    public int getCurrentPosition() {

        if (mAliPlayer == null) {
            return 0;
        }
        // Returns the cached value, so after seekTo it shows the old position until the next
        // CurrentPosition info event.
        return (int) mCurrentPosition;
    }

    public int getBufferPosition() {
        if (mAliPlayer == null) {
            return 0;
        }
        return (int) mBufferedPosition;
    }

    public void setSpeed(float speed) {
        if (mAliPlayer == null)
            return;
         mAliPlayer.setSpeed(speed);
    }

    public void seekTo(int msec) {
        if (mAliPlayer == null)
            return;
        // Completion arrives through onSeekComplete on the listener; the cached position changes
        // only on the next info event.
        mAliPlayer.seekTo(msec);
    }


    public float getSpeed() {
        if (mAliPlayer == null) {
            return 0;
        }
        return mAliPlayer.getSpeed();
    }

    public boolean isPlaying() {
        if (mAliPlayer == null) {
            return false;
        }
        // True only while the state equals 3, whether that came from start or from the player's
        // state callback.
        return mPlayerState == STATE_PLAYING;
    }

    public boolean isCompleted() {
        if (mAliPlayer == null) {
            // With no player the kernel reports itself as completed.
            return true;
        }
        return mPlayerState == STATE_PLAYBACK_COMPLETED;
    }

    public void stopPlayback() {
        if (mAliPlayer == null) return;
        // The state is set to stopped first so isPlaying turns false; the player is then stopped
        // and released in that order.
        mPlayerState = STATE_STOPPED;

        mAliPlayer.stop();
        mAliPlayer.release();
    }

    public int getAudioTrack() {
        if (mAliPlayer == null)
            return -1;
        return -1;

    }

    public void setAudioTrack(int trackType, int index) {
        if (mAliPlayer == null)
            return;

        // Only index is passed to selectTrack; trackType is ignored.
        mAliPlayer.selectTrack(index);

    }

    public Bundle getMediaMetaInfo() {
        if (mAliPlayer == null)
            return null;

        return null;
    }

    public long getTcpSpeed() {
        if (mAliPlayer == null)
            return 0;

        return 0;
    }

    public void takeSnapshot(IjkSnapshotListener listener) {
        this.snapshotListener = listener;
        // The listener is stored before the snapshot is requested so the snapshot callback finds
        // it.
        mAliPlayer.snapshot();
    }

    public void setCustomListener(IjkKernelListener customListener){
        this.customListener = customListener;
    }





    /**
     * 将json格式数据转换成map集合<br>
     * 其中json格式必须为{"key":"value"},可以为多组键值<br>
     *
     * @param json json格式数据
     * @return 返回解析后的map集合，json为null时返回空map，解析异常时返回已解析的部分
     */
    public Map<String, String> getMapFromJSON(JSONObject json) {
        // A null json gives an empty map. On a JSONException the keys put so far are returned,
        // because the map is built in place and returned after the catch.
        if(json==null){
            return new HashMap<String, String>();
        }
        Iterator<String> it = json.keys();
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            while (it.hasNext()) {
                String key=it.next();
                // Every value is turned into text by string concatenation; for example
                // {"a":1,"b":true} gives "1" and "true", and a nested object gives its JSON text.
                map.put(key, ""+json.get(key));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
