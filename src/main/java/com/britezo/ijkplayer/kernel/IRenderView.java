/*
 * Abstracts a render target that exposes its Android View and tells registered callbacks when its
 * Surface is created, resized or destroyed.
 */
package com.britezo.ijkplayer.kernel;

import android.view.Surface;
import android.view.View;

public interface IRenderView {
     View getView();

     void addRenderCallback(IRenderCallback render);

     interface IRenderCallback{
        void onSurfaceCreate(Surface surface);
        void onSurfaceChanged(int width,int height);
        void onSurfaceDestroyed();
    }

}
