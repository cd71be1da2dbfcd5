/*
 * Callback interface with hooks for camera open, close and release.
 */
package com.cybenor.adas;

public interface CameraStateListener {
    void open();

    void close();

    void release();
}
