// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

/** A component whose selected entries can be moved up and down. */
public interface ObjectMoveable {
    void moveSelectedUp();

    void moveSelectedDown();
}
