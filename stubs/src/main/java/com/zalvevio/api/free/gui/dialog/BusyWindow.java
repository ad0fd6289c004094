// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.dialog;

public abstract class BusyWindow {
}
