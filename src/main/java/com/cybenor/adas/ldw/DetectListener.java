/*
 * Declares a no-argument callback invoked to report a detection.
 */
package com.cybenor.adas.ldw;

public interface DetectListener {
    void onDetected();
}
