/*
 * Copies named files from the app's assets into a fixed directory, creating it if absent, and
 * writes each one through FileCipher.saveStream with the given key. copyConfig and copyLanConfig
 * each fix one file name and delegate to copyAsset.
 */
package com.cybenor.bsd.util;

import android.content.Context;

import com.selvarel.des.FileCipher;

import java.io.File;
import java.io.InputStream;

/**
 * 拷贝assets中的资源文件
 * config.txt
 * EN_car_lbp_init_configb.xml
 */
public final class AssetCopier {

    private static void init() {
    }

    private static void copyConfig(Context context, String key) {
        copyAsset("config.txt", "/mnt/sdcard/test", context,key);
    }

    private static void copyLanConfig(Context context, String key) {
        copyAsset("EN_car_lbp_init_configb.xml", "/mnt/sdcard/test", context,key);
        
    }

    private static void copyAsset(String fileName, String outputDir, Context context, String key) {
        try {
            InputStream in = context.getAssets().open(fileName);
            File outputDirFile = new File(outputDir);
            if (!outputDirFile.exists()) {
                outputDirFile.mkdirs();
            }
            FileCipher.saveStream(new File(outputDirFile, fileName), in, key);
            // Any exception, including a missing asset, is printed and swallowed. The stream is
            // closed only when saveStream returns normally.
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
