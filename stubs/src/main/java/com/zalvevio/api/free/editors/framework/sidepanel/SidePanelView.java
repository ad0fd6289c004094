// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework.sidepanel;

public abstract class SidePanelView {
}
