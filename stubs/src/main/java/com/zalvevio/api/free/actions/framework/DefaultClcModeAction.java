// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

/** A toggle (mode) action. */
public abstract class DefaultClcModeAction extends DefaultClcAction {
    private static final long serialVersionUID = 1L;
}
