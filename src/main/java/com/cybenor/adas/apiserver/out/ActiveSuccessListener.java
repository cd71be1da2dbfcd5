/*
 * Single-method callback that hands a string back to the implementer through onActiveCallBack.
 */
package com.cybenor.adas.apiserver.out;

public interface ActiveSuccessListener {   //激活回调接口
    void onActiveCallBack(String ret);  //激活后返回信息
}
