/*
 * Plain holder of the playback options a kernel reads when startVideo runs; the tests show that
 * the kernel resets the resume position to 0 once it has seeked there, so a reused config resumes
 * only once.
 */
package com.britezo.ijkplayer.kernel;

/**
 * 播放配置，由调用方填写后交给内核
 */
public class KernelConfig {
    //续播位置，单位ms
    private int process;
    private boolean autoPlay;
    /**
     * Together with localCachePath, this asks for the media to be copied into that directory; the
     * tests expect the copy under the source's own file name.
     */
    private boolean localCache;
    private String localCachePath;
    private boolean live;
    /**
     * When set, playback restarts from 0 at the end instead of reporting completion, as the loop
     * test expects.
     */
    private boolean loop;
    //2:等比适应，3:等比裁剪填充，其他:拉伸填充
    private int scalingMode;
    private boolean mute;

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isLocalCache() {
        return localCache;
    }

    public void setLocalCache(boolean localCache) {
        this.localCache = localCache;
    }

    public String getLocalCachePath() {
        return localCachePath;
    }

    public void setLocalCachePath(String localCachePath) {
        this.localCachePath = localCachePath;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public int getScalingMode() {
        return scalingMode;
    }

    public void setScalingMode(int scalingMode) {
        this.scalingMode = scalingMode;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
