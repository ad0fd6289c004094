// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework.sidepanel.event;

// A change in a side panel's settings.
public abstract class SidePanelEvent {
}
