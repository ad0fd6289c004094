// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors.sidepanel;

public abstract class SidePanelTools {
}
