// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework.toolbar;

/** A component the clipboard actions (copy, cut, paste, delete) can act on. */
public interface ClipComponent {
    boolean canDoClipOperation(String actionID);
}
