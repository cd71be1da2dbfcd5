/*
 * Keeps the binder of a bound service on the shared CameraDataProcess while connected, and on
 * disconnect clears that binder along with the process's memory file and descriptor fields.
 */
package com.cybenor.adas;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class BinderConnection implements ServiceConnection {
    private CameraDataProcess process;

    BinderConnection(CameraDataProcess process) {
        this.process = process;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder mBinder) {
        process.mBinder = mBinder;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        process.mBinder = null;
        process.memFi = null;
        process.fileDescriptor = null;
    }
}
