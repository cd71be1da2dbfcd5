/*
 * Reads width and height from list items that must be Camera.Size objects; any other type makes
 * the cast throw ClassCastException.
 */
package com.cybenor.adas;

import android.hardware.Camera;

final class JavaCameraSizeAccessor implements CameraBridgeViewBase.ListItemAccessor {
    JavaCameraSizeAccessor() {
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
