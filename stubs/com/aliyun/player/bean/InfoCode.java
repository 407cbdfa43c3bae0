/*
 * Stand-in for the Aliyun player SDK, which can't be had here. Written from the kernels' calls;
 * it decodes and renders nothing.
 */
package com.aliyun.player.bean;

/**
 * The Aliyun SDK's InfoCode has many more values than these two.
 */
public enum InfoCode {
    BufferedPosition, CurrentPosition
}
