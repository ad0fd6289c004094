// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework.sidepanel.event;

public abstract class SidePanelEvent {
}
