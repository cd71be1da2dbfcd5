/*
 * No-argument callback, so implementers learn nothing beyond the fact that the call happened.
 */
package com.cybenor.adas.apiserver.out;

public interface DetectInitSuccessListener {    //检测初始化成功回调接口
    void onInitSuccess();  //初始化成功时回调
}
