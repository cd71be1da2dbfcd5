/*
 * Abstract transparent TextureView for overlays. Subclasses implement drawBitmap to render lane
 * and car results, and also supply the remaining SurfaceTextureListener callbacks. The view
 * registers itself as its own listener, so mScale is recomputed when the texture first becomes
 * available and again on each resize. mScale is the ratio of the view size to the input frame size
 * in AdasConf.
 */
package com.cybenor.adas.apiserver.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.apiserver.model.LdwDetectInfo;

public abstract class AdasDrawView extends TextureView implements TextureView.SurfaceTextureListener /*用于画框的TextureView*/ {

    public abstract void drawBitmap(LdwDetectInfo ldwDetectInfo, CdwDetectInfo cdwDetectInfo); //绘图，画框函数
    float mScale; //缩放

    //构造函数
    public AdasDrawView(Context context) {
        this(context, null);
    }

    public AdasDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdasDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOpaque(false); //背景透明
        setSurfaceTextureListener(this); //监听SurfaceTexture回调
    }
    public void initScale(int width, int height) {
        if (AdasConf.IN_FRAME_HEIGHT > 0) {
            // The smaller ratio keeps the scaled frame inside the view; for example, a 1280x720
            // frame in a 1920x1200 view gives min(1.667, 1.5) = 1.5.
            mScale = Math.min((float) height / AdasConf.IN_FRAME_HEIGHT, (float) width / AdasConf.IN_FRAME_WIDTH);
        } else {
            // A non-positive frame height gives a scale of 0 instead of dividing by it.
            mScale = 0;
        }
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {  //初始化自适应surfaceTexture函数
        initScale(width, height);
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {      //改变surfaceTexture函数
        initScale(width, height);   //缩放初始化
    }

}
