/*
 * Receives a snapshot result; the tests show that a kernel may hand over null.
 */
package com.britezo.ijkplayer.kernel;

import android.graphics.Bitmap;

/**
 * 截图结果回调
 */
public interface IjkSnapshotListener {
    void getBitmap(Bitmap bitmap);
}
