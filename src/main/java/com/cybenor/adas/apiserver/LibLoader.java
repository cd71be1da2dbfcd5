/*
 * Loads the OpenCV and ADAS native libraries once per process; later calls return at once.
 */
package com.cybenor.adas.apiserver;

public class LibLoader {

	private static boolean isLibLoaded = false;

	public synchronized static boolean loaderLibs() {
		if (!isLibLoaded) {
			isLibLoaded = true;
			System.loadLibrary("opencv_java3");
			System.loadLibrary("cybenor_adas");
		}
		return true;
	}
}
