/*
 * Copies bundled asset files into the /mnt/sdcard/test directory through FileCipher.saveStream,
 * with a key passed for each file. copyConfigFiles copies three XML configs with the given key and
 * config.json with a null key. copyDefaultConfig copies config.txt with the key. Each copy runs
 * separately, so one failure does not stop the rest.
 */
package com.cybenor.adas.util;

import android.content.Context;

import com.selvarel.des.FileCipher;

import java.io.File;
import java.io.InputStream;

public final class ConfigCopier {
    private static void placeholder() {
    }
    
    private static void copyConfigFiles(Context context, String key){
    	copyAsset("car_lbp_init_dconfig.xml", "/mnt/sdcard/test",context,key);
    	copyAsset("car_lbp_init_nconfig.xml", "/mnt/sdcard/test",context,key);
    	copyAsset("car_lbp_init_config.xml", "/mnt/sdcard/test",context,key);
    	copyAsset("config.json", "/mnt/sdcard/test",context,null);
    }

	private static void copyDefaultConfig(Context context,String key) {
		copyAsset("config.txt", "/mnt/sdcard/test",context,key);
	}


	private static void copyAsset(String asset_name, String output,Context context,String key) {
		InputStream myInput;
		try {
			myInput = context.getAssets().open(asset_name);
			File outFile = new File(output);
			// mkdirs creates every missing directory on the path; its result is not checked.
			if (!outFile.exists())
				outFile.mkdirs();
			// The output keeps the asset's own name inside the output directory.
			File f = new File(outFile, asset_name);
			FileCipher.saveStream(f, myInput, key);
			myInput.close();

		} catch (Exception e) {
			// Any open or write failure is only printed, and the caller gets no signal of it.
			e.printStackTrace();
		}
	}
}
