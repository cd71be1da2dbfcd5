package com.obvatix.util;

/**
 * The BSD activation that NetWorkStateReceiver starts again when a network comes up.
 */
public interface BsdActivationManager {
	int activateWithStoredCode();
}
