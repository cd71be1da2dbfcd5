package com.cybenor.bsd;

import com.cybenor.adas.apiserver.out.DetectInitSuccessListener;

final class MainActivityBackNewPL$1 implements DetectInitSuccessListener {
    private MainActivityBackNewPL activity;

    MainActivityBackNewPL$1(MainActivityBackNewPL mainActivityBackNewPL) {
        this.activity = mainActivityBackNewPL;
    }

    @Override // com.cybenor.adas.apiserver.out.DetectInitSuccessListener
    public final void onInitSuccess() {
        this.activity.cameraView.enableView();
    }
}
