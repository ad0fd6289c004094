// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.theme;

public abstract class CloseButton {
}
