package com.cybenor.bsd;

import android.util.Log;

import com.cybenor.adas.apiserver.out.ActiveSuccessListener;

final class MainActivityBackNewPL$2 implements ActiveSuccessListener {
    private MainActivityBackNewPL activity;

    @Override // com.cybenor.adas.apiserver.out.ActiveSuccessListener
    public final void onActiveCallBack(String str) {
        // Only logs the activation result; the activity field is never assigned here.
        Log.e("MainActivity", "TYPE0====" + str);
    }
}
