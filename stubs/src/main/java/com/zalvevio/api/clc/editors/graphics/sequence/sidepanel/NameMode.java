// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors.graphics.sequence.sidepanel;

/** Where names are shown. */
public enum NameMode {
    NONE, FLAG, GRAPHIC, BESIDE
}
