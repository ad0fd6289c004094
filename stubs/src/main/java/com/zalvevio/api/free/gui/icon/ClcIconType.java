// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.icon;

public enum ClcIconType {
    NORMAL, DISABLED, HOT
}
