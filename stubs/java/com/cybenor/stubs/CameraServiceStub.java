/*
 * Stand-in for the camera service CameraDataProcess binds to, which cannot be had here. A Binder
 * that answers transaction 4099 with the shared memory (a file laid out as [1 flag byte][one
 * 1920x1080 YUV420 frame]) and 4100, the reader's call for a frame, by writing the next frame of
 * its source into it and setting the flag.
 */
package com.cybenor.stubs;

import android.os.Binder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public final class CameraServiceStub extends Binder {
    public static final int FRAME_SIZE = 1920 * 1080 * 3 / 2;

    private final File memoryFile;
    private final SharedMemoryWriterStub memory;
    private final Iterator<byte[]> frames;

    public CameraServiceStub(File memoryFile, Iterator<byte[]> frames) throws IOException {
        this.memoryFile = memoryFile;
        this.memory = new SharedMemoryWriterStub(memoryFile, FRAME_SIZE);
        this.frames = frames;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        try {
            if (code == 4099) {
                reply.writeParcelable(ParcelFileDescriptor.open(memoryFile, ParcelFileDescriptor.MODE_READ_WRITE),
                        Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            if (code == 4100) {
                memory.clear();
                if (frames.hasNext()) {
                    memory.write(frames.next());
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
