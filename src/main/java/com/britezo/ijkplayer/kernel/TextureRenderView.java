/*
 * Turns a TextureView's surface-texture events into IRenderView callbacks. When the texture
 * becomes available, it wraps it in one Surface that every registered callback shares. It forwards
 * size changes, and on destruction it tells the callbacks before releasing that Surface. A
 * callback must be added before the texture is available to get onSurfaceCreate, because an
 * existing surface is never replayed to callbacks added later.
 */
package com.britezo.ijkplayer.kernel;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 纹理渲染视图：把纹理的Surface生命周期转交给已注册的回调
 */
public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {
    private final List<IRenderCallback> renderCallbacks = new ArrayList<IRenderCallback>();
    private Surface surface;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void addRenderCallback(IRenderCallback render) {
        renderCallbacks.add(render);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        for (IRenderCallback callback : renderCallbacks) {
            callback.onSurfaceCreate(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        for (IRenderCallback callback : renderCallbacks) {
            callback.onSurfaceChanged(width, height);
        }
    }

    /**
     * The callbacks run first so they stop drawing into the Surface before it is released;
     * returning true lets the view release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        for (IRenderCallback callback : renderCallbacks) {
            callback.onSurfaceDestroyed();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
