/*
 * Stand-in for the Aliyun player SDK, which can't be had here. Written from the kernels' calls;
 * it decodes and renders nothing.
 */
package com.aliyun.player.bean;

public class ErrorInfo {

    /** Why the stand-in could not open a source. */
    public enum Code {
        /** No readable file at the path. */
        SOURCE_NOT_FOUND,
        /** The file is not audio that javax.sound.sampled reads. */
        SOURCE_NOT_AUDIO,
        /** A network address: the stand-in streams nothing. */
        SOURCE_NOT_LOCAL
    }

    /**
     * These codes belong to this stub, not the Aliyun SDK's ErrorCode values.
     */
    private final Code code;

    public ErrorInfo(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
