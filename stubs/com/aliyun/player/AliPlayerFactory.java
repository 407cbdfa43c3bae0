/*
 * Stand-in for the Aliyun player SDK, which can't be had here. Written from the kernels' calls;
 * it decodes and renders nothing.
 */
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {

    /**
     * The context is ignored in this stub, while the Aliyun SDK uses it to build its player.
     */
    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer();
    }
}
