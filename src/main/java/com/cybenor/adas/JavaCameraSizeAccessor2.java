package com.cybenor.adas;

import android.hardware.Camera;

/**
 * Reads width and height from Camera.Size list items by casting each argument; its private
 * constructor leaves instance creation to code inside this class.
 */
final class JavaCameraSizeAccessor2 implements CameraBridgeViewBase.ListItemAccessor {
    private JavaCameraSizeAccessor2() {
    }

    @Override
    public final int getWidth(Object obj) {
        Camera.Size size = (Camera.Size) obj;
        return size.width;
    }

    @Override
    public final int getHeight(Object obj) {
        Camera.Size size = (Camera.Size) obj;
        return size.height;
    }
}
