/*
 * Declares one no-argument change notification, onChanged, for implementers.
 */
package com.cybenor.bsd.detect;

public interface DetectCallback {
    void onChanged();
}
