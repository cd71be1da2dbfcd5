/*
 * Pairs a one-byte flag array with a data buffer of rlt bytes.
 */
package com.cybenor.adas.apiserver.model;

//数据实体
public class BufferBean {
    public byte[] isCanRead = new byte[1];
    public byte[] mBuffer;

    public BufferBean(int rlt) {
        // For rlt of zero or less, mBuffer stays null.
        if (rlt > 0){
            mBuffer = new byte[rlt];
        }
    }
}
