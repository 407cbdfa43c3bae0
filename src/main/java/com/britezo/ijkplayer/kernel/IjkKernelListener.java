/*
 * Callback set through which a kernel reports playback events; each call carries the video type
 * given to startVideo, so one listener can serve several kernels.
 */
package com.britezo.ijkplayer.kernel;

/**
 * 内核事件回调，由调用方实现；每个方法都带上当前的视频类型
 */
public interface IjkKernelListener {
    void onPrepared(int videoType);

    void onError(int what, int extra, int videoType);

    void onCompletion(int videoType);

    void onRenderingView(int videoType);

    void onBufferStart(int videoType);

    void onBufferEnd(int videoType);

    void onVideoProcess(int process, int videoType);

    void onSeekComplete(int videoType);
}
