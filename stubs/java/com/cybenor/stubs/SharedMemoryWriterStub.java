/*
 * Stand-in for the process that shares camera frames through memory, which cannot be had here: it
 * writes frames into the file that JavaCameraView2 and CameraDataProcess read, laid out as
 * [1 flag byte][one YUV frame]. The frame is written before the flag is set; a reader clears it.
 */
package com.cybenor.stubs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class SharedMemoryWriterStub {
    private final RandomAccessFile memory;

    public SharedMemoryWriterStub(File file, int frameSize) throws IOException {
        memory = new RandomAccessFile(file, "rw");
        memory.setLength(1 + frameSize);
    }

    /** Writes the frame and sets the flag; false while the last frame is still unread. */
    public synchronized boolean write(byte[] frame) throws IOException {
        memory.seek(0);
        if (memory.read() > 0) {
            return false;
        }
        memory.seek(1);
        memory.write(frame);
        memory.seek(0);
        memory.write(1);
        return true;
    }

    /** Clears the flag: the reader is done with the frame. */
    public synchronized void clear() throws IOException {
        memory.seek(0);
        memory.write(0);
    }

    public void close() throws IOException {
        memory.close();
    }
}
