// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.fileselector;

public abstract class FileSelectorFactory {
}
