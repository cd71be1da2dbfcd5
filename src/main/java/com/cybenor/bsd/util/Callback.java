/*
 * A single-method hook for an action with no arguments or result.
 */
package com.cybenor.bsd.util;

public interface Callback {
    void trigger();
}
