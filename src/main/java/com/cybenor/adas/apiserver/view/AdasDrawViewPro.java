/*
 * SurfaceView version of AdasDrawView. Subclasses draw lane and car results through drawBitmap,
 * and this class tracks the scale between the input frame and the surface. It registers itself as
 * its holder's callback and asks for a translucent format placed on top, so undrawn areas stay
 * see-through. Scale is recomputed only in surfaceChanged, which Android calls at least once after
 * the surface is created.
 */
package com.cybenor.adas.apiserver.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.apiserver.model.LdwDetectInfo;

public abstract class AdasDrawViewPro extends SurfaceView implements SurfaceHolder.Callback {

    public abstract void drawBitmap(LdwDetectInfo ldwDetectInfo, CdwDetectInfo cdwDetectInfo); //绘图，画框函数
    float mScale; //缩放

    public AdasDrawViewPro(Context context) {
        this(context, null);
    }

    public AdasDrawViewPro(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdasDrawViewPro(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public void initScale(int width, int height) {
        if (AdasConf.IN_FRAME_HEIGHT > 0) {
            // Same fit-inside rule as AdasDrawView: the smaller of the height and width ratios
            // wins, and 0 when the frame height is not positive.
            mScale = Math.min((float) height / AdasConf.IN_FRAME_HEIGHT, (float) width / AdasConf.IN_FRAME_WIDTH);
        } else {
            mScale = 0;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        initScale(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
