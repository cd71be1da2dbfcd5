/*
 * Declares a contract for reading an untyped item's integer width and height.
 */
package com.cybenor.adas;

public interface ListItemAccessor {
    int getWidth(Object obj);

    int getHeight(Object obj);
}
