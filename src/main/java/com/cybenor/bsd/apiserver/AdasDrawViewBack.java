/*
 * Base for a transparent TextureView that draws detection results; subclasses implement
 * drawBitmap. It registers itself as its own surface-texture listener and recomputes mScale when
 * the surface appears or changes size. Being abstract, it leaves the remaining listener callbacks
 * to concrete subclasses.
 */
package com.cybenor.bsd.apiserver;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;

public abstract class AdasDrawViewBack extends TextureView implements TextureView.SurfaceTextureListener{

    float mScale;

    public AdasDrawViewBack(Context context) {
        this(context,null);
    }

    public AdasDrawViewBack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdasDrawViewBack(Context context, AttributeSet attrs,int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public abstract void drawBitmap(CdwDetectInfo lsdResultInfo);

    /**
     * Takes the smaller ratio so the frame fits both dimensions: a 1728 by 720 view with an 864 by
     * 480 input gives min(1.5, 2.0) = 1.5. The scale is 0 while the input height is not positive.
     */
    public void initScale(int width,int height){
        if (AdasConf.IN_FRAME_HEIGHT > 0) {
            mScale = Math.min(height / (float) AdasConf.IN_FRAME_HEIGHT, width / (float) AdasConf.IN_FRAME_WIDTH);
        } else {
            mScale = 0;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        initScale(width,height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        initScale(width,height);
    }

}
