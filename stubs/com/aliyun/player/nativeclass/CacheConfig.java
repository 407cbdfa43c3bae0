/*
 * Stand-in for the Aliyun player SDK, which can't be had here. Written from the kernels' calls;
 * it decodes and renders nothing.
 */
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    /** A source longer than this, in seconds, is not cached. */
    public long mMaxDurationS;
    public String mDir;
    public int mMaxSizeMB;
}
